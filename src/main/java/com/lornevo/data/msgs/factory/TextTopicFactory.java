/*
 * Supplies a new TextTopic on each call through ITopicFactory.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;

public class TextTopicFactory implements ITopicFactory {
	@Override
	public Topic createTopic() {
		return new TextTopic();
	}
}
