/*
 * Builds the raw byte commands sent to a device for mood/pressure/fatigue tests, Elbp sampling and
 * activation, Elbs blood-pressure tests, HRV and combined tests, plus a login-info payload. Most
 * builders return a new array whose first byte selects the command group (0x44, 0x55, 0x5B, 0x5C
 * or 0x5D) and whose second byte selects the operation or carries an on/off flag;
 * setLoginElServerInfoCommand instead returns a header-less payload assembled as hex text.
 * Multi-byte integers are written high byte first. The only shared state is the lazily created
 * singleton, and the two time-sync builders both depend on parseSixBytes, which also checks a
 * device capability through DeviceMode.
 */
package com.yc.utesdk.command;

import android.text.TextUtils;

import com.yc.utesdk.bean.LoginElServerInfo;
import com.yc.utesdk.bean.MoodPressureFatigueInfo;
import com.yc.utesdk.ble.open.DeviceMode;
import com.yc.utesdk.utils.open.GBUtils;

import java.nio.charset.StandardCharsets;

/**
 * 描述 :关于情绪
 */
public class MoodCommandUtil {
    /**
     * Assigned on the first getInstance call; no builder reads any field, so every instance
     * produces the same bytes.
     */
    public static MoodCommandUtil instance;

    public static MoodCommandUtil getInstance() {
        // The null check and assignment are not synchronized, so two threads calling at once can
        // each create an instance; either one returns identical commands.
        if (instance == null) {
            instance = new MoodCommandUtil();
        }
        return instance;
    }

    /**
     * 刪除全部數據
     */
    public byte[] getMoodComandDeleteData() {
        // A bare two-byte command with no payload: group 0x44, operation 0x0C.
        byte[] command = new byte[2];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x0C;
        return command;
    }

    /**
     * 下发午休，睡眠时段
     */
    public byte[] getMoodComandTimePeriod(boolean openOrClose, int startTime, int endTime) {
        // Frame layout: 0x44, 0x04, enable flag, start hour, start minute, end hour, end minute.
        byte[] command = new byte[7];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x04;
        if (openOrClose) {
            command[2] = (byte) 0x01;
        } else {
            command[2] = (byte) 0x00;
        }
        // startTime and endTime are split as a count of minutes, so 750 becomes hour 12 and minute
        // 30; only the low 8 bits of each part reach the frame.
        int startTimeHour = startTime / 60;
        int startTimeminute = startTime % 60;
        int endTimeHour = endTime / 60;
        int endTimeminute = endTime % 60;
        command[3] = (byte) (startTimeHour & 0xFF);
        command[4] = (byte) (startTimeminute & 0xFF);
        command[5] = (byte) (endTimeHour & 0xFF);
        command[6] = (byte) (endTimeminute & 0xFF);
        return command;
    }

    /**
     * 自动测试设置
     *
     * @param openOrClose true自动测试打开 false自动测试关闭
     * @param interval    自动测试间隔时间
     */
    public byte[] getMoodComandAutoTest(boolean openOrClose, int interval) {
        byte[] command = new byte[5];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x03;
        if (openOrClose) {
            command[2] = (byte) 0x01;
        } else {
            command[2] = (byte) 0x00;
        }
        // The interval goes out as two bytes, high byte first, so 300 becomes 0x01 0x2C; bits
        // above 16 are dropped.
        command[3] = (byte) ((interval & 0xff00) >> 8);
        command[4] = (byte) (interval & 0xff);
        return command;
    }

