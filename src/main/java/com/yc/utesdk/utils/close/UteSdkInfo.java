package com.yc.utesdk.utils.close;

/**
 * UteSdk版本信息类
 */
public class UteSdkInfo {
    /**
     * sdk 版本号
     */
    public static final String UTE_SDK_VERSION = "5.2.2";
}
