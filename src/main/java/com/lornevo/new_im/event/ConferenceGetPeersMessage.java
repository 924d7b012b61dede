/*
 * Wraps a getPeers request or reply: setContent serializes a ConferenceGetPeersContent into the
 * inherited content string, and fromOutgoing copies the received envelope and then parses that
 * string back into the typed object.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceGetPeersContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceGetPeersMessage  extends TransmissionMessage {

    private ConferenceGetPeersContent mContent;

    public ConferenceGetPeersMessage() {
        setContentType(TransmissionData.TYPE_GETPEERS);
    }


    public ConferenceGetPeersContent getContent() {
        return mContent;
    }

    public void setContent(ConferenceGetPeersContent mContent) {
        this.mContent = mContent;
        content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        // Must run after super.fromOutgoing, because that call is what fills content from the
        // packet bytes.
        mContent = Json.getInstance().fromJson(content, ConferenceGetPeersContent.class);

    }
}
