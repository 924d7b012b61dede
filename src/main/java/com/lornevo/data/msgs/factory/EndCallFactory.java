/*
 * Supplies a new EndcallTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.EndcallTopic;
import com.lornevo.data.msgs.Topic;

public class EndCallFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new EndcallTopic();
    }
}
