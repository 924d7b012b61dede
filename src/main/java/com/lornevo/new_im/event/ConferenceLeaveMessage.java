/*
 * Leave message with no typed body; only the envelope fields and the raw content string from
 * TransmissionData are used.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.transport.tcp.data.OutgoingData;

public class ConferenceLeaveMessage extends TransmissionMessage {

    public ConferenceLeaveMessage() {
        setContentType(TransmissionData.TYPE_LEAVE);
    }



    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoing(outgoingData);


    }
}
