/*
 * Supplies a new VoipTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;

public class VoipTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new VoipTopic();
    }
}
