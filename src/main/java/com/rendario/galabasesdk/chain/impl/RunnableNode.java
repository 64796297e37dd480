/*
 * Wraps a plain Runnable as a node; if the runnable throws, next is never called and the exception
 * reaches whoever advanced the chain.
 */
package com.rendario.galabasesdk.chain.impl;

import com.rendario.galabasesdk.chain.Chain;

/** Runs the runnable, then goes on. */
public class RunnableNode implements Chain.Node {
    private final Runnable runnable;

    public RunnableNode(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run(Chain.Controller controller) {
        runnable.run();
        controller.next();
    }
}
