package io.dcloud.uniplugin.bluetooth.util;

import com.alibaba.fastjson.JSONObject;

/**
 * 统一响应工具类
 * 提供标准化的响应格式创建方法
 */
public class ResponseUtil {
    
    /**
     * The tag is used for every debug line, so filtering logcat on it shows all response-building
     * logs.
     */
    private static final String TAG = "ResponseUtil";
    /**
     * The flag is a mutable static with no synchronization, so a change made on one thread may not
     * be seen at once by another thread that builds responses.
     */
    private static boolean DEBUG_MODE = true; // 调试模式
    
    /**
     * 设置调试模式
     */
    public static void setDebugMode(boolean enabled) {
        DEBUG_MODE = enabled;
    }
    
    /**
     * 调试日志输出
     */
    private static void debugLog(String message) {
        if (DEBUG_MODE) {
            android.util.Log.d(TAG, "[DEBUG] " + message);
        }
    }
    
    /**
     * 调试日志输出（带参数）
     */
    private static void debugLog(String format, Object... args) {
        if (DEBUG_MODE) {
            // String.format runs only when debug mode is on, so callers pay no formatting cost
            // when it is off.
            android.util.Log.d(TAG, "[DEBUG] " + String.format(format, args));
        }
    }
    
    /**
     * 创建标准化响应
     * @param success 是否成功
     * @param event 事件类型
     * @param data 数据内容
     * @param message 消息内容
     * @return 标准化响应对象
     */
    public static JSONObject createUnifiedResponse(boolean success, String event, JSONObject data, String message) {
        JSONObject response = new JSONObject();
        
        // 统一字段
        response.put("success", success);
        response.put("event", event);
        // The "data" key is always added, even when data is null, so addField treats these
        // responses as having a data slot.
        response.put("data", data);
        // A null message becomes an empty string, so the "message" key is always present as a
        // string in unified responses.
        response.put("message", message != null ? message : "");
        
        debugLog("创建响应: success=%s, event=%s, message=%s", success, event, message);
        
        return response;
    }
    
    /**
     * 创建简单响应
     * @param success 是否成功
     * @param event 事件类型
     * @param message 消息内容
     * @return 标准化响应对象
     */
    public static JSONObject createUnifiedResponse(boolean success, String event, String message) {
        return createUnifiedResponse(success, event, null, message);
    }
    
    /**
     * 创建数据响应
     * @param success 是否成功
     * @param event 事件类型
     * @param data 数据内容
     * @return 标准化响应对象
     */
    public static JSONObject createUnifiedResponse(boolean success, String event, JSONObject data) {
        return createUnifiedResponse(success, event, data, null);
    }
    
    /**
     * 创建错误响应
     * @param message 错误消息
     * @return 标准化错误响应对象
     */
    public static JSONObject createErrorResponse(String message) {
        // Error responses do not go through createUnifiedResponse, so the message is stored as
        // given (even null) and no data key is added.
        JSONObject response = new JSONObject();
        response.put("success", false);
        response.put("event", "error");
        response.put("message", message);
        // error事件不包含data字段
        
        debugLog("创建错误响应: message=%s", message);
        
        return response;
    }
    
    /**
     * 创建成功响应
     * @param event 事件类型
     * @param message 成功消息
     * @return 标准化成功响应对象
     */
    public static JSONObject createSuccessResponse(String event, String message) {
        return createUnifiedResponse(true, event, message);
    }
    
    /**
     * 创建成功数据响应
     * @param event 事件类型
     * @param data 数据内容
     * @param message 成功消息
     * @return 标准化成功响应对象
     */
    public static JSONObject createSuccessResponse(String event, JSONObject data, String message) {
        return createUnifiedResponse(true, event, data, message);
    }
    
    /**
     * 创建成功数据响应（无消息）
     * @param event 事件类型
     * @param data 数据内容
     * @return 标准化成功响应对象
     */
    public static JSONObject createSuccessResponse(String event, JSONObject data) {
        return createUnifiedResponse(true, event, data, null);
    }
    
    /**
     * 创建状态响应
     * @param event 事件类型
     * @param status 状态内容
     * @param message 状态消息
     * @return 标准化状态响应对象
     */
    public static JSONObject createStatusResponse(String event, String status, String message) {
        JSONObject data = new JSONObject();
        data.put("status", status);
        // Timestamps are wall-clock milliseconds taken when the response is built, not when the
        // reported event happened.
        data.put("timestamp", System.currentTimeMillis());
        
        return createUnifiedResponse(true, event, data, message);
    }
    
