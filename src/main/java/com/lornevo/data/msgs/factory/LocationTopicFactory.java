/*
 * Supplies a new LocationTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.LocationTopic;
import com.lornevo.data.msgs.Topic;

public class LocationTopicFactory implements ITopicFactory {

    @Override
    public Topic createTopic() {
        return new LocationTopic();
    }
}
