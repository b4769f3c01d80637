package com.yc.utesdk.listener;

import com.yc.utesdk.bean.Device4GModuleInfo;

/**
 * Stand-in for the UTE watch SDK's listener for the watch's 4G module (its IMEI) (the SDK is not
 * served by any registry).
 */
public interface Device4GModuleListener {

    void onDevice4GModuleIMEI(boolean ok, Device4GModuleInfo info);

    void onDevice4GModuleStatus(boolean ok, int status);
}
