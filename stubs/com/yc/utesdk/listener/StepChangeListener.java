package com.yc.utesdk.listener;

import com.yc.utesdk.bean.StepOneDayAllInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for steps, live and synced (the SDK is not served by
 * any registry).
 */
public interface StepChangeListener {

    void onStepChange(StepOneDayAllInfo info);

    void onStepSyncSuccess(List<StepOneDayAllInfo> list);

    void onStepSyncing();

    void onStepSyncFail();
}
