/*
 * Posts a position (type, longitude, latitude) as JSON with a bearer token to a weather endpoint,
 * and reports the outcome through WeatherCallback result codes. getInstance returns one lazily
 * created shared instance. getWeatherByPosition builds a new OkHttp client on each call and runs
 * the request synchronously on the calling thread, so it can block for up to the connect and read
 * timeouts. Code 0 carries the parsed data, -1 means a non-success status or a missing body, -2 a
 * response without data, and -3 any thrown exception.
 */
package io.dcloud.uniplugin.bluetooth.service;

import android.util.Log;

import com.google.gson.Gson;

import io.dcloud.uniplugin.bluetooth.model.WeatherResponse;
import io.dcloud.uniplugin.bluetooth.model.WeatherResult;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 天气服务类
 * 负责天气API调用和数据获取
 */
public class WeatherService {
    
    private static final String TAG = "WeatherService";
    
    // 天气API配置常量
    private static final String API_BASE_URL_TEST = "https://api.companion.example"; // 测试环境地址
    private static final String WEATHER_ENDPOINT = "/api/v1/super-companion/device/getWeather";
    
    // OkHttp超时配置
    private static final int CONNECTION_TIMEOUT = 10000; // 10秒连接超时
    /**
     * Both timeouts are in milliseconds and are applied with TimeUnit.MILLISECONDS when the client
     * is built.
     */
    private static final int READ_TIMEOUT = 15000; // 15秒读取超时
    
    // 单例实例（使用volatile保证线程安全）
    private static volatile WeatherService instance;
    
    /**
     * 私有构造函数
     */
    private WeatherService() {
        Log.i(TAG, "天气服务初始化完成");
    }
    
    /**
     * 获取WeatherService单例实例
     * @return WeatherService实例
     */
    public static WeatherService getInstance() {
        // The check outside the lock skips synchronization once the instance exists; the volatile
        // field makes the fully built instance visible to other threads.
        if (instance == null) {
            synchronized (WeatherService.class) {
                // The check is repeated under the lock so that two threads that both saw null do
                // not create two instances.
                if (instance == null) {
                    instance = new WeatherService();
                }
            }
        }
        return instance;
    }
    
    /**
     * 根据位置获取天气信息
     * @param apiBaseUrl API基础地址
     * @param accessToken 访问令牌
     * @param type 位置类型
     * @param longitude 经度
     * @param latitude 纬度
     * @param callback 异步回调
     */
    public void getWeatherByPosition(String apiBaseUrl, String accessToken, int type, float longitude, float latitude, WeatherCallback callback) {
        try {
            // 构建请求参数
            JSONObject params = new JSONObject();
            params.put("type", type);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            
            // A separate client is built on every call, so each request uses its own connection
            // settings and pool.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
            
            // 使用传递的API URL或默认测试地址
            String baseUrl = apiBaseUrl.isEmpty() ? API_BASE_URL_TEST : apiBaseUrl;
            // 构建请求
            Request request = new Request.Builder()
                    .url(baseUrl + WEATHER_ENDPOINT)
                    .post(RequestBody.create(params.toString(), MediaType.parse("application/json")))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .addHeader("authorization", String.format("Bearer %s", accessToken))
                    .build();
            
            // 执行请求
            try (Response response = client.newCall(request).execute()) {
                // A body is read only for success status codes; any other status, or a missing
                // body, is reported as -1 with the HTTP code.
                if (response.isSuccessful() && response.body() != null) {
                    // The body can be read only once; the try-with-resources above closes the
                    // response afterwards.
                    String responseData = response.body().string();
                    Log.d(TAG, "天气API响应: " + responseData);
                    
                    // 解析响应数据
                    Gson gson = new Gson();
                    // Malformed JSON makes Gson throw, and that case is reported as code -3 by the
                    // outer catch.
                    WeatherResponse weatherResponse = gson.fromJson(responseData, WeatherResponse.class);
                    
                    // A response that parses but has no data field is reported as -2 rather than
                    // as success.
                    if (weatherResponse.getData() != null) {
                        if (callback != null) {
                            // The callback may be null; in that case every outcome is only logged.
                            callback.onWeatherResult(0, "成功", weatherResponse.getData());
                        }
                    } else {
                        if (callback != null) {
                            callback.onWeatherResult(-2, "天气数据解析失败", null);
                        }
                    }
                } else {
                    Log.e(TAG, "天气API请求失败，响应码: " + response.code());
                    
                    if (callback != null) {
                        callback.onWeatherResult(-1, "天气API请求失败，响应码: " + response.code(), null);
                    }
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "获取天气信息异常: " + e.getMessage(), e);
            
            if (callback != null) {
                // Network errors, timeouts and parsing errors all end here with code -3 and the
                // exception message.
                callback.onWeatherResult(-3, "获取天气信息异常: " + e.getMessage(), null);
            }
        }
    }
    
    /**
     * 天气获取回调接口
     */
    public interface WeatherCallback {
        /**
         * 天气结果回调
         * @param code 结果代码（0成功，负数表示错误）
         * @param message 结果消息
         * @param weatherResult 天气结果数据（成功时不为null）
         */
        void onWeatherResult(int code, String message, WeatherResult weatherResult);
    }
}
