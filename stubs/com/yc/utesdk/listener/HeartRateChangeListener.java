package com.yc.utesdk.listener;

import com.yc.utesdk.bean.HeartRateBestValueInfo;
import com.yc.utesdk.bean.HeartRateHourBestValueInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for heart-rate tests and syncs (the SDK is not served
 * by any registry).
 */
public interface HeartRateChangeListener {

    void onHeartRateStatus(boolean ok, int status);

    void onHeartRateRealTime(HeartRateInfo info);

    void onHeartRateBestValue(HeartRateBestValueInfo info);

    void onHeartRateRest(HeartRateRestInfo info);

    void onHeartRateSyncSuccess(List<HeartRateInfo> list);

    void onHeartRateSyncing();

    void onHeartRateSyncFail();

    void onHeartRateRestSyncSuccess(List<HeartRateRestInfo> list);

    void onHeartRateRestSyncing();

    void onHeartRateRestSyncFail();

    void onHeartRateHourRestBestValue(HeartRateHourBestValueInfo info);
}
