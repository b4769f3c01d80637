package io.dcloud.uniplugin.bluetooth.service;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yc.utesdk.bean.Device4GModuleInfo;
import com.yc.utesdk.listener.Device4GModuleListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Device Information service for querying device IMEI
 * Calls: connection.query4gModuleImei() method and setDevice4GModuleListener(listener)
 */
public class DeviceInfoService extends BaseHealthService {
    private static final String TAG = "DeviceInfoService";

    @Override
    public String getServiceName() {
        return "device_info";
    }

    @Override
    public void startTest(JSONObject params, UniJSCallback callback) {
        // Device info service doesn't have test methods like others, report it as unsupported
        callback.invoke(createUnifiedResponse(false, "device_info_error", "Device info service does not support startTest method"));
    }

    @Override
    public void stopTest(JSONObject params, UniJSCallback callback) {
        // Device info service doesn't have test methods like others, report it as unsupported
        callback.invoke(createUnifiedResponse(false, "device_info_error", "Device info service does not support stopTest method"));
    }

    @Override
    public void syncData(JSONObject params, UniJSCallback callback) {
        // Device info service doesn't have sync data methods like others, use queryDeviceInfo instead
        queryDeviceInfo(params, callback);
    }

    /**
     * Generic device info query, not supported; use getDeviceIMEI instead
     */
    public void queryDeviceInfo(JSONObject params, UniJSCallback callback) {
        callback.invoke(createUnifiedResponse(false, "device_info_error", "Device info query not supported"));
    }
    
    /**
     * Public method for getDeviceIMEI (called via plugin proxy)
     */
    public void getDeviceIMEI(JSONObject params, final UniJSCallback callback) {
        Log.i(TAG, "=== getDeviceIMEI 获取设备IMEI信息 ===");
        
        if (!checkConnection(callback)) return;

        // The listener answers through this field; set it before the query is sent.
        this.mCallback = callback;

        try {
            // Set device 4G module listener
            mConnection.setDevice4GModuleListener(mDevice4GModuleListener);
            
            // Query 4G module IMEI
            mConnection.query4gModuleImei();
            
            JSONObject response = createUnifiedResponse(true, "imei_query_start", "IMEI查询已开始");
            // Kept alive because the IMEI result arrives later through the listener on the same
            // callback.
            callback.invokeAndKeepAlive(response);
        } catch (Exception e) {
            handleException(e, callback, "IMEI查询");
        }
    }

    // Device4GModuleListener - Listener for device 4G module information
    private Device4GModuleListener mDevice4GModuleListener = new Device4GModuleListener() {
        /**
         * Device 4G module IMEI information
         * @param b Result: true = success, false = failure
         * @param device4GModuleInfo Device 4G module information including the IMEI
         */
        @Override
        public void onDevice4GModuleIMEI(boolean b, Device4GModuleInfo device4GModuleInfo) {
            Log.i(TAG, "Device 4G Module IMEI result: " + b + ", info: " + gson.toJson(device4GModuleInfo));
            
            if (mCallback != null) {
                // A true result with null info is treated as failure.
                if (b && device4GModuleInfo != null) {
                    JSONObject data = new JSONObject();
                    
                    try {
                        // Extract IMEI from the Device4GModuleInfo object
                        data.put("imei", device4GModuleInfo.getImei());
                        data.put("rawInfo", gson.toJson(device4GModuleInfo));
                        
                        JSONObject response = createUnifiedResponse(true, "imei_success", data, "IMEI信息获取成功");
                        // Final IMEI result uses plain invoke, ending the request on the JS side;
                        // the stored reference is not cleared.
                        mCallback.invoke(response);
                        Log.i(TAG, "IMEI获取成功: " + device4GModuleInfo.getImei());
                    } catch (Exception e) {
                        Log.e(TAG, "处理IMEI信息异常: " + e.getMessage());
                        // Any exception from getImei or serialization goes to the shared exception
                        // handler in place of a result.
                        handleException(e, mCallback, "处理IMEI信息");
                    }
                } else {
                    JSONObject response = createUnifiedResponse(false, "imei_fail", "IMEI信息获取失败");
                    mCallback.invoke(response);
                    Log.e(TAG, "IMEI获取失败");
                }
            }
        }

        /**
         * Device 4G module status
         * @param b Result: true = success, false = failure
         * @param i Status value
         */
        @Override
        public void onDevice4GModuleStatus(boolean b, int i) {
            Log.i(TAG, "Device 4G Module Status: " + b + ", status: " + i);
            
            if (mCallback != null) {
                JSONObject data = new JSONObject();
                data.put("result", b);
                data.put("status", i);
                
                JSONObject response = createUnifiedResponse(b, "4g_module_status", data, "4G模块状态更新");
                // Module status updates may come more than once, so the callback is kept alive.
                mCallback.invokeAndKeepAlive(response);
            }
        }
    };
}
