/*
 * Runs blood-oxygen tests and oxygen history sync on a connected watch through the UTE SDK, and
 * relays each SDK event to the JavaScript side as JSON. startTest, syncData and testOxygen each
 * store the caller's callback in the shared mCallback field, attach the single listener and then
 * send a command. The listener reads mCallback when events arrive, so the last caller to store it
 * receives them. stopTest clears mCallback, and after that events are dropped.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.listener.OxygenChangeListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

/**
 * 血氧服务
 */
public class OxygenService extends BaseHealthService {

    private static final String TAG = "OxygenService";

    @Override
    public String getServiceName() {
        // ServiceFactory registers this service under the same string, written separately there.
        return "oxygen";
    }

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        Log.i(TAG, "=== startOxygenMonitor 血氧监测开始 ===");

        // Returns before touching mCallback, so a previous caller's callback stays in place.
        if (!checkConnection(callback)) {
            return;
        }

        // Set before the listener and the command, so the first event after the start already has
        // a target.
        this.mCallback = callback;

        try {
            // 1. 设置血氧数据监听
            mConnection.setOxygenChangeListener(mOxygenChangeListener);

            // 2. 启动血氧测试
            Log.i(TAG, "开始血氧测试...");
            // true starts the test; stopTest sends false.
            mConnection.startTestOxygen(true);

            // 3. 使用统一响应格式
            JSONObject result = createUnifiedResponse(true, "oxygen_monitor_start", "血氧监测已开始");

            // 4. 使用 invokeAndKeepAlive 支持多次调用
            Log.i(TAG, "血氧监测启动命令已发送");
            // Kept alive because the status and real-time events reuse this callback.
            callback.invokeAndKeepAlive(result);

        } catch (Exception e) {
            // mCallback is not cleared on failure, so later listener events still go to this
            // callback.
            handleException(e, callback, "血氧监测启动");
        }
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // Only startTestOxygen(false) is sent; the reply below is a success even without a
        // connection.
        if (mConnection != null) {
            mConnection.startTestOxygen(false);
        }

        mCallback = null;

        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("message", "Oxygen monitoring stopped");
        // Answered once on the stop caller's callback; a callback held by an earlier start gets
        // nothing.
        callback.invoke(result);
    }

    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        if (!checkConnection(callback)) return;

        // params must be non-null; an empty or missing syncTime falls back to the default below.
        String syncTime = params.getString("syncTime");
        if (TextUtils.isEmpty(syncTime)) {
            syncTime = "202301010000"; // 默认同步时间
        }

        this.mCallback = callback;
        // The listener is attached before the sync command, so the first syncing event is not
        // missed.
        mConnection.setOxygenChangeListener(mOxygenChangeListener);
        mConnection.syncOxygenData(syncTime);
    }

    /**
     * 血氧数据变化监听器
     */
    private OxygenChangeListener mOxygenChangeListener = new OxygenChangeListener() {
        @Override
        public void onOxygenStatus(boolean isSuccess, int status) {
            Log.i(TAG, "Oxygen status: " + isSuccess + ", status: " + status);

            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("status", status);
                data.put("result", isSuccess);

                // The message depends only on isSuccess; no status code gets special handling
                // here.
                String message = isSuccess ? "血氧监测状态更新" : "血氧监测错误";
                JSONObject result = createUnifiedResponse(isSuccess, "oxygen_status", data, message);

                // 使用invokeAndKeepAlive支持多次调用
                mCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onOxygenRealTime(OxygenInfo info) {
            Log.i(TAG, "Real time oxygen: " + gson.toJson(info));

            if (mCallback != null) {
                JSONObject data = new JSONObject();

                // If a getter throws after some puts, the catch overwrites those basic fields with
                // zero or empty values and adds error. timestamp and rawInfo are kept only if they
                // were already put.
                try {
                    data.put("oxygenValue", info.getOxygen());
                    data.put("calendar", info.getCalendar());
                    data.put("calendarTime", info.getCalendarTime());
                    data.put("time", info.getTime());
                    data.put("timestamp", System.currentTimeMillis());

                    // 包含完整的原始数据
                    data.put("rawInfo", gson.toJson(info));

                    Log.i(TAG, "血氧实时数据 - oxygen: " + info.getOxygen());

                } catch (Exception e) {
                    Log.e(TAG, "获取血氧数据异常: " + e.getMessage());
                    // 即使出错也返回基本数据
                    data.put("oxygenValue", 0);
                    data.put("calendar", "");
                    data.put("calendarTime", "");
                    data.put("time", 0);
                    data.put("error", e.getMessage());
                }

                // Reported as a success even on the fallback path; the error key is the only sign
                // of a failed read.
                JSONObject result = createUnifiedResponse(true, "oxygen_realtime", data, "实时血氧数据");

                // 使用invokeAndKeepAlive支持多次调用
                mCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onOxygenSyncSuccess(List<OxygenInfo> list) {
            Log.i(TAG, "Oxygen sync success: " + gson.toJson(list));

            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "oxygen_sync_success");
                result.put("success", true);
                result.put("data", gson.toJson(list));
                // count equals the number of entries serialized into data.
                result.put("count", list.size());

                mCallback.invoke(result);
            }
        }

        @Override
        public void onOxygenSyncing() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "oxygen_syncing");
                result.put("message", "Syncing oxygen data...");

                // Kept alive so the later success or fail event can still use the callback.
                mCallback.invokeAndKeepAlive(result);
            }
        }

        @Override
        public void onOxygenSyncFail() {
            if (mCallback != null) {
                JSONObject result = new JSONObject();
                result.put("type", "oxygen_sync_fail");
                result.put("success", false);
                result.put("message", "Failed to sync oxygen data");

                // A sync failure is final here, so the callback is used once.
                mCallback.invoke(result);
            }
        }
    };

    /**
     * 测试血氧
     * @param params 参数
     * @param callback 回调
     */
    public void testOxygen(JSONObject params, UniJSCallback callback) {
        // Starts a test without sending a reply; the listener is attached as in startTest, so the
        // results reach the callback.
        if (!checkConnection(callback)) {
            return;
        }

        this.mCallback = callback;

        // 启动血氧测试
        mConnection.setOxygenChangeListener(mOxygenChangeListener);
        mConnection.startTestOxygen(true);
    }
}
