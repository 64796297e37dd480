/*
 * Keeps the nodes in a list with a cursor into it; start resets the cursor and next advances it,
 * so a node that calls next at once runs the following node nested inside its own call.
 */
package com.rendario.galabasesdk.chain;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SimpleChain implements Chain, Chain.Controller {
    private final List<Node> nodes = new ArrayList<>();
    private final Bundle bundle = new Bundle();
    private int index = -1;

    @Override
    public Chain addNode(Node node) {
        nodes.add(node);
        return this;
    }

    @Override
    public void start() {
        index = -1;
        next();
    }

    @Override
    public Controller getController() {
        return this;
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }

    /** Runs the following node; after the last one it does nothing. */
    @Override
    public void next() {
        // With three nodes, the call after the third sees 2 + 1 >= 3 and parks index at 3, so
        // later calls to next stay no-ops.
        if (index + 1 >= nodes.size()) {
            index = nodes.size();
            return;
        }
        index++;
        nodes.get(index).run(this);
    }
}
