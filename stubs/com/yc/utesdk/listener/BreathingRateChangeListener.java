package com.yc.utesdk.listener;

import com.yc.utesdk.bean.BreatheInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for breathing-rate tests and syncs (the SDK is not
 * served by any registry).
 */
public interface BreathingRateChangeListener {

    void onBreathingRateStatus(boolean ok, int status);

    void onBreathingRateRealTime(BreatheInfo info);

    void onBreathingRateSyncSuccess(List<BreatheInfo> list);

    void onBreathingRateSyncing();

    void onBreathingRateSyncFail();
}
