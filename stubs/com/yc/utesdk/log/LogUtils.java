package com.yc.utesdk.log;

/**
 * Stand-in for the UTE watch SDK's log switch (the SDK is not served by any registry): the
 * stand-in SDK writes no log of its own, so the switch changes nothing.
 */
public class LogUtils {

    public static void setPrintEnable(boolean enable, String path) {
    }
}
