package com.lornevo.data;

/**
 * One entry of the chat screen's option panel (ChatOptionLayout): the string resource id that
 * names the action, and its label, which the panel shows.
 */
public class ChatMsgType {

    private final int nameId;
    private final String name;

    public ChatMsgType(int nameId, String name) {
        this.nameId = nameId;
        this.name = name;
    }

    public int getNameId() {
        return nameId;
    }

    @Override
    public String toString() {
        return name;
    }
}
