package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

import java.util.HashMap;

/**
 * Replaces entries of the own peer's custom data.
 */
public class ConferenceReplaceExtraContent extends Content {
    private HashMap<String, Integer> extra;

    public HashMap<String, Integer> getExtra() {
        return extra;
    }

    public void setExtra(HashMap<String, Integer> extra) {
        this.extra = extra;
    }
}
