package com.yc.utesdk.listener;

/**
 * Stand-in for the UTE watch SDK's listener for the answer to a firmware version query (the SDK is
 * not served by any registry).
 */
public interface DeviceFirmwareVersionListener {

    void queryFirmwareVersionSuccess(String version);

    void queryFirmwareVersionFail();
}
