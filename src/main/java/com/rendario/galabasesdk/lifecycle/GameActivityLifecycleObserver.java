package com.rendario.galabasesdk.lifecycle;

/** The observer that runs the game's own start: SDK setup and the splash chain. */
public interface GameActivityLifecycleObserver extends LifecycleObserver {
}
