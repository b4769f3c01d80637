package com.yc.utesdk.listener;

import com.yc.utesdk.bean.EcgInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for ECG tests and syncs (the SDK is not served by any
 * registry).
 */
public interface EcgChangeListener {

    void onEcgStatus(boolean ok, int status);

    void onEcgRealTime(EcgInfo info);

    void onEcgRealTimeData(ArrayList<Double> data);

    void onEcgSamplingFrequency(int frequency, int filterTime);

    void onEcgSyncSuccess(boolean ok, int status, List<EcgInfo> list);

    void onEcgSyncing();

    void onEcgSyncFail();
}
