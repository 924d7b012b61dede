/*
 * Post-message request: setContent turns a ConferencePostMSGContent into the JSON content string
 * that toIncomingData later encodes, and fromOutgoing restores the typed object from a received
 * packet.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferencePostMSGMessage extends TransmissionMessage {


    private ConferencePostMSGContent mContent;

    public ConferencePostMSGMessage() {
        // Fixes the type tag postMsg; MessageConfigProcess maps the same tag back to this class.
        setContentType(TransmissionData.TYPE_POSTMSG);
    }




    public void setContent(ConferencePostMSGContent mContent) {
        this.mContent = mContent;
        content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        mContent = Json.getInstance().fromJson(content, ConferencePostMSGContent.class);



    }
}
