/*
 * Supplies a new RefuseCallTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.RefuseCallTopic;
import com.lornevo.data.msgs.Topic;

public class RefuseCallFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new RefuseCallTopic();
    }
}
