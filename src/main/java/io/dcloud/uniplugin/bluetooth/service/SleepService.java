/*
 * Relays sleep-data syncs from the watch connection to a JavaScript callback. startTest and
 * syncData store the caller in the shared mCallback, register the shared mSleepChangeListener and
 * then start the sync, so sync events reach that callback. getHistory instead installs its own
 * listener that answers its own callback and adds device feature flags to the result. That
 * listener replaces the shared one on the connection until startTest or syncData registers the
 * shared one again. stopTest only clears mCallback, so later events reaching the shared listener
 * are dropped by its null checks.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.CyweeSleepTimeInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.ble.open.DeviceMode;
import com.yc.utesdk.listener.SleepChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 睡眠数据服务类
 * 管理睡眠监测、同步、历史数据获取等功能
 */
public class SleepService extends BaseHealthService {
    private static final String TAG = "SleepService";

    @Override
    public String getServiceName() {
        return "sleep";
    }

    /**
     * 睡眠变化监听器
     */
    private SleepChangeListener mSleepChangeListener = new SleepChangeListener() {
        // Success builds a payload whose "data" field is the record list serialized by gson to a
        // JSON string inside the fastjson object, so the JavaScript side must parse it a second
        // time. An empty list still reports success with count 0.
        @Override
        public void onSleepSyncSuccess(List<SleepInfo> sleepInfos) {
            Log.i(TAG, "睡眠数据同步成功，数据条数: " + sleepInfos.size());

            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "sleep_sync");
                result.put("count", sleepInfos.size());
                result.put("data", gson.toJson(sleepInfos));
                result.put("timestamp", System.currentTimeMillis());

                JSONObject response = createUnifiedResponse(true, "sleep_sync_success", result,
                        "睡眠数据同步成功，共" + sleepInfos.size() + "条记录");
                // invoke rather than invokeAndKeepAlive makes this the final message for the
                // request, after any "syncing" messages.
                mCallback.invoke(response);
            }
        }

        @Override
        public void onCyweeSleepSyncSuccess(List<CyweeSleepTimeInfo> cyweeSleepTimeInfos) {
            Log.i(TAG, "CYWEE睡眠数据同步成功，数据条数: " + cyweeSleepTimeInfos.size());

            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "cywee_sleep_sync");
                result.put("count", cyweeSleepTimeInfos.size());
                result.put("data", gson.toJson(cyweeSleepTimeInfos));
                result.put("timestamp", System.currentTimeMillis());

                JSONObject response = createUnifiedResponse(true, "cywee_sleep_sync_success", result,
                        "CYWEE睡眠数据同步成功，共" + cyweeSleepTimeInfos.size() + "条记录");
                mCallback.invoke(response);
            }
        }

        @Override
        public void onSleepSyncing() {
            Log.i(TAG, "睡眠数据同步中...");

            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(true, "sleep_syncing", "正在同步睡眠数据...");
                // Kept alive because this is only a progress notice; the success or failure
                // message still has to travel on the same callback.
                mCallback.invokeAndKeepAlive(response);
            }
        }

        @Override
        public void onSleepSyncFail() {
            Log.e(TAG, "睡眠数据同步失败");

            if (mCallback != null) {
                JSONObject response = createUnifiedResponse(false, "sleep_sync_error", "睡眠数据同步失败");
                // Failure carries no detail from the SDK, only a fixed message with the success
                // flag set to false.
                mCallback.invoke(response);
            }
        }
    };

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== startSleepMonitor 睡眠监测开始 ===");

        // When the connection check fails it has already answered the callback, so the method just
        // returns.
        if (!checkConnection(callback)) {
            return;
        }

        // mCallback is what the shared listener reads, so a later startTest, syncData or
        // getHistory call redirects events to the newest caller.
        mCallback = callback;

        try {
            // A missing "syncTime" key gives null, which TextUtils.isEmpty treats like an empty
            // string, so the one-year-back default is used. A null params object throws inside the
            // try and is reported through handleException.
            String syncTime = params.getString("syncTime");
            if (TextUtils.isEmpty(syncTime)) {
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步睡眠数据，时间范围: " + syncTime);

            // 设置监听器
            mConnection.setSleepChangeListener(mSleepChangeListener);

            // 开始同步数据
            mConnection.syncSleepData(syncTime);

            JSONObject response = createUnifiedResponse(true, "sleep_monitor_start", "开始睡眠数据同步");
            // The acknowledgement keeps the callback alive so the listener's later syncing,
            // success or failure messages can still be delivered on it.
            callback.invokeAndKeepAlive(response);

        } catch (Exception e) {
            handleException(e, callback, "睡眠监测");
        }
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // Clearing the callback is the whole stop: the listener stays registered and no call
        // cancels a sync already running, but its events are no longer forwarded.
        mCallback = null;
        JSONObject response = createUnifiedResponse(true, "sleep_monitor_stop", "睡眠监测已停止");
        callback.invoke(response);
    }

    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== syncSleepData 同步睡眠数据 ===");

        if (!checkConnection(callback)) {
            return;
        }

        mCallback = callback;

        try {
            // 设置监听器
            mConnection.setSleepChangeListener(mSleepChangeListener);

            // Unlike startTest, this path sends no acknowledgement; the only replies come from the
            // listener's sync events.
            String syncTime = params.getString("syncTime");
            if (TextUtils.isEmpty(syncTime)) {
                // 如果没有提供时间范围，同步所有数据
                mConnection.syncSleepData();
                Log.i(TAG, "开始同步所有睡眠数据");
            } else {
                // The listener is registered before the sync starts, so every sync event reaches
                // this request.
                mConnection.syncSleepData(syncTime);
                Log.i(TAG, "开始同步睡眠数据，时间范围: " + syncTime);
            }

        } catch (Exception e) {
            handleException(e, callback, "同步睡眠数据");
        }
    }

    /**
     * 获取历史睡眠数据
     */
    public void getHistory(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== getSleepHistory 获取睡眠历史数据 ===");

        if (!checkConnection(callback)) {
            return;
        }

        // The history listener answers the callback captured from this call, not mCallback, so
        // stopTest does not silence a history request already under way.
        mCallback = callback;

        try {
            String syncTime = params.getString("syncTime");
            if (TextUtils.isEmpty(syncTime)) {
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步睡眠历史数据，时间范围: " + syncTime);

            // 设置专用于历史数据响应的监听器
            mConnection.setSleepChangeListener(new SleepChangeListener() {
                @Override
                public void onSleepSyncSuccess(List<SleepInfo> sleepInfos) {
                    Log.i(TAG, "睡眠历史数据同步成功，数据条数: " + sleepInfos.size());

                    if (!sleepInfos.isEmpty()) {
                        // 显示最近一条睡眠数据
                        SleepInfo latestSleep = sleepInfos.get(sleepInfos.size() - 1);
                        Log.i(TAG, "最近1条睡眠历史数据: " + gson.toJson(latestSleep));
                    }

                    // 直接返回睡眠历史数据
                    JSONObject result = new JSONObject();
                    result.put("type", "sleep_history");
                    result.put("count", sleepInfos.size());
                    result.put("data", gson.toJson(sleepInfos));
                    result.put("timestamp", System.currentTimeMillis());

                    // 检查设备是否支持REM功能
                    boolean supportREM = DeviceMode.isHasFunction_7(8);

                    result.put("supportREM", supportREM);

                    JSONObject response = createUnifiedResponse(true, "sleep_history_success", result,
                            "睡眠历史数据获取成功，共" + sleepInfos.size() + "条记录");
                    callback.invoke(response);
                }

                @Override
                public void onCyweeSleepSyncSuccess(List<CyweeSleepTimeInfo> cyweeSleepTimeInfos) {
                    Log.i(TAG, "CYWEE睡眠历史数据同步成功，数据条数: " + cyweeSleepTimeInfos.size());

                    if (!cyweeSleepTimeInfos.isEmpty()) {
                        // 显示最近一条CYWEE睡眠数据
                        CyweeSleepTimeInfo latestCyweeSleep = cyweeSleepTimeInfos.get(cyweeSleepTimeInfos.size() - 1);
                        Log.i(TAG, "最近1条CYWEE睡眠历史数据: " + gson.toJson(latestCyweeSleep));
                    }

                    // 直接返回CYWEE数据
                    JSONObject result = new JSONObject();
                    result.put("type", "cywee_sleep_history");
                    result.put("count", cyweeSleepTimeInfos.size());
                    result.put("data", gson.toJson(cyweeSleepTimeInfos));
                    result.put("timestamp", System.currentTimeMillis());

                    // 检查设备是否支持CYWEE功能
                    boolean supportCYWEE = DeviceMode.isHasFunction_8(32);

                    result.put("supportCYWEE", supportCYWEE);

                    JSONObject response = createUnifiedResponse(true, "cywee_sleep_history_success", result,
                            "CYWEE睡眠历史数据获取成功，共" + cyweeSleepTimeInfos.size() + "条记录");
                    callback.invoke(response);
                }

                @Override
                public void onSleepSyncing() {
                    Log.i(TAG, "睡眠历史数据同步中...");
                    JSONObject response = createUnifiedResponse(true, "sleep_syncing", "正在同步睡眠历史数据...");
                    // Kept alive like the shared listener's syncing message, so the closing
                    // success or failure reply can follow.
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onSleepSyncFail() {
                    Log.e(TAG, "睡眠历史数据同步失败");
                    JSONObject response = createUnifiedResponse(false, "sleep_history_error", "睡眠历史数据同步失败");
                    callback.invoke(response);
                }
            });

            mConnection.syncSleepData(syncTime);

        } catch (Exception e) {
            handleException(e, callback, "获取睡眠历史数据");
        }
    }

    /**
     * 获取默认同步时间 (当前日期往前一年)
     */
    private String getDefaultSyncTime() {
        // Result uses the pattern yyyyMMddHHmm. For example, run at 2024-05-10 14:30 it yields
        // 202305101430. Digits are ASCII whatever the phone's locale.
        try {
            // 生成当前时间往前1年的默认时间
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // Calendar.add clamps the day of month when the target year lacks it, so February 29
            // becomes February 28 of the year before.
            calendar.add(java.util.Calendar.YEAR, -1); // 向前推1年

            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHHmm",
                    java.util.Locale.US);
            String oneYearAgoDate = sdf.format(calendar.getTime());

            Log.d(TAG, "生成默认同步时间: " + oneYearAgoDate + " (当前时间往前1年)");
            return oneYearAgoDate;
        } catch (Exception e) {
            Log.e(TAG, "生成默认同步时间异常: " + e.getMessage(), e);
            // 异常时返回固定日期
            return "202301010000";
        }
    }
}
