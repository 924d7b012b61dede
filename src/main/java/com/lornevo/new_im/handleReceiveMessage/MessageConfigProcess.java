/*
 * Lazily created single instance holding the two lookup tables for received data: one maps a
 * packet's type byte to its IncomingPackageHandler, and the other maps a content type string to
 * the TransmissionData subclass to build. TheMessageFromServerMessageHandler reads the first table
 * and OutgoingMessageHandler reads the second. Both tables are filled once in the constructor and
 * handed out directly by the getters.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.event.ConferenceGetPeersMessage;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferenceLeaveMessage;
import com.lornevo.new_im.event.ConferenceMsgArrivedMessage;
import com.lornevo.new_im.event.ConferencePeersMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.ConferenceReplaceExtraMessage;
import com.lornevo.new_im.event.TransmissionData;

import java.util.HashMap;
import java.util.Map;

public class MessageConfigProcess {
    private static MessageConfigProcess instance;


    /**
     * Keyed by Data.getType(); a type with no entry yields null, and the caller then emits true
     * without handling the packet.
     */
    private Map<Byte, IncomingPackageHandler> outgoingPackageHandlerMap;


    /**
     * Each of the seven type constants in TransmissionData has exactly one entry; a new message
     * class must be added here before it can be received.
     */
    private Map<String, Class<? extends TransmissionData>> transmissionDataMap;


    private MessageConfigProcess() {
        initOutgoingPackageHandlerMap();
        initTransmissionDataHandleMap();
        initTransmissionDataMap();
    }

    private void initTransmissionDataMap() {
        if (transmissionDataMap == null) {
            transmissionDataMap = new HashMap<>();
            transmissionDataMap.put(TransmissionData.TYPE_GETPEERS,ConferenceGetPeersMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_JOIN,ConferenceJoinMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_LEAVE,ConferenceLeaveMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_MSGARRIVED,ConferenceMsgArrivedMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_UPDATEEXTRA,ConferenceReplaceExtraMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_PEERS,ConferencePeersMessage.class);
            transmissionDataMap.put(TransmissionData.TYPE_POSTMSG,ConferencePostMSGMessage.class);

        }
    }

    private void initTransmissionDataHandleMap() {

    }

    private void initOutgoingPackageHandlerMap() {
        // The null check means a repeat call leaves the existing table and its handlers in place.
        if (outgoingPackageHandlerMap == null) {
            outgoingPackageHandlerMap = new HashMap<>();
            outgoingPackageHandlerMap.put((byte) 11,new OutgoingMessageHandler());

            outgoingPackageHandlerMap.put((byte) 100,new ResultPackageHandler());
        }
    }



    public static MessageConfigProcess getInstance() {
        // Creates the instance on the first call; later calls return that same object and its
        // tables.
        if (instance == null)
            instance =new MessageConfigProcess();
        return instance;
    }

    public Map<Byte, IncomingPackageHandler> getOutgoingPackageHandlerMap() {
        return outgoingPackageHandlerMap;
    }

    public Map<String, Class<? extends TransmissionData>> getTransmissionDataMap() {
        return transmissionDataMap;
    }
}
