package io.dcloud.uniplugin.bluetooth.model;

/**
 * The weather API's reply to getWeather: data is null when the server sent none.
 */
public class WeatherResponse {
    private WeatherResult data;
    /**
     * Returns null when the reply had no data, so check before use.
     */
    public WeatherResult getData() {
        return data;
    }
}
