/*
 * Creates a new VideoNode per call and sets its type to "video" before returning it.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;

public class VideoNodeFactory implements INodeFactory {
	@Override
	public Node createNode() {
		VideoNode node = new VideoNode();
		node.setType("video");
		return node;
	}
}
