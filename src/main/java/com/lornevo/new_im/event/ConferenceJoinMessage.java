/*
 * Join message whose typed ConferenceJoinContent and its JSON string in content are kept together:
 * setContent writes both, and fromOutgoing rebuilds the object from the received JSON.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceJoinMessage extends TransmissionMessage {

    private ConferenceJoinContent mContent;

    public ConferenceJoinMessage() {
        setContentType(TransmissionData.TYPE_JOIN);
    }


    public void setContent(ConferenceJoinContent mContent) {
        this.mContent = mContent;
        // Serializing at set time means toIncomingData can send the message without any further
        // step.
        content = Json.getInstance().toJson(mContent);
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        mContent = Json.getInstance().fromJson(content, ConferenceJoinContent.class);


    }
}
