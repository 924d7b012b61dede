/*
 * Supplies a new CancelcallTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.CancelcallTopic;
import com.lornevo.data.msgs.Topic;

public class CancelCallFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new CancelcallTopic();
    }
}
