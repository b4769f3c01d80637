package com.yc.utesdk.listener;

import com.yc.utesdk.bean.CSBPDevicePmInfo;
import com.yc.utesdk.bean.CSBPHeartRateAndOxygenInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for the CSBP chip (onCsbpStatus: 1 query failed, 2
 * calibrated, 3 not calibrated) (the SDK is not served by any registry).
 */
public interface CsbpChangeListener {

    void onQueryDeviceChipSuccess(int type, int value, String info);

    void onDeviceSnSuccess(String sn);

    void onQueryDeviceModuleIdSuccess(int type, String moduleId);

    void onSyncHeartRateAndOxygenSuccess(boolean ok, List<CSBPHeartRateAndOxygenInfo> list);

    void onDevicePmSuccess(List<CSBPDevicePmInfo> list);

    void onCsbpStatus(boolean ok, int status);
}
