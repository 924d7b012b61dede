/*
 * Creates a new ImageNode per call and sets its type to "image" before returning it.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.ImageNode;
import com.lornevo.data.Node;

public class ImageNodeFactory implements INodeFactory {
	@Override
	public Node createNode() {
		ImageNode node = new ImageNode();
		node.setType("image");
		return node;
	}
}
