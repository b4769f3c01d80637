package com.yc.utesdk.ble.close;

/**
 * Each field here is implicitly public, static and final, so it is a compile-time constant that
 * gets copied into any class using it. Changing a value only takes effect once those classes are
 * recompiled too. The fields are not listed in numeric order, so scan the whole file before
 * reusing a code. Every value fits in one unsigned byte, with the highest shown being 0xDA. Codes
 * of 0x80 and above turn negative when cast to a Java byte; for example, (byte) 0xB1 is -79. Mask
 * with & 0xFF before comparing against these ints.
 */
public interface KeyType {
    /**
     * APP查询设备电量指令
     **/
    int QUERY_DEVICE_BATTERY_COMMAND = 0x03;
    /**
     * APP查询设备UI版本指令
     **/
    int QUERY_DEVICE_UI_VERSION_COMMAND = 0x02;
    /**
     * APP查询设备固件版本指令
     **/
    int QUERY_FIRMWARE_VERSION_COMMAND = 0x01;
    /**
     * APP同步设备时间指令
     **/
    int SYNC_DEVICE_TIME_COMMAND = 0x04;
    /**
     * APP同步设备参数指令
     **/
    int SYNC_DEVICE_PARAMETERS_COMMAND = 0x05;
    /**
     * APP同步计步数据指令
     **/
    int SYNC_STEP_DATA_COMMAND = 0x06;
    /**
     * APP同步睡眠数据指令
     **/
    int SYNC_SLEEP_DATA_COMMAND = 0x07;
    /**
     * APP控制设备震动 启停指令
     **/
    int DEVICE_VIBRATION_START_STOP_COMMAND = 0x08;
    /**
     * APP查询设备DSP版本指令
     **/
    int QUERY_DEVICE_DSP_VERSION_COMMAND = 0x09;
    /**
     * APP设置闹钟1指令
     **/
    int DEVICE_ALARM_CLOCK_1_COMMAND = 0x0B;
    /**
     * APP设置闹钟2指令
     **/
    int DEVICE_ALARM_CLOCK_2_COMMAND = 0x0C;
    /**
     * APP设置闹钟3指令
     **/
    int DEVICE_ALARM_CLOCK_3_COMMAND = 0x0D;
    /**
     * APP设置闹钟4指令
     **/
    int DEVICE_ALARM_CLOCK_4_COMMAND = 0x0E;
    /**
     * APP设置闹钟5指令
     **/
    int DEVICE_ALARM_CLOCK_5_COMMAND = 0x0F;
    /**
     * APP设置闹钟6指令
     **/
    int DEVICE_ALARM_CLOCK_6_COMMAND = 0x10;
    /**
     * APP设置闹钟7指令
     **/
    int DEVICE_ALARM_CLOCK_7_COMMAND = 0x11;
    /**
     * APP设置闹钟8指令
     **/
    int DEVICE_ALARM_CLOCK_8_COMMAND = 0x12;
    /**
     * APP开启自动测量心率指令
     **/
    int OPEN_AUTO_TEST_HEART_RATE_COMMAND = 0x14;
    /**
     * APP关闭自动测量心率指令
     **/
    int CLOSE_AUTO_TEST_HEART_RATE_COMMAND = 0x15;
    /**
     * APP同步心率数据指令
     **/
    int SYNC_HEART_RATE_DATA_COMMAND = 0x13;
    /**
     * APP设备开始测量心率指令
     **/
    int START_TEST_HEART_RATE_COMMAND = 0x16;
    /**
     * APP设备停止测量心率指令
     **/
    int STOP_TEST_HEART_RATE_COMMAND = 0x17;
    /**
     * APP同步血压数据指令
     **/
    int SYNC_BLOOD_PRESSURE_DATA_COMMAND = 0x18;
    /**
     * APP设备开始测量血压指令
     **/
    int START_TEST_BLOOD_PRESSURE_COMMAND = 0x19;
    /**
     * APP设备停止测量血压指令
     **/
    int STOP_TEST_BLOOD_PRESSURE_COMMAND = 0x1a;
    /**
     * APP同步血氧数据指令
     **/
    int SYNC_OXYGEN_DATA_COMMAND = 0x1b;
    /**
     * APP设备开始测量血氧指令
     **/
    int START_TEST_OXYGEN_COMMAND = 0x1c;
    /**
     * APP设备停止测量血氧指令
     **/
    int STOP_TEST_OXYGEN_COMMAND = 0x1d;
    /**
     * APP 设置血氧自动测量
     **/
    int OXYGEN_AUTOMATIC_TEST_COMMAND = 0x1e;
    /**
     * APP 设置血氧测量频次
     **/
    int OXYGEN_TIME_PERIOD_COMMAND = 0x1f;
    /**
     * APP 同步体温数据
     **/
    int SYNC_TEMPERATURE_DATA_COMMAND = 0x20;
    /**
     * APP 开始测量体温
     **/
    int START_TEST_TEMPERATURE_COMMAND = 0x21;
    /**
     * APP 设置体温自动测量
     **/
    int TEMPERATURE_AUTOMATICTEST_TEST_COMMAND = 0x22;
    /**
     * APP 设置体温测量频次
     **/
    int TEMPERATURE_TIME_PERIOD_COMMAND = 0x23;
    /**
     * APP 设置高/低温预警值
     **/
    int SET_MAX_MIN_ALARM_TEMPERATURE_COMMAND = 0x24;
    /**
     * APP 清空体温历史数据
     **/
    int DELETE_TEMPERATURE_HISTORY_DATA_COMMAND = 0x25;
    /**
     * APP/BLE 校准体温指令
     **/
    int CALIBRATION_TEMPERATURE_COMMAND = 0x26;
    /**
     * APP 同步体脂数据
     **/
    int SYNC_BODY_FAT_DATA_COMMAND = 0x27;
    /**
     * APP 设置个人信息指令
     **/
    int SET_BODY_FAT_PERSON_INFO_COMMAND = 0x28;
    /**
     * APP 开始测量体脂指令
     **/
    int START_TEST_BODY_FAT_COMMAND = 0x29;
    /**
     * APP 查询体脂测试状态指令
     **/
    int QUERY_BODY_FAT_TEST_STATUS_COMMAND = 0x2A;
    /**
     * APP 同步ECG历史测试结果指令
     **/
    int SYNC_ECG_HISTORY_DATA_TEST_RESULT_COMMAND = 0x2B;
    /**
     * APP 开始测量ECG指令
     **/
    int START_TEST_ECG_COMMAND = 0x2C;
    /**
     * APP 开启间隔自动测量心率指令
     **/
    int OPEN_AUTO_TEST_HEART_RATE_INTERVAL_COMMAND = 0xB1;
    /**
     * APP 关闭间隔自动测量心率指令
     **/
    int CLOSE_AUTO_TEST_HEART_RATE_INTERVAL_COMMAND = 0xB2;
    /**
     * APP 开启设备亮屏时长指令
     **/
    int OPEN_DEVICE_ON_SCREEN_DURATION_COMMAND = 0xB3;
    /**
     * APP 关闭设备亮屏时长指令
     **/
    int CLOSE_DEVICE_ON_SCREEN_DURATION_COMMAND = 0xB4;
    /**
     * APP同步ECG采样数据指令
     **/
    int SYNC_ECG_SAMPLING_DATA_COMMAND  = 0xB0;

