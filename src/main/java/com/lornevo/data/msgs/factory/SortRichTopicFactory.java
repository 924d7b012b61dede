/*
 * Supplies a new SortRichTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;

public class SortRichTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new SortRichTopic();
    }
}
