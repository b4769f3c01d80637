package com.yc.utesdk.listener;

import com.yc.utesdk.bean.BloodPressureInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for blood-pressure tests (status 1 start, 2 done, 3
 * timeout, 4 error) and syncs (the SDK is not served by any registry).
 */
public interface BloodPressureChangeListener {

    void onBloodPressureStatus(boolean ok, int status);

    void onBloodPressureRealTime(BloodPressureInfo info);

    void onBloodPressureSyncSuccess(List<BloodPressureInfo> list);

    void onBloodPressureSyncing();

    void onBloodPressureSyncFail();
}
