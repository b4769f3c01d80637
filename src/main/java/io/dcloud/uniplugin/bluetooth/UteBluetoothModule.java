/*
 * Bridges uni-app JavaScript calls to a wearable's Bluetooth SDK (UteBleConnection) and to the
 * services wrapped around it, answering every call through its UniJSCallback. Shared components
 * are built once on first use by ensureInitialized and kept in instance fields. Most calls then
 * either forward to DeviceConnectionManager, to a per-metric service from that manager's
 * ServiceFactory via executeHealthService, or to DeviceControlService via executeDeviceControl.
 * Both helpers require a connected device, so a device must be connected before measuring or
 * controlling. The history, step, language and weather calls instead register SDK listeners on the
 * current connection and report progress with invokeAndKeepAlive and the final result with invoke.
 */
package io.dcloud.uniplugin.bluetooth;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.yc.utesdk.bean.BloodPressureInfo;
import com.yc.utesdk.bean.BreatheInfo;
import com.yc.utesdk.bean.CyweeSleepTimeInfo;
import com.yc.utesdk.bean.EcgInfo;
import com.yc.utesdk.bean.HeartRateBestValueInfo;
import com.yc.utesdk.bean.HeartRateHourBestValueInfo;
import com.yc.utesdk.bean.HeartRateInfo;
import com.yc.utesdk.bean.HeartRateRestInfo;
import com.yc.utesdk.bean.OxygenInfo;
import com.yc.utesdk.bean.SleepInfo;
import com.yc.utesdk.bean.StepOneDayAllInfo;
import com.yc.utesdk.bean.TemperatureInfo;
import com.yc.utesdk.ble.open.DeviceMode;
import com.yc.utesdk.ble.open.UteBleConnection;
import com.yc.utesdk.listener.BloodPressureChangeListener;
import com.yc.utesdk.listener.BreathingRateChangeListener;
import com.yc.utesdk.listener.DeviceLanguageListener;
import com.yc.utesdk.listener.EcgChangeListener;
import com.yc.utesdk.listener.HeartRateChangeListener;
import com.yc.utesdk.listener.OxygenChangeListener;
import com.yc.utesdk.listener.SleepChangeListener;
import com.yc.utesdk.listener.StepChangeListener;
import com.yc.utesdk.listener.TemperatureChangeListener;
import com.yc.utesdk.log.LogUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uniplugin.bluetooth.manager.DeviceConnectionManager;
import io.dcloud.uniplugin.bluetooth.manager.EventManager;
import io.dcloud.uniplugin.bluetooth.service.DeviceControlService;
import io.dcloud.uniplugin.bluetooth.service.HengaiApiService;
import io.dcloud.uniplugin.bluetooth.service.ServiceFactory;
import io.dcloud.uniplugin.bluetooth.service.WeatherService;
import io.dcloud.uniplugin.bluetooth.util.ResponseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * UTE蓝牙模块
 */
public class UteBluetoothModule extends UniModule {
    private static final String TAG = "UteBluetooth";
    /**
     * Static, so one value is shared by every module instance; it starts false and is read when
     * the components are first built (to enable SDK file logging) and by getDebugInfo.
     */
    private static boolean DEBUG_MODE;

    // 核心组件 - 延迟初始化
    private DeviceConnectionManager connectionManager;
    /**
     * Created fresh for each successful initialization; each user calls initialize on it, with the
     * current connection or with null, right before the call that needs it.
     */
    private DeviceControlService deviceControlService;
    /**
     * Like weatherService and eventManager below, taken from getInstance rather than constructed,
     * so its settings (such as the test-environment flag) carry over between calls.
     */
    private HengaiApiService hengaiApiService;
    private WeatherService weatherService;
    private EventManager eventManager;
    /**
     * Volatile so the unlocked first check in ensureInitialized sees a value written by another
     * thread; once it reads true, the field writes made before it was set are visible too.
     */
    private volatile boolean isInitialized = false;

    /**
     * Lets lambdas passed to executeHealthService throw checked exceptions; the helper catches
     * them and turns them into an error response labelled with the operation name.
     */
    @FunctionalInterface
    private interface HealthServiceOperation {
        void execute(ServiceFactory serviceFactory) throws Exception;
    }

    /**
     * Same role as HealthServiceOperation for executeDeviceControl, but takes no argument because
     * the lambdas reach deviceControlService through the enclosing instance.
     */
    @FunctionalInterface
    private interface DeviceControlOperation {
        void execute() throws Exception;
    }

    /**
     * 确保核心组件已初始化（懒加载）
     */
    private void ensureInitialized() {
        // Double-checked locking: the cheap volatile read skips the lock after setup, and the
        // second check inside the lock stops two threads that both saw false from building the
        // components twice. A failed setup leaves the flag false, so the next call tries again.
        if (!isInitialized) {
            synchronized (this) {
                if (!isInitialized) {
                    initializeComponents();
                }
            }
        }
    }

    /**
     * 初始化核心组件
     */
    private void initializeComponents() {
        // Runs under the lock in ensureInitialized. On the uiThread methods this first call runs
        // on the UI thread; pairDeviceWithBT3 and oneKeyConnectBt3 move it to a background thread
        // instead.
        try {
            Log.i(TAG, "开始初始化蓝牙模块基础组件...");
            
            // 设置调试模式
            if (DEBUG_MODE) {
                // The public Downloads directory is only used as the target folder for the SDK's
                // own log files when DEBUG_MODE was on at the time of this first setup.
                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                LogUtils.setPrintEnable(true, downloadsDir.getAbsolutePath());
            }

            // 初始化基础服务
            connectionManager = new DeviceConnectionManager(mUniSDKInstance.getContext());
            // The only component built with new here apart from the connection manager; the three
            // below are shared instances.
            deviceControlService = new DeviceControlService();
            // These getInstance results do not depend on the module, so a later exception in this
            // block still leaves them assigned.
            hengaiApiService = HengaiApiService.getInstance();
            weatherService = WeatherService.getInstance();
            eventManager = EventManager.getInstance();

            // 设置全局调试模式
            ResponseUtil.setDebugMode(DEBUG_MODE);

            // Set last, after every field is assigned, so a thread that sees true through the
            // volatile read never sees a half-built set of components.
            isInitialized = true;

            Log.i(TAG, "蓝牙模块基础组件初始化完成");

        } catch (Exception e) {
            Log.e(TAG, "蓝牙模块基础组件初始化异常: " + e.getMessage(), e);
            // 确保部分初始化失败不影响其他功能
            connectionManager = null;
            // Only connectionManager and deviceControlService are cleared on failure; the shared
            // services assigned before the exception stay set. Callers check these two fields for
            // null and report an error instead of throwing.
            deviceControlService = null;
            isInitialized = false;
        }
    }

    // ==================== 设备管理 ====================

