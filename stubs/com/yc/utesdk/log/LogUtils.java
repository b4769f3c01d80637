package com.yc.utesdk.log;

/**
 * Stand-in for the UTE watch SDK's log switch (the SDK is not served by any registry): it keeps
 * whether the SDK logs, and to which folder.
 */
public class LogUtils {

    static boolean printEnable;
    static String dirPath;

    public static void setPrintEnable(boolean enable, String path) {
        printEnable = enable;
        dirPath = path;
    }
}
