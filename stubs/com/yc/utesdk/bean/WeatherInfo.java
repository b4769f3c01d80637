package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for the current weather sent to the watch (the SDK is
 * not served by any registry). Gson fills it from the weather API's reply; its field names are
 * that reply's keys.
 */
public class WeatherInfo {

    private String cityName;
    private int weatherCode;
    private int temperature;
    private int maxTemperature;
    private int minTemperature;
}
