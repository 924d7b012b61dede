/*
 * Supplies a new LinkTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.LinkTopic;
import com.lornevo.data.msgs.Topic;

public class LinkTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new LinkTopic();
    }
}
