/*
 * Arms one shared 3-second timeout for the command most recently sent to the device. If the
 * timeout is not cancelled in time, it turns the stored command type into the failure callback
 * that command's caller waits for. setCommandTimeOut records the type and restarts the single
 * CommandCountDownTimer, and cancelCommandTimeOut stops it. When the countdown ends, onFinish
 * passes the stored type to onCommandTimeOut, whose switch reports failure through
 * UteListenerManager, or for one type through WriteCommandToBLE. Each instance has one timer and
 * one commandType field, so only one command can be pending at a time, and arming a second one
 * replaces the first.
 */
package com.yc.utesdk.command;

import android.os.CountDownTimer;

import com.yc.utesdk.ble.close.KeyType;
import com.yc.utesdk.data.DataProcessing;
import com.yc.utesdk.listener.CallSmsAppRemindListener;
import com.yc.utesdk.listener.LocalWatchFaceListener;
import com.yc.utesdk.listener.SosContactsListener;
import com.yc.utesdk.listener.UteListenerManager;
import com.yc.utesdk.log.LogUtils;
import com.yc.utesdk.utils.open.SPUtil;

/**
 * Holds the pending-command state that the countdown and the failure dispatcher share. getInstance
 * returns one lazily created instance; the public constructor builds a separate instance with its
 * own timer and its own command type.
 */
public class CommandTimeOutUtils {
    /**
     * Filled by the first call to getInstance and returned unchanged by every later call; it stays
     * null until that first call.
     */
    public static CommandTimeOutUtils instance = null;

    /**
     * Type of the command currently being timed. setCommandTimeOut sets it, and the timer's
     * onFinish reads it when the countdown ends. Cancelling does not clear it, so after a cancel
     * or a timeout it still holds the last armed type.
     */
    public int commandType = 0;
    /**
     * Incremented and logged in onCommandTimeOut, then set back to 0 in the same call. With no
     * outside writes to this public field, each timeout therefore logs a count of 1 and nothing
     * carries over to the next timeout.
     */
    public int timeOutCount = 0;
    /**
     * The single countdown reused for every command. It is final and built in the constructor, so
     * each new command gets its own window by cancelling and restarting this object rather than by
     * creating a new timer.
     */
    public final CommandCountDownTimer countDownTimer;

    /**
     * Check-then-create with no lock: the first call builds the instance and stores it in the
     * static field, and later calls return that same object.
     */
    public static CommandTimeOutUtils getInstance() {
        if (instance == null) {
            instance = new CommandTimeOutUtils();
        }
        return instance;
    }

    /**
     * 3000 ms is the whole wait before a command counts as timed out. The 1000 ms tick interval
     * does not change that, because onTick does nothing.
     */
    public CommandTimeOutUtils() {
        countDownTimer = new CommandCountDownTimer(3000, 1000);
    }

    /**
     * Returns the type most recently passed to setCommandTimeOut, or 0 if none has been armed on
     * this instance yet. Neither a cancel nor a timeout resets it.
     */
    public int getCommandType() {
        return commandType;
    }

