package com.yc.utesdk.listener;

import com.yc.utesdk.bean.TemperatureInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for temperature tests and syncs (the SDK is not served
 * by any registry).
 */
public interface TemperatureChangeListener {

    void onTemperatureStatus(boolean ok, int status);

    void onTemperatureRealTime(TemperatureInfo info);

    void onTemperatureSyncSuccess(List<TemperatureInfo> list);

    void onTemperatureSyncing();

    void onTemperatureSyncFail();
}