    /**
     * 创建计数响应
     * @param event 事件类型
     * @param count 计数
     * @param data 数据内容
     * @param message 响应消息
     * @return 标准化计数响应对象
     */
    public static JSONObject createCountResponse(String event, int count, Object data, String message) {
        JSONObject responseData = new JSONObject();
        responseData.put("count", count);
        responseData.put("data", data);
        responseData.put("timestamp", System.currentTimeMillis());
        
        return createUnifiedResponse(true, event, responseData, message);
    }
    
    /**
     * 创建设备响应
     * @param event 事件类型
     * @param deviceAddress 设备地址
     * @param deviceData 设备数据
     * @param message 响应消息
     * @return 标准化设备响应对象
     */
    public static JSONObject createDeviceResponse(String event, String deviceAddress, Object deviceData, String message) {
        JSONObject data = new JSONObject();
        data.put("deviceAddress", deviceAddress);
        data.put("deviceData", deviceData);
        data.put("timestamp", System.currentTimeMillis());
        
        return createUnifiedResponse(true, event, data, message);
    }
    
    /**
     * 创建同步中响应
     * @param dataType 数据类型
     * @param message 响应消息
     * @return 标准化同步中响应对象
     */
    public static JSONObject createSyncingResponse(String dataType, String message) {
        JSONObject data = new JSONObject();
        data.put("type", dataType + "_syncing");
        data.put("timestamp", System.currentTimeMillis());
        
        String defaultMessage = message != null ? message : "正在同步" + dataType + "数据...";
        // The event name is derived from the type, for example "heart" gives event "heart_syncing"
        // with the default message "正在同步heart数据...".
        return createUnifiedResponse(true, dataType + "_syncing", data, defaultMessage);
    }
    
    /**
     * 创建同步成功响应
     * @param dataType 数据类型
     * @param recordCount 记录数量
     * @param data 数据内容
     * @param message 响应消息
     * @return 标准化同步成功响应对象
     */
    public static JSONObject createSyncSuccessResponse(String dataType, int recordCount, Object data, String message) {
        JSONObject responseData = new JSONObject();
        responseData.put("type", dataType + "_sync_success");
        responseData.put("count", recordCount);
        responseData.put("data", data);
        responseData.put("timestamp", System.currentTimeMillis());
        
        // For example, "sleep" with 3 records gives "sleep数据同步成功，共3条记录" under the event
        // "sleep_sync_success".
        String defaultMessage = message != null ? message : dataType + "数据同步成功，共" + recordCount + "条记录";
        return createUnifiedResponse(true, dataType + "_sync_success", responseData, defaultMessage);
    }
    
    /**
     * 创建同步失败响应
     * @param dataType 数据类型
     * @param message 响应消息
     * @return 标准化同步失败响应对象
     */
    public static JSONObject createSyncFailResponse(String dataType, String message) {
        String defaultMessage = message != null ? message : dataType + "数据同步失败";
        // A sync failure is returned as a plain error response with the event "error", so the data
        // type shows up only in the default message text.
        return createErrorResponse(defaultMessage);
    }
    
    /**
     * 创建实时数据响应
     * @param dataType 数据类型
     * @param data 数据内容
     * @param message 响应消息
     * @return 标准化实时数据响应对象
     */
    public static JSONObject createRealtimeResponse(String dataType, Object data, String message) {
        JSONObject responseData = new JSONObject();
        responseData.put("type", dataType + "_realtime");
        responseData.put("data", data);
        responseData.put("timestamp", System.currentTimeMillis());
        
        String defaultMessage = message != null ? message : "实时" + dataType + "数据";
        return createUnifiedResponse(true, dataType + "_realtime", responseData, defaultMessage);
    }
    
