/*
 * Carries the peer list and per-peer details: setContent serializes a ConferencePeersContent into
 * content, and fromOutgoing copies the envelope and parses content back, both through the
 * view-layer Json helper.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.event.content.ConferencePeersContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;
import com.lornevo.view.util.json.Json;

public class ConferencePeersMessage extends TransmissionMessage {




    private ConferencePeersContent mContent;

    public ConferencePeersMessage() {
        setContentType(TransmissionData.TYPE_PEERS);
    }


    public ConferencePeersContent getContent() {
        return mContent;
    }

    public void setContent(ConferencePeersContent mContent) {
        this.mContent = mContent;
        // Uses com.lornevo.view.util.json.Json rather than com.lornevo.Json, as
        // ConferencePeersContent also does.
        content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        // Parsing must follow super.fromOutgoing, since that call replaces content with the
        // decoded packet bytes.
        mContent = Json.getInstance().fromJson(content, ConferencePeersContent.class);


    }

    public static void main(String[] args) {



    }
}
