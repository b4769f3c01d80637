/*
 * Holds one hour of weather readings as four plain int fields with matching getters and setters;
 * nothing is checked or converted on the way in or out.
 */
package com.yc.utesdk.bean;

/**
 * 小时天气
 */
public class WeatherHourInfo {
    /**
     * With the no-argument constructor every reading starts at 0xff (255), so a reading still at
     * 255 was never set; an explicit 255 from the caller looks the same.
     */
    public static final int NO_DATA=0xff;
    public int temperature=NO_DATA;
    public int hum=NO_DATA;
    public int uv=NO_DATA;
    public int weatherCode=NO_DATA;

    public WeatherHourInfo(){}

    public WeatherHourInfo(int temperature, int hum, int uv, int weatherCode) {
        this.temperature = temperature;
        this.hum = hum;
        this.uv = uv;
        this.weatherCode = weatherCode;
    }

    public int getHum() {
        return hum;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getUv() {
        return uv;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }
}
