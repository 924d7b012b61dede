package com.lornevo.activities.view.data;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Reserve;

import java.util.List;

/**
 * What a reply card shows: who sent the replied message and when, the replied message itself, and
 * its text with the mentioned user ids and their positions.
 */
public class ReplyShowContent {

    private final RepliedMsg.User user;
    private final String messageTime;
    private final RepliedMsg repliedMsg;
    private final String content;
    private final List<String> ats;
    private final List<Reserve.TextAtInfo> textAtInfos;

    public ReplyShowContent(RepliedMsg.User user, String messageTime, RepliedMsg repliedMsg,
                            String content, List<String> ats, List<Reserve.TextAtInfo> textAtInfos) {
        this.user = user;
        this.messageTime = messageTime;
        this.repliedMsg = repliedMsg;
        this.content = content;
        this.ats = ats;
        this.textAtInfos = textAtInfos;
    }

    public RepliedMsg.User getUser() {
        return user;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public RepliedMsg getRepliedMsg() {
        return repliedMsg;
    }

    public String getContent() {
        return content;
    }

    public List<String> getAts() {
        return ats;
    }

    public List<Reserve.TextAtInfo> getTextAtInfos() {
        return textAtInfos;
    }
}
