/*
 * Message for newly arrived content; it has no setter, so its ConferenceMsgArrivedContent exists
 * only after fromOutgoing parses the received JSON, and stays null before that.
 */
package com.lornevo.new_im.event;

import com.lornevo.Json;
import com.lornevo.new_im.event.content.ConferenceMsgArrivedContent;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceMsgArrivedMessage extends TransmissionMessage {


    private ConferenceMsgArrivedContent mContent;

    public ConferenceMsgArrivedContent getContent() {
        return mContent;
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


        mContent = Json.getInstance().fromJson(content, ConferenceMsgArrivedContent.class);

    }

    public ConferenceMsgArrivedMessage() {
        setContentType(TransmissionData.TYPE_MSGARRIVED);
    }

    /**
     * Prints only the parsed content, not the id, time or service of the envelope.
     */
    @Override
    public String toString() {
        return "ConferenceMsgArrivedMessage{" +

                ", mContent=" + mContent +
                '}';
    }
}
