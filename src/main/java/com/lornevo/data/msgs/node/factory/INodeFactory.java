/*
 * Contract for classes that build one new Node per call.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.Node;

public interface INodeFactory {
	public Node createNode();
}
