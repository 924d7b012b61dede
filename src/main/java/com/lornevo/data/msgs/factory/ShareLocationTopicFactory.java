/*
 * Supplies a new ShareLocationTopic on each createTopic call, as the ITopicFactory interface
 * requires.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ShareLocationTopic;
import com.lornevo.data.msgs.Topic;

public class ShareLocationTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new ShareLocationTopic();
    }
}
