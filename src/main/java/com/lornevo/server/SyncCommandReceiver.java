/*
 * Listens for sync command events and, on each delivered batch, runs the session module's topic
 * and url entity sync command with the entity data gathered by AcuServerUtils.
 */
package com.lornevo.server;

import com.lornevo.data.EntityData;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.util.AcuServerUtils;

import java.util.List;

import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * On sync command events, syncs topic entities and url entities from the server
 */
public class SyncCommandReceiver implements EventListener<SyncCommandEvent>{


    private static SyncCommandReceiver commandReceiver = new SyncCommandReceiver();

    public static SyncCommandReceiver getInstance(){
        return commandReceiver;
    }

    @Override
    public void onEvent(List<SyncCommandEvent> events) {
        // The events in the list are not read. Any call, even with one event, triggers a single
        // sync using the current local data.
        EntityData[] datas =  AcuServerUtils.getSyncEntityData();

        try {
            CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/syncTopicEntitysAndUrlEntity", datas);
        } catch (MException e) {
            e.printStackTrace();
        }
    }
}
