/*
 * Contract for classes that build one new Topic per call.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.Topic;

public interface ITopicFactory {
	public Topic createTopic();
}
