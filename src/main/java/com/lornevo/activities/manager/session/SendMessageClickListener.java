/*
 * Dialog click listener that, whatever button was pressed, posts a message with what 149 and the
 * stored tId as obj to the adapter's handler.
 */
package com.lornevo.activities.manager.session;

import android.content.DialogInterface;
import android.os.Message;

class SendMessageClickListener implements DialogInterface.OnClickListener {

    final NewChatAdapter adapter;
    final String tId;

    SendMessageClickListener(NewChatAdapter adapter, String tId) {
        this.adapter = adapter;
        this.tId = tId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Message m = this.adapter.handler.obtainMessage();
        m.obj = this.tId;
        m.what = 149;
        this.adapter.handler.sendMessage(m);

    }

}
