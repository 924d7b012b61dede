/*
 * Concrete envelope that stamps each new message with the current time, a random UUID id and, when
 * login data exists, its service; fromOutgoing only copies the received envelope over these
 * values.
 */
package com.lornevo.new_im.event;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.tcp.data.OutgoingData;

import java.util.UUID;

public  class TransmissionMessage extends TransmissionData {








    public TransmissionMessage() {
        this.time = System.currentTimeMillis();
        if (Config.verifyResponse != null)
            this.service = Config.verifyResponse.getService();
        this.id = UUID.randomUUID().toString();
    }

    @Override
    public void fromOutgoing(OutgoingData outgoingData) {
        super.fromOutgoingData(outgoingData);
    }


}
