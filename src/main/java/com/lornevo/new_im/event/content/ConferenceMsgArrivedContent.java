package com.lornevo.new_im.event.content;

import com.lornevo.new_im.event.Content;

/**
 * A message posted by the peer "from"; msg is the JSON of a MSG.
 */
public class ConferenceMsgArrivedContent extends Content {
    private String from;
    private String msg;

    public String getFrom() {
        return from;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ConferenceMsgArrivedContent{from='" + from + "', msg='" + msg + "'}";
    }
}