    /**
     * APP 同步呼吸率历史数据指令
     **/
    int SYNC_BREATHING_RATE_DATA_COMMAND = 0x2d;

    /**
     * APP 开始测量呼吸率指令
     **/
    int START_TEST_BREATHING_RATE_COMMAND = 0x2e;

    /**
     * APP 停止测量呼吸率指令
     **/
    int STOP_TEST_BREATHING_RATE_COMMAND = 0x2f;

    /**
     * APP 同步多运动数据指令
     **/
    int SYNC_MULTIPLE_SPORTS_DATA_COMMAND = 0x33;
    /**
     * APP 设置呼吸率自动测量指令
     **/
    int BREATHING_RATE_AUTOMATICTEST_TEST_COMMAND = 0x30;
    /**
     * APP 设置呼吸率自动测量时间段指令
     **/
    int BREATHING_RATE_TIME_PERIOD_COMMAND = 0x31;
    /**
     * APP 查询呼吸率测试状态指令
     **/
    int QUERY_BREATHING_RATE_TEST_STATUS_COMMAND = 0x32;
    /**
     * APP 查询运动模式指令
     **/
    int QUERY_SPORTS_MODE_COMMAND = 0x34;
    /**
     * APP 发送运动数据给手环指令
     **/
    int SEND_SPORTS_DATA_TO_BLE_COMMAND = 0x39;
    /**
     * APP 暂停运动指令
     **/
    int PAUSE_SPORTS_COMMAND = 0x37;
    /**
     * APP 开始多运动指令
     **/
    int START_SPORTS_COMMAND = 0x35;
    /**
     * APP 停止运动
     **/
    int STOP_SPORTS_COMMAND = 0x36;
    /**
     * APP 继续运动指令
     **/
    int CONTINUE_SPORTS_COMMAND = 0x38;
    /**
     * APP 获取运动模式列表
     **/
    int QUERY_SPORTS_MODE_LIST_COMMAND = 0x3A;
    /**
     * APP 设置运动模式列表
     **/
    int SET_SPORTS_MODE_LIST_COMMAND = 0x3B;
    /**
     * APP 发送音乐歌曲信息
     **/
    int SEND_MUSIC_SONG_INFORMATION_COMMAND = 0x3E;
    /**
     * APP 设置音乐播放音量
     **/
    int APP_MUSIC_PLAY_VOLUMECOMMAND = 0x3D;
    /**
     * APP 设置音乐播放状态
     **/
    int APP_MUSIC_PLAY_STATUS_COMMAND = 0x3C;
    /**
     * APP 设置寻找手机功能
     **/
    int FIND_PHONE_FUNCTION_COMMAND = 0x3F;
    /**
     * APP 发送来电响铃状态
     **/
    int PHONE_RING_STATUS_COMMAND = 0x40;
    /**
     * APP 查询设备提醒显示
     **/
    int QUERY_DEVICE_REMIND_DISPLAY_COMMAND = 0x41;
    /**
     * APP 设置久坐提醒功能
     **/
    int SEDENTARY_REMIND_COMMAND = 0x42;
    /**
     * APP 设置喝水提醒
     **/
    int DRINK_WATER_REMIND_COMMAND = 0x43;
    /**
     * APP 设置洗手提醒
     **/
    int WASH_HANDS_REMIND_COMMAND = 0x44;
    /**
     * APP 设置免扰模式
     **/
    int DO_NOT_DISTURB_COMMAND = 0x45;
    /**
     * APP 设置单位制式和小时制
     **/
    int DEVICE_UNIT_HOUR_FORMATE_COMMAND = 0x46;
    /**
     * APP 设置女性生理周期
     **/
    int FEMALE_MENSTRUAL_CYCLE_COMMAND = 0x47;
    /**
     * APP 发送天气参数给手环
     **/
    int SET_DEVICE_WEATHER_COMMAND = 0x48;
    /**
     * APP 设置天气城市名给手环
     **/
    int SET_DEVICE_WEATHER_CITY_NAME_COMMAND = 0x49;
    /**
     * APP 设置时区给手环
     **/
    int SET_DEVICE_TIME_ZONE_COMMAND = 0x4A;
    /**
     * APP 删除手环时区
     **/
    int DELETE_DEVICE_TIME_ZONE_COMMAND = 0x4B;
    /**
     * APP 拍照时，手机通知手表打开相机
     **/
    int APP_OPEN_CAMERA_COMMAND = 0x4C;
    /**
     * APP 拍照时，手机通知手表关闭相机
     **/
    int APP_CLOSE_CAMERA_COMMAND = 0x4D;
    /**
     * APP 查询设备当前语言
     **/
    int QUERY_DEVICE_CURRENT_LANGUAGE_COMMAND = 0x4E;
    /**
     * APP 设置设备语言
     **/
    int SET_DEVICE_LANGUAGE_COMMAND = 0x4F;
    /**
     * APP 查询快捷方式开关
     **/
    int QUERY_DEVICE_SHORTCUT_SWITCH_COMMAMD = 0x50;
    /**
     * APP 查询快捷方式开关状态
     **/
    int QUERY_DEVICE_SHORTCUT_SWITCH_STATUS_COMMAMD = 0x51;
    /**
     * APP 发送多个联系人到设备
     **/
    int SYNC_CONTACTS_TO_DEVICE_COMAND = 0x54;
    /**
     * APP 公共接口，SDK发送给设备
     **/
    int COMMON_INTERFACE_SDK_TO_BLE_COMMAND = 0x52;
    /**
     * APP 公共接口，设备返回给SDK
     **/
    int COMMON_INTERFACE_BLE_TO_SDK_COMMAND = 0x53;
    /**
     * APP 准备发送表盘数据
     **/
    int PREPARE_SYNC_WATCH_FACE_DATA_COMAND = 0x56;

