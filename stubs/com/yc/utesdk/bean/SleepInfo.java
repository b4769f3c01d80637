package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for one sleep segment (the SDK is not served by any
 * registry). Gson fills it from the watch's record; its field names are the record's keys and the
 * keys of the Gson dumps the plug-in answers.
 */
public class SleepInfo {

    private String calendar;
    private String startTime;
    private String endTime;
    private int sleepStatus;
}
