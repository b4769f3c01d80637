package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the weather API WeatherService calls (a server that can't be had): a small HTTP
 * server on 127.0.0.1 answering POST /api/v1/super-companion/device/getWeather. It holds what the
 * script or test gives it: "token" (the bearer token it accepts) and "places", each
 * {longitude, latitude, weather, sevenDayWeatherInfo} (the data of the SDK's WeatherInfo and
 * SevenDayWeatherInfo beans). It answers {data: {weather, sevenDayWeatherInfo}} for the place at
 * the requested position (within 0.01 degrees), or {data: null} when it has none there.
 */
public class WeatherServer {

    private static final String ENDPOINT = "/api/v1/super-companion/device/getWeather";

    private final HttpServer server;
    private final JSONObject content;

    private WeatherServer(JSONObject content) throws IOException {
        this.content = content == null ? new JSONObject() : content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ENDPOINT, this::handle);
        server.start();
    }

    public static WeatherServer start(JSONObject content) throws IOException {
        return new WeatherServer(content);
    }

    /** The base URL the caller passes to getWeather. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply = new JSONObject();
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
        } else if (!("Bearer " + content.getString("token")).equals(exchange.getRequestHeaders().getFirst("authorization"))) {
            code = 401;
        } else {
            JSONObject request = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply.put("data", place(request.getDoubleValue("longitude"), request.getDoubleValue("latitude")));
        }
        byte[] bytes = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject place(double longitude, double latitude) {
        JSONArray places = content.getJSONArray("places");
        for (int i = 0; places != null && i < places.size(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (Math.abs(place.getDoubleValue("longitude") - longitude) < 0.01
                    && Math.abs(place.getDoubleValue("latitude") - latitude) < 0.01) {
                JSONObject data = new JSONObject();
                data.put("weather", place.getJSONObject("weather"));
                data.put("sevenDayWeatherInfo", place.getJSONObject("sevenDayWeatherInfo"));
                return data;
            }
        }
        return null;
    }
}
