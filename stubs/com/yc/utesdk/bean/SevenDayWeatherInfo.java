package com.yc.utesdk.bean;

/**
 * Stand-in for the UTE watch SDK's bean for the seven-day forecast sent to the watch (the SDK is
 * not served by any registry). Gson fills it from the weather API's reply; its field names are
 * that reply's keys.
 */
public class SevenDayWeatherInfo {

    private int hum;
    private int uv;

    public int getHum() {
        return hum;
    }

    public void setHum(int hum) {
        this.hum = hum;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }
}