    /**
     * APP 读取设备表盘配置
     **/
    int READ_DEVICE_WATCH_FACE_CONFIGURATION_COMAND = 0x55;

    /**
     * APP 查询设备BT3
     */
    int QUERY_DEVICE_BT_3_COMMAND = 0x57;

    /**
     * APP 打开设备BT3
     */
    int OPEN_DEVICE_BT_3_COMMAND = 0x58;
    /**
     * APP 关闭设备BT3
     **/
    int CLOSE_DEVICE_BT_3_COMMAND = 0x59;
    /**
     * APP 设置今日站立时间目标
     **/
    int SET_TODAY_TARGET_STANDING_TIME_COMMAND = 0x5a;
    /**
     * APP 设置今日运动时长目标
     **/
    int SET_TODAY_TARGET_EXERCISE_TIME_COMMAND = 0x5b;
    /**
     * APP 设置今日卡路里目标
     **/
    int SET_TODAY_TARGET_CALORIE_COMMAND = 0x5c;
    /**
     * APP 设置今日步数目标
     **/
    int SET_TODAY_TARGET_STEP_COMMAND = 0x5d;
    /**
     * APP 设置今日运动距离目标
     **/
    int SET_TODAY_TARGET_DISTANCE_COMMAND = 0x5e;
    /**
     * APP 同步站立时间数据
     **/
    int SYNC_STANDING_TIME_DATA_COMMAND = 0x5f;

