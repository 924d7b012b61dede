package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.ArrayList;

/**
 * Asks for the peers with these ids, with their infos when needInfos is set.
 */
public class ConferenceGetPeersContent extends Content {
    private ArrayList<String> ids;
    private boolean needInfos;

    public ArrayList<String> getIds() {
        return ids;
    }

    public void setIds(ArrayList<String> ids) {
        this.ids = ids;
    }

    public boolean isNeedInfos() {
        return needInfos;
    }

    public void setNeedInfos(boolean needInfos) {
        this.needInfos = needInfos;
    }
}
