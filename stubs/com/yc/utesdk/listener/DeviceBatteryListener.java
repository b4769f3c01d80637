package com.yc.utesdk.listener;

/**
 * Stand-in for the UTE watch SDK's listener for the answer to a battery query (the SDK is not
 * served by any registry).
 */
public interface DeviceBatteryListener {

    void queryDeviceBatterySuccess(int percent);

    void queryDeviceBatteryFail();
}
