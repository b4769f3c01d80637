package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app runtime's answer channel to the calling script, implemented by the host.
 * invoke answers once and releases the callback, so later answers on it are dropped;
 * invokeAndKeepAlive answers and keeps it.
 */
public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
