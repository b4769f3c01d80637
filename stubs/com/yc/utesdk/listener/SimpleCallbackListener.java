package com.yc.utesdk.listener;

/**
 * Stand-in for the UTE watch SDK's listener for the result of a simple watch command (state 12:
 * time sync) (the SDK is not served by any registry).
 */
@FunctionalInterface
public interface SimpleCallbackListener {

    void onSimpleCallback(boolean result, int state);
}
