package com.yucheng.ycbtsdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Stand-in for the YC SDK's log files: they live in the SDK's own folder on the phone's storage. */
public class LogToFileUtils {

    private static File dir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ycbt/log");
        dir.mkdirs();
        return dir;
    }

    public static File getLogFile(String name) {
        return new File(dir(), name);
    }

    /** Writes a JieLi watch log to its file and gives the file's path ("" when it cannot be written). */
    public static String writeJLLog(String name, byte[] data) {
        File file = getLogFile(name + "_jl.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getPath();
        } catch (IOException e) {
            return "";
        }
    }

    public static void clearLog() {
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