    /**
     * APP 设置来电静音功能
     **/
    int CALL_MUTE_SET_COMMADN = 0x60;
    /**
     * APP 设置来电提醒消失
     **/
    int CALL_INTERFACE_DISAPPEARS_COMMADN = 0x61;
    /**
     * APP 设置全部推送消息提醒
     **/
    int REMIND_TYPE_ALL_MESSAGE_COMMAND = 0x62;
    /**
     * APP 同步情绪数据指令
     **/
    int SYNC_MOOD_DATA_COMMAND = 0x63;
    /**
     * APP 开始测量情绪指令
     **/
    int START_TEST_MOOD_COMMAND = 0x64;
    /**
     * APP 停止测量情绪指令
     **/
    int STOP_TEST_MOOD_COMMAND = 0x65;
    /**
     * APP 设置情绪自动测量指令
     **/
    int AUTO_TEST_MOOD_COMMAND = 0x66;
    /**
     * APP 设置情绪自动测量时间段指令
     **/
    int AUTO_TEST_MOOD_TIME_PERIOD_COMMAND = 0x67;
    /**
     * APP 查询情绪测试状态指令
     **/
    int QUERY_MOOD_TEST_STATUS_COMMAND = 0x68;
    /**
     * APP 查询情绪传感器指令
     **/
    int QUERY_MOOD_SENSOR_COMMAND = 0x69;
    /**
     * APP 查询情绪算法激活状态指令
     **/
    int QUERY_MOOD_ALGORITHM_ACTIVATE_STATUS_COMMAND = 0x6a;
    /**
     * APP 激活情绪算法指令
     **/
    int ACTIVATE_MOOD_ALGORITHM_COMMAND = 0x6b;
    /**
     * APP 删除情绪压力数据
     **/
    int DELETE_MOOD_PRESSURE_DATA_COMMAND = 0x6c;
    /**
     * APP 查询设备SOS联系人个数
     **/
    int QUERY_SOS_CONTACTS_COUNT_COMMAND = 0x6d;
    /**
     * APP 同步设备SOS联系人
     **/
    int SYNC_SOS_CONTACTS_COMMAND = 0x6e;
    /**
     * APP 打开快捷回复短信功能
     **/
    int OPEN_QUICK_REPLY_SMS_COMMAND = 0x6f;
    /**
     * APP 关闭快捷回复短信功能
     **/
    int CLOSE_QUICK_REPLY_SMS_COMMAND = 0x70;
    /**
     * APP 同步短信内容
     **/
    int SMS_CONTENT_SYNC_COMMAND = 0x71;
    /**
     * APP 同步短信电话号码
     **/
    int SEND_PHONE_NUMBER_COMMAND = 0x74;
    /**
     * APP 发送短信成功通知设备
     **/
    int APP_SEND_SMS_SUCCESS_COMMAND = 0x72;
    /**
     * APP 发送短信失败通知设备
     **/
    int APP_SEND_SMS_FAIL_COMMAND = 0x73;
    /**
     * APP 获取设备闹钟标签
     **/
    int QUERY_DEVICE_LABEL_ALARM_CLOCK_COMMAND = 0x75;
    /**
     * APP 设置设备闹钟标签
     **/
    int SET_DEVICE_LABEL_ALARM_CLOCK_COMMAND = 0x76;
    /**
     * APP 设置多运动心率预警
     **/
    int SET_MULTI_SPORT_HEART_RATE_WARNING_COMMAND = 0x77;
    /**
     * APP 设置多运动目标距离
     **/
    int SET_MULTI_SPORT_TARGET_DISTANCE_COMMAND = 0x78;
    /**
     * APP 设置多运动目标时长
     **/
    int SET_MULTI_SPORT_TARGET_DURATION_COMMAND = 0x79;
    /**
     * APP 设置多运动目标卡路里
     **/
    int SET_MULTI_SPORT_TARGET_CALORIE_COMMAND = 0x7A;
    /**
     * APP 查询设备小部件
     **/
    int QUERY_DEVICE_WIDGET_COMMAND = 0x7B;
    /**
     * APP 设置设备小部件
     **/
    int SET_DEVICE_WIDGET_COMMAND = 0x7C;

