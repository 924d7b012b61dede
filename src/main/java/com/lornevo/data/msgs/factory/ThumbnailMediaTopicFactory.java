/*
 * Supplies a new ThumbnailMediaTopic on each createTopic call, as the ITopicFactory interface
 * requires.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;

public class ThumbnailMediaTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new ThumbnailMediaTopic();
    }
}
