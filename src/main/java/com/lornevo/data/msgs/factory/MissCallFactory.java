/*
 * Supplies a new MiscallTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.MiscallTopic;
import com.lornevo.data.msgs.Topic;

public class MissCallFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new MiscallTopic();
    }
}
