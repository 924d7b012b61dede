/*
 * Supplies a new StickerTopic on each createTopic call through the ITopicFactory interface.
 */
package com.lornevo.data.msgs.factory;

import com.lornevo.data.msgs.StickerTopic;
import com.lornevo.data.msgs.Topic;

public class StickeropicFactory  implements ITopicFactory {
    @Override
    public Topic createTopic() {
        return new StickerTopic();
    }
}
