/*
 * Supplies a new TCTopic per call, the same type that TCCallTopicFactory returns.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.TCTopic;
import com.lornevo.data.msgs.Topic;

public class TcTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new TCTopic();
    }
}
