/*
 * Holds a current WeatherInfo and a SevenDayWeatherInfo together as one mutable value, so both can
 * be passed or returned as a pair. Each field stays null until its setter is called.
 */
package io.dcloud.uniplugin.bluetooth.model;

import com.yc.utesdk.bean.SevenDayWeatherInfo;
import com.yc.utesdk.bean.WeatherInfo;

public class WeatherResult {
    WeatherInfo weather;
    SevenDayWeatherInfo sevenDayWeatherInfo;
    public WeatherInfo getWeather() {
        return weather;
    }
    public void setWeather(WeatherInfo weather) {
        this.weather = weather;
    }
    public SevenDayWeatherInfo getSevenDayWeatherInfo() {
        return sevenDayWeatherInfo;
    }
    public void setSevenDayWeatherInfo(SevenDayWeatherInfo sevenDayWeatherInfo) {
        this.sevenDayWeatherInfo = sevenDayWeatherInfo;
    }

}
