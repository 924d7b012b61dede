/*
 * Creates a new TextNode per call and sets its type to "description" before returning it to the
 * caller.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.Node;
import com.lornevo.data.TextNode;

public class TextNodeFactory implements INodeFactory {
	@Override
	public Node createNode() {
		TextNode textNode = new TextNode();
		textNode.setType("description");
		return textNode;
	}
}
