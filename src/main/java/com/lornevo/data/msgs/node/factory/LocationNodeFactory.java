/*
 * Creates a new LocationNode per call and sets its type to "location" before handing it back to
 * the caller.
 */
package com.lornevo.data.msgs.node.factory;

import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;

public class LocationNodeFactory implements INodeFactory {

    @Override
    public Node createNode() {
        LocationNode node = new LocationNode();
        node.setType("location");
        return node;
    }
}
