/*
 * Exposes smartwatch Bluetooth functions to JavaScript as methods of a UniModule. Each
 * @UniJSMethod entry point asks the framework to run it on the UI thread. It takes the values sent
 * from JS plus a UniJSCallback and forwards them unchanged to a static method of a helper class
 * grouped by area, such as YcUniAppPluginDevice for scanning and connection, YcUniAppPluginSetting
 * for settings and YcUniAppPluginWatchFace for watch faces. Methods that need the host Android
 * context read it from the inherited mUniSDKInstance at call time. Instance state is limited to
 * the isInit flag, used through initPlugin. convertPluginState is a separate static mapping from
 * raw state codes to 0, 1 or 2.
 */
package com.android.bluetooth.ycSdkPlugin;

import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class BluetoothPlugin extends UniModule {
    /**
     * Per-instance flag set by the first initListener call. It is not static, so each module
     * instance keeps its own value.
     */
    private boolean isInit = false;

    /*初始化插件*/
    @UniJSMethod(uiThread = true)
    public void initPlugin(UniJSCallback callback) {
        // initListener runs before the helper init, but its guard only sets the flag and logs. It
        // does not stop YcUniAppPluginInit.initPlugin from running again on every initPlugin call.
        initListener();
        // The context is fetched from the current SDK instance on each call, so this class caches
        // no context.
        YcUniAppPluginInit.initPlugin(mUniSDKInstance.getContext(),callback);
    }

    /*设置重连开关*/
    @UniJSMethod(uiThread = true)
    public void setReconnectEnabled(boolean enabled, UniJSCallback callback){
        // Passes the flag and callback straight through; this class stores no reconnect setting of
        // its own.
        YcUniAppPluginInit.setReconnectEnabled(enabled,callback);
    }

    /*重置绑定*/
    @UniJSMethod(uiThread = true)
    public void resetBond(UniJSCallback callback){
        // Takes no device address from JS; only the callback is handed to the init helper.
        YcUniAppPluginInit.resetBond(callback);
    }

    /*停止扫描*/
    @UniJSMethod(uiThread = true)
    public void exitScanDevice(UniJSCallback callback){
        // This goes to YcUniAppPluginInit, while stopScanDevice goes to YcUniAppPluginDevice. They
        // are separate routes, and neither method calls the other here.
        YcUniAppPluginInit.exitScanDevice(callback);
    }

    /**
     * 获取蓝牙状态
     */
    @UniJSMethod(uiThread = true)
    public void getBluetoothState(UniJSCallback callback){
        YcUniAppPluginDevice.getBluetoothState(callback);
    }

    /**
     * 获取设备连接状态
     */
    @UniJSMethod(uiThread = true)
    public void getConnectionStatus(UniJSCallback callback){
        YcUniAppPluginDevice.getConnectionStatus(callback);
    }

    /**
     * 扫描蓝牙设备
     * @param outTime   超时时间
     * @param callback  回调函数
     */
    @UniJSMethod(uiThread = true)
    public void scanDevice(int outTime,UniJSCallback callback){
        // Scanning also receives the host context. outTime is forwarded as is, with no check for
        // zero or negative values.
        YcUniAppPluginDevice.scanDevice(mUniSDKInstance.getContext(),outTime,callback);
    }

    /**
     * 停止扫描蓝牙设备
     */
    @UniJSMethod(uiThread = true)
    public void stopScanDevice(UniJSCallback callback){
        YcUniAppPluginDevice.stopScanDevice(callback);
    }

    /**
     * 连接蓝牙设备
     * @param mac 手表的mac地址
     * @param callback  回调函数
     */
    @UniJSMethod(uiThread = true)
    public void connectDevice(String mac,UniJSCallback callback){
        // The MAC string is forwarded without any format or null check.
        YcUniAppPluginDevice.connectDevice(mac,callback);
    }

    /**
     * 绑定设备
     */
    @UniJSMethod(uiThread = true)
    public void createPairing(String mac, UniJSCallback callback){
        // Pairing and connecting are separate calls, and each takes the MAC again. This method
        // does not connect the device.
        YcUniAppPluginDevice.createPairing(mac,callback);
    }

    /**
     * 断开连接蓝牙设备
     */
    @UniJSMethod(uiThread = true)
    public void disconnectDevice(UniJSCallback callback){
        // The helper's name differs in case from this method (disConnectDevice), so searches or
        // renames must match both spellings.
        YcUniAppPluginDevice.disConnectDevice(callback);
    }

    /**
     * 查询设备数据
     * @param dataType 1---同步日常计步数据
     *                 2---查询日常睡眠数据
     *                 3---查询设备当前运动状态数据
     *                 4---查询设备AGPS的最后更新日期
     *                 5---历史心率数据
     *                 6---连续血压
     *                 7---血氧
     *                 8---同步体温数据
     *                 9---HRV数据和呼吸率
     *                 10--脉搏波
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceHealthData(int dataType,UniJSCallback callback){
        // dataType is not range-checked, so values outside the documented 1 to 10 reach the helper
        // unchanged.
        YcUniAppPluginHealthData.queryDeviceHealthData(dataType,callback);
    }

    /**
     * 删除设备内的健康数据
     * @param dataType 1---删除日常计步数据
     *                 2---删除日常睡眠数据
     *                 3---删除设备当前运动状态数据
     *                 4---删除设备AGPS的最后更新日期
     *                 5---删除历史心率数据
     *                 6---删除连续血压
     *                 7---删除血氧
     *                 8---删除体温数据
     *                 9---删除HRV数据和呼吸率
     *                 10---删除脉搏波
     */
    @UniJSMethod(uiThread = true)
    public void deleteDeviceHealthData(int dataType,UniJSCallback callback){
        // Uses the same type numbering as queryDeviceHealthData, so a given number names the same
        // data kind in both methods.
        YcUniAppPluginHealthData.deleteDeviceHealthData(dataType,callback);
    }

    /**
     * 获取手表功能列表
     */
    @UniJSMethod(uiThread = true)
    public void getDeviceFeature(UniJSCallback callback){
        // This and the next four query methods take only the callback, and all of them are routed
        // to YcUniAppPluginQuery.
        YcUniAppPluginQuery.getDeviceFeature(callback);
    }

    /**
     * 查询手表基础信息
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceBasicInfo(UniJSCallback callback){
        YcUniAppPluginQuery.queryDeviceBasicInfo(callback);
    }

    /**
     * 获取手表mac地址
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceMacAddress(UniJSCallback callback){
        YcUniAppPluginQuery.queryDeviceMacAddress(callback);
    }

    /**
     * 获取手表型号
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceModel(UniJSCallback callback){
        YcUniAppPluginQuery.queryDeviceModel(callback);
    }

    /**
     * 获取手表MCU
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceMCU(UniJSCallback callback){
        YcUniAppPluginQuery.queryDeviceMCU(callback);
    }

    /**
     * 同步时间给手表
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSyncPhoneTime(UniJSCallback callback){
        // No time value comes from JS, so whatever time is sent does not depend on this call's
        // arguments.
        YcUniAppPluginSetting.setDeviceSyncPhoneTime(callback);
    }

    /**
     * 设置计步目标
     * @param dailySteps 计步目标
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceStepGoal(int dailySteps,UniJSCallback callback){
        // dailySteps is not checked here, so zero or negative goals pass straight to the helper.
        YcUniAppPluginSetting.setDeviceStepGoal(dailySteps,callback);
    }

    /**
     * 设置睡眠目标
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSleepGoal(Object data,UniJSCallback callback){
        // The sleep goal, like the other Object-typed settings, arrives untyped from JS and is
        // forwarded without inspection, so nothing in this class checks its fields.
        YcUniAppPluginSetting.setDeviceSleepGoal(data,callback);
    }

    /**
     * 设置用户信息
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceUserInfo(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceUserInfo(data,callback);
    }

    /**
     * 设置肤色
     * @param color 肤色 0---白色
     *                  1---深色
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSkinColor(int color,UniJSCallback callback){
        // Only 0 and 1 are documented, but any int is forwarded.
        YcUniAppPluginSetting.setDeviceSkinColor(color,callback);
    }

    /**
     * 设置单位
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceUnit(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceUnit(data,callback);
    }

    /**
     * 设置防丢提醒
     * @param noticeOpen  true---开启
     *                    false---关闭
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceAntiLost(boolean noticeOpen,UniJSCallback callback){
        // The boolean goes through unchanged; there is no separate call for turning the reminder
        // on and off.
        YcUniAppPluginSetting.setDeviceAntiLost(noticeOpen,callback);
    }

    /**
     * 设置勿扰模式
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceNotDisturb(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceNotDisturb(data,callback);
    }

    /**
     * 设置语言
     * @param language 1-6 中文、English、Italiano、Русский、한국어、español
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceLanguage(int language,UniJSCallback callback){
        // language is documented as 1 to 6, but no bounds check is made before forwarding.
        YcUniAppPluginSetting.setDeviceLanguage(language,callback);
    }

    /**
     * 设置久坐提醒
     * @param data 久坐提醒
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSedentary(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceSedentary(data,callback);
    }

    /**
     * 设置佩戴位置
     * @param position  0 左手，1 右手
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceWearingPosition(int position,UniJSCallback callback){
        // The doc gives 0 as left hand and 1 as right hand; other ints are forwarded unchanged.
        YcUniAppPluginSetting.setDeviceWearingPosition(position,callback);
    }

    /**
     * 设置手机系统信息
     */
    @UniJSMethod(uiThread = true)
    public void setPhoneSystemInfo(UniJSCallback callback){
        // Unlike most setters in this class, this one takes no data from JS.
        YcUniAppPluginSetting.setPhoneSystemInfo(callback);
    }

    /**
     * 恢复出厂设置
     */
    @UniJSMethod(uiThread = true)
    public void restoreFactorySettings(UniJSCallback callback){
        // Forwarded immediately, with no confirmation step in this layer.
        YcUniAppPluginSetting.restoreFactorySettings(callback);
    }

    /**
     * 设置手表抬腕亮屏
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceWristBrightScreen(boolean noticeOpen,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceWristBrightScreen(noticeOpen,callback);
    }

    /**
     * 设备亮度
     * @param level 设置亮度，1，2，3  1最暗，3最亮
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceDisplayBrightness(int level,UniJSCallback callback){
        // level is documented as 1 to 3; out-of-range values are not clamped here.
        YcUniAppPluginSetting.setDeviceDisplayBrightness(level,callback);
    }

    /**
     * 设置温度监测模式
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceTemperatureMonitoringMode(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceTemperatureMonitoringMode(data, callback);
    }

    /**
     * 设置健康监测模式
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceHealthMonitoringMode(Object data,UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceHealthMonitoringMode(data,callback);
    }

    /**
     * 设置心率报警
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceHeartRateAlarm(Object data, UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceHeartRateAlarm(data,callback);
    }

    /**
     * 设置血压告警数据 [‘highPressureMax’, ‘highPressureMin’, ‘lowPressureMax’, ‘lowPressureMin’]
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceBloodPressureAlarm(Object data, UniJSCallback callback){
        // The key list in the doc names what is expected inside data; this method does not read
        // any of those keys.
        YcUniAppPluginSetting.setDeviceBloodPressureAlarm(data,callback);
    }

    /**
     * 设置血氧报警数据 [‘highBloodOxygen’, ‘lowBloodOxygen’]
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceBloodOxygenAlarm(Object data, UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceBloodOxygenAlarm(data,callback);
    }

    /**
     * 同步呼吸率 [‘status’, ‘highRespirationRate’, ‘lowRespirationRate’]
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceRespirationRateAlarm(Object data, UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceRespirationRateAlarm(data,callback);
    }

    /**
     * 同步温度 [‘status’, ‘realTime’, ‘frequency’, ‘highTemperature’, ‘lowTemperature’]
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceTemperatureAlarm(Object data, UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceTemperatureAlarm(data,callback);
    }

    /**
     * 查询手表主题
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceTheme(UniJSCallback callback){
        // Although it is a query, it goes to YcUniAppPluginSetting rather than
        // YcUniAppPluginQuery.
        YcUniAppPluginSetting.queryDeviceTheme(callback);
    }

    /**
     * 设置手表主题色
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceTheme(int theme, UniJSCallback callback){
        // theme is forwarded as a plain int, with no documented range.
        YcUniAppPluginSetting.setDeviceTheme(theme,callback);
    }

    /**
     * 设置睡眠提醒
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceSleepReminder(Object data, UniJSCallback callback){
        YcUniAppPluginSetting.setDeviceSleepReminder(data,callback);
    }

    /**
     * 同步周期提醒任务 [[time, isEnabled, repeat],[time, isEnabled, repeat]]
     */
    @UniJSMethod(uiThread = true)
    public void setDevicePeriodicReminderTask(Object data, UniJSCallback callback){
        // The doc describes data as a list of [time, isEnabled, repeat] entries. The whole list
        // goes through as one Object.
        YcUniAppPluginSetting.setDevicePeriodicReminderTask(data,callback);
    }

    /**
     * 设置日历或闹钟推送
     * @param infoType   1 来电；2 短信；3 闹钟；4 日历
     * @param isEnabled  是否开启
     * @param title      提醒标题 闹钟和日历类型设置为null
     * @param timestamp  提醒时间戳
     * @param days       一周中哪天需要重复
     */
    @UniJSMethod(uiThread = true)
    public void setDeviceInfoPush(Object data,UniJSCallback callback){
        // The documented infoType, isEnabled, title, timestamp and days are not separate
        // arguments; they all travel inside the single data object.
        YcUniAppPluginSetting.setDeviceInfoPush(data,callback);
    }

    /**
     * 下发uuid给手表（该接口必须连接后调用）
     * @param uuid    手机自定义生成的
     */
    @UniJSMethod(uiThread = true)
    public void sendPhoneUUIDToDevice(String uuid, UniJSCallback callback){
        // The doc requires an active connection, but this method does not check connection state
        // before forwarding.
        YcUniAppPluginAppControl.sendPhoneUUIDToDevice(uuid,callback);
    }

    /**
     * 下发特殊日期数据给手表
     * @param dataType  1，生理周期 2，排卵期 3，怀孕期
     *                  4，安全期 5，预产期
     * @param expiration 此处为时间戳
     */
    @UniJSMethod(uiThread = true)
    public void sendDeviceMenstrualCycle(Object data,UniJSCallback callback){
        // As with setDeviceInfoPush, the documented dataType and expiration have to be carried
        // inside data.
        YcUniAppPluginAppControl.sendDeviceMenstrualCycle(data,callback);
    }

    /**
     * 查找手表
     * @param duration  寻找时长
     * @param interval  间隔时间;毫秒
     * @param callback  回调函数
     */
    @UniJSMethod(uiThread = true)
    public void findDevice(Object data, UniJSCallback callback){
        // duration and interval likewise come inside data. interval is documented in milliseconds.
        YcUniAppPluginAppControl.findDevice(data,callback);
    }

    /**
     * 设备系统操作
     * @param operator 1,设备复位；2,手表关机；3, 开始数据同步； 4,停止数据同步
     * @param callback  回调函数
     */
    @UniJSMethod(uiThread = true)
    public void deviceSystemOperator(int operator,UniJSCallback callback){
        // Operators 1 to 4 are documented; any other int is forwarded as well.
        YcUniAppPluginAppControl.deviceSystemOperator(operator,callback);
    }

    /**
     * 血压校准
     * @param dataType 类型，1，开始校准，2，结束校准
     * @param   lowDiastolicPressure  数据，舒张压 0-200
     * @param   highSystolicPressure  数据，收缩压 0-200
     */
    @UniJSMethod(uiThread = true)
    public void bloodPressureCalibration(Object data,UniJSCallback callback){
        // dataType and both pressures are inside data. The documented 0 to 200 range is not
        // enforced here.
        YcUniAppPluginAppControl.bloodPressureCalibration(data,callback);
    }

    /**
     * 进入体温校准模式
     */
    @UniJSMethod(uiThread = true)
    public void temperatureCalibration(UniJSCallback callback){
        // Takes no arguments from JS besides the callback.
        YcUniAppPluginAppControl.temperatureCalibration(callback);
    }

    /**
     * 血糖校准
     * @param dataType 类型， 1：全血，2：血浆
     * @param glucose  实际血糖值  *100
     */
    @UniJSMethod(uiThread = true)
    public void bloodGlucoseCalibration(Object data,UniJSCallback callback){
        // glucose is documented as the real value times 100, so 5.6 is sent as 560. This method
        // does no scaling itself.
        YcUniAppPluginAppControl.bloodGlucoseCalibration(data,callback);
    }

    /**
     * 下发今日天气
     * @param dataType 类型， 1，今日天气，2，显示界面
     * @param weatherType 进行中的天气状态码（ -100,0,1），系统将显示该天气状态和相应显示界面样式
     * @param status   进行中的天气状态状态码（2 7 9），系统将显示该天气状态和相应显示界面样式
     * @param highWeather 今日最高天气温度（127），系统将显示该天气温度
     * @param lowWeather  今日最低天气温度（ -127），系统将显示该天气温度
     */
    @UniJSMethod(uiThread = true)
    public void sendTodayWeather(Object data,UniJSCallback callback){
        // The temperatures, documented from -127 to 127, travel inside data and are not checked
        // here.
        YcUniAppPluginAppControl.sendTodayWeather(data,callback);
    }

    /**
     * 下发第二天天气
     * @param dataType 类型， 1，明日天气，2，显示界面
     * @param status      进行中的天气状态状态码（2 7 9），系统将显示该天气温度样式
     * @param highWeather 明日最高天气温度（127），系统将显示该天气温度
     * @param lowWeather  明日最低天气温度（ -127），系统将显示该天气温度
     */
    @UniJSMethod(uiThread = true)
    public void sendTomorrowWeather(Object data,UniJSCallback callback){
        // Same layout as sendTodayWeather except that no weatherType is documented.
        YcUniAppPluginAppControl.sendTomorrowWeather(data,callback);
    }

    /**
     * 尿酸校准
     * @param value 实际尿酸
     */
    @UniJSMethod(uiThread = true)
    public void  uricAcidCalibration(int value, UniJSCallback callback){
        // value is a plain int. Unlike blood glucose and blood fat, no scaling factor is
        // documented for it.
        YcUniAppPluginAppControl.uricAcidCalibration(value,callback);
    }

    /**
     * 血脂校准
     * @param data  实际血脂值  *100
     */
    @UniJSMethod(uiThread = true)
    public void bloodFatCalibration(String data, UniJSCallback callback){
        // Blood fat arrives as a String, not a number, even though the doc describes it as the
        // value times 100.
        YcUniAppPluginAppControl.bloodFatCalibration(data,callback);
    }

    /**
     * APP消息推送
     */
    @UniJSMethod(uiThread = true)
    public void appPushNotifications(Object data,UniJSCallback callback){
        YcUniAppPluginAppControl.appPushNotifications(data,callback);
    }

    /**
     * 发送名片
     * @param data  userName：用户名，tel：联系方式，type：卡片类型（1.环信，2.bouncer）
     * @param callback 返回信息 0表示成功，1表示设备不支持，2表示请求数据不对或异常
     */
    @UniJSMethod(uiThread = true)
    public void sendBusinessCard(Object data, UniJSCallback callback){
        // The doc lists result codes 0, 1 and 2; this layer adds no codes of its own.
        YcUniAppPluginAppControl.sendBusinessCard(data,callback);
    }

    /**
     * 查询名片
     * @param type  type：卡片类型（1.环信，2.bouncer）
     */
    @UniJSMethod(uiThread = true)
    public void queryBusinessCard(int type, UniJSCallback callback){
        // type is documented as 1 or 2, matching the card types of sendBusinessCard.
        YcUniAppPluginAppControl.queryBusinessCard(type,callback);
    }

    /**
     * 手机控制拍照
     * @param enable true 打开手机相机，false 关闭手机相机
     */
    @UniJSMethod(uiThread = true)
    public void appControlTakePhoto(boolean enable,UniJSCallback callback){
        // The boolean is forwarded unchanged; true and false select opening and closing.
        YcUniAppPluginDeviceControl.appControlTakePhoto(enable,callback);
    }

    /**
     * 手机控制运动
     * @param sportType 控制类型：0 否，1 开始，2 暂停，3 继续，4 结束，5 不支持 ，6 自动检测关闭，7 自动检测开启
     * @param state     运动类型：1，跑步；2，走路 ；3，远足；4，骑行；5，动感单车；6，登山；7，户外跑；8，户外走路；9，越野跑；10，球场，11，无频闪，12，游泳，13，徒步 ，14，滑雪  ，15，划船 ，16，跳绳 ，17，羽毛球 ，18，篮球，19，足球，20，高强度间歇 ，21，匹克球  ，22，雪地徒步’                   118, 119, 120这三个类型必须携带对应的psType参数
     * @param psType    水球，1。游泳池，2。开放水域                           当系统检测到该运动的时候，将会自动打开对应的瘦身模式方案，info如下：      type==118=====水中自动检测开启，跑步、走路、徒步、骑行、户外跑、户外走路、越野跑、远足时如果检测到在水中进行，将会自动打开瘦身模式
     */
    @UniJSMethod(uiThread = true)
    public void appControlSport(Object data,UniJSCallback callback){
        // sportType, state and psType are fields inside data, not separate arguments.
        YcUniAppPluginDeviceControl.appControlSport(data,callback);
    }

    /**
     * 手机控制测量健康数据
     * @param type 控制类型：1 血压，2 血氧，3 心率，4 呼吸率
     * @param enable true 开启测量，false 停止测量
     */
    @UniJSMethod(uiThread = true)
    public void appControlMeasureHealthData(Object data,UniJSCallback callback){
        // type and enable are likewise carried inside data.
        YcUniAppPluginDeviceControl.appControlMeasureHealthData(data,callback);
    }

    /**
     * 手机控制-实时数据上传
     */
    @UniJSMethod(uiThread = true)
    public void realTimeDataUpload(Object data, UniJSCallback callback){
        YcUniAppPluginDeviceControl.realTimeDataUpload(data,callback);
    }

    /**
     * app控制手表实时上传健康数据
     * @param healthType 1 ekg     2 PPG
     * @param time       检测结束时长
     */
    @UniJSMethod(uiThread = true)
    public void appRealDataFromDevice(int healthType,int time,UniJSCallback callback){
        // healthType (1 or 2 per the doc) and time are both forwarded as plain ints.
        YcUniAppPluginDeviceControl.appRealDataFromDevice(healthType,time,callback);
    }

    /**
     * app注册实时数据的回调
     */
    @UniJSMethod(uiThread = true)
    public void appRegisterRealDataCallBack(UniJSCallback callback){
        // The callback is the only argument, and it is handed to the device-control helper
        // unchanged.
        YcUniAppPluginDeviceControl.appRegisterRealDataCallBack(callback);
    }

    /**
     * 打开监听实时步数
     */
    @UniJSMethod(uiThread = true)
    public void openRegisterRealStepData(UniJSCallback callback){
        // Opening and closing step listening are two separate bridge calls routed to the same
        // helper class.
        YcUniAppPluginDeviceControl.openRegisterRealStepData(callback);
    }

    /**
     * 关闭监听实时步数
     */
    @UniJSMethod(uiThread = true)
    public void closeRegisterRealStepData(UniJSCallback callback){
        YcUniAppPluginDeviceControl.closeRegisterRealStepData(callback);
    }

    /**
     * 获取手表用户配置信息 --> [['isLift', 'isLightUp', 'isTemperature', 'temperatureUnit', 'temperatureCycle']]
     */
    @UniJSMethod(uiThread = true)
    public void getDeviceUserConfig(UniJSCallback callback){
        // The doc's key list describes the expected reply; this method only forwards the callback.
        YcUniAppPluginDeviceControl.getDeviceUserConfig(callback);
    }

    /**
     * 开始ecg测量
     */
    @UniJSMethod(uiThread = true)
    public void startECGMeasurement(UniJSCallback callback){
        // Start, stop, collect and result are separate bridge methods. This class does not enforce
        // any order among them.
        YcUniAppPluginECG.startECGMeasurement(callback);
    }

    /**
     * 停止ecg测量
     */
    @UniJSMethod(uiThread = true)
    public void stopECGMeasurement(UniJSCallback callback){
        YcUniAppPluginECG.stopECGMeasurement(callback);
    }

    /**
     * 收集ecg数据
     */
    @UniJSMethod(uiThread = true)
    public void collectEcgList(UniJSCallback callback){
        YcUniAppPluginECG.collectEcgList(callback);
    }

    /**
     * 获取ecg结果
     */
    @UniJSMethod(uiThread = true)
    public void getECGResult(Object data,UniJSCallback callback){
        YcUniAppPluginECG.getECGResult(data,callback);
    }

    /**
     * 根据index读取ecg文件内容
     */
    @UniJSMethod(uiThread = true)
    public void getECGFileContentByIndex(int fileIndex, UniJSCallback callback){
        // fileIndex is forwarded as an int, unchecked.
        YcUniAppPluginECG.getECGFileContentByIndex(fileIndex,callback);
    }

    /**
     * 根据id删除ecg数据
     */
    @UniJSMethod(uiThread = true)
    public void deleteEcgHistoryListData(long ecgId,UniJSCallback callback){
        // ecgId is a long, so ids beyond int range can be passed from JS.
        YcUniAppPluginECG.deleteEcgHistoryListData(ecgId,callback);
    }

    /**
     * 查询收集数据基础信息
     * @param dataType 收集数据的类型
     */
    @UniJSMethod(uiThread = true)
    public void queryCollectDataBasicInfo(int dataType,UniJSCallback callback){
        // This method takes dataType as an int, while queryCollectDataInfo below takes an Object.
        YcUniAppPluginCollectData.queryCollectDataBasicInfo(dataType,callback);
    }

    /**
     * 查询收集数据列表
     * @param dataType 获取收集数据的类型
     */
    @UniJSMethod(uiThread = true)
    public void queryCollectDataInfo(Object data,UniJSCallback callback){
        YcUniAppPluginCollectData.queryCollectDataInfo(data,callback);
    }

    /**
     * 删除收集数据
     */
    @UniJSMethod(uiThread = true)
    public void deleteCollectData(Object data,UniJSCallback callback){
        YcUniAppPluginCollectData.deleteCollectData(data,callback);
    }

    /**
     * 设备升级
     * @param isSupportPastHistoryCheck 是否支持升级过程发生错误后往回校验版本号
     * @param otaData 升级包数据，一維數組，十进制
     */
    @UniJSMethod(uiThread = true)
    public void deviceUpgrade(Object data,UniJSCallback callback){
        // The upgrade receives the host context. The package bytes arrive inside data, as a
        // one-dimensional decimal array per the doc.
        YcUniAppPluginOTA.deviceUpgrade(mUniSDKInstance.getContext(),data,callback);
    }

    /**
     * 查询手表表盘信息
     */
    @UniJSMethod(uiThread = true)
    public void queryWatchFaceInfo(UniJSCallback callback){
        YcUniAppPluginWatchFace.queryWatchFaceInfo(callback);
    }

    /**
     * 更换表盘
     * @param watchFaceId 表盘索引号
     */
    @UniJSMethod(uiThread = true)
    public void changeWatchFace(int watchFaceId,UniJSCallback callback){
        // changeWatchFace and deleteWatchFace both take an int id.
        YcUniAppPluginWatchFace.changeWatchFace(watchFaceId,callback);
    }

    /**
     * 删除表盘
     * @param watchFaceId 删除指定表盘id
     */
    @UniJSMethod(uiThread = true)
    public void deleteWatchFace(int watchFaceId,UniJSCallback callback){
        YcUniAppPluginWatchFace.deleteWatchFace(watchFaceId,callback);
    }

    /**
     * 安装watchFaceId 表盘
     */
    @UniJSMethod(uiThread = true)
    public void installWatchFace(Object data,UniJSCallback callback){
        YcUniAppPluginWatchFace.installWatchFace(data,callback);
    }

    /**
     * 查询手表自定义表盘信息
     * status 数字类型，自定义表盘开关状态，0 -- 关闭，1 -- 开启
     * phoneOS 数字类型，app 所安装的手机系统，0 -- 苹果，1 -- 安卓
     * diyOnline 数字类型，自定义表盘安装方式，0 -- 离线安装，1 -- 在线安装
     * isFirm 数字类型，固件类型，0 -- 测试版，1 -- 正式版
     * width 数字类型，表盘宽，x轴方向
     * height 数字类型，表盘高，y轴方向
     * @param currentWatchFaceId 当前手表表盘id
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceCustomWatchFaceInfo(String currentWatchFaceId, UniJSCallback callback){
        // currentWatchFaceId arrives as a String here, while changeWatchFace takes an int.
        YcUniAppPluginWatchFace.queryDeviceCustomWatchFaceInfo(currentWatchFaceId,callback);
    }

    /**
     * 安装自定义表盘
     * @param id 表盘id
     * @param isOnLineInstall 是否在线安装，false 离线安装
     * @param isFirmware 是否测试版固件，false 测试版固件
     * @param path 表盘文件路径
     * @param bin 离线安装，bin文件
     */
    @UniJSMethod(uiThread = true)
    public void installCustomWatchFace(Object data,UniJSCallback callback){
        // The custom install receives the host context. id, isOnLineInstall, isFirmware, path and
        // bin all come inside data.
        YcUniAppPluginWatchFace.installCustomWatchFace(mUniSDKInstance.getContext(),data,callback);
    }

    /**
     * 洁力更换表盘
     * @param id 表盘id
     */
    @UniJSMethod(uiThread = true)
    public void changeJieLiWatchFace(String id ,UniJSCallback callback){
        // Takes a String id, unlike the int id of changeWatchFace.
        YcUniAppPluginWatchFace.changeJieLiWatchFace(id,callback);
    }

    /**
     * 洁力通知删除表盘
     * @param id 表盘id
     */
    @UniJSMethod(uiThread = true)
    public void deleteJieLiWatchFace(String id,UniJSCallback callback){
        YcUniAppPluginWatchFace.deleteJieLiWatchFace(id,callback);
    }

    /**
     * 查询手表显示参数信息
     * @param callback 回调函数
     */
    @UniJSMethod(uiThread = true)
    public void queryDeviceDisplayParametersInfo(UniJSCallback callback){
        YcUniAppPluginWatchFace.queryDeviceDisplayParametersInfo(callback);
    }

    /**
     * 洁力安装表盘
     * @param path 安装表盘文件地址
     * @param callback 错误码，0,成功，1表盘信息问题，2,数据库表盘信息为空
     */
    @UniJSMethod(uiThread = true)
    public void installJieLiWatchFace(Object data,UniJSCallback callback){
        // Unlike the custom-face install below, this call passes no context.
        YcUniAppPluginWatchFace.installJieLiWatchFace(data,callback);
    }

    /**
     * 洁力安装自定义表盘
     * @param path 安装表盘文件地址
     * @param callback 错误码，0,成功，1表盘信息问题，2,数据库表盘信息为空
     */
    @UniJSMethod(uiThread = true)
    public void installJieLiCustomWatchFace(Object data,UniJSCallback callback){
        YcUniAppPluginWatchFace.installJieLiCustomWatchFace(mUniSDKInstance.getContext(),data,callback);
    }

    /**
     *  更新手表联系人
     * @param list 联系人列表
     * @param callback 回调
     */
    @UniJSMethod(uiThread = true)
    public void updateJieLiDeviceContacts(Object data, UniJSCallback callback){
        // The contact update and query calls pass the host context; settingEmergencyContacts does
        // not.
        YcUniAppPluginContact.updateJieLiDeviceContacts(mUniSDKInstance.getContext(),data,callback);
    }

    /**
     * 洁力获取手表联系人
     * @param callback  订阅结果
     */
    @UniJSMethod(uiThread = true)
    public void queryJieLiDeviceContacts(UniJSCallback callback){
        YcUniAppPluginContact.queryJieLiDeviceContacts(mUniSDKInstance.getContext(),callback);
    }

    /**
     * 更新手表联系人
     */
    @UniJSMethod(uiThread = true)
    public void updateDeviceContacts(Object data, UniJSCallback callback){
        YcUniAppPluginContact.updateDeviceContacts(mUniSDKInstance.getContext(),data,callback);
    }

    /**
     * 设置紧急联系人
     */
    @UniJSMethod(uiThread = true)
    public void settingEmergencyContacts(Object data, UniJSCallback callback){
        YcUniAppPluginContact.settingEmergencyContacts(data,callback);
    }

    /**
     * 获取日志保存路径
     */
    @UniJSMethod(uiThread = true)
    public void getLogFilePath(Object data,UniJSCallback callback){
        // The host context is passed along with data when asking for the log path.
        YcUniAppPluginLogger.getLogFilePath(mUniSDKInstance.getContext(),data,callback);
    }

    /*仅在首次调用时设置初始化标记*/
    private void initListener(){
        // Only the first call sets the flag; later calls log and return. Nothing in this class
        // ever clears it.
        if (isInit){
            Log.i("initListener", "委托已设置过，不需要重新设置");
            return;
        }
        isInit = true;
    }


    /*修改返回状态值*/
    public static int convertPluginState(int newState) {
        // The default of 1 covers every code that is neither 252/253 in its low byte nor exactly
        // zero.
        int result = 1;
        // Only the low 8 bits are compared, so 508 (0x1FC) and -4 both reduce to 252 and map to 2.
        int filterRet = newState & 0xff;

        if (252 == filterRet
                || 253 == filterRet) {
            result = 2;
        } else if (newState == 0) {
            result = 0;
        }

        return result;
    }
}
