/*
 * Orders a mixed list of topic and URL entries newest first, by one sort time per entry. Topics
 * are ranked with the help of the shared Runtime top-data map. Two topics that are both in the map
 * rank by their top times. Against anything else, a topic in the map takes Long.MAX_VALUE - 1, so
 * it sorts ahead. Other topics use their latest message time, or their update time when that is
 * null or 0, and URL entries use their update time. compare only picks the two times, and
 * getSortValue turns them into the result sign.
 */
package com.lornevo.util;

import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;

import java.util.Comparator;

public class MixComparator implements Comparator<Object> {

    @Override
    public int compare(Object obj1, Object obj2) {

        if (obj1 == null || obj2 == null) {
            return -1;
        }
        // Both times stay 0 for any pair outside the four handled type combinations, so such pairs
        // compare as equal.
        long sortTime1 = 0;
        long sortTime2 = 0;
        if (obj1 instanceof TopicEntity && obj2 instanceof TopicEntity) {
            TopicEntity topic1 = (TopicEntity) obj1;
            TopicEntity topic2 = (TopicEntity) obj2;
            // When both topics are in the top-data map they rank by their TopEntity top times; a
            // null entry counts as 0, which puts that topic after any topic with a positive top
            // time.
            if (Runtime.getInstance().getTopDataMap().containsKey(topic1.getId()) && Runtime.getInstance().getTopDataMap().containsKey(topic2.getId())) {
                //根据置顶时间
                TopEntity topdata1 = Runtime.getInstance().getTopDataMap().get(topic1.getId());
                if (topdata1 != null) {
                    sortTime1 = topdata1.getTopTime();
                } else {
                    sortTime1 = 0L;
                }

                TopEntity topdata2 = Runtime.getInstance().getTopDataMap().get(topic2.getId());
                if (topdata2 != null) {
                    sortTime2 = topdata2.getTopTime();
                } else {
                    sortTime2 = 0L;
                }
            } else if (Runtime.getInstance().getTopDataMap().containsKey(topic1.getId()) && !Runtime.getInstance().getTopDataMap().containsKey(topic2.getId())) {
                // Fallback sort time: with latestMessageTime null or 0 and updateTime 500 the
                // topic sorts at 500, while with latestMessageTime 700 it sorts at 700 whatever
                // its update time.
                sortTime2 = topic2.getLatestMessageTime() == null || topic2.getLatestMessageTime() == 0 ? topic2.getUpdateTime() : topic2.getLatestMessageTime();
                // Long.MAX_VALUE - 1 is above every real timestamp, so the topic in the map comes
                // before the one that is not.
                sortTime1 = Long.MAX_VALUE - 1;
            } else if ((!Runtime.getInstance().getTopDataMap().containsKey(topic1.getId())) && Runtime.getInstance().getTopDataMap().containsKey(topic2.getId())) {
                sortTime1 = topic1.getLatestMessageTime() == null || topic1.getLatestMessageTime() == 0 ? topic1.getUpdateTime() : topic1.getLatestMessageTime();
                sortTime2 = Long.MAX_VALUE - 1;
            } else {
                sortTime1 = topic1.getLatestMessageTime() == null || topic1.getLatestMessageTime() == 0 ? topic1.getUpdateTime() : topic1.getLatestMessageTime();
                sortTime2 = topic2.getLatestMessageTime() == null || topic2.getLatestMessageTime() == 0 ? topic2.getUpdateTime() : topic2.getLatestMessageTime();

            }

        } else if (obj1 instanceof TopicEntity && obj2 instanceof UrlEntity) {
            TopicEntity topic1 = (TopicEntity) obj1;
            UrlEntity urlEntity1 = (UrlEntity) obj2;
            // Against a URL entry, a topic in the map wins the same way; the URL side always uses
            // its update time.
            if (Runtime.getInstance().getTopDataMap().containsKey(topic1.getId())) {
                sortTime1 = Long.MAX_VALUE - 1;
                sortTime2 = urlEntity1.getUpdateTime();
            } else {
                sortTime1 = topic1.getLatestMessageTime() == null || topic1.getLatestMessageTime() == 0 ? topic1.getUpdateTime() : topic1.getLatestMessageTime();
                sortTime2 = urlEntity1.getUpdateTime();
            }

        } else if (obj1 instanceof UrlEntity && obj2 instanceof TopicEntity) {
            UrlEntity urlEntity1 = (UrlEntity) obj1;
            TopicEntity topic1 = (TopicEntity) obj2;
            if (Runtime.getInstance().getTopDataMap().containsKey(topic1.getId())) {
                sortTime1 = urlEntity1.getUpdateTime();
                sortTime2 = Long.MAX_VALUE - 1;
            } else {
                sortTime1 = urlEntity1.getUpdateTime();
                sortTime2 = topic1.getLatestMessageTime() == null || topic1.getLatestMessageTime() == 0 ? topic1.getUpdateTime() : topic1.getLatestMessageTime();
            }

        } else if (obj1 instanceof UrlEntity && obj2 instanceof UrlEntity) {
            UrlEntity urlEntity1 = (UrlEntity) obj1;
            UrlEntity urlEntity2 = (UrlEntity) obj2;
            sortTime1 = urlEntity1.getUpdateTime();
            sortTime2 = urlEntity2.getUpdateTime();
        }
        return getSortValue(sortTime1, sortTime2);
    }

    /**
     * Gives descending order: 1 when the first time is smaller, 0 when the times are equal, -1
     * when it is larger. For example, 100 against 200 gives 1, so the entry at 200 sorts first.
     * compare passes boxed primitives, so the null branch is never reached from there.
     */
    private int getSortValue(Long updateTime1, Long updateTime2) {
        if (updateTime1 == null || updateTime2 == null) {
            return -1;
        }
        if (updateTime1 <= updateTime2) {
            if (updateTime1 < updateTime2) {
                return 1;
            }
            return 0;
        }
        return -1;
    }

}
