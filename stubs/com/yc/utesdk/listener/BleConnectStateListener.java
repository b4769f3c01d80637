package com.yc.utesdk.listener;

/**
 * Stand-in for the UTE watch SDK's listener for the link state of the connected watch: 1
 * connecting, 2 connected, any other value disconnected (the SDK is not served by any registry).
 */
public interface BleConnectStateListener {

    void onConnecteStateChange(int state);
}