    /**
     * APP 查询校准状态
     **/
    int CSBP_QUERY_CALIBRATION_STATUS_COMMAND = 0x7D;
    /**
     * APP 开始校准
     **/
    int CSBP_START_CALIBRATION_COMMAND = 0x7E;
    /**
     * APP 停止校准
     **/
    int CSBP_STOP_CALIBRATION_COMMAND = 0x7F;
    /**
     * APP 设置用药和高血压状态
     **/
    int CSBP_SET_MEDICATION_HIGHT_BP_COMMAND = 0x80;
    /**
     * APP 重置校准参数
     **/
    int CSBP_RESET_CALIBRATE_PARAM_COMMAND = 0x81;
    /**
     * APP 发送CO数据
     **/
    int CSBP_SEND_CO_DATA_COMMAND = 0x82;
    /**
     * APP 查询芯片
     **/
    int CSBP_QUERY_DEVICE_CHIP_COMMAND = 0x83;
    /**
     * APP 查询设备激活状态
     **/
    int CSBP_QUERY_DEVICE_ACTIVATE_STATUS_COMMAND = 0x84;
    /**
     * APP 查询设备模块ID
     **/
    int CSBP_QUERY_DEVICE_MODULE_ID_COMMAND = 0x85;
    /**
     * APP 输入激活码
     **/
    int CSBP_SEND_ACTIVATE_CODE_TO_DEVICE_COMMAND = 0x86;
    /**
     * APP 同步心率和血氧
     **/
    int CSBP_SYNC_HEART_RATE_AND_OXYGEN_COMMAND = 0xA0;


