/*
 * Supplies a new MediaTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;

public class MediaTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new MediaTopic();
    }
}
