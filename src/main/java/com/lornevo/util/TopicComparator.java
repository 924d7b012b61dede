package com.lornevo.util;

import com.lornevo.data.msgs.Topic;

import java.util.Comparator;

public class TopicComparator implements Comparator<Topic>
{
    /**
     * Orders topics by sequence number, smaller sequence before larger.
     */
    public int compare(Topic msg1, Topic msg2) {
        return (int) (msg1.getSequence() - msg2.getSequence());
    }
}
