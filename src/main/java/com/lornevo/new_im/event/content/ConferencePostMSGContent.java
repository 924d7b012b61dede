package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.ArrayList;

/**
 * A message (JSON of a MSG) for the peers in targets.
 */
public class ConferencePostMSGContent extends Content {
    private String msg;
    private ArrayList<String> targets;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<String> targets) {
        this.targets = targets;
    }
}
