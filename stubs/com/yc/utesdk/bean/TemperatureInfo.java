package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for a temperature reading (the SDK is not served by any
 * registry). Gson fills it from the watch's record; its field names are the record's keys and the
 * keys of the Gson dumps the plug-in answers.
 */
public class TemperatureInfo {

    private String calendar;
    private String calendarTime;
    private float bodySurfaceTemperature;
    private float bodyTemperature;
    private float ambientTemperature;

    public String getCalendar() {
        return calendar;
    }

    public String getCalendarTime() {
        return calendarTime;
    }

    public float getBodySurfaceTemperature() {
        return bodySurfaceTemperature;
    }

    public float getBodyTemperature() {
        return bodyTemperature;
    }

    public float getAmbientTemperature() {
        return ambientTemperature;
    }
}
