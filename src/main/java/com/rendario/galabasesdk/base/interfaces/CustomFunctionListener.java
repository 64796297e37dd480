package com.rendario.galabasesdk.base.interfaces;

/**
 * Answers the calls of the game whose name no registered function has.
 */
public interface CustomFunctionListener {
    String onEvent(String cmd, String message);
}
