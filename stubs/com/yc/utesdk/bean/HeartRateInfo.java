package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for a heart-rate reading (the SDK is not served by any
 * registry). Gson fills it from the watch's record; its field names are the record's keys and the
 * keys of the Gson dumps the plug-in answers.
 */
public class HeartRateInfo {

    private String calendar;
    private String calendarTime;
    private int heartRate;
    private int time;

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getTime() {
        return time;
    }
}
