package com.yc.utesdk.listener;

import com.yc.utesdk.bean.ElbpBleMiddleInfo;
import com.yc.utesdk.bean.ElbpBlePpgInfo;
import com.yc.utesdk.bean.ElbpMiddleDataInfo;
import com.yc.utesdk.bean.ElbpPpgDataInfo;

import java.util.List;

/**
 * Stand-in for the UTE watch SDK's listener for the watch's cuffless blood-pressure (ELBP)
 * algorithm and PPG sampling (the SDK is not served by any registry).
 */
public interface ElbpListener {

    void onElbpStatus(boolean ok, int status);

    void onElbpPpgRealTime(ElbpPpgDataInfo info);

    void onElbpMiddleRealTime(List<ElbpMiddleDataInfo> list);

    void onElbpPpgDataSyncSuccess(List<ElbpBlePpgInfo> list);

    void onElbpPpgDataSyncing();

    void onElbpPpgDataSyncFail();

    void onElbpMiddleDataSyncSuccess(List<ElbpBleMiddleInfo> list);

    void onElbpMiddleDataSyncing();

    void onElbpMiddleDataSyncFail();

    void onElbpAlgorithmVersion(boolean ok, String version);
}
