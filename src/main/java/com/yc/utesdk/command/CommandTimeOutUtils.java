package com.yc.utesdk.command;

import android.os.CountDownTimer;

import com.yc.utesdk.data.DataProcessing;
import com.yc.utesdk.listener.UteListenerManager;
import com.yc.utesdk.log.LogUtils;
import com.yc.utesdk.utils.open.SPUtil;

/**
 * Keeps a single command timeout at a time. setCommandTimeOut records which command is pending and
 * starts a 3-second countdown. If cancelCommandTimeOut is not called before the countdown ends,
 * onCommandTimeOut reports a failure for that command to the listeners.
 */
public class CommandTimeOutUtils {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    public static CommandTimeOutUtils instance = null;

    /**
     * The command whose failure is reported when the countdown ends. It is read at the moment the
     * countdown finishes, not when it starts. So a later setCommandTimeOut call replaces the
     * command that will be reported.
     */
    public int commandType = 0;
    /**
     * Counts timeouts only for the log line in onCommandTimeOut, which sets it back to zero
     * straight after logging.
     */
    public int timeOutCount = 0;
    /**
     * The one timer behind every command timeout, created in the constructor. Starting it for a
     * new command reuses this same countdown instead of making a second one.
     */
    public final CommandCountDownTimer countDownTimer;

    /**
     * Returns the shared instance, building it on first use. The timer's callbacks run on the
     * looper of the thread that made the instance, so the first call decides where failure
     * callbacks are delivered.
     */
    public static CommandTimeOutUtils getInstance() {
        if (instance == null) {
            instance = new CommandTimeOutUtils();
        }
        return instance;
    }

    /**
     * A total of 3000 ms with a tick every 1000 ms. Ticks do nothing, so only the end after 3
     * seconds matters.
     */
    public CommandTimeOutUtils() {
        countDownTimer = new CommandCountDownTimer(3000, 1000);
    }

    public int getCommandType() {
        return commandType;
    }