    /**
     * APP 开始测量ELBS指令
     **/
    int START_TEST_ELBS_COMMAND = 0xA1;
    /**
     * APP 停止测量ELBS指令
     **/
    int STOP_TEST_ELBS_COMMAND = 0xA2;
    /**
     * APP 查询ELBS测试状态指令
     **/
    int QUERY_ELBS_TEST_STATUS_COMMAND = 0xA3;
    /**
     * APP 设置本地表盘
     **/
    int SET_LOCAL_WATCH_FACE_COMMAND = 0x92;
    /**
     * APP 查询设备本地表盘
     **/
    int QUERY_LOCAL_WATCH_FACE_COMMAND = 0x91;
    /**
     * APP 同步活动时间数据指令
     **/
    int SYNC_ACTIVITY_TIME_DATA_COMMAND = 0x90;
    /**
     * APP 设置今日活动时间目标值
     **/
    int SET_TODAY_TARGET_ACTIVITY_TIME_COMMAND = 0x8F;
    /**
     * APP 同步ELBP PPG数据
     **/
    int SYNC_ELBP_PPG_DATA_COMMAND = 0x8a;
    /**
     * APP 同步ELBP中间数据
     **/
    int SYNC_ELBP_MIDDLE_DATA_COMMAND = 0x8B;
    /**
     * APP 删除设备全部联系人
     **/
    int DELETE_DEVICE_ALL_CONTACTS_COMAND = 0x8C;
    /**
     * APP 打开ELBP PPG中间数据调试
     **/
    int OPEN_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND = 0x8d;
    /**
     * APP 关闭ELBP PPG中间数据调试
     **/
    int CLOSE_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND = 0x8e;
    /**
     * APP 设置最大心率
     **/
    int SET_MAX_HEART_RATE_COMMAND = 0x98;
    /**
     * APP 控制设备蓝牙断开提醒
     **/
    int OPEN_BLUETOOTH_DISCONNECT_REMINDER_COMMAND = 0x96;
    /**
     * Closing counterpart of OPEN_BLUETOOTH_DISCONNECT_REMINDER_COMMAND (0x96), which the comment
     * above covers. The open, close and query codes for this reminder run 0x96, 0x97 and 0x95.
     */
    int CLOSE_BLUETOOTH_DISCONNECT_REMINDER_COMMAND = 0x97;
    /**
     * APP 查询设备蓝牙断开提醒
     **/
    int QUERY_BLUETOOTH_DISCONNECT_REMINDER_COMMAND = 0x95;
    /**
     * APP 打开设备SOS 联系人开关
     **/
    int OPEN_SOS_CONTACTS_SWITCH_COMMAND = 0x93;
    /**
     * APP 关闭设备SOS 联系人开关
     **/
    int CLOSE_SOS_CONTACTS_SWITCH_COMMAND = 0x94;

    /**
     * APP 上报静息心率
     **/
    int REPORT_REST_HEART_RATE_COMMAND = 0x9A;
    /**
     * APP 上报静息心率小时最佳值
     **/
    int REPORT_REST_HEART_RATE_HOUR_BEST_COMMAND = 0x9B;
    /**
     * APP 同步静息心率数据指令
     **/
    int SYNC_HEART_RATE_REST_DATA_COMMAND = 0x99;
    /**
     * APP 发送定位状态给设备
     **/
    int SEND_APP_LOCATION_STATUS_COMMAND = 0x9C;
    /**
     * APP 发送定位数据给设备
     **/
    int SEND_APP_LOCATION_DATA_COMMAND = 0x9D;
    /**
     * Stop counterpart of SEND_APP_LOCATION_DATA_COMMAND (0x9D). It sits between the location
     * codes 0x9C and 0x9D and the watch face delete code 0x9F.
     */
    int STOP_SEND_LOCATION_DATA_COMMAND = 0x9E;
    /**
     * APP 删除设备在线表盘
     **/
    int DELETE_DEVICE_WATCH_FACE_ONLINE_COMMAND = 0x9F;

