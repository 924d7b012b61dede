/*
 * Creates a new FileNode per call and sets its type to "files" before returning it.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.FileNode;
import com.lornevo.data.Node;

public class FileNodeFactory implements INodeFactory {
	@Override
	public Node createNode() {
		FileNode node = new FileNode();
		node.setType("files");
		return node;
	}
}