    /**
     * 创建历史数据响应
     * @param dataType 数据类型
     * @param recordCount 记录数量
     * @param data 数据内容
     * @param message 响应消息
     * @return 标准化历史数据响应对象
     */
    public static JSONObject createHistoryResponse(String dataType, int recordCount, Object data, String message) {
        JSONObject responseData = new JSONObject();
        // The type inside data is dataType + "_history", but the event name adds "_success". For
        // example, "step" gives type "step_history" and event "step_history_success".
        responseData.put("type", dataType + "_history");
        responseData.put("count", recordCount);
        responseData.put("data", data);
        responseData.put("timestamp", System.currentTimeMillis());
        
        String defaultMessage = message != null ? message : dataType + "历史数据获取成功，共" + recordCount + "条记录";
        return createUnifiedResponse(true, dataType + "_history_success", responseData, defaultMessage);
    }
    
    /**
     * 创建调试信息响应
     * @param debugInfo 调试信息
     * @return 标准化调试信息响应对象
     */
    public static JSONObject createDebugResponse(JSONObject debugInfo) {
        return createUnifiedResponse(true, "debug_info", debugInfo, "调试信息获取成功");
    }
    
    /**
     * 创建测试开始响应
     * @param testType 测试类型
     * @param message 响应消息
     * @return 标准化测试开始响应对象
     */
    public static JSONObject createTestStartResponse(String testType, String message) {
        String defaultMessage = message != null ? message : testType + "监测已开始";
        // This goes through the three-argument overload, so data is stored as null and no
        // timestamp is added.
        return createUnifiedResponse(true, testType + "_monitor_start", defaultMessage);
    }
    
    /**
     * 创建测试停止响应
     * @param testType 测试类型
     * @param message 响应消息
     * @return 标准化测试停止响应对象
     */
    public static JSONObject createTestStopResponse(String testType, String message) {
        String defaultMessage = message != null ? message : testType + "监测已停止";
        return createUnifiedResponse(true, testType + "_monitor_stop", defaultMessage);
    }
    
    /**
     * 在现有响应中添加字段
     * @param response 原始响应
     * @param key 字段键
     * @param value 字段值
     * @return 修改后的响应
     */
    public static JSONObject addField(JSONObject response, String key, Object value) {
        // A null response or null key leaves the input unchanged, and the same object is returned.
        // Otherwise the response is changed in place.
        if (response != null && key != null) {
            // 响应有data字段时，字段写入data中
            if (response.containsKey("data")) {
                // getJSONObject fails if data holds a non-object value, such as the list passed in
                // as data to the count or sync builders.
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    data.put(key, value);
                } else {
                    data = new JSONObject();
                    data.put(key, value);
                    response.put("data", data);
                }
            } else {
                // 如果没有data字段，直接添加到根级别
                response.put(key, value);
            }
        }
        return response;
    }
    
    /**
     * 合并响应数据
     * @param response1 响应1
     * @param response2 响应2
     * @return 合并后的响应
     */
    public static JSONObject mergeResponseData(JSONObject response1, JSONObject response2) {
        if (response1 == null) {
            // If either side is null, the other object is returned as is, not as a copy.
            return response2;
        }
        if (response2 == null) {
            return response1;
        }
        
        JSONObject merged = new JSONObject();
        
        // 复制响应1的所有字段
        merged.putAll(response1);
        
        // 合并data字段
        if (response1.containsKey("data") && response2.containsKey("data")) {
            JSONObject data1 = response1.getJSONObject("data");
            JSONObject data2 = response2.getJSONObject("data");
            
            if (data1 != null && data2 != null) {
                JSONObject mergedData = new JSONObject();
                mergedData.putAll(data1);
                // Keys from response2's data overwrite the same keys from response1. Only data is
                // merged from response2; its top-level fields are ignored.
                mergedData.putAll(data2);
                merged.put("data", mergedData);
            }
        }
        
        return merged;
    }
    
    /**
     * 验证响应格式
     * @param response 待验证的响应
     * @return 验证结果
     */
    public static boolean isValidResponse(JSONObject response) {
        if (response == null) {
            return false;
        }
        
        // 检查必需字段
        if (!response.containsKey("success") || !response.containsKey("event")) {
            debugLog("响应验证失败：缺少必需字段 success 或 event");
            return false;
        }
        
        // 检查字段类型
        if (!(response.get("success") instanceof Boolean)) {
            debugLog("响应验证失败：success 字段类型不正确");
            return false;
        }
        
        if (!(response.get("event") instanceof String)) {
            debugLog("响应验证失败：event 字段类型不正确");
            return false;
        }
        
        debugLog("响应验证成功");
        return true;
    }
}