    /**
     * ELHRV start, stop and status query take the three consecutive codes 0xA4 to 0xA6. This
     * follows the same start, stop and query layout as the ELBS codes 0xA1 to 0xA3.
     */
    int START_TEST_ELHRV_COMMAND = 0xA4;
    int STOP_TEST_ELHRV_COMMAND = 0xA5;
    int QUERY_ELHRV_TEST_STATUS_COMMAND = 0xA6;

    /**
     * ELCOMPLEX start and stop are 0xA7 and 0xA8. Its status query,
     * QUERY_ELCOMPLEX_TEST_STATUS_COMMAND, follows at 0xA9 to complete the triple.
     */
    int START_TEST_ELCOMPLEX_COMMAND = 0xA7;
    int STOP_TEST_ELCOMPLEX_COMMAND = 0xA8;
    /**
     * APP 查询ELCOMPLEX测试状态指令
     **/
    int QUERY_ELCOMPLEX_TEST_STATUS_COMMAND = 0xA9;

    /**
     * APP 发送ELBP数据给设备
     **/
    int SET_ELBP_DATA_TO_DEVICE_COMMAND = 0xAA;

    /**
     * APP 设置ELBP采样间隔
     **/
    int SET_ELBP_SAMPLING_INTERVAL_COMMAND = 0xAB;

    /**
     * APP 控制手表关机
     **/
    int CONTROL_DEVICE_POWER_OFF_COMMAND = 0xAC;
    /**
     * APP 控制手表重启
     **/
    int CONTROL_DEVICE_RESTART_COMMAND = 0xAD;
    /**
     * APP 发送二维码
     **/
    int  SEND_QRCODE_DATA_COMMAND = 0xAE;

    /**
     * APP设置闹钟9指令
     **/
    int DEVICE_ALARM_CLOCK_9_COMMAND = 0xBE;
    /**
     * APP设置闹钟10指令
     **/
    int DEVICE_ALARM_CLOCK_10_COMMAND = 0xBF;

    /**
     * APP同步CyWee游泳数据指令
     **/
    int SYNC_CYWEE_SWIM_DATA =  0xC0;

    /**
     * APP设置心率存储间隔指令
     **/
    int HEART_RATE_STORAGE_INTERVAL_COMMAND = 0xC1;

    /**
     * APP同步表盘准备发送ACT
     **/
    int SYNC_DIAL_PREPARE_SEND_ACTS = 0xC3;

    /**
     * APP获取表盘参数
     **/
    int GET_WATCH_FACE_PARAMS = 0xC2;

    /**
     * APP 激活ELBP算法
     **/
    int ACTIVATE_ELBP_ALGORITHM_COMMAND = 0xB7;
    /**
     * APP 发送ELBS校准模型
     **/
    int SEND_ELBS_CALIBRATION_MODEL_COMMAND = 0xB8;

    /**
     * APP 设置设备省电模式
     **/
    int DEVICE_POWER_SAVING_MODE_COMMAND = 0xB5;

    /**
     * APP 查询ELBP算法激活状态
     **/
    int QUERY_ELBP_ALGORITHM_ACTIVATE_STATUS_COMMAND = 0xB6;

    /**
     * APP 控制音乐开关
     **/
    int APP_CONTROL_MUSIC_SWITCH_COMMAND = 0xBA;

    /**
     * APP 查询ELBP算法版本
     **/
    int QUERY_ELBP_ALGORITHM_VERSION_COMMAND = 0xB9;

    /**
     * APP 打开女性生理周期功能
     **/
    int OPEN_FEMALE_MENSTRUAL_FUNCTION_COMMAND = 0xBC;

    /**
     * APP 关闭女性生理周期功能
     **/
    int CLOSE_FEMALE_MENSTRUAL_FUNCTION_COMMAND = 0xBD;

    /**
     * APP 查询女性生理周期功能开关
     **/
    int QUERY_FEMALE_MENSTRUAL_FUNCTION_SWITCH_COMMAND = 0xBB;

    /**
     * APP 设置图片表盘
     **/
    int SET_IMAGE_WATCH_FACE = 0xC6;

