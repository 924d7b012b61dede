package com.lornevo.data.msgs.factory;

import com.lornevo.data.TCCallTopic;
import com.lornevo.data.msgs.Topic;

/**
 * Builds TCCallTopic from the com.lornevo.data package, not com.lornevo.data.msgs.
 */
public class TCCCallTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new TCCallTopic();
    }
}
