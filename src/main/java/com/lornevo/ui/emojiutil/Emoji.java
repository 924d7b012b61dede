package com.lornevo.ui.emojiutil;

/**
 * One emoji of the panel: its index in EmojiUtil's table and the text it stands for.
 */
public class Emoji {
    private final int id;
    private final String content;

    public Emoji(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