    /**
     * 查询算法激活状态
     */
    public byte[] getMoodComandQueryAlgorithmActivated() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x0D;
        return command;
    }

    /**
     * 激活码申请
     */
    public byte[] getMoodComandRequestCode() {
        byte[] command = new byte[3];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x0E;
        // Uses the same 0x0E operation as getMoodActivationCode, but byte 2 holds the fixed 0x11
        // instead of a code length.
        command[2] = (byte)0x11;
        return command;
    }

    /**
     * 激活码
     */
    public byte[] getMoodActivationCode(byte[] activationCode) {
        // Frame is 0x44, 0x0E, a one-byte code length, then the code bytes, so a 4-byte code
        // yields 7 bytes; a null array throws NullPointerException.
        byte[] command = new byte[3 + activationCode.length];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x0E;
        command[2] = (byte) activationCode.length;
        System.arraycopy(activationCode, 0, command, 3, activationCode.length);
        return command;
    }

    /**
     * APP 发起 心绪/压力/疲劳 测试
     *
     * @param operation 0开始测试 1暂停测试 2查询是否正在测试
     */
    public byte[] getMoodComandStartTest(int operation) {
        byte[] command = new byte[3];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x11;
        // Any operation other than 0, 1 or 2 leaves byte 2 at its default 0, producing the same
        // frame as a start request.
        if (operation == 0) {
            command[2] = (byte) 0x00;
        } else if (operation == 1) {
            command[2] = (byte) 0x01;
        } else if (operation == 2) {
            command[2] = (byte) 0x02;
        }
        return command;
    }

    /**
     * 查询测试的状态
     */
    public byte[] getMoodComandQueryTestStatus() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x44;
        // Operation 0xAA is the status query in every group here: 0x55, 0x5B, 0x5C and 0x5D use it
        // too.
        command[1] = (byte) 0xAA;
        return command;
    }

    /**
     * 中途终止测量
     */
    public byte[] getMoodComandStopTest(MoodPressureFatigueInfo info) {
        // Frame is 0x44, 0x00, mood, pressure and fatigue bytes, then a status byte.
        byte[] command = new byte[6];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x00;
        // With no info, all three result bytes are 0xFF and the status byte is 0xF7.
        if (info == null) {
            command[2] = (byte) 0xFF;
            command[3] = (byte) 0xFF;
            command[4] = (byte) 0xFF;
            command[5] = (byte) 0xF7;
            return command;
        }

        // -1 marks a missing value and is sent as 0xFF; any other value is cast to byte, keeping
        // its low 8 bits.
        if (info.getMoodValue() == -1) {
            command[2] = (byte) 0xFF;
        } else {
            command[2] = (byte) info.getMoodValue();
        }
        if (info.getPressureValue() == -1) {
            command[3] = (byte) 0xFF;
        } else {
            command[3] = (byte) info.getPressureValue();
        }
        if (info.getFatigueValue() == -1) {
            command[4] = (byte) 0xFF;
        } else {
            command[4] = (byte) info.getFatigueValue();
        }
        // Status 0 is sent as 0x00; every other status collapses to 0xF1.
        if (info.getTestResultStatus() == 0) {
            command[5] = (byte) 0x00;
        } else {
            command[5] = (byte) 0xF1;
        }
        return command;
    }

    /**
     * 获取ppg 连续采样
     */
    public byte[] getAppStartContinuousPpgSampling() {
        // Operation 0x20 with third byte 0x00; getNotifyDeviceContinuousPpgSampling sends the same
        // operation with 0x01.
        byte[] command = new byte[3];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x20;
        command[2] = (byte) 0x00;
        return command;
    }

    /**
     * 中断ppg 连续采样
     */
    public byte[] getAppInterruptContinuousPpgSampling() {
        // Interruption uses its own operation 0x21 with third byte 0x01.
        byte[] command = new byte[3];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x21;
        command[2] = (byte) 0x01;
        return command;
    }

    /**
     * 查询当前传感器测量类型
     */
    public byte[] getMoodComandSensorType() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x0F;
        return command;
    }

    /**
     * 设备主动连续采样
     */
    public byte[] getNotifyDeviceContinuousPpgSampling() {
        // Differs from getAppStartContinuousPpgSampling only in the third byte.
        byte[] command = new byte[3];
        command[0] = (byte) 0x44;
        command[1] = (byte) 0x20;
        command[2] = (byte) 0x01;
        return command;
    }

    /**
     * 开始Dynamic start detection
     */
    public byte[] startElbpPpgSampling() {
        byte[] command = new byte[3];
        // Start uses operation 0x11 with third byte 0, while stopElbpPpgSampling uses operation
        // 0x00 with third byte 1.
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x11;
        command[2] =0;
        return command;
    }

    /**
     * 停止Dynamic start detection
     */
    public byte[] stopElbpPpgSampling() {
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x00;
        command[2] =1;
        return command;
    }

    /**
     * 设置血压到手表
     */
    public byte[] setElbpDataToDevice(boolean isOn,String time, int systolicPressureValue, int diastolicPressureValue) {
        // When isOn is false, time and both pressure values are ignored and only the 3-byte cancel
        // frame is returned.
        if (isOn) {
            return buildElbpDataCommand(time, systolicPressureValue, diastolicPressureValue);
        } else {
            return buildElbpDataCancelCommand();
        }
    }

    /**
     * 组装血压数据指令 (时间格式 yyyyMMddHHmm)
     */
    public final byte[] buildElbpDataCommand(String time, int systolicPressureValue, int diastolicPressureValue) {
        byte[] s = new byte[10];
        s[0] = (byte) 0x55;
        s[1] = (byte) 0x04;
        // Time must be exactly 12 characters; otherwise bytes 2 to 7 stay zero while both
        // pressures are still written. A 12-character string containing non-digits throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(time)&&time.length()==12) {
            String year =time.substring(0,4);
            String month =time.substring(4,6);
            String day =time.substring(6,8);
            String hour =time.substring(8,10);
            String minute =time.substring(10,12);
            int yearInt = Integer.parseInt(year);
            int monthInt = Integer.parseInt(month);
            int dayInt = Integer.parseInt(day);
            int hourInt = Integer.parseInt(hour);
            int minuteInt = Integer.parseInt(minute);
            // Year takes two bytes, high byte first; month, day, hour and minute take one byte
            // each.
            s[2] = (byte) ((yearInt & 0xff00) >> 8);
            s[3] = (byte) (yearInt & 0xff);
            s[4] = (byte) (monthInt & 0xff);
            s[5] = (byte) (dayInt & 0xff);
            s[6] = (byte) (hourInt & 0xff);
            s[7] = (byte) (minuteInt & 0xff);
        }
        // Diastolic is written before systolic, the reverse of the parameter order, and each keeps
        // only its low 8 bits.
        s[8] = (byte) (diastolicPressureValue & 0xff);
        s[9] = (byte) (systolicPressureValue & 0xff);

        return s;
    }

    /**
     * 组装取消血压数据指令
     */
    public final byte[] buildElbpDataCancelCommand() {
        byte[] s = new byte[3];
        s[0] = (byte) 0x55;
        // Shares operation 0x04 with buildElbpDataCommand and differs only in its 3-byte length
        // and the 0xFF third byte.
        s[1]=(byte)4;
        s[2] = (byte) 0xFF;

        return s;
    }

    /**
     * 設置 Synchronous device 中间量 Dynamic start detection 采样间隔数望 心率数望
     */
    public byte[] setElbpSamplingInterval(int data1, boolean isOn,  int bleScan) {

        // Frame: 0x55, 0x05, data1 as one byte, the isOn flag, then bleScan as two bytes, high
        // byte first (for example 1000 gives 0x03 0xE8).
        byte[] s = new byte[6];
        s[0] = (byte) 0x55;
        s[1] = (byte) 0x05;
        s[2] = (byte) data1;
        if (isOn) {
            s[3] = (byte) 0x01;
        } else {
            s[3] = (byte) 0x00;
        }

        s[4] = (byte) ((bleScan & 0xff00) >> 8);
        s[5] = (byte) (bleScan & 0xff);


        return s;
    }

    /**
     * 查询采样结果状态
     */
    public byte[] queryElbpSamplingStatus() {
        byte[] s = new byte[2];
        s[0] = (byte) 0x55;
        s[1] = (byte) 0xAA;

        return s;
    }
    /**
     * 查询算法版本号
     */
    public byte[] queryElbpAlgorithmVersion() {
        // Like the other Elbp queries, this is a bare two-byte command with no payload.
        byte[] s = new byte[2];
        s[0] = (byte) 0x55;
        s[1] = (byte) 0x06;

        return s;
    }
    /**
     * 查询是否激活
     */
    public byte[] getElbpComandQueryAlgorithmActivated() {
        // Mirrors getMoodComandQueryAlgorithmActivated, but in group 0x55.
        byte[] command = new byte[2];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x0D;
        return command;
    }
    /**
     * 申请激活码
     */
    public byte[] getElbpComandRequestCode() {
        // Mirrors getMoodComandRequestCode in group 0x55, with the same fixed 0x11 third byte.
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x0E;
        command[2] =  0x11;
        return command;
    }
    /**
     * 发送激活码
     * @param activationCode 激活码
     */
    public byte[] getElbpActivationCode(byte[] activationCode) {
        // Same layout as getMoodActivationCode: a one-byte length followed by the code bytes; a
        // null array throws NullPointerException.
        byte[] command = new byte[3 + activationCode.length];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x0E;
        command[2] = (byte) activationCode.length;
        System.arraycopy(activationCode, 0, command, 3, activationCode.length);
        return command;
    }
    /**
     * 请求Dynamic start detection 采样状态结果 (middle)
     */
    public byte[] syncDeviceElbpMiddleData() {
        // Operation 0x03 addresses middle data and 0x02 addresses ppg data; 0xFA in the third byte
        // marks a request.
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x03;
        command[2] = (byte) 0xfa;
        return command;
    }

    /**
     * 请求Dynamic start detection 采样状态结果 (ppg)
     */
    public byte[] syncDeviceElbpPpgData() {
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x02;
        command[2] = (byte) 0xfa;
        return command;
    }

    /**
     * 命令设备 CPU 将存储在设备中的采样值写入 flash  header master
     * @param isSuccess 采样结果 true 表示采样正常
     */
    public byte[] sendDeviceElbpPpgDataCrcResults(boolean isSuccess) {
        // Reuses the ppg operation 0x02 from syncDeviceElbpPpgData; the third byte reports the
        // result, 0xFD for success and 0xFF for failure.
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x02;
        if (isSuccess) {
            command[2] = (byte) 0xfd;
        } else {
            command[2] = (byte) 0xff;
        }
        return command;
    }

    /**
     * 命令设备 CPU 将存储在设备中的采样值写入 flash middle
     * @param isSuccess 采样结果 true 表示采样正常
     */
    public byte[] sendDeviceElbpMiddleDataCrcResults(boolean isSuccess) {
        // Counterpart of syncDeviceElbpMiddleData on operation 0x03, with the same 0xFD and 0xFF
        // result bytes.
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0x03;
        if (isSuccess) {
            command[2] = (byte) 0xfd;
        } else {
            command[2] = (byte) 0xff;
        }
        return command;
    }

    /**
     * 开启 ppg,middle 完成测试后 , 存储数据到 falsh
     */
    public byte[] openElbpPpgMiddleData(boolean isOpen) {
        // Operation 0xEE; 0x11 turns storage on and 0x00 turns it off.
        byte[] command = new byte[3];
        command[0] = (byte) 0x55;
        command[1] = (byte) 0xee;
        if (isOpen) {
            command[2] = (byte) 0x11;
        } else {
            command[2] = (byte) 0x00;
        }
        return command;
    }

    /**
     * 登录服务器信息
     */
    public byte[] setLoginElServerInfoCommand(LoginElServerInfo info) {
        // Fields go into a hex string in this order: appKey length and bytes, account type,
        // account length and bytes, name length and bytes, password length and bytes, gender,
        // birthday (two-byte year, month, day), height and weight. A null info throws
        // NullPointerException.
        StringBuilder builder = new StringBuilder();
        String appKey = info.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            appKey = "";
        }
        String appKeyHex = GBUtils.getInstance().stringToASCII(appKey);
        // Capping at 254 hex characters keeps whole bytes and the count written before the field
        // at 127 or less, so it fits in its two-digit byte.
        if (appKeyHex.length() > 254) {
            appKeyHex = appKeyHex.substring(0, 254);
        }
        // Each length byte counts bytes, not hex characters, so it is half the hex length; for
        // example, 10 hex characters give a prefix of 05.
        builder.append(String.format("%02X", appKeyHex.length() / 2));
        builder.append(appKeyHex);
        // Account type is formatted as two hex digits, meaning one byte in the payload.
        builder.append(String.format("%02X", info.getAccountType()));
        String account = info.getAccount();
        if (TextUtils.isEmpty(account)) {
            account = "";
        }
        String accountHex = GBUtils.getInstance().stringToASCII(account);
        if (accountHex.length() > 254) {
            accountHex = accountHex.substring(0, 254);
        }
        builder.append(String.format("%02X", accountHex.length() / 2));
        builder.append(accountHex);
        String name = info.getName();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        // Unlike the other text fields, the name is converted to UTF-8 bytes, so each CJK
        // character takes three bytes; a two-character CJK name therefore gets the length prefix
        // 06.
        String nameHex = GBUtils.getInstance().bytes2HexString(name.getBytes(StandardCharsets.UTF_8));
        if (nameHex.length() > 254) {
            nameHex = nameHex.substring(0, 254);
        }
        builder.append(String.format("%02X", nameHex.length() / 2));
        builder.append(nameHex);
        String password = info.getPassword();
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        String passwordHex = GBUtils.getInstance().stringToASCII(password);
        if (passwordHex.length() > 254) {
            passwordHex = passwordHex.substring(0, 254);
        }
        builder.append(String.format("%02X", passwordHex.length() / 2));
        builder.append(passwordHex);
        // Gender is written as a single byte between the password field and the birthday.
        builder.append(String.format("%02X", info.getGender()));
        String birthday = info.getBirthday();
        if (TextUtils.isEmpty(birthday)) {
            // An empty birthday is replaced by the built-in default string before parsing.
            birthday = "20010808";
        }
        // Only the first 8 characters are read, as year, month and day; a non-empty value shorter
        // than 8 characters falls back to the fixed hex text, and non-digits throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(birthday) && birthday.length() >= 8) {
            int year = Integer.parseInt(birthday.substring(0, 4));
            int month = Integer.parseInt(birthday.substring(4, 6));
            int day = Integer.parseInt(birthday.substring(6, 8));
            builder.append(String.format("%04X", year))
                    .append(String.format("%02X", month))
                    .append(String.format("%02X", day));
        } else {
            builder.append("07D00808");
        }
        // Height and weight each take one byte and close the payload.
        builder.append(String.format("%02X", info.getHeight()))
                .append(String.format("%02X", info.getWeight()));
        // The accumulated hex text becomes the returned bytes, two hex characters per byte.
        return GBUtils.getInstance().hexStringToBytes(builder.toString());
    }

    /**
     * 开始测试血压
     */
    public byte[] startTestElbs(boolean isOpen) {
        byte[] command = new byte[2];
        // In group 0x5B, the second byte is the on/off flag itself (0x01 or 0x00), while other
        // 0x5B commands use it as an operation (0xAA, 0x02, 0xFA).
        command[0] = (byte) 0x5B;
        if (isOpen) {
            command[1] = (byte) 0x01;
        } else {
            command[1] = (byte) 0x00;
        }
        return command;
    }

    /**
     * 查询血压测试状态
     */
    public byte[] queryElbsTestStatus() {
        byte[] command = new byte[2];
        command[0] = (byte) 0x5B;
        command[1] = (byte) 0xAA;
        return command;
    }
    /**
     * 将血压数据写入到设备
     */
    public byte[] sendElbsToDevice(float elbsValue) {
        byte[] command = new byte[4];
        command[0] = (byte) 0x5B;
        command[1] = (byte) 0x02;
        // The value is split into its integer part and one truncated decimal digit. For example,
        // 12.37 becomes 12 and 3. The digit is taken from the value times ten, whose rounding
        // keeps 1.3 (stored as 1.2999...) at 3.
        int high = (int) elbsValue;
        int half = (int) (elbsValue * 10) % 10;
        // Both parts are cast to byte, so only the low 8 bits of the integer part are kept.
        command[2] = (byte) high;
        command[3] = (byte) half;
        return command;
    }
    /**
     * 同步手机时间
     */
    public byte[] syncElbsData(String time) {
        // parseSixBytes returns an empty array when the time is unusable or the device lacks the
        // capability; the frame then shrinks to the 2-byte header.
        byte[] timeArr = new byte[0];
        if (!TextUtils.isEmpty(time)) {
            timeArr=parseSixBytes(time);
        }
        byte[] command;
        // With a 12-digit time and a supporting device, the frame is 8 bytes: 0x5B, 0xFA, then the
        // six time bytes.
        if (timeArr != null && timeArr.length == 6) {
            command = new byte[(2 + timeArr.length)];
            System.arraycopy(timeArr, 0, command, 2, timeArr.length);
        } else {
            command = new byte[(2)];
        }
        command[0] = (byte) 0x5B;
        command[1] = (byte) 0xFA;
        return command;
    }

    /**
     * 同步手表时间
     */
    public byte[] getMoodComandSyncData(String time) {
        // Same logic as syncElbsData, but with group byte 0x44, so an unusable time or unsupported
        // device yields just 0x44 0xFA.
        byte[] timeArr = new byte[0];
        if (!TextUtils.isEmpty(time)) {
            timeArr=parseSixBytes(time);
        }
        byte[] command;
        if (timeArr != null && timeArr.length == 6) {
            command = new byte[(2 + timeArr.length)];
            System.arraycopy(timeArr, 0, command, 2, timeArr.length);
        } else {
            command = new byte[(2)];
        }
        command[0] = (byte) 0x44;
        command[1] = (byte) 0xFA;
        return command;
    }

    /**
     * 将 yyyyMMddHHmm 时间转为6字节, 设备不支持时返回空数组
     */
    public final byte[] parseSixBytes(String time) {
        byte[] byteArr = new byte[0];
        // Requires a 12-character time and the capability reported by DeviceMode.isHasFunction_4
        // for the given mask; otherwise it returns an empty array, never null.
        if (!TextUtils.isEmpty(time) && time.length() == 12&& DeviceMode.isHasFunction_4(8192)) {
            String year = time.substring(0, 4);
            String month = time.substring(4, 6);
            String day = time.substring(6, 8);
            String hour = time.substring(8, 10);
            String minute = time.substring(10, 12);
            byteArr = new byte[6];
            // Masking the year to 16 bits means the two bytes written below hold all of its
            // remaining bits; the other fields keep only their low 8 bits.
            int yearInt = Integer.parseInt(year)&0xFFFF;
            int monthInt = Integer.parseInt(month)&0xFF;
            int dayInt = Integer.parseInt(day)&0xFF;
            int hourInt = Integer.parseInt(hour)&0xFF;
            int minuteInt = Integer.parseInt(minute)&0xFF;
            byteArr[0] = (byte) ((yearInt & 0xff00) >> 8);
            byteArr[1] = (byte) (yearInt & 0xff);
            byteArr[2] = (byte) monthInt;
            byteArr[3] = (byte) dayInt;
            byteArr[4] = (byte) hourInt;
            byteArr[5] = (byte) minuteInt;
        }
        return byteArr;
    }
    /**
     * 查询当前是否支持HRV测量
     */
    public byte[] queryElHRVTestStatus() {
        // HRV commands use group 0x5C, with 0xAA as the query, the same pattern as the other
        // groups.
        byte[] command = new byte[2];
        command[0] = (byte) 0x5C;
        command[1] = (byte) 0xAA;
        return command;
    }
    /**
     * 開始/停止 是否支持HRV測量
     */
    public byte[] startTestElHRV(boolean isOpen) {
        // Byte 1 carries the flag directly: 0x01 to start and 0x00 to stop.
        byte[] command = new byte[2];
        command[0] = (byte) 0x5C;
        if (isOpen) {
            command[1] = (byte) 0x01;
        } else {
            command[1] = (byte) 0x00;
        }
        return command;
    }
    /**
     * 查询当前是否支持多系合一测量
     */
    public byte[] queryElComplexTestStatus() {
        // The combined test uses group 0x5D, with the same query byte 0xAA.
        byte[] command = new byte[2];
        command[0] = (byte) 0x5D;
        command[1] = (byte) 0xAA;
        return command;
    }
    /**
     * 開始/停止 是否支持多系合一測量
     */
    public byte[] startTestElComplex(boolean isOpen) {
        // Same start/stop layout as startTestElHRV, with only the group byte changed to 0x5D.
        byte[] command = new byte[2];
        command[0] = (byte) 0x5D;
        if (isOpen) {
            command[1] = (byte) 0x01;
        } else {
            command[1] = (byte) 0x00;
        }
        return command;
    }
}
