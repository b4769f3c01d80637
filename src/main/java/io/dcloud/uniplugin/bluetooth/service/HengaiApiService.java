package io.dcloud.uniplugin.bluetooth.service;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 恒爱智能血压API服务类
 * 支持正式环境和测试环境切换
 */
public class HengaiApiService {
    private static final String TAG = "HengaiApiService";

    // 恒爱APP_KEY - 测试和正式环境使用同一个Key
    public static final String HENGAI_APP_KEY = "YOUR_HENGAI_APP_KEY";

    // API基础地址
    private static final String API_BASE_URL_PROD = "https://api.aicaring.com/api/v0";  // 正式环境
    private static final String API_BASE_URL_TEST = "https://test.aicaring.com/api/v0";  // 测试环境

    // 调试开关
    private static final boolean DEBUG_ENABLED = false;

    // 当前环境标识 - 默认使用正式环境
    private boolean isTestEnvironment = false;

    // 当前使用的API基础地址
    private String baseUrl = API_BASE_URL_PROD;

    // 网络请求超时时间（秒）
    private static final int CONNECT_TIMEOUT = 15;
    /**
     * Also used as the write timeout in createHttpClient, so uploading a large pulse-wave body and
     * waiting for the reply each get up to 30 seconds, while connecting gets 15.
     */
    private static final int READ_TIMEOUT = 30;

    // 内容类型
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    // 单例实例
    private static volatile HengaiApiService instance;

    // OkHttp客户端
    private final OkHttpClient httpClient;

    // 用户Token缓存（注册后获取，用于后续请求）
    private String currentUserToken;

    // 当前用户信息
    private JSONObject currentUserInfo;

