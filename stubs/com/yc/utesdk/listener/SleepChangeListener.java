package com.yc.utesdk.listener;

import com.yc.utesdk.bean.CyweeSleepTimeInfo;
import com.yc.utesdk.bean.SleepInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for sleep syncs (the SDK is not served by any
 * registry).
 */
public interface SleepChangeListener {

    void onSleepSyncSuccess(List<SleepInfo> list);

    void onCyweeSleepSyncSuccess(List<CyweeSleepTimeInfo> list);

    void onSleepSyncing();

    void onSleepSyncFail();
}
