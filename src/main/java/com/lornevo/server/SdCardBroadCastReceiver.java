/*
 * Tracks whether external storage is present by reacting to media eject and mount broadcasts.
 * Ejection clears the shared AppBuffer.isSDCardExist flag and, when a runtime context exists and
 * the account is integrated with a session id, shows a long toast. Mounting sets the flag again
 * and recreates the app's file directories through DataUtil.
 */
package com.lornevo.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lornevo.ChatApplication;
import com.lornevo.R;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AccountUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

public class SdCardBroadCastReceiver extends BroadcastReceiver{


        private static final String TAG = "SdCardBroadCastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogEx.d(TAG, "BootHelper onReceive() called the intent action= " + intent.getAction());

            // Any other action, including a null one, is only logged and changes nothing.
            if (action != null && action.equals(Intent.ACTION_MEDIA_EJECT)) {
                AppBuffer.isSDCardExist = false;
                Context mContext = Runtime.getInstance().getContext();
                if (mContext != null && AccountUtils.isUserIntegrate() && AccountUtils.isSidExist()){
                    Toast.makeText(ChatApplication.getContext(), mContext.getString(R.string.sdcard_invalidate_notice), Toast.LENGTH_LONG).show();
                }

            }else if(action != null && action.equals(Intent.ACTION_MEDIA_MOUNTED)){
                AppBuffer.isSDCardExist = true;
                DataUtil.initFileDirs();
            }
        }


}