    /**
     * 获取单例实例
     */
    public static HengaiApiService getInstance() {
        // Double-checked locking: the unlocked null test keeps later calls cheap, and the second
        // test inside the class lock stops two threads that both saw null from building two
        // clients. The instance field is volatile, so another thread never sees a half-built
        // object.
        if (instance == null) {
            synchronized (HengaiApiService.class) {
                if (instance == null) {
                    instance = new HengaiApiService();
                }
            }
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private HengaiApiService() {
        // Starts in production with the built-in address; the hengai.baseUrl system property is
        // read only when setEnvironment runs, so an override takes effect only after that call.
        this.httpClient = createHttpClient();
        Log.i(TAG, "恒爱API服务初始化完成");
        Log.i(TAG, "当前环境: " + (isTestEnvironment ? "测试环境" : "正式环境"));
        Log.i(TAG, "API基础URL: " + baseUrl);
    }

    /**
     * 设置测试环境/正式环境
     * @param testEnvironment true=测试环境, false=正式环境
     */
    public void setEnvironment(boolean testEnvironment) {
        this.isTestEnvironment = testEnvironment;
        // A set system property wins over both built-in addresses, whichever flag is passed. For
        // example, with the property set to a local server, setEnvironment(true) and
        // setEnvironment(false) both point at that server, and only the reported label changes.
        this.baseUrl = System.getProperty("hengai.baseUrl", testEnvironment ? API_BASE_URL_TEST : API_BASE_URL_PROD);
        Log.i(TAG, "切换到" + (testEnvironment ? "测试" : "正式") + "环境: " + baseUrl);
    }

    /**
     * 设置测试环境
     * @param testEnvironment true=测试环境, false=正式环境
     */
    public void setTestEnvironment(boolean testEnvironment) {
        // Same effect as setEnvironment; both names route through one place, so the URL selection
        // is defined only once.
        setEnvironment(testEnvironment);
    }

    /**
     * 获取环境信息
     */
    public JSONObject getEnvironmentInfo() {
        // Reports the flag and the address actually in use; because of the system-property
        // override, baseUrl can differ from the address the "test" or "production" label suggests.
        JSONObject envInfo = new JSONObject();
        envInfo.put("isTestEnvironment", isTestEnvironment);
        envInfo.put("baseUrl", baseUrl);
        envInfo.put("environment", isTestEnvironment ? "test" : "production");
        return envInfo;
    }

    // ==================== 用户Token管理 ====================

    /**
     * 获取当前用户Token
     */
    public String getCurrentUserToken() {
        // Filled in only by the login success handler; the request methods in this class never
        // read it, so callers must pass the token explicitly to measure, model and calibrate
        // calls.
        return currentUserToken;
    }

    /**
     * 获取当前用户信息
     */
    public JSONObject getCurrentUserInfo() {
        return currentUserInfo;
    }

    /**
     * 检查用户是否已登录
     */
    public boolean isUserLoggedIn() {
        // An empty string counts as logged out, the same rule the token-taking methods apply when
        // they reject a missing token.
        return currentUserToken != null && !currentUserToken.isEmpty();
    }

    /**
     * 清除用户登录信息
     */
    public void clearUserInfo() {
        // Clears only the cache; a login request still in flight can complete afterwards and store
        // a new token again.
        currentUserToken = null;
        currentUserInfo = null;
        Log.i(TAG, "用户登录信息已清除");
    }

    // ==================== 用户登录注册API ====================

    /**
     * 用户登录/注册
     * @param appKey 恒爱提供的APP_KEY
     * @param userInfo 用户信息
     * @param callback 回调
     */
    public void userLogin(String appKey, JSONObject userInfo, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱用户登录注册 ===");
        // Only a prefix of at most eight characters of the key reaches the log, followed by "...".
        Log.i(TAG, "AppKey: " + (appKey != null ? appKey.substring(0, Math.min(8, appKey.length())) + "..." : "null"));
        Log.i(TAG, "用户账号类型: " + userInfo.getIntValue("account_type"));

        // Checked before anything is built, so an empty key is answered through the callback at
        // once and no HTTP request is made.
        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            // The app key travels in the body of every call here, not as a header.
            params.put("app_key", appKey);

            // 必需参数
            String[] requiredParams = {"account_type", "account", "name", "password",
                                     "gender", "birthday", "height", "weight"};
            // Fields are checked and copied in array order, and the first missing one stops the
            // call. For example, if everything up to gender is present but birthday is absent, the
            // caller gets MISSING_REQUIRED_FIELD naming birthday and nothing is sent. A key that
            // is present with a null value passes this check.
            for (String param : requiredParams) {
                if (!userInfo.containsKey(param)) {
                    String errorMsg = "缺少必需参数: " + param;
                    JSONObject errorResponse = createErrorResponse(errorMsg, "MISSING_REQUIRED_FIELD");
                    callback.invoke(errorResponse);
                    return;
                }
                params.put(param, userInfo.get(param));
            }

            // 可选参数
            String[] optionalParams = {"hometown", "school", "company", "profession", "description", "ext_field"};
            // Optional fields are copied only when the key exists, so the request body never gains
            // keys the caller did not supply.
            for (String param : optionalParams) {
                if (userInfo.containsKey(param)) {
                    params.put(param, userInfo.get(param));
                }
            }

            // 日志中隐藏密码和APP_KEY
            JSONObject logParams = (JSONObject) params.clone();
            // The masked copy exists only for logging; params, which is the object actually sent,
            // still carries the real key and password.
            logParams.put("app_key", "***");
            logParams.put("password", "***");

            Log.i(TAG, "=== 恒爱API登录请求详情 ===");
            Log.i(TAG, "请求URL: " + baseUrl + "/entrance/user/login");
            Log.i(TAG, "请求方法: POST");
            Log.i(TAG, "Content-Type: application/json");
            Log.i(TAG, "请求参数: " + logParams.toJSONString());
            Log.i(TAG, "请求时间: " + new Date());

            // 发送请求
            postRequest("/entrance/user/login", params, new ApiCallback() {
                // Runs on OkHttp's callback thread, not the thread that called userLogin, so the
                // token cache is written and the UniJSCallback is invoked from that thread.
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "用户登录注册成功");
                    // 响应含完整Token, 日志只记录字段名
                    Log.d(TAG, "响应数据字段: " + response.keySet());

                    // 保存用户Token
                    if (response.containsKey("data")) {
                        // The token is looked up under data.token; a response without it leaves
                        // any previously cached token and user info in place.
                        JSONObject data = response.getJSONObject("data");
                        if (data != null && data.containsKey("token")) {
                            // Overwrites any earlier login, so the cache always reflects the most
                            // recent successful login.
                            currentUserToken = data.getString("token");
                            // Rebuilt from the caller's input plus the token, not from the server
                            // response, so server-side profile fields are not cached here.
                            currentUserInfo = new JSONObject();
                            currentUserInfo.putAll(userInfo);
                            currentUserInfo.put("token", currentUserToken);
                            Log.i(TAG, "用户Token已保存: " + currentUserToken.substring(0, Math.min(8, currentUserToken.length())) + "...");
                        } else {
                            Log.w(TAG, "响应中未找到token字段");
                        }
                    } else {
                        Log.w(TAG, "响应中未找到data字段");
                    }

                    // 如果成功，返回统一格式
                    JSONObject result = createSuccessResponse(response, "user_login_success", "用户登录注册成功");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    // Receives network, HTTP, parse and business errors alike; the code given by
                    // executeRequest is passed through unchanged as errorCode.
                    Log.e(TAG, "用户登录注册失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            // Only catches failures while building the request; anything that goes wrong after
            // enqueueing arrives through onError instead.
            Log.e(TAG, "用户登录注册异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("登录注册请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    // ==================== 下沉库激活API ====================

    /**
     * 下沉库激活
     * @param appKey 恒爱提供的APP_KEY
     * @param deviceInfo 设备信息
     * @param callback 回调
     */
    public void activateSinklib(String appKey, JSONObject deviceInfo, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱下沉库激活 ===");
        // These logging reads happen before validation, so they log null when the keys are absent,
        // and the missing key is then reported by the required-field loop.
        Log.i(TAG, "设备码: " + deviceInfo.getString("device_code"));
        Log.i(TAG, "设备型号: " + deviceInfo.getString("model"));

        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("app_key", appKey);

            // 必需参数
            String[] requiredParams = {"name", "firm", "device_code", "model", "sensor",
                                     "sinklib_version", "request_code"};
            // Same first-missing-field rule as login; the seven fields are copied in this order
            // after app_key.
            for (String param : requiredParams) {
                if (!deviceInfo.containsKey(param)) {
                    String errorMsg = "缺少必需参数: " + param;
                    JSONObject errorResponse = createErrorResponse(errorMsg, "MISSING_REQUIRED_FIELD");
                    callback.invoke(errorResponse);
                    return;
                }
                params.put(param, deviceInfo.get(param));
            }

            // 可选参数
            if (deviceInfo.containsKey("description")) {
                // description is forced to a string and ext_field is read as a JSON object, so
                // other value types are converted or rejected by the JSON library rather than
                // passed through as given.
                params.put("description", deviceInfo.getString("description"));
            }
            if (deviceInfo.containsKey("ext_field")) {
                params.put("ext_field", deviceInfo.getJSONObject("ext_field"));
            }

            Log.i(TAG, "发送下沉库激活请求");

            // 发送请求
            postRequest("/sinklib/activation", params, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "下沉库激活成功");

                    // 输出激活码前缀
                    JSONObject data = response.getJSONObject("data");
                    // Any exception here, for instance when data or activation_code is absent or
                    // the code is shorter than 20 characters, propagates into executeRequest's
                    // catch, and the caller receives PARSE_ERROR instead of the success result.
                    Log.d(TAG, "激活码已获取: " + data.getString("activation_code").substring(0, 20) + "...");

                    // 返回统一格式
                    JSONObject result = createSuccessResponse(response, "sinklib_activation_success", "下沉库激活成功");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "下沉库激活失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "下沉库激活异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("激活请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    /**
     * 激活确认反馈
     * @param appKey 恒爱提供的APP_KEY
     * @param confirmInfo 确认信息
     * @param callback 回调
     */
    public void confirmActivation(String appKey, JSONObject confirmInfo, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱下沉库激活确认 ===");
        Log.i(TAG, "设备码: " + confirmInfo.getString("device_code"));

        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("app_key", appKey);
            // Unlike the other calls there is no required-field check; missing firm or device_code
            // keys are read as null and the request is still sent.
            params.put("firm", confirmInfo.getString("firm"));
            params.put("device_code", confirmInfo.getString("device_code"));

            Log.i(TAG, "发送激活确认请求");

            // 发送请求
            postRequest("/sinklib/activation/feedback", params, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // The reply data, whatever it contains, is passed through unchanged in the
                    // result's data field.
                    Log.i(TAG, "下沉库激活确认成功");

                    // 返回统一格式
                    JSONObject result = createSuccessResponse(response, "activation_confirmed", "激活确认成功");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "激活确认失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "激活确认异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("确认请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    // ==================== 血压测量API ====================

    /**
     * 血压测量（上传PPG数据并返回血压结果）
     * @param userToken 用户Token
     * @param appKey 恒爱提供的APP_KEY
     * @param measureData 测量数据
     * @param callback 回调
     */
    public void measureBloodPressure(String userToken, String appKey, JSONObject measureData, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱血压测量 ===");
        Log.i(TAG, "设备MAC: " + measureData.getString("mac"));
        Log.i(TAG, "脉搏波数据点数: " + (measureData.containsKey("pulse_wave") ?
             measureData.getJSONArray("pulse_wave").size() : 0));

        // Token is checked before the key, so when both are missing the caller sees INVALID_TOKEN.
        if (userToken == null || userToken.isEmpty()) {
            String errorMsg = "用户Token不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_TOKEN");
            callback.invoke(errorResponse);
            return;
        }

        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("app_key", appKey);

            // 必需参数
            String[] requiredParams = {"mac", "begin_time", "end_time", "pulse_wave",
                                     "sample_rate", "measure_mode"};
            // pulse_wave and the other fields are copied as given; the token is not added to the
            // body but sent as a header by postRequestWithToken.
            for (String param : requiredParams) {
                if (!measureData.containsKey(param)) {
                    String errorMsg = "缺少必需参数: " + param;
                    JSONObject errorResponse = createErrorResponse(errorMsg, "MISSING_REQUIRED_FIELD");
                    callback.invoke(errorResponse);
                    return;
                }
                params.put(param, measureData.get(param));
            }

            Log.i(TAG, "=== 恒爱血压测量请求详情 ===");
            Log.i(TAG, "请求URL: " + baseUrl + "/health/bp/measurement");
            Log.i(TAG, "请求方法: POST");
            Log.i(TAG, "Content-Type: application/json");
            // Logs only an eight-character prefix of the token.
            Log.i(TAG, "Token: " + (userToken != null ? userToken.substring(0, Math.min(8, userToken.length())) + "..." : "null"));
            // Reached only after the required-field loop, so pulse_wave is known to be present
            // here.
            Log.i(TAG, "脉搏波数据长度: " + measureData.getJSONArray("pulse_wave").size());
            Log.i(TAG, "采样率: " + measureData.getIntValue("sample_rate"));
            Log.i(TAG, "测量模型: " + measureData.getIntValue("measure_mode"));
            Log.i(TAG, "请求时间: " + new Date());

            // 发送请求（带Token）
            postRequestWithToken("/health/bp/measurement", params, userToken, new ApiCallback() {
                // Results arrive on OkHttp's thread; the full response body is written at debug
                // level on success.
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "血压测量成功");
                    Log.d(TAG, "响应数据: " + response.toJSONString());

                    // 返回统一格式
                    JSONObject result = createSuccessResponse(response, "blood_pressure_measurement_success", "血压测量完成");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "血压测量失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "血压测量异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("血压测量请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    /**
     * 获取血压模型
     * @param userToken 用户Token
     * @param appKey 恒爱提供的APP_KEY
     * @param modelInfo 模型查询信息
     * @param callback 回调
     */
    public void getBloodPressureModel(String userToken, String appKey, JSONObject modelInfo, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱获取血压模型 ===");
        Log.i(TAG, "设备MAC: " + modelInfo.getString("mac"));

        // Same order of checks as measurement: token first, then app key, then fields.
        if (userToken == null || userToken.isEmpty()) {
            String errorMsg = "用户Token不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_TOKEN");
            callback.invoke(errorResponse);
            return;
        }

        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("app_key", appKey);

            // 必需参数
            String[] requiredParams = {"mac"};
            // mac is the only field sent besides app_key; any other keys in modelInfo are ignored.
            for (String param : requiredParams) {
                if (!modelInfo.containsKey(param)) {
                    String errorMsg = "缺少必需参数: " + param;
                    JSONObject errorResponse = createErrorResponse(errorMsg, "MISSING_REQUIRED_FIELD");
                    callback.invoke(errorResponse);
                    return;
                }
                params.put(param, modelInfo.get(param));
            }

            Log.i(TAG, "=== 恒爱血压模型请求详情 ===");
            // Endpoint differs from measurement, but the flow through postRequestWithToken and
            // executeRequest is the same.
            Log.i(TAG, "请求URL: " + baseUrl + "/health/bp/model/sink");
            Log.i(TAG, "请求方法: POST");
            Log.i(TAG, "Content-Type: application/json");
            Log.i(TAG, "Token: " + (userToken != null ? userToken.substring(0, Math.min(8, userToken.length())) + "..." : "null"));
            Log.i(TAG, "设备MAC: " + modelInfo.getString("mac"));
            Log.i(TAG, "请求时间: " + new Date());

            // 发送请求（带Token）
            postRequestWithToken("/health/bp/model/sink", params, userToken, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "血压模型获取成功");
                    Log.d(TAG, "响应数据: " + response.toJSONString());

                    // 返回统一格式
                    JSONObject result = createSuccessResponse(response, "blood_pressure_model_success", "血压模型获取完成");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "血压模型获取失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "血压模型获取异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("血压模型获取请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    /**
     * 血压数据标定
     * @param userToken 用户Token
     * @param appKey 恒爱提供的APP_KEY
     * @param calibrateData 标定数据
     * @param callback 回调
     */
    public void calibrateBloodPressure(String userToken, String appKey, JSONObject calibrateData, UniJSCallback callback) {
        Log.i(TAG, "=== 恒爱血压数据标定 ===");
        Log.i(TAG, "设备MAC: " + calibrateData.getString("mac"));
        // fastjson's getIntValue gives 0 for an absent key, so these lines log 0 instead of
        // failing when sbp, dbp or category is missing; the real check comes later.
        Log.i(TAG, "标定收缩压: " + calibrateData.getIntValue("sbp"));
        Log.i(TAG, "标定舒张压: " + calibrateData.getIntValue("dbp"));
        Log.i(TAG, "标定类别: " + calibrateData.getIntValue("category"));
        Log.i(TAG, "脉搏波数据点数: " + (calibrateData.containsKey("pulse_wave") ?
             calibrateData.getJSONArray("pulse_wave").size() : 0));

        if (userToken == null || userToken.isEmpty()) {
            String errorMsg = "用户Token不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_TOKEN");
            callback.invoke(errorResponse);
            return;
        }

        if (appKey == null || appKey.isEmpty()) {
            String errorMsg = "APP_KEY不能为空";
            JSONObject errorResponse = createErrorResponse(errorMsg, "INVALID_APP_KEY");
            callback.invoke(errorResponse);
            return;
        }

        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("app_key", appKey);

            // 必需参数
            String[] requiredParams = {"mac", "pulse_wave", "sample_rate", "sbp", "dbp"};
            // The five required fields are copied in order; the first missing one ends the call
            // with MISSING_REQUIRED_FIELD before any request.
            for (String param : requiredParams) {
                if (!calibrateData.containsKey(param)) {
                    String errorMsg = "缺少必需参数: " + param;
                    JSONObject errorResponse = createErrorResponse(errorMsg, "MISSING_REQUIRED_FIELD");
                    callback.invoke(errorResponse);
                    return;
                }
                params.put(param, calibrateData.get(param));
            }

            // 可选参数
            String[] optionalParams = {"begin_time", "end_time", "hr", "category"};
            // begin_time, end_time, hr and category are added only when present, so the server
            // sees them absent rather than null.
            for (String param : optionalParams) {
                if (calibrateData.containsKey(param)) {
                    params.put(param, calibrateData.get(param));
                }
            }

            Log.i(TAG, "=== 恒爱血压标定请求详情 ===");
            Log.i(TAG, "请求URL: " + baseUrl + "/health/bp/calibration");
            Log.i(TAG, "请求方法: POST");
            Log.i(TAG, "Content-Type: application/json");
            Log.i(TAG, "Token: " + (userToken != null ? userToken.substring(0, Math.min(8, userToken.length())) + "..." : "null"));
            // Formatted as systolic/diastolic, for example sbp 120 and dbp 80 logs "120/80 mmHg".
            Log.i(TAG, "标定血压: " + calibrateData.getIntValue("sbp") + "/" + calibrateData.getIntValue("dbp") + " mmHg");
            Log.i(TAG, "脉搏波数据长度: " + calibrateData.getJSONArray("pulse_wave").size());
            Log.i(TAG, "请求时间: " + new Date());

            // 发送请求（带Token）
            postRequestWithToken("/health/bp/calibration", params, userToken, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "血压数据标定成功");
                    Log.d(TAG, "响应数据: " + response.toJSONString());

                    // 返回统一格式
                    JSONObject result = createSuccessResponse(response, "blood_pressure_calibration_success", "血压数据标定完成");
                    callback.invoke(result);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Log.e(TAG, "血压数据标定失败: " + errorCode + " - " + errorMessage);
                    JSONObject errorResponse = createErrorResponse(errorMessage, errorCode);
                    callback.invoke(errorResponse);
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "血压数据标定异常: " + e.getMessage(), e);
            JSONObject errorResponse = createErrorResponse("血压标定请求异常: " + e.getMessage(), "REQUEST_EXCEPTION");
            callback.invoke(errorResponse);
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 创建OkHttp客户端
     */
    private OkHttpClient createHttpClient() {
        // One client is built per singleton and reused by every request, so its connection pool
        // and timeouts are shared across all calls.
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 发送POST请求
     */
    private void postRequest(String endpoint, JSONObject params, ApiCallback callback) {
        // Endpoints begin with "/", so baseUrl must not end with one; for example baseUrl
        // ".../api/v0" plus "/entrance/user/login" gives ".../api/v0/entrance/user/login".
        String url = baseUrl + endpoint;
        // The body is serialised at call time, so changes to params after this line do not affect
        // what is sent.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, params.toJSONString());

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .build();

        executeRequest(request, callback);
    }

    /**
     * 发送带Token的POST请求
     */
    private void postRequestWithToken(String endpoint, JSONObject params, String token, ApiCallback callback) {
        // baseUrl is read when the request is built, so an environment switch between two calls
        // sends them to different servers.
        String url = baseUrl + endpoint;
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, params.toJSONString());

        // 日志中隐藏APP_KEY
        JSONObject logParams = new JSONObject(params);
        // Only the log copy is masked; the request body still carries the real app key.
        logParams.put("app_key", "***");

        // === 增强调试日志 - 完整API调试信息 ===
        Log.i(TAG, "=== API请求详情 ===");
        Log.i(TAG, "请求URL: " + url);
        Log.i(TAG, "请求方法: POST");
        Log.i(TAG, "Content-Type: application/json");
        Log.i(TAG, "Token: " + (token != null ? token.substring(0, Math.min(8, token.length())) + "..." : "null"));
        Log.i(TAG, "请求参数: " + logParams.toJSONString());

        // Called with the unmasked params, before the request is sent.
        saveRequestDataForDebug(url, params);

        // Every caller in this class has already rejected a null or empty token before reaching
        // this method, so the token header always has a value.
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("Content-Type", "application/json")
                .addHeader("token", token)
                .build();

        // Shared with postRequest, so token and non-token calls get identical response handling.
        executeRequest(request, callback);
    }

    /**
     * 执行HTTP请求
     */
    private void executeRequest(Request request, ApiCallback callback) {
        Log.d(TAG, "发送HTTP请求: " + request.method() + " " + request.url());

        // enqueue returns at once; the callbacks below run later on OkHttp's dispatcher threads,
        // which is why results never come back on the calling thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "HTTP请求失败: " + e.getMessage(), e);
                callback.onError("NETWORK_ERROR", "网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The whole body is read into memory before any status check, so error replies
                    // are also available for logging.
                    String responseBody = response.body().string();

                    // === 增强调试日志 - API响应完整调试信息 ===
                    Log.i(TAG, "=== API响应详情 ===");
                    Log.i(TAG, "HTTP响应状态: " + response.code());
                    Log.i(TAG, "响应Headers: " + response.headers().toString());
                    // 响应可能含Token或激活码, 日志只记录长度
                    Log.i(TAG, "HTTP响应内容长度: " + responseBody.length());

                    // Receives the raw body, including tokens or activation codes.
                    saveResponseDataForDebug(call.request().url().toString(), response.code(), responseBody);

                    // Two levels of success: a 2xx status is needed first, then the JSON "status"
                    // flag decides between onSuccess and onError.
                    if (response.isSuccessful()) {
                        JSONObject jsonResponse = com.alibaba.fastjson.JSONObject.parseObject(responseBody);

                        // 检查业务状态
                        boolean success = jsonResponse.getBooleanValue("status");
                        if (success) {
                            callback.onSuccess(jsonResponse);
                        } else {
                            // Either value may be null when the server omits it; it is passed on
                            // as is.
                            String errorCode = jsonResponse.getString("error_code");
                            String errorMessage = jsonResponse.getString("error_message");
                            callback.onError(errorCode, errorMessage);
                        }
                    } else {
                        String errorMsg = "HTTP请求失败: " + response.code() + " " + response.message();
                        // The HTTP status becomes the error code, for example a 404 reply yields
                        // code "HTTP_404".
                        callback.onError("HTTP_" + response.code(), errorMsg);
                    }
                } catch (Exception e) {
                    // Also catches exceptions thrown inside the onSuccess and onError handlers,
                    // such as the activation-code logging, so those surface as PARSE_ERROR.
                    Log.e(TAG, "解析响应异常: " + e.getMessage(), e);
                    callback.onError("PARSE_ERROR", "响应解析失败: " + e.getMessage());
                } finally {
                    // Runs on every path, including parse failures, so the response body is always
                    // released.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * 创建成功响应
     */
    private JSONObject createSuccessResponse(JSONObject apiResponse, String responseType, String message) {
        // Builds the envelope every success handler passes to the UniJSCallback; eventType tells
        // callers which operation finished.
        JSONObject response = new JSONObject();
        response.put("success", true);
        response.put("eventType", responseType);
        response.put("message", message);
        // Only the data object of the server reply is kept; the status flag and other top-level
        // fields are dropped, and data is null when the server sent none.
        response.put("data", apiResponse.getJSONObject("data"));
        response.put("timestamp", System.currentTimeMillis());
        return response;
    }

    /**
     * 创建错误响应
     */
    private JSONObject createErrorResponse(String errorMessage, String errorCode) {
        // Mirrors the success envelope with success false and a fixed eventType of api_error, so
        // callers tell operations apart only by errorCode and message.
        JSONObject response = new JSONObject();
        response.put("success", false);
        response.put("eventType", "api_error");
        response.put("message", errorMessage);
        response.put("errorCode", errorCode);
        response.put("timestamp", System.currentTimeMillis());
        return response;
    }

    /**
     * 获取健康数据事件类型
     * @param uploadType 上传类型
     * @return 事件类型
     */
    private String getHealthDataEventType(int uploadType) {
        // Maps upload type numbers to event names; for example 7 gives
        // blood_pressure_upload_success, and any number outside the listed cases gives the generic
        // health_data_upload_success.
        switch (uploadType) {
            case 2:
                return "blood_oxygen_upload_success";
            case 6:
                return "emotion_upload_success";
            case 7:
                return "blood_pressure_upload_success";
            case 8:
                return "blood_sugar_upload_success";
            case 9:
                return "hrv_upload_success";
            case 10:
                return "blood_pressure_calibration_upload_success";
            case 11:
                return "blood_sugar_calibration_upload_success";
            default:
                return "health_data_upload_success";
        }
    }

    /**
     * 获取健康数据成功消息
     * @param uploadType 上传类型
     * @param apiResponse API响应
     * @return 成功消息
     */
    private String getHealthDataSuccessMessage(int uploadType, JSONObject apiResponse) {
        // Without a data object, every upload type gets the generic message.
        JSONObject data = apiResponse.getJSONObject("data");
        if (data == null) {
            return "健康数据上传成功";
        }

        switch (uploadType) {
            // Includes the reading only when the matching keys exist; otherwise each case breaks
            // out to the generic message at the end.
            case 2: // 血氧数据
                if (data.containsKey("spo2")) {
                    int spo2 = data.getIntValue("spo2");
                    return "血氧数据上传成功: " + spo2 + "%";
                }
                break;

            // Both pressures must be present; for example sbp 120 and dbp 80 give a message ending
            // "120/80 mmHg".
            case 7: // 血压数据
                if (data.containsKey("sbp") && data.containsKey("dbp")) {
                    int sbp = data.getIntValue("sbp");
                    int dbp = data.getIntValue("dbp");
                    return "血压数据上传成功: " + sbp + "/" + dbp + " mmHg";
                }
                break;

            case 6: // 情绪数据
                if (data.containsKey("emo_status")) {
                    int emotion = data.getIntValue("emo_status");
                    String[] emotions = {"消极", "平静", "积极"};
                    // Indices 0 to 2 pick a label, so emo_status 1 gives the middle label, while a
                    // value such as 5 or -1 gives the unknown label.
                    String emotionText = emotion >= 0 && emotion < emotions.length ? emotions[emotion] : "未知";
                    return "情绪数据上传成功: " + emotionText;
                }
                break;
        }

        return "健康数据上传成功";
    }

    /**
     * API回调接口
     */
    private interface ApiCallback {
        /**
         * Internal contract between executeRequest and the public methods; errorCode is one of the
         * local codes (NETWORK_ERROR, HTTP_xxx, PARSE_ERROR) or the server's error_code.
         */
        void onSuccess(JSONObject response);
        void onError(String errorCode, String errorMessage);
    }

    /**
     * HengaiApiCallback与UniJSCallback适配器
     */
    private static class UniJSCallbackAdapter implements UniJSCallback {
        /**
         * The adapter is what lets the HengaiApiCallback overloads reuse the UniJSCallback
         * implementations without duplicating request logic.
         */
        private final HengaiApiCallback callback;

        public UniJSCallbackAdapter(HengaiApiCallback callback) {
            this.callback = callback;
        }

        @Override
        public void invoke(Object result) {
            // Unwraps the envelope made by createSuccessResponse or createErrorResponse: on
            // success the caller gets only the data object, or an empty one when data is null, so
            // onSuccess never receives null.
            if (result instanceof JSONObject) {
                JSONObject jsonResult = (JSONObject) result;
                boolean success = jsonResult.getBooleanValue("success");

                if (success) {
                    JSONObject data = jsonResult.getJSONObject("data");
                    if (data != null) {
                        callback.onSuccess(data);
                    } else {
                        callback.onSuccess(new JSONObject());
                    }
                } else {
                    String message = jsonResult.getString("message");
                    // Only the message survives; the errorCode field is not passed to
                    // HengaiApiCallback.
                    callback.onError(message != null ? message : "未知错误");
                }
            } else {
                callback.onError("响应数据格式异常");
            }
        }

        @Override
        public void invokeAndKeepAlive(Object result) {
            // Treated like a one-shot invoke; each call forwards the result to the wrapped
            // callback again.
            invoke(result);
        }
    }

    /**
     * HengaiApiService使用的回调接口
     */
    public interface HengaiApiCallback {
        /**
         * 成功回调
         * @param data 返回的数据
         */
        void onSuccess(JSONObject data);

        /**
         * 错误回调
         * @param error 错误信息
         */
        void onError(String error);
    }

    /**
     * 用户登录适配器方法 - 将旧的用户登录参数适配到新的JSONObject格式
     * @param appKey 恒爱提供的APP_KEY
     * @param userName 用户名
     * @param userPwd 用户密码
     * @param height 身高
     * @param weight 体重
     * @param age 年龄
     * @param sex 性别
     * @param callback 回调函数
     */
    public void userLogin(String appKey, String userName, String userPwd,
                         String height, String weight, String age, String sex,
                         HengaiApiCallback callback) {

        // Converts flat string parameters into the JSON form; only name, password and the
        // non-empty numeric fields are set here, and the account and birthday keys the JSON
        // overload checks for are not added.
        Log.i(TAG, "=== 桥接层用户登录适配 ===");

        try {
            // === 直接使用参数创建JSON对象 ===
            JSONObject userInfo = new JSONObject();
            userInfo.put("name", userName);
            userInfo.put("password", userPwd);

            // 数值参数
            if (height != null && !height.isEmpty()) {
                // Decimal strings are rounded to whole numbers, for example "170.6" becomes 171; a
                // non-numeric value throws and is reported through the catch below.
                userInfo.put("height", (int)Math.round(Double.parseDouble(height)));
            }
            if (weight != null && !weight.isEmpty()) {
                userInfo.put("weight", (int)Math.round(Double.parseDouble(weight)));
            }
            if (age != null && !age.isEmpty()) {
                userInfo.put("age", (int)Math.round(Double.parseDouble(age)));
            }
            if (sex != null && !sex.isEmpty()) {
                // sex must be a whole number string, since Integer.parseInt rejects a value like
                // "1.0".
                userInfo.put("sex", Integer.parseInt(sex));
            }

            // === 调用新的实现 ===
            userLogin(appKey, userInfo, new UniJSCallbackAdapter(callback));

        } catch (Exception e) {
            // Only conversion failures end here; validation and server errors come back through
            // the adapter instead.
            Log.e(TAG, "桥接层用户登录参数转换异常: " + e.getMessage(), e);
            callback.onError("桥接层用户登录参数转换异常: " + e.getMessage());
        }
    }

    /**
     * 设备激活适配器方法 - 将旧的设备激活参数适配到新的JSONObject格式
     * @param appKey 恒爱提供的APP_KEY
     * @param deviceCode 设备码
     * @param factoryName 厂家标识
     * @param options 调用方的其余设备信息（name, firm, model, sensor, sinklib_version, request_code…）
     * @param callback 回调函数
     */
    public void activateSinklib(String appKey, String deviceCode, String factoryName, JSONObject options, HengaiApiCallback callback) {
        Log.i(TAG, "=== 桥接层设备激活适配 ===");

        try {
            // 构建设备信息JSONObject
            JSONObject deviceInfo = (JSONObject) options.clone();
            deviceInfo.put("device_code", deviceCode);
            // deviceCode overrides any device_code already in options; factoryName goes under the
            // key fact.
            deviceInfo.put("fact", factoryName);

            // 直接调用新的实现
            activateSinklib(appKey, deviceInfo, new UniJSCallbackAdapter(callback));

        } catch (Exception e) {
            Log.e(TAG, "桥接层设备激活参数转换异常: " + e.getMessage(), e);
            callback.onError("桥接层设备激活参数转换异常: " + e.getMessage());
        }
    }

    /**
     * 血压测量适配器方法 - 将旧的血压测量参数适配到新的JSONObject格式
     * @param appKey 恒爱提供的APP_KEY
     * @param token 用户Token
     * @param measureParams 测量参数（JSON字符串格式）
     * @param callback 回调函数
     */
    public void measureBloodPressure(String appKey, String token, String measureParams, HengaiApiCallback callback) {
        Log.i(TAG, "=== 桥接层血压测量适配 ===");

        try {
            // 解析旧的measureParams JSON字符串
            JSONObject oldParams = JSONObject.parseObject(measureParams);

            // 构建新的measureData JSONObject
            JSONObject measureData = new JSONObject();
            // Older camelCase keys are renamed to the server's names, for example deviceId becomes
            // mac and ppgData becomes pulse_wave.
            measureData.put("mac", oldParams.getString("deviceId"));
            measureData.put("begin_time", oldParams.getString("beginTime"));
            measureData.put("end_time", oldParams.getString("endTime"));
            measureData.put("pulse_wave", oldParams.getJSONArray("ppgData"));
            measureData.put("sample_rate", oldParams.getIntValue("samplingRate"));
            // Measure mode is always 1 on this path; note that the call below swaps the argument
            // order, passing the token first.
            measureData.put("measure_mode", 1);

            // 调用新的measureBloodPressure方法
            measureBloodPressure(token, appKey, measureData, new UniJSCallbackAdapter(callback));

        } catch (Exception e) {
            Log.e(TAG, "桥接层血压测量参数转换异常: " + e.getMessage(), e);
            callback.onError("桥接层血压测量参数转换异常: " + e.getMessage());
        }
    }

    /**
     * 血压校准适配器方法 - 将旧的血压校准参数适配到新的JSONObject格式
     * @param appKey 恒爱提供的APP_KEY
     * @param token 用户Token
     * @param calibrateParams 校准参数（JSON字符串格式）
     * @param systolicBP 收缩压值
     * @param diastolicBP 舒张压值
     * @param callback 回调函数
     */
    public void calibrateBloodPressure(String appKey, String token, String calibrateParams, String systolicBP, String diastolicBP, HengaiApiCallback callback) {
        Log.i(TAG, "=== 桥接层血压校准适配 ===");

        try {
            // 解析旧的calibrateParams JSON字符串
            JSONObject oldParams = JSONObject.parseObject(calibrateParams);

            // 构建新的calibrateData JSONObject
            JSONObject calibrateData = new JSONObject();
            calibrateData.put("mac", oldParams.getString("deviceId"));
            calibrateData.put("begin_time", oldParams.getString("beginTime"));
            calibrateData.put("end_time", oldParams.getString("endTime"));
            calibrateData.put("pulse_wave", oldParams.getJSONArray("ppgData"));
            calibrateData.put("sample_rate", oldParams.getIntValue("samplingRate"));
            // Category is always 1 here.
            calibrateData.put("category", 1);

            // 血压值缺失时不校准
            if (systolicBP != null && !systolicBP.isEmpty() && diastolicBP != null && !diastolicBP.isEmpty()) {
                // Non-numeric pressures such as "120.5" throw NumberFormatException, which reaches
                // the catch below.
                calibrateData.put("sbp", Integer.parseInt(systolicBP));
                calibrateData.put("dbp", Integer.parseInt(diastolicBP));
            } else {
                Log.w(TAG, "校准血压值缺失");
                // When either pressure is missing or empty no calibration is sent; a non-numeric
                // value instead throws and goes to the catch below.
                callback.onError("校准血压值缺失: 收缩压和舒张压不能为空");
                return;
            }

            // 调用新的calibrateBloodPressure方法
            calibrateBloodPressure(token, appKey, calibrateData, new UniJSCallbackAdapter(callback));

        } catch (Exception e) {
            Log.e(TAG, "桥接层血压校准参数转换异常: " + e.getMessage(), e);
            callback.onError("桥接层血压校准参数转换异常: " + e.getMessage());
        }
    }

    /**
     * 获取当前使用的基础URL
     */
    public String getCurrentBaseUrl() {
        // Reflects any system-property override applied by setEnvironment.
        return baseUrl;
    }

    /**
     * 清理资源
     */
    public void cleanup() {
        // Only logs; the HTTP client and cached login stay as they are, so the singleton stays
        // usable after this call.
        Log.i(TAG, "恒爱API服务资源清理完成");
    }

    /**
     * 保存请求数据供调试使用（空实现）
     */
    private void saveRequestDataForDebug(String url, JSONObject params) {
    }

    /**
     * 保存响应数据供调试使用（空实现）
     */
    private void saveResponseDataForDebug(String url, int statusCode, String responseBody) {
    }

    /**
     * 输出结构化日志供调试使用
     */
    private void outputStructuredLog(String apiName, String timestamp, String url,
                                     JSONObject params) {
        // 输出结构化调试日志
        Log.i(TAG, "\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        Log.i(TAG, "│ 🚀 Hengai API Request Debug Log");
        Log.i(TAG, "\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        Log.i(TAG, "│ API Name: " + apiName.toUpperCase());
        Log.i(TAG, "│ Timestamp: " + timestamp);
        Log.i(TAG, "│ URL: " + url);
        Log.i(TAG, "\u251c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        Log.i(TAG, "│ Request Data:");

        // 输出格式化的JSON数据
        try {
            // Long values are shortened for the log: strings over 100 characters show their first
            // 100, and lists over 10 elements show only their size.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String && ((String) value).length() > 100) {
                    // 对于长字符串，只显示前100个字符
                    Log.i(TAG, "│   " + key + ": " + ((String) value).substring(0, 100) + "...(truncated)");
                } else if (value instanceof List && ((List) value).size() > 10) {
                    // 对于大数组，只显示数量
                    Log.i(TAG, "│   " + key + ": Array[" + ((List) value).size() + " elements]");
                } else {
                    Log.i(TAG, "│   " + key + ": " + value);
                }
            }
        } catch (Exception e) {
            // If reading the keys fails, at most the first 500 characters of the serialised JSON
            // are logged instead.
            Log.i(TAG, "│   Raw JSON: " + params.toJSONString().substring(0, Math.min(500, params.toJSONString().length())) + "...");
        }

        Log.i(TAG, "\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * 尝试保存到项目文件夹
     */
    private void saveToProjectLogsFolder(String apiName, String timestamp, String content) {
        // Tries three directories in order and uses the first that already exists or can be
        // created.
        try {
            // 尝试多个位置
            String[] candidatePaths = {
                // 1. 应用私有目录
                "/data/data/" + getPackageName() + "/files/logs",
                // 2. 外部存储应用私有目录
                Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/logs",
                // 3. 根目录下的UniPlugin-Logs
                Environment.getExternalStorageDirectory() + "/UniPlugin-Logs"
            };

            File logDir = null;
            // 尝试找到可写的目录
            for (String path : candidatePaths) {
                File testDir = new File(path);
                // mkdirs returning true or an existing directory is enough; whether the directory
                // is writable is found out only when the file is written.
                if (testDir.exists() || testDir.mkdirs()) {
                    logDir = testDir;
                    break;
                }
            }

            // When no candidate directory can be used, nothing is written and nothing is logged.
            if (logDir != null) {
                // 创建文件
                String fileName = String.format("hengai_%s_%s.json", apiName, timestamp);
                // The file name is built from the fixed prefix, apiName and timestamp, so the same
                // pair written twice lands in the same file.
                File logFile = new File(logDir, fileName);

                // 写入文件
                try (FileWriter fw = new FileWriter(logFile)) {
                    fw.write(content);
                    fw.flush();
                }

                Log.i(TAG, "📁 Debug log saved to project: " + logFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Failures are swallowed at debug level, so a failed save never disturbs the request
            // that triggered it.
            Log.d(TAG, "项目文件夹保存失败，这是正常情况: " + e.getMessage());
        }
    }

    /**
     * 保存到下载文件夹
     */
    private void saveToDownloadFolder(String apiName, String timestamp, String content) {
        try {
            // Writes to the shared Downloads directory; FileWriter replaces an existing file with
            // the same name.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            String downloadPath = downloadDir.getAbsolutePath();

            String fileName = String.format("hengai_request_%s_%s.json", apiName, timestamp);
            File downloadFile = new File(downloadPath, fileName);

            try (FileWriter fw = new FileWriter(downloadFile)) {
                fw.write(content);
                fw.flush();
            }

            Log.i(TAG, "💾 Debug backup saved to: " + downloadFile.getAbsolutePath());
        } catch (Exception e) {
            // Errors are logged with the exception and not thrown further.
            Log.w(TAG, "下载文件夹保存失败: " + e.getMessage(), e);
        }
    }

    /**
     * 获取包名辅助方法
     */
    private String getPackageName() {
        try {
            // Reads the current application through reflection on ActivityThread, because this
            // class holds no Context of its own.
            Object application = Class.forName("android.app.ActivityThread")
                   .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return ((Context) application).getPackageName();
            }
        } catch (Exception e) {
            // 默认包名
            Log.d(TAG, "获取包名失败，使用默认值");
        }
        // Returned both when the reflection throws and when it gives a null application.
        return "io.dcloud.HBuilder";
    }

    /**
     * 根据URL提取API名称的辅助方法
     */
    private String extractApiNameFromUrl(String url) {
        try {
            // Known endpoints are matched before the generic rule; the feedback check sits inside
            // the activation branch because its path also contains "/sinklib/activation".
            if (url.contains("/entrance/user/login")) {
                return "user_login";
            } else if (url.contains("/health/bp/measurement")) {
                return "bp_measurement";
            } else if (url.contains("/health/bp/calibration")) {
                return "bp_calibration";
            } else if (url.contains("/health/synthesis/create")) {
                return "health_upload";
            } else if (url.contains("/sinklib/activation")) {
                return url.contains("/feedback") ? "activation_confirm" : "activation";
            }

            // 通用提取：从URL路径中提取最后一部分
            String[] parts = url.split("/");
            // Takes the last path segment and replaces anything outside letters, digits and
            // underscore, for example ".../health/hr-daily" gives "hr_daily"; a null url throws
            // and yields "unknown_api".
            return parts[parts.length - 1].replaceAll("[^a-zA-Z0-9_]", "_");
        } catch (Exception e) {
            return "unknown_api";
        }
    }

}
