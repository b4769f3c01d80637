package com.yc.utesdk.listener;

import com.yc.utesdk.bean.OxygenInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for blood-oxygen tests and syncs (the SDK is not
 * served by any registry).
 */
public interface OxygenChangeListener {

    void onOxygenStatus(boolean ok, int status);

    void onOxygenRealTime(OxygenInfo info);

    void onOxygenSyncSuccess(List<OxygenInfo> list);

    void onOxygenSyncing();

    void onOxygenSyncFail();
}
