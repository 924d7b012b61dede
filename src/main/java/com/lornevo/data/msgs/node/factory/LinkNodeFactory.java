/*
 * Creates a new LinkNode per call and sets its type to "website" before returning it to the
 * caller.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.LinkNode;
import com.lornevo.data.Node;

public class LinkNodeFactory implements INodeFactory {
    @Override
    public Node createNode() {
        LinkNode node = new LinkNode();
        node.setType("website");
        return node;
    }
}
