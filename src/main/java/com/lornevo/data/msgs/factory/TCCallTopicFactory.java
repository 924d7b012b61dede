/*
 * Supplies a new TCTopic per call, the same type that TcTopicFactory returns.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.TCTopic;
import com.lornevo.data.msgs.Topic;

public class TCCallTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new TCTopic();
    }
}