    /**
     * 扫描蓝牙设备
     */
    @UniJSMethod(uiThread = true)
    public void scanDevices(JSONObject options, UniJSCallback callback) {
        // Each device-management call follows this shape: build components if needed, forward
        // options and callback unchanged to DeviceConnectionManager, or reply with an error when
        // the manager could not be built. The manager alone decides when and how the callback is
        // invoked.
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.scanDevices(options, callback);
        } else {
            // ResponseUtil.createErrorResponse gives every failure in this module the same JSON
            // shape, so JavaScript can check one field for all of them.
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 连接蓝牙设备
     */
    @UniJSMethod(uiThread = true)
    public void connectDevice(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.connectDevice(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 断开蓝牙设备
     */
    @UniJSMethod(uiThread = true)
    public void disconnectDevice(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.disconnectDevice(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 检查连接状态
     */
    @UniJSMethod(uiThread = true)
    public void checkConnectionStatus(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.checkConnectionStatus(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 初始化设备服务
     */
    @UniJSMethod(uiThread = true)
    public void initializeServices(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.initializeServices(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 查询设备版本号
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceVersion(JSONObject options, UniJSCallback callback) {
        // The log banner at entry is the only difference from the other forwarding calls; the
        // manager answers through the callback.
        Log.i(TAG, "=== queryDeviceVersion 查询设备版本号 ===");
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.queryDeviceVersion(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    /**
     * 同步设备时间
     */
    @UniJSMethod(uiThread = true)
    public void syncDeviceTime(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== syncDeviceTime 同步设备时间 ===");
        ensureInitialized();
        if (connectionManager != null) {
            connectionManager.syncDeviceTime(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("连接管理器初始化失败"));
        }
    }

    // ==================== 心率监测 ====================

    /**
     * 开始心率监测
     */
    @UniJSMethod(uiThread = true)
    public void startHeartRateMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        // The label is used only in the error text if the lambda throws, for example a thrown
        // message "x" becomes the error "心率监测异常: x". Connection, factory and device-control setup
        // checks all happen in executeHealthService before this lambda runs.
        executeHealthService("心率监测", callback, serviceFactory -> {
            serviceFactory.getHeartRateService().startTest(options, callback);
        });
    }

    /**
     * 停止心率监测
     */
    @UniJSMethod(uiThread = true)
    public void stopHeartRateMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("心率监测", callback, serviceFactory -> {
            serviceFactory.getHeartRateService().stopTest(options, callback);
        });
    }

    /**
     * 同步心率数据
     */
    @UniJSMethod(uiThread = true)
    public void syncHeartRateData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("心率数据同步", callback, serviceFactory -> {
            // Sync and start/stop share the same route; the heart-rate service from the factory
            // owns the callback from here on.
            serviceFactory.getHeartRateService().syncData(options, callback);
        });
    }

    // ==================== 血压监测 ====================

    /**
     * 开始血压监测
     */
    @UniJSMethod(uiThread = true)
    public void startBloodPressureMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血压监测", callback, serviceFactory -> {
            serviceFactory.getBloodPressureService().startTest(options, callback);
        });
    }

    /**
     * 停止血压监测
     */
    @UniJSMethod(uiThread = true)
    public void stopBloodPressureMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血压监测", callback, serviceFactory -> {
            serviceFactory.getBloodPressureService().stopTest(options, callback);
        });
    }

    /**
     * 同步血压数据
     */
    @UniJSMethod(uiThread = true)
    public void syncBloodPressureData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血压数据同步", callback, serviceFactory -> {
            serviceFactory.getBloodPressureService().syncData(options, callback);
        });
    }

    // ==================== 恒爱健康API ====================

    /**
     * 恒爱用户登录
     */
    @UniJSMethod(uiThread = true)
    public void hengaiUserLogin(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== hengaiUserLogin 恒爱用户登录 ===");
        ensureInitialized();

        // Everything below is in one try, so a null options object, a non-numeric gender or an
        // unparsable height or weight all end in the catch with a single error response.
        try {
            // 从options中获取必要参数
            String account = options.getString("account");
            String name = options.getString("name");
            String gender = options.getString("gender");
            String birthday = options.getString("birthday");
            String height = options.getString("height");
            String weight = options.getString("weight");

            // 参数校验
            if (account == null || account.isEmpty()) {
                // Fields are checked in a fixed order and only the first missing or empty one is
                // reported; for example with both name and height empty, only the name error is
                // sent.
                callback.invoke(ResponseUtil.createErrorResponse("手机号不能为空"));
                return;
            }
            if (name == null || name.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("昵称不能为空"));
                return;
            }
            if (gender == null || gender.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("性别不能为空"));
                return;
            }
            if (birthday == null || birthday.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("出生日期不能为空"));
                return;
            }
            if (height == null || height.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("身高不能为空"));
                return;
            }
            if (weight == null || weight.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("体重不能为空"));
                return;
            }

            // 从options中获取环境参数，默认为false（正式环境）
            boolean useTestEnv = options.getBooleanValue("useTestEnv");
            // getBooleanValue already returns false for an absent key, so an absent useTestEnv
            // means the production environment either way.
            if (!options.containsKey("useTestEnv")) {
                useTestEnv = false; // 默认使用正式环境
            }

            Log.i(TAG, "开始恒爱用户登录，手机号: " + account + ", 昵称: " + name + ", 使用测试环境: " + useTestEnv);

            // 设置环境（从options参数获取）
            if (hengaiApiService == null) {
                callback.invoke(ResponseUtil.createErrorResponse("恒爱API服务未初始化"));
                return;
            }
            // Set on the shared service before the request, so this choice also stays in effect
            // for later HengaiApiService calls until another call changes it.
            hengaiApiService.setTestEnvironment(useTestEnv);

            // 构建登录数据
            JSONObject loginData = new JSONObject();
            // The account type is fixed at 0 for every login sent from here.
            loginData.put("account_type", 0);
            loginData.put("account", account);
            loginData.put("name", name);
            // Unlike the other fields, password is not checked; an absent key puts a null value
            // into the login data.
            loginData.put("password", options.getString("password")); // 用户自己的密码
            // Integer.parseInt throws NumberFormatException for input such as "1.0" or "male",
            // which the outer catch reports as a login exception.
            loginData.put("gender", Integer.parseInt(gender));
            loginData.put("birthday", birthday);
            // Height and weight accept decimals and are rounded to whole numbers: "170.6" parses
            // to 170.6, Math.round gives 171, and the int cast stores 171; "65.4" becomes 65.
            loginData.put("height", (int) Math.round(Double.parseDouble(height)));
            loginData.put("weight", (int) Math.round(Double.parseDouble(weight)));

            // 日志中隐藏密码
            JSONObject logData = (JSONObject) loginData.clone();
            // The clone is a separate JSONObject, so masking its password changes only what is
            // logged; loginData still carries the real password to the request.
            logData.put("password", "***");
            Log.i(TAG, "恒爱登录参数: " + logData.toJSONString());

            // 调用API服务进行登录
            String sinkSdkToken = "YOUR_SINK_SDK_TOKEN"; // Sink SDK Token
            // The caller's callback is handed straight to the service, which alone decides how the
            // login result is reported.
            hengaiApiService.userLogin(sinkSdkToken, loginData, callback);

        } catch (Exception e) {
            Log.e(TAG, "恒爱用户登录异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("恒爱用户登录异常: " + e.getMessage()));
        }
    }

    /**
     * 恒爱设备激活
     */
    @UniJSMethod(uiThread = true)
    public void hengaiActivateDevice(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== hengaiActivateDevice 恒爱设备激活 ===");
        ensureInitialized();

        // Shares the validate-then-call shape of the login method, but wraps the service's result
        // itself through HengaiApiCallback instead of passing the JS callback on.
        try {
            // 从options中获取必要参数
            String appKey = options.getString("appKey");
            String deviceId = options.getString("deviceId");
            String verifyCode = options.getString("verifyCode");

            // 参数校验
            if (appKey == null || appKey.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("appKey参数不能为空"));
                return;
            }
            if (deviceId == null || deviceId.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("deviceId参数不能为空"));
                return;
            }
            if (verifyCode == null || verifyCode.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("verifyCode参数不能为空"));
                return;
            }

            // 从options中获取环境参数
            boolean useTestEnv = options.getBooleanValue("useTestEnv");

            // The verify code is deliberately left out of this log line, matching the note in
            // onSuccess that the activation code is not logged.
            Log.i(TAG, "开始恒爱设备激活，设备ID: " + deviceId + ", 使用测试环境: " + useTestEnv);

            // 设置环境
            if (hengaiApiService == null) {
                callback.invoke(ResponseUtil.createErrorResponse("恒爱API服务未初始化"));
                return;
            }
            // An absent useTestEnv reads as false here, so activation switches the shared service
            // back to production unless the flag is sent.
            hengaiApiService.setTestEnvironment(useTestEnv);

            // 调用API服务进行设备激活
            hengaiApiService.activateSinklib(appKey, deviceId, verifyCode, options,
                new HengaiApiService.HengaiApiCallback() {
                    // Only the result's "message" field is logged; the whole result object is
                    // passed back to JavaScript inside the unified response.
                    @Override
                    public void onSuccess(JSONObject result) {
                        // 激活码不写入日志
                        Log.i(TAG, "恒爱设备激活成功: " + result.getString("message"));
                        JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "hengai_activate_success",
                            result, "恒爱设备激活成功");
                        callback.invoke(response);
                    }

                    @Override
                    public void onError(String error) {
                        // The service's error text is appended to a fixed prefix so JavaScript
                        // sees both which step failed and why.
                        Log.e(TAG, "恒爱设备激活失败: " + error);
                        JSONObject response = ResponseUtil.createErrorResponse("恒爱设备激活失败: " + error);
                        callback.invoke(response);
                    }
                });

        } catch (Exception e) {
            Log.e(TAG, "恒爱设备激活异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("恒爱设备激活异常: " + e.getMessage()));
        }
    }

    /**
     * 恒爱血压数据上传
     */
    @UniJSMethod(uiThread = true)
    public void hengaiUploadBloodPressureData(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== hengaiUploadBloodPressureData 恒爱血压数据上传 ===");
        ensureInitialized();

        // The PPG data is sent as the string given in options; the three required strings are
        // checked in order and the first empty one is reported.
        try {
            // 从options中获取必要参数
            String appKey = options.getString("appKey");
            String userToken = options.getString("userToken");
            String ppgData = options.getString("ppgData");

            // 参数校验
            if (appKey == null || appKey.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("appKey参数不能为空"));
                return;
            }
            if (userToken == null || userToken.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("userToken参数不能为空"));
                return;
            }
            if (ppgData == null || ppgData.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("ppgData参数不能为空"));
                return;
            }

            // 从options中获取环境参数
            boolean useTestEnv = options.getBooleanValue("useTestEnv");
            options.getString("calibrationSystolic");
            options.getString("calibrationDiastolic");

            // The user token is masked in the log line; only the environment flag is printed.
            Log.i(TAG, "开始恒爱血压数据上传，用户Token: ***" + ", 使用测试环境: " + useTestEnv);

            // 设置环境
            if (hengaiApiService == null) {
                callback.invoke(ResponseUtil.createErrorResponse("恒爱API服务未初始化"));
                return;
            }
            // As with activation, omitting useTestEnv selects production on the shared service for
            // this and later calls.
            hengaiApiService.setTestEnvironment(useTestEnv);

            // 调用API服务进行血压数据上传
            hengaiApiService.measureBloodPressure(appKey, userToken, ppgData, 
                new HengaiApiService.HengaiApiCallback() {
                    // Success and failure each invoke the callback once, so the JS side gets
                    // exactly one answer from the service.
                    @Override
                    public void onSuccess(JSONObject result) {
                        Log.i(TAG, "恒爱血压数据上传成功: " + result.toJSONString());
                        JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "hengai_upload_success",
                            result, "恒爱血压数据上传成功");
                        callback.invoke(response);
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "恒爱血压数据上传失败: " + error);
                        JSONObject response = ResponseUtil.createErrorResponse("恒爱血压数据上传失败: " + error);
                        callback.invoke(response);
                    }
                });

        } catch (Exception e) {
            Log.e(TAG, "恒爱血压数据上传异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("恒爱血压数据上传异常: " + e.getMessage()));
        }
    }

    /**
     * 设置恒爱API环境（正式环境/测试环境）
     */
    @UniJSMethod(uiThread = true)
    public void hengaiSetEnvironment(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== hengaiSetEnvironment 恒爱API环境切换 ===");
        ensureInitialized();

        // Besides switching, this returns the base URL now in use, read back from the service
        // after the switch so it reflects the applied setting.
        try {
            // 从options中获取环境参数
            boolean useTestEnv = options.getBooleanValue("useTestEnv");

            // 设置环境
            if (hengaiApiService == null) {
                callback.invoke(ResponseUtil.createErrorResponse("恒爱API服务未初始化"));
                return;
            }
            hengaiApiService.setTestEnvironment(useTestEnv);

            Log.i(TAG, "恒爱API环境已切换到: " + (useTestEnv ? "测试环境" : "正式环境"));
            
            JSONObject response = new JSONObject();
            response.put("environment", useTestEnv ? "test" : "production");
            // getCurrentBaseUrl is read after setTestEnvironment, so the reported URL matches the
            // environment just chosen.
            response.put("baseUrl", hengaiApiService.getCurrentBaseUrl());
            
            callback.invoke(ResponseUtil.createUnifiedResponse(
                true, "hengai_env_switched", response, 
                "恒爱API环境已切换到" + (useTestEnv ? "测试环境" : "正式环境")));

        } catch (Exception e) {
            Log.e(TAG, "恒爱API环境切换异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("恒爱API环境切换异常: " + e.getMessage()));
        }
    }

    /**
     * 开始恒爱血压测试
     */
    @UniJSMethod(uiThread = true)
    public void startElbpBloodPressureTest(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        // The same ElbpBloodPressureService from the factory handles test, calibration and manual
        // data, so all four calls share its state for the connected device.
        executeHealthService("恒爱血压测试", callback, serviceFactory -> {
            serviceFactory.getElbpBloodPressureService().startTest(options, callback);
        });
    }

    /**
     * 停止恒爱血压测试
     */
    @UniJSMethod(uiThread = true)
    public void stopElbpBloodPressureTest(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("恒爱血压测试", callback, serviceFactory -> {
            serviceFactory.getElbpBloodPressureService().stopTest(options, callback);
        });
    }

    /**
     * 开始恒爱血压校准
     */
    @UniJSMethod(uiThread = true)
    public void startElbpBloodPressureCalibration(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "UteBluetoothModule.startElbpBloodPressureCalibration 被调用");
        Log.i(TAG, "参数: " + (options != null ? options.toJSONString() : "null"));
        Log.i(TAG, "回调: " + (callback != null ? "非空" : "空"));
        
        ensureInitialized();
        executeHealthService("恒爱血压校准", callback, serviceFactory -> {
            // The logging above runs before initialization and guards against a null options or
            // callback, so a bad call still leaves a trace; the executeHealthService error path
            // would itself need a non-null callback.
            serviceFactory.getElbpBloodPressureService().startCalibration(options, callback);
        });
    }

    /**
     * 停止恒爱血压校准
     */
    @UniJSMethod(uiThread = true)
    public void stopElbpBloodPressureCalibration(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "UteBluetoothModule.stopElbpBloodPressureCalibration 被调用");
        ensureInitialized();
        // Uses its own label, so a thrown error here reads differently from one thrown by
        // startElbpBloodPressureCalibration.
        executeHealthService("停止恒爱血压校准", callback, serviceFactory -> {
            serviceFactory.getElbpBloodPressureService().stopCalibration(options, callback);
        });
    }

    /**
     * 手动设置血压数据
     */
    @UniJSMethod(uiThread = true)
    public void manualSetBloodPressureData(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "UteBluetoothModule.manualSetBloodPressureData 被调用");
        Log.i(TAG, "参数: " + (options != null ? options.toJSONString() : "null"));
        
        ensureInitialized();
        executeHealthService("手动设置血压数据", callback, serviceFactory -> {
            // Routed like the measurement calls, so it also requires a connected device and an
            // existing service factory.
            serviceFactory.getElbpBloodPressureService().manualSetBloodPressureData(options, callback);
        });
    }

    // ==================== 体温监测 ====================

    /**
     * 开始体温监测
     */
    @UniJSMethod(uiThread = true)
    public void startTemperatureMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("体温监测", callback, serviceFactory -> {
            // Temperature, ECG, oxygen and sleep start/stop/sync all follow the heart-rate
            // pattern: ensureInitialized, then the matching service from the factory takes the
            // options and callback.
            serviceFactory.getTemperatureService().startTest(options, callback);
        });
    }

    /**
     * 停止体温监测
     */
    @UniJSMethod(uiThread = true)
    public void stopTemperatureMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("体温监测", callback, serviceFactory -> {
            serviceFactory.getTemperatureService().stopTest(options, callback);
        });
    }

    /**
     * 同步体温数据
     */
    @UniJSMethod(uiThread = true)
    public void syncTemperatureData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("体温数据同步", callback, serviceFactory -> {
            serviceFactory.getTemperatureService().syncData(options, callback);
        });
    }

    // ==================== 心电图监测 ====================

    /**
     * 开始心电图监测
     */
    @UniJSMethod(uiThread = true)
    public void startEcgMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("心电图监测", callback, serviceFactory -> {
            // Start and stop share the label "心电图监测", so an error message alone does not tell
            // which of the two failed.
            serviceFactory.getEcgService().startTest(options, callback);
        });
    }

    /**
     * 停止心电图监测
     */
    @UniJSMethod(uiThread = true)
    public void stopEcgMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("心电图监测", callback, serviceFactory -> {
            serviceFactory.getEcgService().stopTest(options, callback);
        });
    }

    /**
     * 同步心电图数据
     */
    @UniJSMethod(uiThread = true)
    public void syncEcgData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("心电图数据同步", callback, serviceFactory -> {
            serviceFactory.getEcgService().syncData(options, callback);
        });
    }

    // ==================== 血氧监测 ====================

    /**
     * 开始血氧监测
     */
    @UniJSMethod(uiThread = true)
    public void startOxygenMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血氧监测", callback, serviceFactory -> {
            // The oxygen service receives the caller's options untouched; any option parsing
            // happens inside that service.
            serviceFactory.getOxygenService().startTest(options, callback);
        });
    }

    /**
     * 停止血氧监测
     */
    @UniJSMethod(uiThread = true)
    public void stopOxygenMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血氧监测", callback, serviceFactory -> {
            serviceFactory.getOxygenService().stopTest(options, callback);
        });
    }

    /**
     * 同步血氧数据
     */
    @UniJSMethod(uiThread = true)
    public void syncOxygenData(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("血氧数据同步", callback, serviceFactory -> {
            serviceFactory.getOxygenService().syncData(options, callback);
        });
    }

    // ==================== 睡眠监测 ====================

    /**
     * 开始睡眠监测
     */
    @UniJSMethod(uiThread = true)
    public void startSleepMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("睡眠监测", callback, serviceFactory -> {
            // Runs after ensureInitialized, unlike the sleep sync call below.
            serviceFactory.getSleepService().startTest(options, callback);
        });
    }

    /**
     * 停止睡眠监测
     */
    @UniJSMethod(uiThread = true)
    public void stopSleepMonitor(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeHealthService("睡眠监测", callback, serviceFactory -> {
            serviceFactory.getSleepService().stopTest(options, callback);
        });
    }

    /**
     * 同步睡眠数据
     */
    @UniJSMethod(uiThread = true)
    public void syncSleepData(JSONObject options, UniJSCallback callback) {
        // This call does not run ensureInitialized, so if it is the first module call,
        // connectionManager is still null and executeHealthService replies with its
        // not-initialized error.
        executeHealthService("睡眠数据同步", callback, serviceFactory -> {
            serviceFactory.getSleepService().syncData(options, callback);
        });
    }

    // ==================== 呼吸率监测 ====================

    /**
     * 开始呼吸率监测
     */
    @UniJSMethod(uiThread = true)
    public void startBreathingRateMonitor(JSONObject options, UniJSCallback callback) {
        // Like the breathing-rate and step calls below, this skips ensureInitialized and depends
        // on an earlier module call having built connectionManager.
        executeHealthService("呼吸率监测", callback, serviceFactory -> {
            serviceFactory.getBreathingRateService().startTest(options, callback);
        });
    }

    /**
     * 停止呼吸率监测
     */
    @UniJSMethod(uiThread = true)
    public void stopBreathingRateMonitor(JSONObject options, UniJSCallback callback) {
        executeHealthService("呼吸率监测", callback, serviceFactory -> {
            serviceFactory.getBreathingRateService().stopTest(options, callback);
        });
    }

    /**
     * 同步呼吸率数据
     */
    @UniJSMethod(uiThread = true)
    public void syncBreathingRateData(JSONObject options, UniJSCallback callback) {
        executeHealthService("呼吸率数据同步", callback, serviceFactory -> {
            serviceFactory.getBreathingRateService().syncData(options, callback);
        });
    }

    // ==================== 计步监测 ====================

    /**
     * 开始计步监测
     */
    @UniJSMethod(uiThread = true)
    public void startStepMonitor(JSONObject options, UniJSCallback callback) {
        // Step start, stop and sync also reach executeHealthService without initializing, so a
        // first call gets the "连接管理器未初始化" error.
        executeHealthService("计步监测", callback, serviceFactory -> {
            serviceFactory.getStepService().startTest(options, callback);
        });
    }

    /**
     * 停止计步监测
     */
    @UniJSMethod(uiThread = true)
    public void stopStepMonitor(JSONObject options, UniJSCallback callback) {
        executeHealthService("计步监测", callback, serviceFactory -> {
            serviceFactory.getStepService().stopTest(options, callback);
        });
    }

    /**
     * 同步计步数据
     */
    @UniJSMethod(uiThread = true)
    public void syncStepData(JSONObject options, UniJSCallback callback) {
        executeHealthService("计步数据同步", callback, serviceFactory -> {
            serviceFactory.getStepService().syncData(options, callback);
        });
    }

    /**
     * Builds the default lower bound for history syncs when the caller gives no syncTime: the
     * local time one month ago, as a twelve-digit year-month-day-hour-minute string.
     */
    private String getDefaultSyncTime() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar.add clamps the day: when today's day-of-month is past the end of the
            // previous month, the result is that month's last day rather than spilling into the
            // next month.
            calendar.add(Calendar.MONTH, -1); // 往前1个月
            // Locale.US keeps the digits ASCII whatever the device locale is, since the string is
            // passed to the SDK as a time value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",
                    Locale.US);
            String defaultTime = sdf.format(calendar.getTime());
            Log.i(TAG, "生成默认同步时间: " + defaultTime + " (当前时间往前1个月)");
            return defaultTime;
        } catch (Exception e) {
            Log.e(TAG, "生成默认同步时间异常: " + e.getMessage(), e);
            // On failure an empty string is returned and passed to the SDK sync call as is;
            // callers do not check for it.
            return "";
        }
    }

    /**
     * 获取历史心率数据
     */
    @UniJSMethod(uiThread = true)
    public void getHeartRateHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getHeartRateHistory 获取心率历史数据 ===");
        ensureInitialized();

        // Every history call checks the connection first, so no listener is registered and no sync
        // is started when the device is offline.
        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步心率历史数据，时间范围: " + syncTime);

            // 设置心率监听器
            connectionManager.getCurrentConnection().setHeartRateChangeListener(new HeartRateChangeListener() {
                @Override
                public void onHeartRateSyncing() {
                    Log.i(TAG, "心率历史数据同步中...");
                    // Progress uses invokeAndKeepAlive so the same callback can still deliver the
                    // final success or failure; a plain invoke here would end it before the data
                    // arrives.
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "heart_rate_syncing",
                            "正在同步心率历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onHeartRateSyncFail() {
                    Log.e(TAG, "心率历史数据同步失败");
                    // A final invoke, so after a failure this callback receives nothing further.
                    JSONObject response = ResponseUtil.createErrorResponse("心率历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onHeartRateSyncSuccess(List<HeartRateInfo> list) {
                    Log.i(TAG, "心率历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    // The list is sent back as a JSON string under "data", not as a nested object,
                    // so JavaScript must parse it; a null list becomes the string "null" with a
                    // count of 0.
                    try {
                        JSONObject response = new JSONObject();
                        // Gson serializes the SDK bean fields directly, so the JSON keys follow
                        // the bean's field names.
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "heart_rate_history_success", response,
                                "心率历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理心率历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理心率历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                // 其他回调方法 - 暂不需要处理
                @Override
                public void onHeartRateRealTime(HeartRateInfo heartRateInfo) {
                }

                // The real-time, resting-rate, status and best-value callbacks are left empty;
                // this listener only drives the history sync flow.
                @Override
                public void onHeartRateRestSyncing() {
                }

                @Override
                public void onHeartRateRestSyncSuccess(List<HeartRateRestInfo> list) {
                }

                @Override
                public void onHeartRateRestSyncFail() {
                }

                @Override
                public void onHeartRateStatus(boolean b, int i) {
                }

                @Override
                public void onHeartRateRest(HeartRateRestInfo heartRateRestInfo) {
                }

                @Override
                public void onHeartRateBestValue(HeartRateBestValueInfo heartRateBestValueInfo) {
                }

                @Override
                public void onHeartRateHourRestBestValue(HeartRateHourBestValueInfo heartRateHourBestValueInfo) {
                }
            });

            // 开始同步心率历史数据
            connectionManager.getCurrentConnection().syncHeartRateData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取心率历史数据异常: " + e.getMessage(), e);
            // Reports only exceptions thrown while setting up; failures the SDK reports later go
            // through onHeartRateSyncFail.
            JSONObject response = ResponseUtil.createErrorResponse("获取心率历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史血压数据
     */
    @UniJSMethod(uiThread = true)
    public void getBloodPressureHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getBloodPressureHistory 获取血压历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步血压历史数据，时间范围: " + syncTime);

            // 设置血压监听器
            connectionManager.getCurrentConnection().setBloodPressureChangeListener(new BloodPressureChangeListener() {
                // Same syncing, fail and success flow as heart-rate history, keyed to
                // blood-pressure events.
                @Override
                public void onBloodPressureSyncing() {
                    Log.i(TAG, "血压历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "blood_pressure_syncing",
                            "正在同步血压历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onBloodPressureSyncFail() {
                    Log.e(TAG, "血压历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("血压历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onBloodPressureSyncSuccess(List<BloodPressureInfo> list) {
                    Log.i(TAG, "血压历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);
                        // The blood-pressure payload is also logged in full, which the heart-rate
                        // path does not do.
                        Log.i(TAG, "血压历史数据: " + response.toString());

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "blood_pressure_history_success", response,
                                "血压历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理血压历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理血压历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                // Real-time and status callbacks are ignored here, so a running measurement does
                // not answer this history request.
                @Override
                public void onBloodPressureRealTime(BloodPressureInfo bloodPressureInfo) {
                }

                @Override
                public void onBloodPressureStatus(boolean b, int i) {
                }
            });

            // 开始同步血压历史数据
            connectionManager.getCurrentConnection().syncBloodPressureData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取血压历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取血压历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史体温数据
     */
    @UniJSMethod(uiThread = true)
    public void getTemperatureHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getTemperatureHistory 获取体温历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        // Temperature history takes no time range: options is not read and the no-argument
        // syncTemperatureData is used.
        try {
            // 设置体温监听器
            connectionManager.getCurrentConnection().setTemperatureChangeListener(new TemperatureChangeListener() {
                @Override
                public void onTemperatureSyncing() {
                    Log.i(TAG, "体温历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "temperature_syncing",
                            "正在同步体温历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onTemperatureSyncFail() {
                    Log.e(TAG, "体温历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("体温历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onTemperatureSyncSuccess(List<TemperatureInfo> list) {
                    Log.i(TAG, "体温历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "temperature_history_success", response,
                                "体温历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理体温历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理体温历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                @Override
                public void onTemperatureRealTime(TemperatureInfo temperatureInfo) {
                }

                @Override
                public void onTemperatureStatus(boolean b, int i) {
                }
            });

            // 开始同步体温历史数据
            connectionManager.getCurrentConnection().syncTemperatureData();

        } catch (Exception e) {
            Log.e(TAG, "获取体温历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取体温历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史步数数据
     */
    @UniJSMethod(uiThread = true)
    public void getStepHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getStepHistory 获取步数历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步步数历史数据，时间范围: " + syncTime);

            // 设置步数监听器
            connectionManager.getCurrentConnection().setStepChangeListener(new StepChangeListener() {
                // Registering this listener on the connection is also what getRealTimeSteps does,
                // so whichever of the two ran last decides where step events go.
                @Override
                public void onStepSyncing() {
                    Log.i(TAG, "步数历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "step_syncing",
                            "正在同步步数历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onStepSyncFail() {
                    Log.e(TAG, "步数历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("步数历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onStepSyncSuccess(List<StepOneDayAllInfo> list) {
                    Log.i(TAG, "步数历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "step_history_success", response,
                                "步数历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");
                        // Logged after the result is built but before it is sent; the log holds
                        // the same data string JavaScript receives.
                        Log.i(TAG, "步数历史数据: " + response.toString());
                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理步数历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理步数历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                // Live step changes are ignored here; getRealTimeSteps is the call that reports
                // them.
                @Override
                public void onStepChange(StepOneDayAllInfo stepOneDayAllInfo) {
                }
            });

            // 开始同步步数历史数据
            connectionManager.getCurrentConnection().syncStepData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取步数历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取步数历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史血氧数据
     */
    @UniJSMethod(uiThread = true)
    public void getOxygenHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getOxygenHistory 获取血氧历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        // Same shape as the heart-rate history, using the oxygen listener and syncOxygenData with
        // the chosen time.
        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步血氧历史数据，时间范围: " + syncTime);

            // 设置血氧监听器
            connectionManager.getCurrentConnection().setOxygenChangeListener(new OxygenChangeListener() {
                @Override
                public void onOxygenSyncing() {
                    Log.i(TAG, "血氧历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "oxygen_syncing",
                            "正在同步血氧历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onOxygenSyncFail() {
                    Log.e(TAG, "血氧历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("血氧历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onOxygenSyncSuccess(List<OxygenInfo> list) {
                    Log.i(TAG, "血氧历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "oxygen_history_success", response,
                                "血氧历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理血氧历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理血氧历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                @Override
                public void onOxygenRealTime(OxygenInfo oxygenInfo) {
                }

                @Override
                public void onOxygenStatus(boolean b, int i) {
                }
            });

            // 开始同步血氧历史数据
            connectionManager.getCurrentConnection().syncOxygenData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取血氧历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取血氧历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史睡眠数据
     */
    @UniJSMethod(uiThread = true)
    public void getSleepHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getSleepHistory 获取睡眠历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            // Sleep history may arrive through either of two success callbacks; both answer the
            // same callback, so only the first to arrive reaches JavaScript as a final result.
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            Log.i(TAG, "开始同步睡眠历史数据，时间范围: " + syncTime);

            // 设置睡眠监听器
            connectionManager.getCurrentConnection().setSleepChangeListener(new SleepChangeListener() {
                @Override
                public void onSleepSyncing() {
                    Log.i(TAG, "睡眠历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "sleep_syncing",
                            "正在同步睡眠历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onSleepSyncFail() {
                    Log.e(TAG, "睡眠历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("睡眠历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onSleepSyncSuccess(List<SleepInfo> list) {
                    Log.i(TAG, "睡眠历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);
                        // The full JSON is logged and then written to a file before the reply, so
                        // a slow write delays the response.
                        Log.i(TAG, "Sleep History" + response.toString());
                        // 存到文件
                        saveDataToFile("sleep_history.json", response.toJSONString());
                        // A failed file write is only logged inside saveDataToFile, so the caller
                        // still gets this success response.
                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "sleep_history_success", response,
                                "睡眠历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理睡眠历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理睡眠历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }

                // The second sleep format is saved to its own file so it does not overwrite the
                // plain sleep history.
                @Override
                public void onCyweeSleepSyncSuccess(List<CyweeSleepTimeInfo> list) {
                    Log.i(TAG, "CYWEE睡眠历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                    try {
                        JSONObject response = new JSONObject();
                        response.put("data", new Gson().toJson(list));
                        response.put("count", list != null ? list.size() : 0);
                        Log.i(TAG, "Sleep History" + response.toString());
                        // 存到文件
                        saveDataToFile("cywee_sleep_history.json", response.toJSONString());
                        // Reported with the same type "sleep_history_success" as the plain sleep
                        // path; only the message text tells the two apart.
                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "sleep_history_success", response,
                                "CYWEE睡眠历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                        callback.invoke(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理CYWEE睡眠历史数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理CYWEE睡眠历史数据失败: " + e.getMessage());
                        callback.invoke(errorResponse);
                    }
                }
            });

            // 开始同步睡眠历史数据
            connectionManager.getCurrentConnection().syncSleepData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取睡眠历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取睡眠历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取历史呼吸率数据
     */
    @UniJSMethod(uiThread = true)
    public void getBreathingRateHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getBreathingRateHistory 获取呼吸率历史数据 ===");
        ensureInitialized();

        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 获取同步时间参数
            String syncTime = options.getString("syncTime");
            if (syncTime == null || syncTime.isEmpty()) {
                // 如果参数为空，使用当前时间往前1个月的时间
                syncTime = getDefaultSyncTime();
            }

            // Order matters: the helper is registered before the timer starts, and the timer
            // starts before the sync, so a sync that never reports back still ends in one timeout
            // error after 15 seconds.
            Log.i(TAG, "开始同步呼吸率历史数据，时间范围: " + syncTime);

            // 创建一个共享的监听器处理类
            BreathingRateDataSyncHelper syncHelper = new BreathingRateDataSyncHelper(callback);
            
            // 设置呼吸率监听器
            connectionManager.getCurrentConnection().setBreathingRateChangeListener(syncHelper);

            // 开始监听超时，防止SDK内部错误导致的永久阻塞
            syncHelper.startSyncWithTimeout();

            // 开始同步呼吸率历史数据
            connectionManager.getCurrentConnection().syncBreathingRateData(syncTime);

        } catch (Exception e) {
            Log.e(TAG, "获取呼吸率历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取呼吸率历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 呼吸率数据同步助手类
     * 处理呼吸率历史数据的同步、超时和避免重复调用
     */
    private static class BreathingRateDataSyncHelper implements BreathingRateChangeListener {
        /**
         * Final callback for one sync; the helper is created per request, so each request has its
         * own completion flag and timer.
         */
        private final UniJSCallback callback;
        /**
         * Set by whichever of timeout, success or failure runs first; the others check it and skip
         * their callback call.
         */
        private volatile boolean syncCompleted = false;
        /**
         * Bound to the main looper, so the timeout runs on the main thread whatever thread built
         * the helper.
         */
        private Handler timeoutHandler = new Handler(Looper.getMainLooper());
        /**
         * Kept so success or failure can cancel the pending timeout; it is null until
         * startSyncWithTimeout runs.
         */
        private Runnable timeoutRunnable;

        /**
         * The helper holds the callback only; the connection is not stored, so it cannot cancel
         * the SDK sync itself.
         */
        public BreathingRateDataSyncHelper(UniJSCallback callback) {
            this.callback = callback;
        }

        /**
         * Posts a single delayed check; it must be called once per helper, since a second call
         * would replace timeoutRunnable and leave the first one pending.
         */
        public void startSyncWithTimeout() {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // The check makes a late timeout harmless: if a result already arrived the
                    // flag is true and nothing is sent.
                    if (!syncCompleted) {
                        Log.w(TAG, "呼吸率数据同步超时，可能遇到SDK内部错误");
                        syncCompleted = true;
                        JSONObject response = ResponseUtil.createErrorResponse(
                            "呼吸率数据同步超时，可能是设备兼容性问题或SDK版本问题"
                        );
                        callback.invoke(response);
                    }
                }
            };
            // 15000 ms is 15 seconds measured from this post, covering both the sync request and
            // the data transfer.
            timeoutHandler.postDelayed(timeoutRunnable, 15000); // 15秒超时
        }

        @Override
        public void onBreathingRateSyncing() {
            // Progress is sent only while unfinished, with keep-alive so the final result can
            // still follow.
            if (!syncCompleted) {
                Log.i(TAG, "呼吸率历史数据同步中...");
                JSONObject response = ResponseUtil.createUnifiedResponse(
                        true, "breathing_rate_syncing",
                        "正在同步呼吸率历史数据...");
                callback.invokeAndKeepAlive(response);
            }
        }

        @Override
        public void onBreathingRateSyncSuccess(List<BreatheInfo> list) {
            // The flag is set before anything else so a timeout that runs during the work below
            // finds it set and stays silent.
            if (!syncCompleted) {
                syncCompleted = true;
                if (timeoutRunnable != null) {
                    // Removing the posted runnable stops the timer from running at all after a
                    // result has arrived.
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                
                Log.i(TAG, "呼吸率历史数据同步成功，数量: " + (list != null ? list.size() : 0));
                try {
                    JSONObject response = new JSONObject();
                    response.put("data", new Gson().toJson(list));
                    response.put("count", list != null ? list.size() : 0);

                    JSONObject result = ResponseUtil.createUnifiedResponse(
                            true, "breathing_rate_history_success", response,
                            "呼吸率历史数据获取成功，共" + (list != null ? list.size() : 0) + "条记录");

                    callback.invoke(result);
                } catch (Exception e) {
                    Log.e(TAG, "处理呼吸率历史数据异常: " + e.getMessage(), e);
                    JSONObject errorResponse = ResponseUtil.createErrorResponse("处理呼吸率历史数据失败: " + e.getMessage());
                    callback.invoke(errorResponse);
                }
            }
        }

        @Override
        public void onBreathingRateSyncFail() {
            // Mirrors the success path: mark done, cancel the timer, then send one error.
            if (!syncCompleted) {
                syncCompleted = true;
                if (timeoutRunnable != null) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                }
                
                Log.e(TAG, "呼吸率历史数据同步失败 - 可能是SDK内部错误");
                JSONObject response = ResponseUtil.createErrorResponse(
                    "呼吸率历史数据同步失败，可能是设备数据格式不兼容或SDK版本问题"
                );
                callback.invoke(response);
            }
        }

        /**
         * Real-time and status events are not part of a history sync and do not affect the
         * completion flag.
         */
        @Override
        public void onBreathingRateRealTime(BreatheInfo breatheInfo) {
            // 实时呼吸率数据，这里不处理
        }

        @Override
        public void onBreathingRateStatus(boolean status, int i) {
            // 呼吸率测量状态，这里不处理
        }
    }

    /**
     * 获取历史心电图数据
     */
    @UniJSMethod(uiThread = true)
    public void getEcgHistory(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getEcgHistory 获取心电图历史数据 ===");
        ensureInitialized();

        // ECG history, like temperature, ignores options and uses the no-argument sync.
        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 设置心电图监听器
            connectionManager.getCurrentConnection().setEcgChangeListener(new EcgChangeListener() {
                @Override
                public void onEcgSyncing() {
                    Log.i(TAG, "心电图历史数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "ecg_syncing",
                            "正在同步心电图历史数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onEcgSyncFail() {
                    Log.e(TAG, "心电图历史数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("心电图历史数据同步失败");
                    callback.invoke(response);
                }

                @Override
                public void onEcgSyncSuccess(boolean b, int i, List<EcgInfo> list) {
                    Log.i(TAG, "心电图历史数据同步成功，result=" + b + ", status=" + i + ", 数量: "
                            + (list != null ? list.size() : 0));
                    // Success requires both the flag b and a non-null list; an empty list with b
                    // true still counts as success with a count of 0.
                    if (b && list != null) {
                        try {
                            JSONObject response = new JSONObject();
                            response.put("data", new Gson().toJson(list));
                            response.put("count", list.size());

                            JSONObject result = ResponseUtil.createUnifiedResponse(
                                    true, "ecg_history_success", response,
                                    "心电图历史数据获取成功，共" + list.size() + "条记录");

                            callback.invoke(result);
                        } catch (Exception e) {
                            Log.e(TAG, "处理心电图历史数据异常: " + e.getMessage(), e);
                            JSONObject errorResponse = ResponseUtil.createErrorResponse("处理心电图历史数据失败: " + e.getMessage());
                            callback.invoke(errorResponse);
                        }
                    } else {
                        // b false or a null list is reported as a failure even though it arrived
                        // through the success callback.
                        Log.e(TAG, "心电图历史数据同步失败，result=" + b + ", status=" + i);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("心电图历史数据同步失败");
                        callback.invoke(errorResponse);
                    }
                }

                @Override
                public void onEcgRealTime(EcgInfo ecgInfo) {
                }

                @Override
                public void onEcgRealTimeData(ArrayList<Double> arrayList) {
                }

                @Override
                public void onEcgSamplingFrequency(int i, int i1) {
                }

                @Override
                public void onEcgStatus(boolean b, int i) {
                }
            });

            // 开始同步心电图历史数据
            connectionManager.getCurrentConnection().syncEcgData();

        } catch (Exception e) {
            Log.e(TAG, "获取心电图历史数据异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取心电图历史数据失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    /**
     * 获取设备IMEI
     */
    @UniJSMethod(uiThread = true)
    public void getDeviceIMEI(JSONObject options, UniJSCallback callback) {
        // Device-control calls go through executeDeviceControl, which checks the connection and
        // prepares deviceControlService before this lambda runs.
        ensureInitialized();
        executeDeviceControl("IMEI查询", callback, () -> {
            deviceControlService.getDeviceIMEI(options, callback);
        });
    }

    // ==================== 设备控制 ====================

    /**
     * 查询设备电量
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceBattery(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        // The battery result comes back through DeviceControlService, which is given the caller's
        // callback directly.
        executeDeviceControl("电量查询", callback, () -> {
            deviceControlService.queryDeviceBattery(options, callback);
        });
    }

    /**
     * 设备震动
     */
    @UniJSMethod(uiThread = true)
    public void makeDeviceVibrate(JSONObject options, UniJSCallback callback) {
        ensureInitialized();
        executeDeviceControl("设备震动", callback, () -> {
            deviceControlService.makeDeviceVibrate(options, callback);
        });
    }

    // ==================== SOS联系人 ====================

    /**
     * 查询SOS联系人支持个数
     */
    @UniJSMethod(uiThread = true)
    public void querySosContactsCount(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== querySosContactsCount 查询SOS联系人支持个数 ===");
        ensureInitialized();

        // The label only appears in the error text when the lambda throws.
        executeDeviceControl("查询SOS联系人个数", callback, () -> {
            deviceControlService.querySosContactsCount(options, callback);
        });
    }

    /**
     * 同步SOS联系人
     */
    @UniJSMethod(uiThread = true)
    public void syncSosContacts(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== syncSosContacts 同步SOS联系人 ===");
        ensureInitialized();

        executeDeviceControl("同步SOS联系人", callback, () -> {
            deviceControlService.syncSosContacts(options, callback);
        });
    }

    // ==================== BT3.0配对 ====================

    /**
     * 进行BT3.0系统级配对
     */
    @UniJSMethod(uiThread = true)
    public void pairDeviceWithBT3(JSONObject options, UniJSCallback callback) {
        // Unlike most calls, this one avoids running initialization on the UI thread the first
        // time by moving it to a worker thread.
        Log.i(TAG, "=== pairDeviceWithBT3 进行BT3.0系统级配对 ===");
        
        // 如果组件未初始化，在新线程中初始化以避免阻塞UI
        if (!isInitialized) {
            // A keep-alive "initializing" notice, so the callback can still receive the pairing
            // result once setup finishes.
            callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("initializing", "正在初始化蓝牙模块..."));
            
            // 在后台线程中初始化
            new Thread(() -> {
                // ensureInitialized holds the module lock, so a UI-thread call running at the same
                // time waits instead of building the components twice.
                ensureInitialized();
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                    // The context is cast to Activity only to post back to the UI thread; when the
                    // instance or its context is null, nothing more is sent after the initializing
                    // notice.
                    Activity activity = (Activity) mUniSDKInstance.getContext();
                    activity.runOnUiThread(() -> {
                        performBT3Pairing(options, callback);
                    });
                }
            }).start();
            return;
        }
        
        // Already initialized: pairs directly on the current (UI) thread.
        performBT3Pairing(options, callback);
    }
    
    private void performBT3Pairing(JSONObject options, UniJSCallback callback) {
        // Prepares the control service with the current connection when there is one, but
        // executeDeviceControl below still requires a connected device, so without one the answer
        // is "设备未连接".
        if (deviceControlService != null) {
            // 使用现有连接初始化设备控制服务
            if (connectionManager != null && connectionManager.getCurrentConnection() != null) {
                // This two-argument initialize also passes the context, which the one-argument
                // call inside executeDeviceControl does not.
                deviceControlService.initialize(connectionManager.getCurrentConnection(), mUniSDKInstance.getContext());
            } else {
                // 即使在没有连接的情况下也初始化服务
                deviceControlService.initialize(null, mUniSDKInstance.getContext());
            }
            // executeDeviceControl calls initialize again with the current connection before
            // running the lambda.
            executeDeviceControl("BT3.0配对", callback, () -> {
                deviceControlService.pairDeviceWithBT3(options, callback);
            });
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 检查系统蓝牙连接状态
     */
    @UniJSMethod(uiThread = true)
    public void checkSystemBluetoothConnection(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== checkSystemBluetoothConnection 检查系统蓝牙连接状态 ===");
        ensureInitialized();

        // Does not require a BLE connection: the service is set up with a null connection and the
        // context only, and the call bypasses executeDeviceControl.
        if (deviceControlService != null) {
            // 初始化设备控制服务，不需要连接
            deviceControlService.initialize(null, mUniSDKInstance.getContext());

            deviceControlService.checkSystemBluetoothConnection(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 断开BT3.0配对
     */
    @UniJSMethod(uiThread = true)
    public void unpairDeviceFromBT3(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== unpairDeviceFromBT3 断开BT3.0配对 ===");
        ensureInitialized();

        // Unpairing uses the same connection-free setup, so it works even when the BLE link is
        // down.
        if (deviceControlService != null) {
            // 初始化设备控制服务，不需要连接
            deviceControlService.initialize(null, mUniSDKInstance.getContext());
            
            deviceControlService.unpairDeviceFromBT3(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 用户输入PIN码确认配对
     */
    @UniJSMethod(uiThread = true)
    public void confirmPairingWithPin(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== confirmPairingWithPin 用户输入PIN码确认配对 ===");
        ensureInitialized();

        // The PIN and rejection replies are also connection-free, re-initializing the service with
        // the context before forwarding.
        if (deviceControlService != null) {
            deviceControlService.initialize(null, mUniSDKInstance.getContext());
            deviceControlService.confirmPairingWithPin(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 用户拒绝配对
     */
    @UniJSMethod(uiThread = true)
    public void rejectPairing(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== rejectPairing 用户拒绝配对 ===");
        ensureInitialized();

        // Forwards the rejection directly; the service owns the callback from here.
        if (deviceControlService != null) {
            deviceControlService.initialize(null, mUniSDKInstance.getContext());
            deviceControlService.rejectPairing(options, callback);
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 一键连接BT3.0
     */
    @UniJSMethod(uiThread = true)
    public void oneKeyConnectBt3(JSONObject options, UniJSCallback callback) {
        // Shares the deferred-initialization flow of pairDeviceWithBT3: keep-alive notice,
        // worker-thread setup, then the real work posted to the UI thread.
        Log.i(TAG, "=== oneKeyConnectBt3 一键连接BT3.0 ===");
        
        // 如果组件未初始化，在新线程中初始化以避免阻塞UI
        if (!isInitialized) {
            callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("initializing", "正在初始化蓝牙模块..."));
            
            // 在后台线程中初始化
            new Thread(() -> {
                ensureInitialized();
                if (mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
                    Activity activity = (Activity) mUniSDKInstance.getContext();
                    activity.runOnUiThread(() -> {
                        performOneKeyBt3Connection(options, callback);
                    });
                }
            }).start();
            return;
        }
        
        performOneKeyBt3Connection(options, callback);
    }
    
    private void performOneKeyBt3Connection(JSONObject options, UniJSCallback callback) {
        // Same preparation as performBT3Pairing; the connected-device requirement still applies
        // through executeDeviceControl.
        if (deviceControlService != null) {
            // 使用现有连接初始化设备控制服务
            if (connectionManager != null && connectionManager.getCurrentConnection() != null) {
                deviceControlService.initialize(connectionManager.getCurrentConnection(), mUniSDKInstance.getContext());
            } else {
                // 即使在没有连接的情况下也初始化服务
                deviceControlService.initialize(null, mUniSDKInstance.getContext());
            }
            executeDeviceControl("一键连接BT3.0", callback, () -> {
                // 使用BT3.0专用的一键连接方法
                deviceControlService.oneKeyConnectBt3(options, callback);
            });
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 一键解绑BT3.0
     */
    @UniJSMethod(uiThread = true)
    public void oneKeyUnbindBt3(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== oneKeyUnbindBt3 一键解绑BT3.0 ===");
        ensureInitialized();

        // Initialized without a connection first, but executeDeviceControl then requires a
        // connected device and re-initializes with it.
        if (deviceControlService != null) {
            deviceControlService.initialize(null, mUniSDKInstance.getContext());
            executeDeviceControl("一键解绑BT3.0", callback, () -> {
                deviceControlService.oneKeyUnbindBt3(options, callback);
            });
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    /**
     * 检查BT3.0连接状态
     */
    @UniJSMethod(uiThread = true)
    public void checkBt3ConnectionStatus(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== checkBt3ConnectionStatus 检查BT3.0连接状态 ===");
        ensureInitialized();

        // Despite the connection-free initialize above, this check also goes through
        // executeDeviceControl and so answers "设备未连接" when no BLE device is connected.
        if (deviceControlService != null) {
            deviceControlService.initialize(null, mUniSDKInstance.getContext());
            executeDeviceControl("检查BT3.0连接状态", callback, () -> {
                deviceControlService.checkBt3ConnectionStatus(options, callback);
            });
        } else {
            callback.invoke(ResponseUtil.createErrorResponse("设备控制服务初始化失败"));
        }
    }

    // ==================== 兼容性方法 ====================

    /**
     * 开始血压测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void startBloodPressureTest(JSONObject options, UniJSCallback callback) {
        // These older method names forward unchanged to the current methods, so both names behave
        // identically.
        startBloodPressureMonitor(options, callback);
    }

    /**
     * 停止血压测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void stopBloodPressureTest(JSONObject options, UniJSCallback callback) {
        stopBloodPressureMonitor(options, callback);
    }

    /**
     * 开始体温测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void startTemperatureTest(JSONObject options, UniJSCallback callback) {
        startTemperatureMonitor(options, callback);
    }

    /**
     * 停止体温测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void stopTemperatureTest(JSONObject options, UniJSCallback callback) {
        stopTemperatureMonitor(options, callback);
    }

    /**
     * 开始心电图测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void startEcgTest(JSONObject options, UniJSCallback callback) {
        startEcgMonitor(options, callback);
    }

    /**
     * 开始血氧测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void startOxygenTest(JSONObject options, UniJSCallback callback) {
        startOxygenMonitor(options, callback);
    }

    /**
     * 停止血氧测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void stopOxygenTest(JSONObject options, UniJSCallback callback) {
        stopOxygenMonitor(options, callback);
    }

    /**
     * 开始呼吸率测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void startBreathingRateTest(JSONObject options, UniJSCallback callback) {
        startBreathingRateMonitor(options, callback);
    }

    /**
     * 停止呼吸率测量 (兼容性方法)
     */
    @UniJSMethod(uiThread = true)
    public void stopBreathingRateTest(JSONObject options, UniJSCallback callback) {
        stopBreathingRateMonitor(options, callback);
    }

    /**
     * 获取实时步数
     * 通过StepChangeListener接口获取实时步数变化
     */
    @UniJSMethod(uiThread = true)
    public void getRealTimeSteps(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "=== getRealTimeSteps 获取实时步数 ===");
        ensureInitialized();

        // Stays open for a stream of updates: almost every answer uses invokeAndKeepAlive, and
        // only failures use a final invoke.
        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }

        try {
            // 设置步数监听器，接收实时步数变化
            connectionManager.getCurrentConnection().setStepChangeListener(new StepChangeListener() {
                // This registration takes over step events from any listener set earlier,
                // including the one from getStepHistory.
                @Override
                public void onStepSyncing() {
                    Log.i(TAG, "步数数据同步中...");
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "step_syncing",
                            "正在同步步数数据...");
                    callback.invokeAndKeepAlive(response);
                }

                @Override
                public void onStepSyncFail() {
                    Log.e(TAG, "步数数据同步失败");
                    JSONObject response = ResponseUtil.createErrorResponse("步数数据同步失败，可能无法获取完整的今日步数");
                    callback.invoke(response);
                }

                @Override
                public void onStepChange(StepOneDayAllInfo stepInfo) {
                    // Each live change is logged in full as JSON before it is reshaped into the
                    // response below.
                    Log.i(TAG, "实时步数变化回调: " + new Gson().toJson(stepInfo));

                    try {
                        JSONObject response = new JSONObject();
                        response.put("calendar", stepInfo.getCalendar());
                        response.put("step", stepInfo.getStep());
                        response.put("calories", stepInfo.getCalories());
                        response.put("distance", stepInfo.getDistance());
                        response.put("runSteps", stepInfo.getRunSteps());
                        response.put("runCalories", stepInfo.getRunCalories());
                        response.put("runDistance", stepInfo.getRunDistance());
                        response.put("runDurationTime", stepInfo.getRunDurationTime());
                        response.put("walkSteps", stepInfo.getWalkSteps());
                        response.put("walkCalories", stepInfo.getWalkCalories());
                        response.put("walkDistance", stepInfo.getWalkDistance());
                        response.put("walkDurationTime", stepInfo.getWalkDurationTime());

                        JSONObject result = ResponseUtil.createUnifiedResponse(
                                true, "step_realtime", response,
                                "实时步数：" + stepInfo.getStep() + "步，距离：" + stepInfo.getDistance() + "km，卡路里："
                                        + stepInfo.getCalories() + "kcal");

                        // Kept alive so later step changes can keep reporting through the same
                        // callback.
                        callback.invokeAndKeepAlive(result);
                    } catch (Exception e) {
                        Log.e(TAG, "处理实时步数数据异常: " + e.getMessage(), e);
                        JSONObject errorResponse = ResponseUtil.createErrorResponse("处理实时步数数据失败: " + e.getMessage());
                        // A processing error ends the callback, so no further live updates reach
                        // JavaScript after it.
                        callback.invoke(errorResponse);
                    }
                }

                @Override
                public void onStepSyncSuccess(List<StepOneDayAllInfo> list) {
                    Log.i(TAG, "步数数据同步成功，数量: " + (list != null ? list.size() : 0));

                    // 如果同步到了数据，显示今日的实时数据
                    if (list != null && list.size() > 0) {
                        // The last list element is taken as today's record, which assumes the SDK
                        // returns days in ascending order.
                        StepOneDayAllInfo todayData = list.get(list.size() - 1);

                        try {
                            JSONObject response = new JSONObject();
                            response.put("calendar", todayData.getCalendar());
                            response.put("step", todayData.getStep());
                            response.put("calories", todayData.getCalories());
                            response.put("distance", todayData.getDistance());
                            response.put("runSteps", todayData.getRunSteps());
                            response.put("runCalories", todayData.getRunCalories());
                            response.put("runDistance", todayData.getRunDistance());
                            response.put("runDurationTime", todayData.getRunDurationTime());
                            response.put("walkSteps", todayData.getWalkSteps());
                            response.put("walkCalories", todayData.getWalkCalories());
                            response.put("walkDistance", todayData.getWalkDistance());
                            response.put("walkDurationTime", todayData.getWalkDurationTime());

                            JSONObject result = ResponseUtil.createUnifiedResponse(
                                    true, "step_sync_success", response,
                                    "今日步数：" + todayData.getStep() + "步，距离：" + todayData.getDistance()
                                            + "km，卡路里：" + todayData.getCalories() + "kcal");

                            callback.invokeAndKeepAlive(result);
                        } catch (Exception e) {
                            // An error here is only logged; the "step_data_ready" notice below is
                            // still sent.
                            Log.e(TAG, "处理今日步数数据异常: " + e.getMessage(), e);
                        }
                    }

                    // 无论是否有数据，都返回准备完成状态
                    JSONObject response = ResponseUtil.createUnifiedResponse(
                            true, "step_data_ready",
                            "步数数据同步完成，共" + (list != null ? list.size() : 0) + "条记录，现在可以接收实时步数变化");
                    // Sent on every sync success, after today's record when there is one, so
                    // JavaScript can tell the sync phase has ended.
                    callback.invokeAndKeepAlive(response);
                }
            });

            // 首先同步步数数据，获取今日步数
            Log.i(TAG, "开始同步步数数据以获取今日步数...");
            // Uses the no-argument step sync, unlike getStepHistory, which passes a time range.
            connectionManager.getCurrentConnection().syncStepData();

            // 返回初始状态
            JSONObject response = ResponseUtil.createUnifiedResponse(
                    true, "start_monitoring",
                    "开始获取实时步数，正在同步今日数据...");
            // Sent right after starting the sync, so it can arrive after or before the first sync
            // progress event.
            callback.invokeAndKeepAlive(response);

        } catch (Exception e) {
            Log.e(TAG, "获取实时步数异常: " + e.getMessage(), e);
            JSONObject response = ResponseUtil.createErrorResponse("获取实时步数失败: " + e.getMessage());
            callback.invoke(response);
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 加法计算 (测试方法)
     */
    @UniJSMethod(uiThread = true)
    public void calculateSum(JSONObject options, UniJSCallback callback) {
        // getIntValue returns 0 for a missing key, so an empty options object gives a result of 0.
        try {
            int a = options.getIntValue("a");
            int b = options.getIntValue("b");
            // Plain int addition wraps on overflow: 2147483647 + 1 yields -2147483648 with no
            // error.
            int result = a + b;

            JSONObject response = new JSONObject();
            response.put("result", result);
            response.put("success", true);

            callback.invoke(response);
        } catch (Exception e) {
            JSONObject errorResponse = ResponseUtil.createErrorResponse("计算异常: " + e.getMessage());
            callback.invoke(errorResponse);
        }
    }

    /**
     * 设置调试模式
     */
    @UniJSMethod(uiThread = true)
    public void setDebugMode(JSONObject options, UniJSCallback callback) {
        // A null options throws here and is reported through the catch.
        try {
            boolean debugEnabled = options.getBooleanValue("enabled");
            // The static flag affects SDK file logging only if set before the first
            // initialization, since initializeComponents is where it is read for that.
            DEBUG_MODE = debugEnabled;
            ResponseUtil.setDebugMode(debugEnabled);

            Log.i(TAG, "调试模式已" + (debugEnabled ? "开启" : "关闭"));
            callback.invoke(ResponseUtil.createSuccessResponse("debug_mode_set",
                    "调试模式已" + (debugEnabled ? "开启" : "关闭")));
        } catch (Exception e) {
            Log.e(TAG, "设置调试模式异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("设置调试模式失败: " + e.getMessage()));
        }
    }

    /**
     * 获取调试信息
     */
    @UniJSMethod(uiThread = true)
    public void getDebugInfo(JSONObject options, UniJSCallback callback) {
        // Runs ensureInitialized, so asking for debug info on a fresh module also builds the
        // components.
        ensureInitialized();
        try {
            JSONObject debugInfo = new JSONObject();
            debugInfo.put("debugMode", DEBUG_MODE);
            debugInfo.put("connectionManager", connectionManager != null);
            debugInfo.put("deviceControlService", deviceControlService != null);
            debugInfo.put("isConnected", connectionManager != null && connectionManager.isConnected());
            debugInfo.put("connectedDeviceAddress",
                    connectionManager != null ? connectionManager.getConnectedDeviceAddress() : null);
            debugInfo.put("timestamp", System.currentTimeMillis());
            // These two values are fixed strings in this method, not read from the SDK.
            debugInfo.put("moduleVersion", "2.0.0-optimized");
            debugInfo.put("sdkVersion", "5.2.2");

            // 服务状态
            if (connectionManager != null && connectionManager.getServiceFactory() != null) {
                // Each flag only records whether the factory returns a non-null service, without
                // checking that service's own state.
                ServiceFactory serviceFactory = connectionManager
                        .getServiceFactory();
                debugInfo.put("heartRateService", serviceFactory.getHeartRateService() != null);
                debugInfo.put("bloodPressureService", serviceFactory.getBloodPressureService() != null);
                debugInfo.put("temperatureService", serviceFactory.getTemperatureService() != null);
                debugInfo.put("ecgService", serviceFactory.getEcgService() != null);
                debugInfo.put("stepService", serviceFactory.getStepService() != null);
                debugInfo.put("oxygenService", serviceFactory.getOxygenService() != null);
                debugInfo.put("breathingRateService", serviceFactory.getBreathingRateService() != null);
                debugInfo.put("deviceInfoService", serviceFactory.getDeviceInfoService() != null);
                debugInfo.put("sleepService", serviceFactory.getSleepService() != null);
            }

            callback.invoke(ResponseUtil.createDebugResponse(debugInfo));
        } catch (Exception e) {
            Log.e(TAG, "获取调试信息异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("获取调试信息失败: " + e.getMessage()));
        }
    }

    // ==================== 私有工具方法 ====================

    /**
     * 执行健康服务操作
     */
    private void executeHealthService(String operation, UniJSCallback callback, HealthServiceOperation serviceOperation) {
        // Checks run in a fixed order, stopping at the first failure: manager present, device
        // connected, factory present. Only then is the control service re-initialized and the
        // operation run.
        try {
            if (connectionManager == null) {
                callback.invoke(ResponseUtil.createErrorResponse("连接管理器未初始化"));
                return;
            }

            // A manager that exists but is not connected gets "设备未连接", which differs from the
            // not-initialized message above.
            if (!connectionManager.isConnected()) {
                callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
                return;
            }

            // 从 DeviceConnectionManager 获取服务工厂
            ServiceFactory serviceFactory = connectionManager.getServiceFactory();
            // The factory comes from the manager after connection; a null here means the
            // connection did not set it up.
            if (serviceFactory == null) {
                callback.invoke(ResponseUtil.createErrorResponse("服务工厂未初始化，请先连接设备"));
                return;
            }

            // 初始化设备控制服务
            if (deviceControlService != null) {
                // Re-initialized on every health call so the control service always points at the
                // current connection.
                deviceControlService.initialize(connectionManager.getCurrentConnection());
            }

            // 执行具体的服务操作
            serviceOperation.execute(serviceFactory);

        } catch (Exception e) {
            // Only exceptions thrown while starting the operation land here; results reported
            // later by the service are its own concern.
            Log.e(TAG, operation + "异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse(operation + "异常: " + e.getMessage()));
        }
    }

    /**
     * 执行设备控制操作
     */
    private void executeDeviceControl(String operation, UniJSCallback callback, DeviceControlOperation controlOperation) {
        // Unlike executeHealthService, a missing manager and a disconnected device give the same
        // "设备未连接" error.
        try {
            if (connectionManager == null || !connectionManager.isConnected()) {
                callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
                return;
            }

            // Checked after the connection test, so with both missing the caller sees the
            // connection error.
            if (deviceControlService == null) {
                callback.invoke(ResponseUtil.createErrorResponse("设备控制服务未初始化"));
                return;
            }

            // 初始化设备控制服务
            deviceControlService.initialize(connectionManager.getCurrentConnection());

            // 执行具体的控制操作
            controlOperation.execute();

        } catch (Exception e) {
            Log.e(TAG, operation + "异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse(operation + "异常: " + e.getMessage()));
        }
    }

    /**
     * 生命周期管理 - 组件销毁
     */
    @Override
    public void onActivityDestroy() {
        // Called by the uni-app framework when the host Activity is destroyed; the superclass runs
        // first, then the module releases its components.
        super.onActivityDestroy();
        cleanup();
    }

    /**
     * 清理资源
     */
    private void cleanup() {
        // isInitialized is left true, so after cleanup ensureInitialized does not rebuild and
        // later calls find the cleared fields null and take their error branches.
        try {
            if (connectionManager != null) {
                // The manager reference is dropped without a cleanup call of its own; the control
                // and API services get theirs below.
                connectionManager = null;
            }

            if (deviceControlService != null) {
                deviceControlService.cleanup();
                deviceControlService = null;
            }

            if (hengaiApiService != null) {
                hengaiApiService.cleanup();
                hengaiApiService = null;
            }

            Log.i(TAG, "UteBluetoothOptimized 资源清理完成");

        } catch (Exception e) {
            Log.e(TAG, "资源清理异常: " + e.getMessage(), e);
        }
    }

    /**
     * 保存数据到应用专属的下载文件夹
     *
     * @param fileName 文件名
     * @param content  文件内容 (JSON字符串)
     */
    private void saveDataToFile(String fileName, String content) {
        // Writes to the app-specific external files directory, which needs no storage permission
        // and is removed with the app.
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            Log.e(TAG, "Context is null, cannot save file.");
            return;
        }

        // getExternalFilesDir returns null when external storage is unavailable, which the next
        // check handles by skipping the write.
        File downloadDir = mUniSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            Log.e(TAG, "Download directory is null, cannot save file.");
            return;
        }

        File file = new File(downloadDir, fileName);
        // FileOutputStream without append mode replaces the file, so each sync keeps only the
        // latest data; try-with-resources closes the stream even when the write throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes("UTF-8"));
            Log.i(TAG, "数据已保存到下载文件夹: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(TAG, "Error saving data to file: " + file.getAbsolutePath(), e);
        }
    }

    // ==================== 事件订阅机制 ====================

    /**
     * 订阅蓝牙事件
     * 
     * @param eventType 事件类型
     * @param callback  事件回调
     */
    @UniJSMethod(uiThread = true)
    public void subscribeEvent(String eventType, UniJSCallback callback) {

        // All replies, including errors, use invokeAndKeepAlive so the same callback stays usable
        // for the events EventManager delivers later.
        ensureInitialized();

        try {
            if (eventManager == null) {
                // Even an error keeps the callback alive, so JavaScript must not assume the
                // subscription ended just because it got an error.
                callback.invokeAndKeepAlive(ResponseUtil.createErrorResponse("事件管理器未初始化"));
                return;
            }
            if (eventType == null || eventType.isEmpty()) {
                callback.invokeAndKeepAlive(ResponseUtil.createErrorResponse("事件类型不能为空"));
                return;
            }
            // 保持回调引用，实现常驻回调
            String subscriptionId = eventManager.subscribe(eventType, callback);

            // The subscription id returned here is what unsubscribeEvent needs later.
            JSONObject result = new JSONObject();
            result.put("subscriptionId", subscriptionId);
            // The first keep-alive message is the subscription confirmation; event payloads follow
            // through the same callback.
            callback.invokeAndKeepAlive(ResponseUtil.createSuccessResponse("subscribe", result));

            Log.i(TAG, "事件订阅成功: " + eventType + " -> " + subscriptionId);

        } catch (Exception e) {
            Log.e(TAG, "事件订阅异常: " + e.getMessage(), e);
            callback.invokeAndKeepAlive(ResponseUtil.createErrorResponse("事件订阅失败: " + e.getMessage()));
        }
    }

    /**
     * 取消订阅蓝牙事件
     * 
     * @param eventtype      事件类型
     * @param subscriptionId 订阅ID
     * @param callback       响应回调
     */
    @UniJSMethod(uiThread = false)
    public void unsubscribeEvent(String eventtype, String subscriptionId, UniJSCallback callback) {
        // Declared with uiThread = false, so it runs on the framework's JS thread rather than the
        // UI thread.
        ensureInitialized();

        try {
            if (eventManager == null) {

                callback.invoke(ResponseUtil.createErrorResponse("事件管理器未初始化"));
                return;
            }

            if (subscriptionId == null || subscriptionId.isEmpty()) {
                callback.invoke(ResponseUtil.createErrorResponse("订阅ID不能为空"));
                return;
            }
            // When unsubscribe returns false, nothing is sent inside the try.
            if (eventManager.unsubscribe(eventtype, subscriptionId)) {
                Log.i(TAG, "事件取消订阅成功: " + subscriptionId);

                callback.invoke(ResponseUtil.createSuccessResponse("unsubscribe", "事件取消订阅成功"));
            }

        } catch (Exception e) {
            Log.e(TAG, "事件取消订阅异常: " + e.getMessage(), e);
            callback.invoke(ResponseUtil.createErrorResponse("事件取消订阅失败: " + e.getMessage()));
        }
        // Reached after the try whether unsubscribe returned true or false, and after the catch;
        // only the two early returns skip this final success reply.
        callback.invoke(ResponseUtil.createSuccessResponse("unsubscribe", "success"));

    }

    @UniJSMethod(uiThread = false)
    public void getWeather(String province, String city, float longitude, float latitude, UniJSCallback callback) {
        // Declared with uiThread = false; the weather lookup and reply happen in the weather
        // service's callback.
        ensureInitialized();
        // The first DeviceMode check that passes picks the request type: 3, then 2, otherwise 1;
        // the type is passed on to the weather service.
        int weatherType = 1;
        if (DeviceMode.isHasFunction_8(256)) {
            weatherType = 3;
        } else if (DeviceMode.isHasFunction_1(8192)) {
            weatherType = 2;
        } else {
            weatherType = 1;
        }
        // weatherService is not checked here; only a missing connection manager is reported before
        // the request.
        if (connectionManager == null) {
            callback.invoke(ResponseUtil.createErrorResponse("天气同步失败"));
            return;
        }
        weatherService.getWeatherByPosition(province, city, weatherType, longitude, latitude,
                (code, message, weatherResult) -> {
                    // 仅支持天气功能的设备才下发天气
                    if (DeviceMode.isHasFunction_1(8192) ||
                            DeviceMode.isHasFunction_1(2) ||
                            DeviceMode.isHasFunction_6(128) ||
                            DeviceMode.isHasFunction_8(256)) {
                        // The code and message from the weather service are not examined; only the
                        // device capability checks decide whether weather is sent.
                        try {
                            UteBleConnection connection = connectionManager.getCurrentConnection();
                            // Registered before sending so the device's acknowledgement is
                            // delivered to this callback; the result flag picks success or the
                            // failure message.
                            connection.setSimpleCallbackListener(((result, what) -> {
                                if (result) {
                                    callback.invoke(ResponseUtil.createSuccessResponse("getWeather", "success"));
                                } else {
                                    callback.invoke(ResponseUtil.createErrorResponse("天气同步失败"));
                                }

                            }));
                            // Devices passing the same check that selected type 3 receive
                            // getWeather(); the rest receive the seven-day form. A null result or
                            // connection throws and ends in the catch.
                            if (DeviceMode.isHasFunction_8(256)) {
                                connection.setDeviceWeather(weatherResult.getWeather());
                            } else {
                                connection.setDeviceWeather(weatherResult.getSevenDayWeatherInfo());
                            }
                        } catch (Exception e) {
                            callback.invoke(ResponseUtil.createErrorResponse("天气同步失败"));
                            Log.e(TAG, "事件取消订阅异常: " + e.getMessage(), e);
                        }
                    } else {
                        // Devices passing none of the four checks get a failure reply without any
                        // data being sent.
                        callback.invoke(ResponseUtil.createErrorResponse("天气同步失败"));
                    }

                });

    }

    @UniJSMethod(uiThread = true)
    public void setLanguage(int languageType, UniJSCallback callback) {
        // The capability check runs before ensureInitialized, so an unsupported device is refused
        // without building any components.
        if (!DeviceMode.isHasFunction_4(1048576)) {
            callback.invoke(ResponseUtil.createErrorResponse("设备不支持语言切换"));
            return;
        }
        Log.i(TAG, "设置语言: " + languageType);
        // Initialization is only needed once the capability check has passed.
        ensureInitialized();
        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        UteBleConnection connection = connectionManager.getCurrentConnection();
        // This listener answers both a set and a query, so a query result arriving while it is
        // registered is reported with the query messages.
        connection.setDeviceLanguageListener(new DeviceLanguageListener() {
            @Override
            public void onDeviceLanguageStatus(boolean isSuccess, int languageType) {
                if (isSuccess) {
                    callback.invoke(ResponseUtil.createSuccessResponse("getLanguage", "设置语言成功"));
                } else {
                    callback.invoke(ResponseUtil.createErrorResponse("设置语言失败"));
                }
            }

            @Override
            public void onQueryCurrentLanguage(boolean isSuccess, int languageType) {
                if (isSuccess) {
                    callback.invoke(ResponseUtil.createSuccessResponse("getLanguage", "获取语言成功"));
                } else {
                    callback.invoke(ResponseUtil.createErrorResponse("获取语言失败"));
                }
            }
        });
        // The SDK reply arrives through the listener above; this call does not invoke the callback
        // itself.
        connection.setDeviceLanguage(languageType);
    }

    @UniJSMethod(uiThread = true)
    public void getLanguage(UniJSCallback callback) {
        // Same capability check and connection guard as setLanguage, but the listener reports the
        // language found.
        if (!DeviceMode.isHasFunction_4(1048576)) {
            callback.invoke(ResponseUtil.createErrorResponse("设备不支持语言查询"));
            return;
        }
        ensureInitialized();
        if (connectionManager == null || !connectionManager.isConnected()) {
            callback.invoke(ResponseUtil.createErrorResponse("设备未连接"));
            return;
        }
        UteBleConnection connection = connectionManager.getCurrentConnection();
        connection.setDeviceLanguageListener(new DeviceLanguageListener() {
            @Override
            public void onDeviceLanguageStatus(boolean isSuccess, int languageType) {
                if (isSuccess) {
                    callback.invoke(ResponseUtil.createSuccessResponse("getLanguage", "设置语言成功"));
                } else {
                    callback.invoke(ResponseUtil.createErrorResponse("设置语言失败"));
                }
            }

            @Override
            public void onQueryCurrentLanguage(boolean isSuccess, int languageType) {
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("languageType", languageType);
                    // Only codes 1 and 2 get a name ("Chinese" and "English"); any other code
                    // keeps its number under languageType with an empty language string.
                    switch (languageType) {
                        case 2:
                            jsonObject.put("language", "English");
                            break;
                        case 1:
                            jsonObject.put("language", "Chinese");
                            break;
                        default:
                            jsonObject.put("language", "");
                            break;
                    }
                    callback.invoke(ResponseUtil.createSuccessResponse("getLanguage", jsonObject));
                } else {
                    callback.invoke(ResponseUtil.createErrorResponse("获取语言失败"));
                }
            }
        });
        // The answer comes back through onQueryCurrentLanguage on the listener registered just
        // above.
        connection.queryDeviceCurrentLanguage();
    }

}
