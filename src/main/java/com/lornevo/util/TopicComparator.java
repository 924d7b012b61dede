/*
 * Orders Topic objects ascending by getSequence; equal sequences compare as 0.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.Topic;

import java.util.Comparator;

public class TopicComparator implements Comparator<Topic>
{
    public int compare(Topic msg1, Topic msg2) {
        return msg1.getSequence() < msg2.getSequence() ? -1 : (msg1.getSequence() > msg2.getSequence() ? 1 : 0);
    }
}
