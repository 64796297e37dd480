package com.rendario.galabasesdk.chain;

import android.os.Bundle;

/**
 * Nodes run one after another in the order added; each node goes on with
 * {@link Controller#next()}. All nodes of a chain share one Bundle.
 */
public interface Chain {
    Chain addNode(Node node);

    void start();

    Controller getController();

    interface Node {
        void run(Controller controller);
    }

    interface Controller {
        Bundle getBundle();

        void next();
    }
}