    /**
     * Stops the pending countdown so onFinish does not run and no failure callback is sent for the
     * armed command. commandType keeps its value. If no countdown is running, cancel has nothing
     * to stop.
     */
    public void cancelCommandTimeOut() {
        LogUtils.i("关闭命令 commandType = " + this.commandType);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Stores the type before restarting the timer, because onFinish reads this field when the
     * countdown ends, not a value captured at start. Example: arm the battery query, then arm the
     * firmware query one second later. The first window is discarded, and three seconds after the
     * second call only queryFirmwareVersionFail is reported.
     */
    public void setCommandTimeOut(int commandType) {
        this.commandType = commandType;
        LogUtils.i("开启命令 commandType=" + this.commandType);
        if (countDownTimer != null) {
            // A countdown still running is cancelled first, so only the new one can finish.
            countDownTimer.cancel();
            // The new window is a full 3000 ms counted from this call, whatever time was left on
            // the previous one.
            countDownTimer.start();
        }
    }

    /**
     * A non-static inner class, so onFinish can read the enclosing instance's commandType at the
     * moment the countdown ends and dispatch on that value.
     */
    public class CommandCountDownTimer extends CountDownTimer {

        /**
         * Hands the total duration and tick interval straight to CountDownTimer; the constructor
         * of the outer class supplies 3000 and 1000.
         */
        public CommandCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Left empty: only the end of the countdown matters here, and no per-second progress is
         * reported.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Runs only when no cancel arrived within 3000 ms of the last start. It passes the field's
         * current value, so the type reported is whichever command was armed last.
         */
        @Override
        public void onFinish() {
            onCommandTimeOut(commandType);
        }
    }

    /**
     * Dispatches on its parameter, which shadows the field, so it can also be called directly with
     * any type regardless of the timer. It is synchronized on the instance, so two calls cannot
     * interleave their counter update or their dispatch. Types with no matching case report
     * nothing.
     */
    public final synchronized void onCommandTimeOut(int commandType) {
        timeOutCount++;

        LogUtils.i("指令 " + commandType + " 超时了 " + timeOutCount + " 次");
        timeOutCount = 0;

        // Each case reports failure in the shape its listener method takes. That is a dedicated
        // Fail method, a status method with false plus an operation code, or a result method with
        // null, -1, 0 or an empty value where data would go. Commands that share one listener
        // method are told apart only by that code. Within this switch each command has its own
        // code for its method, and a new case needs a code not yet used for that method.
        switch (commandType) {
            // Firmware version, UI version and battery queries each have a dedicated no-argument
            // fail method, so no code is needed to tell them apart.
            case KeyType.QUERY_FIRMWARE_VERSION_COMMAND:
                UteListenerManager.getInstance().queryFirmwareVersionFail();
                break;
            case KeyType.QUERY_DEVICE_UI_VERSION_COMMAND:
                UteListenerManager.getInstance().queryDeviceUiVersionFail();
                break;
            case KeyType.QUERY_DEVICE_BATTERY_COMMAND:
                UteListenerManager.getInstance().queryDeviceBatteryFail();
                break;
            // onSimpleCallback serves many unrelated commands, and the integer is the only thing
            // that says which one failed. Here time sync passes 12 and parameter sync passes 13;
            // vibration uses 14 below.
            case KeyType.SYNC_DEVICE_TIME_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 12);
                break;
            case KeyType.SYNC_DEVICE_PARAMETERS_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 13);
                break;
            // Clears the shared step-sync flag in DataProcessing before notifying listeners. This
            // way, anything reading the flag after the timeout no longer sees a step sync in
            // progress.
            case KeyType.SYNC_STEP_DATA_COMMAND:
                DataProcessing.isSyncStep = false;
                UteListenerManager.getInstance().onStepSyncFail();
                break;
            // Sleep sync, like the other history syncs below, has its own fail method rather than
            // a status code.
            case KeyType.SYNC_SLEEP_DATA_COMMAND:
                UteListenerManager.getInstance().onSleepSyncFail();
                break;
            case KeyType.DEVICE_VIBRATION_START_STOP_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 14);
                break;
            case KeyType.QUERY_DEVICE_DSP_VERSION_COMMAND:
                UteListenerManager.getInstance().queryDeviceDspVersionFail();
                break;
            // Each alarm clock passes its own number, 1 through 8 here. Alarms 9 and 10 follow the
            // same scheme much further down.
            case KeyType.DEVICE_ALARM_CLOCK_1_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 1);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_2_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 2);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_3_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 3);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_4_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 4);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_5_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 5);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_6_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 6);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_7_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 7);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_8_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 8);
                break;
            // Heart-rate history sync has its own fail method. The heart-rate commands after it
            // share onHeartRateStatus: auto test on 1, auto test off 2, start test 3 and stop test
            // 4. Later cases use 6 through 11.
            case KeyType.SYNC_HEART_RATE_DATA_COMMAND:
                UteListenerManager.getInstance().onHeartRateSyncFail();
                break;
            case KeyType.OPEN_AUTO_TEST_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 1);
                break;
            case KeyType.CLOSE_AUTO_TEST_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 2);
                break;
            case KeyType.START_TEST_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 3);
                break;
            case KeyType.STOP_TEST_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 4);
                break;
            // Blood pressure sync uses its own fail method, while the start and stop test commands
            // pass 1 and 2 to onBloodPressureStatus.
            case KeyType.SYNC_BLOOD_PRESSURE_DATA_COMMAND:
                UteListenerManager.getInstance().onBloodPressureSyncFail();
                break;
            case KeyType.START_TEST_BLOOD_PRESSURE_COMMAND:
                UteListenerManager.getInstance().onBloodPressureStatus(false, 1);
                break;
            case KeyType.STOP_TEST_BLOOD_PRESSURE_COMMAND:
                UteListenerManager.getInstance().onBloodPressureStatus(false, 2);
                break;
            // Oxygen commands share onOxygenStatus with codes 1 for start, 3 for stop, 6 for
            // automatic test and 7 for time period; history sync has its own fail method.
            case KeyType.SYNC_OXYGEN_DATA_COMMAND:
                UteListenerManager.getInstance().onOxygenSyncFail();
                break;
            case KeyType.START_TEST_OXYGEN_COMMAND:
                UteListenerManager.getInstance().onOxygenStatus(false, 1);
                break;
            case KeyType.STOP_TEST_OXYGEN_COMMAND:
                UteListenerManager.getInstance().onOxygenStatus(false, 3);
                break;
            case KeyType.OXYGEN_AUTOMATIC_TEST_COMMAND:
                UteListenerManager.getInstance().onOxygenStatus(false, 6);
                break;
            case KeyType.OXYGEN_TIME_PERIOD_COMMAND:
                UteListenerManager.getInstance().onOxygenStatus(false, 7);
                break;
            // Temperature commands share onTemperatureStatus with codes 1 and 3 to 7; history sync
            // has its own fail method.
            case KeyType.SYNC_TEMPERATURE_DATA_COMMAND:
                UteListenerManager.getInstance().onTemperatureSyncFail();
                break;
            case KeyType.START_TEST_TEMPERATURE_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 1);
                break;
            case KeyType.TEMPERATURE_AUTOMATICTEST_TEST_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 3);
                break;
            case KeyType.TEMPERATURE_TIME_PERIOD_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 4);
                break;
            case KeyType.SET_MAX_MIN_ALARM_TEMPERATURE_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 5);
                break;
            case KeyType.DELETE_TEMPERATURE_HISTORY_DATA_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 6);
                break;
            case KeyType.CALIBRATION_TEMPERATURE_COMMAND:
                UteListenerManager.getInstance().onTemperatureStatus(false, 7);
                break;
            // Body fat commands pass 1 for person info, 2 for starting a test and 7 for the status
            // query.
            case KeyType.SET_BODY_FAT_PERSON_INFO_COMMAND:
                UteListenerManager.getInstance().onBodyFatStatus(false, 1);
                break;
            case KeyType.START_TEST_BODY_FAT_COMMAND:
                UteListenerManager.getInstance().onBodyFatStatus(false, 2);
                break;
            case KeyType.QUERY_BODY_FAT_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onBodyFatStatus(false, 7);
                break;
            // Fall-through: a timeout on either the ECG history result sync or the ECG sampling
            // sync reports the same onEcgSyncFail, so listeners cannot tell which one failed.
            case KeyType.SYNC_ECG_HISTORY_DATA_TEST_RESULT_COMMAND:
            case KeyType.SYNC_ECG_SAMPLING_DATA_COMMAND:
                UteListenerManager.getInstance().onEcgSyncFail();
                break;
            // Starting an ECG test is the only ECG command here with a status code, 1.
            case KeyType.START_TEST_ECG_COMMAND:
                UteListenerManager.getInstance().onEcgStatus(false, 1);
                break;
            // Breathing-rate commands share onBreathingRateStatus with codes 1, 2, 4, 5 and 6;
            // history sync has its own fail method.
            case KeyType.SYNC_BREATHING_RATE_DATA_COMMAND:
                UteListenerManager.getInstance().onBreathingRateSyncFail();
                break;
            case KeyType.START_TEST_BREATHING_RATE_COMMAND:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 1);
                break;
            case KeyType.STOP_TEST_BREATHING_RATE_COMMAND:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 2);
                break;
            case KeyType.BREATHING_RATE_AUTOMATICTEST_TEST_COMMAND:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 4);
                break;
            case KeyType.BREATHING_RATE_TIME_PERIOD_COMMAND:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 5);
                break;
            case KeyType.QUERY_BREATHING_RATE_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 6);
                break;
            case KeyType.SYNC_MULTIPLE_SPORTS_DATA_COMMAND:
                UteListenerManager.getInstance().onMultiSportsSyncFail();
                break;
            // No mode data arrived, so both mode values are reported as -1 together with false.
            case KeyType.QUERY_SPORTS_MODE_COMMAND:
                UteListenerManager.getInstance().onQuerySportsMode(false, -1, -1);
                break;
            // Sports control commands share onMultiSportsStatus. The middle argument tells them
            // apart (stop 0, start 1, pause 2, continue 3, send data 4), and -1 fills the last
            // argument in each case.
            case KeyType.START_SPORTS_COMMAND:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 1, -1);
                break;
            case KeyType.STOP_SPORTS_COMMAND:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 0, -1);
                break;
            case KeyType.PAUSE_SPORTS_COMMAND:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 2, -1);
                break;
            case KeyType.CONTINUE_SPORTS_COMMAND:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 3, -1);
                break;
            case KeyType.SEND_SPORTS_DATA_TO_BLE_COMMAND:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 4, -1);
                break;
            // The list query reports false with -1 for both counts and null in place of the mode
            // list.
            case KeyType.QUERY_SPORTS_MODE_LIST_COMMAND:
                UteListenerManager.getInstance().onQuerySportsModeList(false, -1, -1, null);
                break;
            case KeyType.SET_SPORTS_MODE_LIST_COMMAND:
                UteListenerManager.getInstance().onSetSportsModeList(false);
                break;
            // Music commands share onDeviceMusicStatus with codes 1 for play status, 3 for volume
            // and 8 for song information; the music switch uses 9 further down.
            case KeyType.APP_MUSIC_PLAY_STATUS_COMMAND:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 1);
                break;
            case KeyType.APP_MUSIC_PLAY_VOLUMECOMMAND:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 3);
                break;
            case KeyType.SEND_MUSIC_SONG_INFORMATION_COMMAND:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 8);
                break;
            // Find-phone and phone-ring failures go through onSimpleCallback with 15 and 16. The
            // reminder and setting commands after them continue with 18 to 27.
            case KeyType.FIND_PHONE_FUNCTION_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 15);
                break;
            case KeyType.PHONE_RING_STATUS_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 16);
                break;
            // Only the failure flag is reported for the remind display query; no display data
            // accompanies it.
            case KeyType.QUERY_DEVICE_REMIND_DISPLAY_COMMAND:
                UteListenerManager.getInstance().onQueryRemindDisplay(false);
                break;
            case KeyType.SEDENTARY_REMIND_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 18);
                break;
            case KeyType.DRINK_WATER_REMIND_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 19);
                break;
            case KeyType.WASH_HANDS_REMIND_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 20);
                break;
            case KeyType.DO_NOT_DISTURB_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 21);
                break;
            case KeyType.DEVICE_UNIT_HOUR_FORMATE_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 22);
                break;
            case KeyType.FEMALE_MENSTRUAL_CYCLE_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 23);
                break;
            case KeyType.SET_DEVICE_WEATHER_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 24);
                break;
            case KeyType.SET_DEVICE_WEATHER_CITY_NAME_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 25);
                break;
            case KeyType.SET_DEVICE_TIME_ZONE_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 26);
                break;
            case KeyType.DELETE_DEVICE_TIME_ZONE_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 27);
                break;
            // Camera open passes 2 and camera close passes 1 to onDeviceCameraStatus.
            case KeyType.APP_OPEN_CAMERA_COMMAND:
                UteListenerManager.getInstance().onDeviceCameraStatus(false, 2);
                break;
            case KeyType.APP_CLOSE_CAMERA_COMMAND:
                UteListenerManager.getInstance().onDeviceCameraStatus(false, 1);
                break;
            // The language query and the language set both report false with 0 in place of a
            // language value.
            case KeyType.QUERY_DEVICE_CURRENT_LANGUAGE_COMMAND:
                UteListenerManager.getInstance().onQueryCurrentLanguage(false, 0);
                break;
            case KeyType.SET_DEVICE_LANGUAGE_COMMAND:
                UteListenerManager.getInstance().onDeviceLanguageStatus(false, 0);
                break;
            // Both shortcut-switch queries report false with null in place of the switch data.
            case KeyType.QUERY_DEVICE_SHORTCUT_SWITCH_COMMAMD:
                UteListenerManager.getInstance().onDeviceShortcutSwitch(false, null);
                break;
            case KeyType.QUERY_DEVICE_SHORTCUT_SWITCH_STATUS_COMMAMD:
                UteListenerManager.getInstance().onDeviceShortcutSwitchStatus(false, null);
                break;
            // The two common-interface directions use different listener methods. SDK-to-device
            // passes 2, and device-to-SDK passes 4 with null data.
            case KeyType.COMMON_INTERFACE_SDK_TO_BLE_COMMAND:
                UteListenerManager.getInstance().onCommonInterfaceSdkToBle(2);
                break;
            case KeyType.COMMON_INTERFACE_BLE_TO_SDK_COMMAND:
                UteListenerManager.getInstance().onCommonInterfaceBleToSdk(4, null);
                break;
            // Contact sync reports status 2 on timeout; deleting all contacts uses the same method
            // with 5 further down.
            case KeyType.SYNC_CONTACTS_TO_DEVICE_COMAND:
                UteListenerManager.getInstance().onContactsSyncStatus(2);
                break;
            // Online watch-face steps share onWatchFaceOnlineStatus: reading the configuration
            // passes 1 and preparing to send passes 3. The dial-prepare commands below pass 23.
            case KeyType.READ_DEVICE_WATCH_FACE_CONFIGURATION_COMAND:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(1);
                break;
            case KeyType.PREPARE_SYNC_WATCH_FACE_DATA_COMAND:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(3);
                break;
            // The BT3 query reports null state. Open and close pass 1 and 0, which matches the
            // switch each one requested.
            case KeyType.QUERY_DEVICE_BT_3_COMMAND:
                UteListenerManager.getInstance().onDeviceBt3State(false, null);
                break;
            case KeyType.OPEN_DEVICE_BT_3_COMMAND:
                UteListenerManager.getInstance().onDeviceBt3Switch(false, 1);
                break;
            case KeyType.CLOSE_DEVICE_BT_3_COMMAND:
                UteListenerManager.getInstance().onDeviceBt3Switch(false, 0);
                break;
            // Today-target setters share onTodayTargetStatus with codes 1 to 5 here for standing
            // time, exercise time, calorie, step and distance; activity time uses 6 further down.
            case KeyType.SET_TODAY_TARGET_STANDING_TIME_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 1);
                break;
            case KeyType.SET_TODAY_TARGET_EXERCISE_TIME_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 2);
                break;
            case KeyType.SET_TODAY_TARGET_CALORIE_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 3);
                break;
            case KeyType.SET_TODAY_TARGET_STEP_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 4);
                break;
            case KeyType.SET_TODAY_TARGET_DISTANCE_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 5);
                break;
            case KeyType.SYNC_STANDING_TIME_DATA_COMMAND:
                UteListenerManager.getInstance().onStandingTimeSyncFail();
                break;
            // The call mute and caller-interface-disappears failures pass named constants from
            // CallSmsAppRemindListener instead of literal codes.
            case KeyType.CALL_MUTE_SET_COMMADN:
                UteListenerManager.getInstance().onCallRemindStatus(false, CallSmsAppRemindListener.CALL_MUTE_SET);
                break;
            case KeyType.CALL_INTERFACE_DISAPPEARS_COMMADN:
                UteListenerManager.getInstance().onCallRemindStatus(false, CallSmsAppRemindListener.CALLER_INTERFACE_DISAPPEARS);
                break;
            // Which kind of reminder failed comes from the remind message type stored in SPUtil,
            // not from the command. TYPE_CALL goes to the call-remind callback, and every other
            // stored type goes to the SMS/app callback; each receives the stored type itself.
            case KeyType.REMIND_TYPE_ALL_MESSAGE_COMMAND:
                int type = SPUtil.getInstance().getRemindMessageType();
                if (type == CallSmsAppRemindListener.TYPE_CALL) {
                    UteListenerManager.getInstance().onCallRemindStatus(false, type);
                } else {
                    UteListenerManager.getInstance().onSmsAppRemindStatus(false, type);
                }
                break;
            // Mood history sync has its own fail method. The mood status commands pass codes 100,
            // 102, 103, 104, 108, 110 and 111 to onMoodPressureStatus.
            case KeyType.SYNC_MOOD_DATA_COMMAND:
                UteListenerManager.getInstance().onMoodPressureSyncFail();
                break;
            case KeyType.START_TEST_MOOD_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 100);
                break;
            // Stopping a mood test is reported through the real-time callback with null data
            // rather than through a status code.
            case KeyType.STOP_TEST_MOOD_COMMAND:
                UteListenerManager.getInstance().onMoodPressureRealTime(null);
                break;
            case KeyType.AUTO_TEST_MOOD_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 102);
                break;
            case KeyType.AUTO_TEST_MOOD_TIME_PERIOD_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 103);
                break;
            case KeyType.QUERY_MOOD_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 104);
                break;
            // The sensor query reports null in place of sensor data.
            case KeyType.QUERY_MOOD_SENSOR_COMMAND:
                UteListenerManager.getInstance().onMoodPressureSensor(null);
                break;
            case KeyType.QUERY_MOOD_ALGORITHM_ACTIVATE_STATUS_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 108);
                break;
            case KeyType.ACTIVATE_MOOD_ALGORITHM_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 110);
                break;
            case KeyType.DELETE_MOOD_PRESSURE_DATA_COMMAND:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 111);
                break;
            // The SOS contact count query reports false with a count of 0, and the SOS contact
            // sync reports the listener's SYNC_FAIL constant.
            case KeyType.QUERY_SOS_CONTACTS_COUNT_COMMAND:
                UteListenerManager.getInstance().onQuerySosContactsCount(false, 0);
                break;
            case KeyType.SYNC_SOS_CONTACTS_COMMAND:
                UteListenerManager.getInstance().onSosContactsSync(SosContactsListener.SYNC_FAIL);
                break;
            // Quick-reply SMS commands share onQuickReplySmsStatus with codes 1, 2, 4, 5 and 6.
            case KeyType.OPEN_QUICK_REPLY_SMS_COMMAND:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 1);
                break;
            case KeyType.CLOSE_QUICK_REPLY_SMS_COMMAND:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 2);
                break;
            case KeyType.SMS_CONTENT_SYNC_COMMAND:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 4);
                break;
            case KeyType.APP_SEND_SMS_SUCCESS_COMMAND:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 5);
                break;
            case KeyType.APP_SEND_SMS_FAIL_COMMAND:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 6);
                break;
            // Unlike the all-message reminder case above, only a stored TYPE_CALL or TYPE_SMS
            // reports anything here. Any other stored type ends this case with no callback.
            case KeyType.SEND_PHONE_NUMBER_COMMAND:
                int remindMessageType = SPUtil.getInstance().getRemindMessageType();
                if (remindMessageType == CallSmsAppRemindListener.TYPE_CALL) {
                    UteListenerManager.getInstance().onCallRemindStatus(false, remindMessageType);
                } else if (remindMessageType == CallSmsAppRemindListener.TYPE_SMS) {
                    UteListenerManager.getInstance().onSmsAppRemindStatus(false, remindMessageType);
                }
                break;
            // Label alarms: the query passes 2 and the set passes 1 to onDeviceLabelAlarmStatus.
            case KeyType.QUERY_DEVICE_LABEL_ALARM_CLOCK_COMMAND:
                UteListenerManager.getInstance().onDeviceLabelAlarmStatus(false, 2);
                break;
            case KeyType.SET_DEVICE_LABEL_ALARM_CLOCK_COMMAND:
                UteListenerManager.getInstance().onDeviceLabelAlarmStatus(false, 1);
                break;
            // Multi-sport targets share onMultiSportTargetStatus: heart-rate warning 1, distance
            // 2, duration 3, calorie 4.
            case KeyType.SET_MULTI_SPORT_HEART_RATE_WARNING_COMMAND:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 1);
                break;
            case KeyType.SET_MULTI_SPORT_TARGET_DISTANCE_COMMAND:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 2);
                break;
            case KeyType.SET_MULTI_SPORT_TARGET_DURATION_COMMAND:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 3);
                break;
            case KeyType.SET_MULTI_SPORT_TARGET_CALORIE_COMMAND:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 4);
                break;
            // Widget query passes 1 and widget set passes 2.
            case KeyType.QUERY_DEVICE_WIDGET_COMMAND:
                UteListenerManager.getInstance().onDeviceWidgetStatus(false, 1);
                break;
            case KeyType.SET_DEVICE_WIDGET_COMMAND:
                UteListenerManager.getInstance().onDeviceWidgetStatus(false, 2);
                break;
            // CSBP commands share onCsbpStatus with codes 1, 4, 5, 7, 8, 9, 14, 15, 18 and 19, one
            // per command.
            case KeyType.CSBP_QUERY_CALIBRATION_STATUS_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 1);
                break;
            case KeyType.CSBP_START_CALIBRATION_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 4);
                break;
            case KeyType.CSBP_STOP_CALIBRATION_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 5);
                break;
            case KeyType.CSBP_SET_MEDICATION_HIGHT_BP_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 7);
                break;
            case KeyType.CSBP_RESET_CALIBRATE_PARAM_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 8);
                break;
            case KeyType.CSBP_SEND_CO_DATA_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 9);
                break;
            case KeyType.CSBP_QUERY_DEVICE_CHIP_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 14);
                break;
            case KeyType.CSBP_QUERY_DEVICE_ACTIVATE_STATUS_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 15);
                break;
            case KeyType.CSBP_QUERY_DEVICE_MODULE_ID_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 18);
                break;
            case KeyType.CSBP_SEND_ACTIVATE_CODE_TO_DEVICE_COMMAND:
                UteListenerManager.getInstance().onCsbpStatus(false, 19);
                break;
            // ELBP sampling status query, start and stop pass 3, 4 and 8 to onElbpStatus. The PPG
            // and middle-data syncs that follow have their own fail methods.
            case KeyType.QUERY_ELBP_SAMPLING_STATUS_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 3);
                break;
            case KeyType.APP_START_ELBP_SAMPLING_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 4);
                break;
            case KeyType.APP_STOP_ELBP_SAMPLING_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 8);
                break;
            case KeyType.SYNC_ELBP_PPG_DATA_COMMAND:
                UteListenerManager.getInstance().onElbpPpgDataSyncFail();
                break;
            case KeyType.SYNC_ELBP_MIDDLE_DATA_COMMAND:
                UteListenerManager.getInstance().onElbpMiddleDataSyncFail();
                break;
            case KeyType.DELETE_DEVICE_ALL_CONTACTS_COMAND:
                UteListenerManager.getInstance().onContactsSyncStatus(5);
                break;
            // Debug open and close pass 11 and 12. Further ELBP commands below continue with 13,
            // 14, 16, 18, 19 and 20 on the same method.
            case KeyType.OPEN_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 11);
                break;
            case KeyType.CLOSE_DEBUG_ELBP_PPG_MIDDLE_DATA_COMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 12);
                break;
            // Activity time is the sixth today-target code, after the five setters above.
            case KeyType.SET_TODAY_TARGET_ACTIVITY_TIME_COMMAND:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 6);
                break;
            case KeyType.SYNC_ACTIVITY_TIME_DATA_COMMAND:
                UteListenerManager.getInstance().onActivityTimeSyncFail();
                break;
            // The local watch-face query has its own fail method. Setting the local face passes
            // the listener's fail constant and -1 in place of a face value.
            case KeyType.QUERY_LOCAL_WATCH_FACE_COMMAND:
                UteListenerManager.getInstance().queryLocalWatchFaceFail();
                break;
            case KeyType.SET_LOCAL_WATCH_FACE_COMMAND:
                UteListenerManager.getInstance().setLocalWatchFaceStatus(LocalWatchFaceListener.SET_LOCAL_WATCH_FACE_FAIL, -1);
                break;
            // SOS switch open and close report with the matching SosContactsListener constants.
            case KeyType.OPEN_SOS_CONTACTS_SWITCH_COMMAND:
                UteListenerManager.getInstance().onSosContactsStatus(false, SosContactsListener.OPEN_SOS_CONTACTS_SWITCH);
                break;
            case KeyType.CLOSE_SOS_CONTACTS_SWITCH_COMMAND:
                UteListenerManager.getInstance().onSosContactsStatus(false, SosContactsListener.CLOSE_SOS_CONTACTS_SWITCH);
                break;
            // Bluetooth disconnect reminder: open 1, close 2, query 3.
            case KeyType.QUERY_BLUETOOTH_DISCONNECT_REMINDER_COMMAND:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 3);
                break;
            case KeyType.OPEN_BLUETOOTH_DISCONNECT_REMINDER_COMMAND:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 1);
                break;
            case KeyType.CLOSE_BLUETOOTH_DISCONNECT_REMINDER_COMMAND:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 2);
                break;
            // Max heart rate, rest heart-rate report and hourly best report continue the
            // onHeartRateStatus codes with 6, 7 and 8. Rest heart-rate sync has its own fail
            // method.
            case KeyType.SET_MAX_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 6);
                break;
            case KeyType.SYNC_HEART_RATE_REST_DATA_COMMAND:
                UteListenerManager.getInstance().onHeartRateRestSyncFail();
                break;
            case KeyType.REPORT_REST_HEART_RATE_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 7);
                break;
            case KeyType.REPORT_REST_HEART_RATE_HOUR_BEST_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 8);
                break;
            // Location commands share onSportsLocation with codes 6 for status, 7 for data and 9
            // for stopping the data.
            case KeyType.SEND_APP_LOCATION_STATUS_COMMAND:
                UteListenerManager.getInstance().onSportsLocation(false, 6);
                break;
            case KeyType.SEND_APP_LOCATION_DATA_COMMAND:
                UteListenerManager.getInstance().onSportsLocation(false, 7);
                break;
            case KeyType.STOP_SEND_LOCATION_DATA_COMMAND:
                UteListenerManager.getInstance().onSportsLocation(false, 9);
                break;
            // Deleting an online watch face reports status 7.
            case KeyType.DELETE_DEVICE_WATCH_FACE_ONLINE_COMMAND:
                UteListenerManager.getInstance().onDeleteWatchFaceOnline(7);
                break;
            // The combined heart-rate and oxygen sync reports false with null data.
            case KeyType.CSBP_SYNC_HEART_RATE_AND_OXYGEN_COMMAND:
                UteListenerManager.getInstance().onSyncHeartRateAndOxygenSuccess(false, null);
                break;
            // ELBS, ELHRV and ELCOMPLEX each use their own status method with the same codes:
            // start 1, stop 2, status query 6.
            case KeyType.START_TEST_ELBS_COMMAND:
                UteListenerManager.getInstance().onElbsStatus(false, 1);
                break;
            case KeyType.STOP_TEST_ELBS_COMMAND:
                UteListenerManager.getInstance().onElbsStatus(false, 2);
                break;
            case KeyType.QUERY_ELBS_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onElbsStatus(false, 6);
                break;
            case KeyType.START_TEST_ELHRV_COMMAND:
                UteListenerManager.getInstance().onElHRVStatus(false, 1);
                break;
            case KeyType.STOP_TEST_ELHRV_COMMAND:
                UteListenerManager.getInstance().onElHRVStatus(false, 2);
                break;
            case KeyType.QUERY_ELHRV_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onElHRVStatus(false, 6);
                break;
            case KeyType.START_TEST_ELCOMPLEX_COMMAND:
                UteListenerManager.getInstance().onElComplexStatus(false, 1);
                break;
            case KeyType.STOP_TEST_ELCOMPLEX_COMMAND:
                UteListenerManager.getInstance().onElComplexStatus(false, 2);
                break;
            case KeyType.QUERY_ELCOMPLEX_TEST_STATUS_COMMAND:
                UteListenerManager.getInstance().onElComplexStatus(false, 6);
                break;
            // Sending ELBP data and setting the sampling interval pass 13 and 14.
            case KeyType.SET_ELBP_DATA_TO_DEVICE_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 13);
                break;
            case KeyType.SET_ELBP_SAMPLING_INTERVAL_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 14);
                break;
            // Power off and restart continue the onSimpleCallback codes with 28 and 29.
            case KeyType.CONTROL_DEVICE_POWER_OFF_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 28);
                break;
            case KeyType.CONTROL_DEVICE_RESTART_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 29);
                break;
            // A QR-code data timeout reports state 3.
            case KeyType.SEND_QRCODE_DATA_COMMAND:
                UteListenerManager.getInstance().onDeviceQRCodeState(3);
                break;
            // The auto-test interval on and off commands pass 9 and 10 to onHeartRateStatus.
            case KeyType.OPEN_AUTO_TEST_HEART_RATE_INTERVAL_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 9);
                break;
            case KeyType.CLOSE_AUTO_TEST_HEART_RATE_INTERVAL_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 10);
                break;
            // Screen-on duration open and close and power-saving mode pass 30, 31 and 32 to
            // onSimpleCallback.
            case KeyType.OPEN_DEVICE_ON_SCREEN_DURATION_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 30);
                break;
            case KeyType.CLOSE_DEVICE_ON_SCREEN_DURATION_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 31);
                break;
            case KeyType.DEVICE_POWER_SAVING_MODE_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 32);
                break;
            // The ELBP algorithm activation query, activation and ELBS calibration model pass 16,
            // 18 and 19 to onElbpStatus.
            case KeyType.QUERY_ELBP_ALGORITHM_ACTIVATE_STATUS_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 16);
                break;
            case KeyType.ACTIVATE_ELBP_ALGORITHM_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 18);
                break;
            case KeyType.SEND_ELBS_CALIBRATION_MODEL_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 19);
                break;
            // The algorithm version query reports false with an empty string in place of a
            // version.
            case KeyType.QUERY_ELBP_ALGORITHM_VERSION_COMMAND:
                UteListenerManager.getInstance().onElbpAlgorithmVersion(false, "");
                break;
            // The music switch is the fourth music status code, 9.
            case KeyType.APP_CONTROL_MUSIC_SWITCH_COMMAND:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 9);
                break;
            // The female menstrual function query, open and close pass 33, 36 and 37 to
            // onSimpleCallback.
            case KeyType.QUERY_FEMALE_MENSTRUAL_FUNCTION_SWITCH_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 33);
                break;
            case KeyType.OPEN_FEMALE_MENSTRUAL_FUNCTION_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 36);
                break;
            case KeyType.CLOSE_FEMALE_MENSTRUAL_FUNCTION_COMMAND:
                UteListenerManager.getInstance().onSimpleCallback(false, 37);
                break;
            // Alarms 9 and 10 pass their own numbers, like alarms 1 to 8 above.
            case KeyType.DEVICE_ALARM_CLOCK_9_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 9);
                break;
            case KeyType.DEVICE_ALARM_CLOCK_10_COMMAND:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 10);
                break;
            // The only case routed to WriteCommandToBLE instead of UteListenerManager. It calls
            // cyweeSwimDataSyncFinish with true when this sync times out.
            case KeyType.SYNC_CYWEE_SWIM_DATA:
                WriteCommandToBLE.getInstance().cyweeSwimDataSyncFinish(true);
                break;
            // The heart-rate storage interval is the last onHeartRateStatus code used here, 11.
            case KeyType.HEART_RATE_STORAGE_INTERVAL_COMMAND:
                UteListenerManager.getInstance().onHeartRateStatus(false, 11);
                break;
            // Watch-face parameter commands share onWatchFaceParams with null data; the first
            // argument tells them apart: 12, 19, 21, 15 and 17.
            case KeyType.GET_WATCH_FACE_PARAMS:
                UteListenerManager.getInstance().onWatchFaceParams(12, null);
                break;
            // Fall-through: both dial-prepare commands report the same online status 23, so
            // listeners cannot tell which one timed out.
            case KeyType.SYNC_DIAL_PREPARE_SEND_ACTS:
            case KeyType.SYNC_IMAGE_DIAL_PREPARE_SEND_ACTS:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(23);
                break;
            case KeyType.GET_IMAGE_WATCH_FACE:
                UteListenerManager.getInstance().onWatchFaceParams(19, null);
                break;
            case KeyType.SET_IMAGE_WATCH_FACE:
                UteListenerManager.getInstance().onWatchFaceParams(21, null);
                break;
            case KeyType.GET_WATCH_FACE_INFO:
                UteListenerManager.getInstance().onWatchFaceParams(15, null);
                break;
            case KeyType.APPLY_WATCH_FACE:
                UteListenerManager.getInstance().onWatchFaceParams(17, null);
                break;
            //祈祷功能
            case KeyType.SET_DEVICE_PRAYER:
                // Prayer commands: set 1, show 4 and show-status query 7 go to
                // onDevicePrayerStatus, while the prayer query reports null info with 2.
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 1);
                break;
            case KeyType.QUERY_DEVICE_PRAYER:
                UteListenerManager.getInstance().onDevicePrayerInfo(null, 2);
                break;
            case KeyType.SHOW_DEVICE_PRAYER:
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 4);
                break;
            case KeyType.QUERY_PRAYER_SHOW_STATUS:
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 7);
                break;
            //血糖
            case KeyType.GLUCOSE_METABOLISM_ALGORITHM_SWITCH_COMMAND:
                // Blood-sugar commands share onBloodSugarStatus with codes 1, 2, 5, 6, 7, 8 and 9.
                // The sampled-data sync reports through onBloodSugarSampling with null.
                UteListenerManager.getInstance().onBloodSugarStatus(false, 1);
                break;
            case KeyType.QUERY_GLUCOSE_METABOLISM_ALGORITHM_SWITCH_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 2);
                break;
            case KeyType.SYNC_GLUCOSE_METABOLISM_SAMPLED_DATA_COMMAND:
                UteListenerManager.getInstance().onBloodSugarSampling(false, null);
                break;
            case KeyType.SYNC_GLUCOSE_METABOLISM_SAMPLED_CRC_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 7);
                break;
            case KeyType.CLEAR_GLUCOSE_METABOLISM_SAMPLED_DATA_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 5);
                break;
            case KeyType.SEND_BLOOD_SUGAR_VALUE_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 9);
                break;
            case KeyType.SEND_BLOOD_SUGAR_LEVEL_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 8);
                break;
            case KeyType.SEND_BLOOD_SUGAR_TIR_COMMAND:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 6);
                break;
            // Setting the EL server login info is the last ELBP status code, 20.
            case KeyType.SET_LOGIN_EL_SERVER_INFO_COMMAND:
                UteListenerManager.getInstance().onElbpStatus(false, 20);
                break;
            // The 4G IMEI query reports null in place of the IMEI, and the report interval setter
            // passes 1.
            case KeyType.QUERY_4G_MODULE_IMEI_COMMAND:
                UteListenerManager.getInstance().onDevice4GModuleIMEI(false, null);
                break;
            case KeyType.SET_4G_REPORT_INTERVAL_COMMAND:
                UteListenerManager.getInstance().onDevice4GModuleStatus(false, 1);
                break;
            // Continuous PPG commands share onContinuousPpgStatus: start 1, notify 3, interrupt 4.
            case KeyType.APP_START_CONTINUOUS_PPG_SAMPLING_COMMAND:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 1);
                break;
            case KeyType.NOTIFY_DEVICE_CONTINUOUS_PPG_SAMPLING_COMMAND:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 3);
                break;
            case KeyType.APP_INTERRUPT_CONTINUOUS_PPG_SAMPLING_COMMAND:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 4);
                break;
            // Types without a case end here: the timeout is still logged above, but no listener
            // hears about it.
            default:
                break;
        }
    }
}
