/*
 * Supplies a new ContactTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.ContactTopic;
import com.lornevo.data.msgs.Topic;

public class ContactTopicFactory implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new ContactTopic();
    }
}