    /**
     * APP 获取表盘信息
     **/
    int GET_WATCH_FACE_INFO = 0xC7;

    /**
     * APP 选择表盘
     **/
    int APPLY_WATCH_FACE = 0xC8;

    /**
     * This image dial code, 0xC4, follows SYNC_DIAL_PREPARE_SEND_ACTS at 0xC3 in the watch face
     * range that runs from 0xC2 to 0xC8.
     */
    int SYNC_IMAGE_DIAL_PREPARE_SEND_ACTS = 0xC4;
    /**
     * 0xC5 fills the gap between SYNC_IMAGE_DIAL_PREPARE_SEND_ACTS (0xC4) and SET_IMAGE_WATCH_FACE
     * (0xC6).
     */
    int GET_IMAGE_WATCH_FACE = 0xC5;

    /**
     * APP 查询设备祷告
     **/
    int QUERY_DEVICE_PRAYER = 0xCA;

    /**
     * APP 设置设备祷告
     **/
    int SET_DEVICE_PRAYER = 0xC9;

    /**
     * APP 显示设备祷告
     **/
    int SHOW_DEVICE_PRAYER = 0xCB;

    /**
     * APP 查询祷告显示状态
     **/
    int QUERY_PRAYER_SHOW_STATUS = 0xCC;

    /**
     * APP 发送血糖等级
     **/
    int SEND_BLOOD_SUGAR_LEVEL_COMMAND = 0xD3;

    /**
     * APP 发送血糖TIR
     **/
    int SEND_BLOOD_SUGAR_TIR_COMMAND = 0xD4;

    /**
     * App 设置登录EL服务器信息
     **/
    int SET_LOGIN_EL_SERVER_INFO_COMMAND = 0xD5;
    /**
     * App 查询4G模块IMEI
     **/
    int QUERY_4G_MODULE_IMEI_COMMAND = 0xD6;
    /**
     * App设置4G的定时上传时间
     **/
    int SET_4G_REPORT_INTERVAL_COMMAND = 0xD7;
    /**
     * 通知设备连续PPG采样
     **/
    int NOTIFY_DEVICE_CONTINUOUS_PPG_SAMPLING_COMMAND = 0xD9;
    /**
     * App发送干预命令，中断设备PPG数据传输
     **/
    int APP_INTERRUPT_CONTINUOUS_PPG_SAMPLING_COMMAND = 0xDA;

    /**
     * App 开始连续PPG采样
     **/
    int APP_START_CONTINUOUS_PPG_SAMPLING_COMMAND = 0xD8;
    /**
     * App 设置糖代谢算法开关
     **/
    int GLUCOSE_METABOLISM_ALGORITHM_SWITCH_COMMAND = 0xCD;
    /**
     * App 查询糖代谢算法开关
     **/
    int QUERY_GLUCOSE_METABOLISM_ALGORITHM_SWITCH_COMMAND = 0xCE;

    /**
     * App 同步糖代谢采样数据
     **/
    int SYNC_GLUCOSE_METABOLISM_SAMPLED_DATA_COMMAND = 0xCF;

    /**
     * App 同步糖代谢采样数据CRC
     **/
    int SYNC_GLUCOSE_METABOLISM_SAMPLED_CRC_COMMAND = 0xD0;

    /**
     * App 发送血糖值
     **/
    int SEND_BLOOD_SUGAR_VALUE_COMMAND = 0xD2;

    /**
     * App 清空糖代谢采样数据
     **/
    int CLEAR_GLUCOSE_METABOLISM_SAMPLED_DATA_COMMAND = 0xD1;


    /**
     * APP 开始ELBP采样指令
     **/
    int APP_START_ELBP_SAMPLING_COMMAND = 0x88;

    /**
     * APP 停止ELBP采样指令
     **/
    int APP_STOP_ELBP_SAMPLING_COMMAND = 0x89;

    /**
     * APP 查询ELBP采样状态指令
     **/
    int QUERY_ELBP_SAMPLING_STATUS_COMMAND = 0x87;


}
