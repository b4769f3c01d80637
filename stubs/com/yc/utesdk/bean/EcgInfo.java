package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for an ECG record (the SDK is not served by any registry).
 * Gson fills it from the watch's record; its field names are the record's keys and the keys of the
 * Gson dumps the plug-in answers.
 */
public class EcgInfo {

    private String calendar;
    private String calendarTime;
    private int ecgAverageRate;

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public int getEcgAverageRate() {
        return ecgAverageRate;
    }
}