    /**
     * Call this when the reply for the pending command arrives. Otherwise the failure callback for
     * commandType fires once the 3 seconds are up. commandType is left unchanged here; only the
     * countdown stops.
     */
    public void cancelCommandTimeOut() {
        LogUtils.i("关闭命令 commandType = " + this.commandType);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Records commandType before starting the countdown, so onFinish reports this command. The
     * value must be one of the cases handled in onCommandTimeOut. Any other value, such as 0 or
     * 10, times out without notifying anyone.
     */
    public void setCommandTimeOut(int commandType) {
        this.commandType = commandType;
        LogUtils.i("开启命令 commandType=" + this.commandType);
        if (countDownTimer != null) {
            // A countdown still running is cancelled first, so only the new one can finish.
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }

    /**
     * Countdown whose only job is to send the timeout to onCommandTimeOut when it ends.
     */
    public class CommandCountDownTimer extends CountDownTimer {

        public CommandCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Left empty on purpose: only the end of the countdown matters, not the seconds in
         * between.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Passes the outer commandType as it stands when the countdown ends.
         */
        @Override
        public void onFinish() {
            // Cancelling before this point means this call never happens for that command.
            onCommandTimeOut(commandType);
        }
    }

    /**
     * Maps each command type to the listener's failure callback, most of them with success set to
     * false. Synchronized so two timeout reports cannot run their callbacks at the same time.
     * Types with no case, such as 10, 39 and 175, are ignored by the default branch.
     */
    public final synchronized void onCommandTimeOut(int commandType) {
        // Incremented and then reset to zero after the log, so the logged count is always 1.
        timeOutCount++;

        LogUtils.i("指令 " + commandType + " 超时了 " + timeOutCount + " 次");
        timeOutCount = 0;

        // Several listener methods are shared by many types and told apart only by their second
        // argument. Check both the method and the number when adding or changing a case.
        switch (commandType) {
            case 1:
                UteListenerManager.getInstance().queryFirmwareVersionFail();
                break;
            case 2:
                UteListenerManager.getInstance().queryDeviceUiVersionFail();
                break;
            case 3:
                UteListenerManager.getInstance().queryDeviceBatteryFail();
                break;
            case 4:
                UteListenerManager.getInstance().onSimpleCallback(false, 12);
                break;
            case 5:
                UteListenerManager.getInstance().onSimpleCallback(false, 13);
                break;
            case 6:
                // Clears the step-sync flag before telling listeners, so a callback that checks
                // DataProcessing.isSyncStep already sees that the sync has ended.
                DataProcessing.isSyncStep = false;
                UteListenerManager.getInstance().onStepSyncFail();
                break;
            case 7:
                UteListenerManager.getInstance().onSleepSyncFail();
                break;
            case 8:
                UteListenerManager.getInstance().onSimpleCallback(false, 14);
                break;
            case 9:
                UteListenerManager.getInstance().queryDeviceDspVersionFail();
                break;
            case 11:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 1);
                break;
            case 12:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 2);
                break;
            case 13:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 3);
                break;
            case 14:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 4);
                break;
            case 15:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 5);
                break;
            case 16:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 6);
                break;
            case 17:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 7);
                break;
            case 18:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 8);
                break;
            case 19:
                UteListenerManager.getInstance().onHeartRateSyncFail();
                break;
            case 20:
                UteListenerManager.getInstance().onHeartRateStatus(false, 1);
                break;
            case 21:
                UteListenerManager.getInstance().onHeartRateStatus(false, 2);
                break;
            case 22:
                UteListenerManager.getInstance().onHeartRateStatus(false, 3);
                break;
            case 23:
                UteListenerManager.getInstance().onHeartRateStatus(false, 4);
                break;
            case 24:
                UteListenerManager.getInstance().onBloodPressureSyncFail();
                break;
            case 25:
                UteListenerManager.getInstance().onBloodPressureStatus(false, 1);
                break;
            case 26:
                UteListenerManager.getInstance().onBloodPressureStatus(false, 2);
                break;
            case 27:
                UteListenerManager.getInstance().onOxygenSyncFail();
                break;
            case 28:
                UteListenerManager.getInstance().onOxygenStatus(false, 1);
                break;
            case 29:
                UteListenerManager.getInstance().onOxygenStatus(false, 3);
                break;
            case 30:
                UteListenerManager.getInstance().onOxygenStatus(false, 6);
                break;
            case 31:
                UteListenerManager.getInstance().onOxygenStatus(false, 7);
                break;
            case 32:
                UteListenerManager.getInstance().onTemperatureSyncFail();
                break;
            case 33:
                UteListenerManager.getInstance().onTemperatureStatus(false, 1);
                break;
            case 34:
                UteListenerManager.getInstance().onTemperatureStatus(false, 3);
                break;
            case 35:
                UteListenerManager.getInstance().onTemperatureStatus(false, 4);
                break;
            case 36:
                UteListenerManager.getInstance().onTemperatureStatus(false, 5);
                break;
            case 37:
                UteListenerManager.getInstance().onTemperatureStatus(false, 6);
                break;
            case 38:
                UteListenerManager.getInstance().onTemperatureStatus(false, 7);
                break;
            case 40:
                UteListenerManager.getInstance().onBodyFatStatus(false, 1);
                break;
            case 41:
                UteListenerManager.getInstance().onBodyFatStatus(false, 2);
                break;
            case 42:
                UteListenerManager.getInstance().onBodyFatStatus(false, 7);
                break;
            // 43 and 176 share one case, so both report a failed ECG sync in the same way.
            case 43:
            case 176:
                UteListenerManager.getInstance().onEcgSyncFail();
                break;
            case 44:
                UteListenerManager.getInstance().onEcgStatus(false, 1);
                break;
            case 45:
                UteListenerManager.getInstance().onBreathingRateSyncFail();
                break;
            case 46:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 1);
                break;
            case 47:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 2);
                break;
            case 48:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 4);
                break;
            case 49:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 5);
                break;
            case 50:
                UteListenerManager.getInstance().onBreathingRateStatus(false, 6);
                break;
            case 51:
                UteListenerManager.getInstance().onMultiSportsSyncFail();
                break;
            case 52:
                // Passes -1 for the values that no reply supplied.
                UteListenerManager.getInstance().onQuerySportsMode(false, -1, -1);
                break;
            case 53:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 1, -1);
                break;
            case 54:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 0, -1);
                break;
            case 55:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 2, -1);
                break;
            case 56:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 3, -1);
                break;
            case 57:
                UteListenerManager.getInstance().onMultiSportsStatus(false, 4, -1);
                break;
            case 58:
                // Passes -1 and null in place of the list data that never arrived.
                UteListenerManager.getInstance().onQuerySportsModeList(false, -1, -1, null);
                break;
            case 59:
                UteListenerManager.getInstance().onSetSportsModeList(false);
                break;
            case 60:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 1);
                break;
            case 61:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 3);
                break;
            case 62:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 8);
                break;
            case 63:
                UteListenerManager.getInstance().onSimpleCallback(false, 15);
                break;
            case 64:
                UteListenerManager.getInstance().onSimpleCallback(false, 16);
                break;
            case 65:
                UteListenerManager.getInstance().onQueryRemindDisplay(false);
                break;
            case 66:
                UteListenerManager.getInstance().onSimpleCallback(false, 18);
                break;
            case 67:
                UteListenerManager.getInstance().onSimpleCallback(false, 19);
                break;
            case 68:
                UteListenerManager.getInstance().onSimpleCallback(false, 20);
                break;
            case 69:
                UteListenerManager.getInstance().onSimpleCallback(false, 21);
                break;
            case 70:
                UteListenerManager.getInstance().onSimpleCallback(false, 22);
                break;
            case 71:
                UteListenerManager.getInstance().onSimpleCallback(false, 23);
                break;
            case 72:
                UteListenerManager.getInstance().onSimpleCallback(false, 24);
                break;
            case 73:
                UteListenerManager.getInstance().onSimpleCallback(false, 25);
                break;
            case 74:
                UteListenerManager.getInstance().onSimpleCallback(false, 26);
                break;
            case 75:
                UteListenerManager.getInstance().onSimpleCallback(false, 27);
                break;
            case 76:
                UteListenerManager.getInstance().onDeviceCameraStatus(false, 2);
                break;
            case 77:
                UteListenerManager.getInstance().onDeviceCameraStatus(false, 1);
                break;
            case 78:
                UteListenerManager.getInstance().onQueryCurrentLanguage(false, 0);
                break;
            case 79:
                UteListenerManager.getInstance().onDeviceLanguageStatus(false, 0);
                break;
            case 80:
                UteListenerManager.getInstance().onDeviceShortcutSwitch(false, null);
                break;
            case 81:
                UteListenerManager.getInstance().onDeviceShortcutSwitchStatus(false, null);
                break;
            case 82:
                // This call takes no success flag; the status value alone signals the failure.
                UteListenerManager.getInstance().onCommonInterfaceSdkToBle(2);
                break;
            case 83:
                UteListenerManager.getInstance().onCommonInterfaceBleToSdk(4, null);
                break;
            case 84:
                UteListenerManager.getInstance().onContactsSyncStatus(2);
                break;
            case 85:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(1);
                break;
            case 86:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(3);
                break;
            case 87:
                UteListenerManager.getInstance().onDeviceBt3State(false, null);
                break;
            case 88:
                UteListenerManager.getInstance().onDeviceBt3Switch(false, 1);
                break;
            case 89:
                UteListenerManager.getInstance().onDeviceBt3Switch(false, 0);
                break;
            case 90:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 1);
                break;
            case 91:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 2);
                break;
            case 92:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 3);
                break;
            case 93:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 4);
                break;
            case 94:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 5);
                break;
            case 95:
                UteListenerManager.getInstance().onStandingTimeSyncFail();
                break;
            case 96:
                UteListenerManager.getInstance().onCallRemindStatus(false, 1000);
                break;
            case 97:
                UteListenerManager.getInstance().onCallRemindStatus(false, 1003);
                break;
            case 98:
                // The saved reminder message type picks the callback. Type 0 goes to the call
                // reminder; every other type, including unknown ones, goes to the SMS/app
                // reminder.
                int type = SPUtil.getInstance().getRemindMessageType();
                if (type == 0) {
                    UteListenerManager.getInstance().onCallRemindStatus(false, type);
                } else {
                    UteListenerManager.getInstance().onSmsAppRemindStatus(false, type);
                }
                break;
            case 99:
                UteListenerManager.getInstance().onMoodPressureSyncFail();
                break;
            case 100:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 100);
                break;
            case 101:
                UteListenerManager.getInstance().onMoodPressureRealTime(null);
                break;
            case 102:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 102);
                break;
            case 103:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 103);
                break;
            case 104:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 104);
                break;
            case 105:
                UteListenerManager.getInstance().onMoodPressureSensor(null);
                break;
            case 106:
                // Command types 106 to 108 pass status values that differ from the type number
                // itself, so the two do not line up here.
                UteListenerManager.getInstance().onMoodPressureStatus(false, 108);
                break;
            case 107:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 110);
                break;
            case 108:
                UteListenerManager.getInstance().onMoodPressureStatus(false, 111);
                break;
            case 109:
                UteListenerManager.getInstance().onQuerySosContactsCount(false, 0);
                break;
            case 110:
                UteListenerManager.getInstance().onSosContactsSync(3);
                break;
            case 111:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 1);
                break;
            case 112:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 2);
                break;
            case 113:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 4);
                break;
            case 114:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 5);
                break;
            case 115:
                UteListenerManager.getInstance().onQuickReplySmsStatus(false, 6);
                break;
            case 116:
                // Unlike case 98, only types 0 and 3 are reported. Any other saved type times out
                // without notifying anyone.
                int remindMessageType = SPUtil.getInstance().getRemindMessageType();
                if (remindMessageType == 0) {
                    UteListenerManager.getInstance().onCallRemindStatus(false, remindMessageType);
                } else if (remindMessageType == 3) {
                    UteListenerManager.getInstance().onSmsAppRemindStatus(false, remindMessageType);
                }
                break;
            case 117:
                UteListenerManager.getInstance().onDeviceLabelAlarmStatus(false, 2);
                break;
            case 118:
                UteListenerManager.getInstance().onDeviceLabelAlarmStatus(false, 1);
                break;
            case 119:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 1);
                break;
            case 120:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 2);
                break;
            case 121:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 3);
                break;
            case 122:
                UteListenerManager.getInstance().onMultiSportTargetStatus(false, 4);
                break;
            case 123:
                UteListenerManager.getInstance().onDeviceWidgetStatus(false, 1);
                break;
            case 124:
                UteListenerManager.getInstance().onDeviceWidgetStatus(false, 2);
                break;
            case 125:
                UteListenerManager.getInstance().onCsbpStatus(false, 1);
                break;
            case 126:
                UteListenerManager.getInstance().onCsbpStatus(false, 4);
                break;
            case 127:
                UteListenerManager.getInstance().onCsbpStatus(false, 5);
                break;
            case 128:
                UteListenerManager.getInstance().onCsbpStatus(false, 7);
                break;
            case 129:
                UteListenerManager.getInstance().onCsbpStatus(false, 8);
                break;
            case 130:
                UteListenerManager.getInstance().onCsbpStatus(false, 9);
                break;
            case 131:
                UteListenerManager.getInstance().onCsbpStatus(false, 14);
                break;
            case 132:
                UteListenerManager.getInstance().onCsbpStatus(false, 15);
                break;
            case 133:
                UteListenerManager.getInstance().onCsbpStatus(false, 18);
                break;
            case 134:
                UteListenerManager.getInstance().onCsbpStatus(false, 19);
                break;
            case 135:
                UteListenerManager.getInstance().onElbpStatus(false, 3);
                break;
            case 136:
                UteListenerManager.getInstance().onElbpStatus(false, 4);
                break;
            case 137:
                UteListenerManager.getInstance().onElbpStatus(false, 8);
                break;
            case 138:
                UteListenerManager.getInstance().onElbpPpgDataSyncFail();
                break;
            case 139:
                UteListenerManager.getInstance().onElbpMiddleDataSyncFail();
                break;
            case 140:
                UteListenerManager.getInstance().onContactsSyncStatus(5);
                break;
            case 141:
                UteListenerManager.getInstance().onElbpStatus(false, 11);
                break;
            case 142:
                UteListenerManager.getInstance().onElbpStatus(false, 12);
                break;
            case 143:
                UteListenerManager.getInstance().onTodayTargetStatus(false, 6);
                break;
            case 144:
                UteListenerManager.getInstance().onActivityTimeSyncFail();
                break;
            case 145:
                UteListenerManager.getInstance().queryLocalWatchFaceFail();
                break;
            case 146:
                UteListenerManager.getInstance().setLocalWatchFaceStatus(2, -1);
                break;
            case 147:
                UteListenerManager.getInstance().onSosContactsStatus(false, 4);
                break;
            case 148:
                UteListenerManager.getInstance().onSosContactsStatus(false, 5);
                break;
            case 149:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 3);
                break;
            case 150:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 1);
                break;
            case 151:
                UteListenerManager.getInstance().onBlutoothDisconnectReminder(false, 2);
                break;
            case 152:
                UteListenerManager.getInstance().onHeartRateStatus(false, 6);
                break;
            case 153:
                UteListenerManager.getInstance().onHeartRateRestSyncFail();
                break;
            case 154:
                UteListenerManager.getInstance().onHeartRateStatus(false, 7);
                break;
            case 155:
                UteListenerManager.getInstance().onHeartRateStatus(false, 8);
                break;
            case 156:
                UteListenerManager.getInstance().onSportsLocation(false, 6);
                break;
            case 157:
                UteListenerManager.getInstance().onSportsLocation(false, 7);
                break;
            case 158:
                UteListenerManager.getInstance().onSportsLocation(false, 9);
                break;
            case 159:
                UteListenerManager.getInstance().onDeleteWatchFaceOnline(7);
                break;
            case 160:
                UteListenerManager.getInstance().onSyncHeartRateAndOxygenSuccess(false, null);
                break;
            case 161:
                UteListenerManager.getInstance().onElbsStatus(false, 1);
                break;
            case 162:
                UteListenerManager.getInstance().onElbsStatus(false, 2);
                break;
            case 163:
                UteListenerManager.getInstance().onElbsStatus(false, 6);
                break;
            case 164:
                UteListenerManager.getInstance().onElHRVStatus(false, 1);
                break;
            case 165:
                UteListenerManager.getInstance().onElHRVStatus(false, 2);
                break;
            case 166:
                UteListenerManager.getInstance().onElHRVStatus(false, 6);
                break;
            case 167:
                UteListenerManager.getInstance().onElComplexStatus(false, 1);
                break;
            case 168:
                UteListenerManager.getInstance().onElComplexStatus(false, 2);
                break;
            case 169:
                UteListenerManager.getInstance().onElComplexStatus(false, 6);
                break;
            case 170:
                UteListenerManager.getInstance().onElbpStatus(false, 13);
                break;
            case 171:
                UteListenerManager.getInstance().onElbpStatus(false, 14);
                break;
            case 172:
                UteListenerManager.getInstance().onSimpleCallback(false, 28);
                break;
            case 173:
                UteListenerManager.getInstance().onSimpleCallback(false, 29);
                break;
            case 174:
                UteListenerManager.getInstance().onDeviceQRCodeState(3);
                break;
            case 177:
                UteListenerManager.getInstance().onHeartRateStatus(false, 9);
                break;
            case 178:
                UteListenerManager.getInstance().onHeartRateStatus(false, 10);
                break;
            case 179:
                UteListenerManager.getInstance().onSimpleCallback(false, 30);
                break;
            case 180:
                UteListenerManager.getInstance().onSimpleCallback(false, 31);
                break;
            case 181:
                UteListenerManager.getInstance().onSimpleCallback(false, 32);
                break;
            case 182:
                UteListenerManager.getInstance().onElbpStatus(false, 16);
                break;
            case 183:
                UteListenerManager.getInstance().onElbpStatus(false, 18);
                break;
            case 184:
                UteListenerManager.getInstance().onElbpStatus(false, 19);
                break;
            case 185:
                // Passes an empty string in place of the version that was never received.
                UteListenerManager.getInstance().onElbpAlgorithmVersion(false, "");
                break;
            case 186:
                UteListenerManager.getInstance().onDeviceMusicStatus(false, 9);
                break;
            case 187:
                UteListenerManager.getInstance().onSimpleCallback(false, 33);
                break;
            case 188:
                UteListenerManager.getInstance().onSimpleCallback(false, 36);
                break;
            case 189:
                UteListenerManager.getInstance().onSimpleCallback(false, 37);
                break;
            case 190:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 9);
                break;
            case 191:
                UteListenerManager.getInstance().onDeviceAlarmStatus(false, 10);
                break;
            case 192:
                // The only case that calls WriteCommandToBLE instead of a listener. It passes
                // true, unlike the false used for failures everywhere else.
                WriteCommandToBLE.getInstance().cyweeSwimDataSyncFinish(true);
                break;
            case 193:
                UteListenerManager.getInstance().onHeartRateStatus(false, 11);
                break;
            case 194:
                UteListenerManager.getInstance().onWatchFaceParams(12, null);
                break;
            // 195 and 196 share one case and report the same watch-face status.
            case 195:
            case 196:
                UteListenerManager.getInstance().onWatchFaceOnlineStatus(23);
                break;
            case 197:
                UteListenerManager.getInstance().onWatchFaceParams(19, null);
                break;
            case 198:
                UteListenerManager.getInstance().onWatchFaceParams(21, null);
                break;
            case 199:
                UteListenerManager.getInstance().onWatchFaceParams(15, null);
                break;
            case 200:
                UteListenerManager.getInstance().onWatchFaceParams(17, null);
                break;
            //祈祷功能
            case 201:
                // Prayer feature commands 201 to 204.
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 1);
                break;
            case 202:
                UteListenerManager.getInstance().onDevicePrayerInfo(null, 2);
                break;
            case 203:
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 4);
                break;
            case 204:
                UteListenerManager.getInstance().onDevicePrayerStatus(false, 7);
                break;
            //血糖
            case 205:
                // Blood sugar commands 205 to 212. The status values are not in the same order as
                // the command types.
                UteListenerManager.getInstance().onBloodSugarStatus(false, 1);
                break;
            case 206:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 2);
                break;
            case 207:
                UteListenerManager.getInstance().onBloodSugarSampling(false, null);
                break;
            case 208:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 7);
                break;
            case 209:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 5);
                break;
            case 210:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 9);
                break;
            case 211:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 8);
                break;
            case 212:
                UteListenerManager.getInstance().onBloodSugarStatus(false, 6);
                break;
            case 213:
                UteListenerManager.getInstance().onElbpStatus(false, 20);
                break;
            case 214:
                UteListenerManager.getInstance().onDevice4GModuleIMEI(false, null);
                break;
            case 215:
                UteListenerManager.getInstance().onDevice4GModuleStatus(false, 1);
                break;
            case 216:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 1);
                break;
            case 217:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 3);
                break;
            case 218:
                UteListenerManager.getInstance().onContinuousPpgStatus(false, 4);
                break;
            // Unlisted types end without any callback, so a caller waiting on one of them gets no
            // failure notice.
            default:
                break;
        }
    }
}
