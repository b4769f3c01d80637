package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Hengai blood-pressure cloud API (HengaiApiService's server, which can't be
 * had): a small HTTP server on 127.0.0.1 with the endpoints the plug-in posts to, answering in the
 * envelope it parses, {status, error_code, error_message, data}. It holds what the script or test
 * gives it: "models" ({mac: model_code}) and "tokens" ({token: account}, sessions it issued
 * earlier). Every endpoint checks the fields it requires; login
 * keeps the password an account first logged in with and refuses any other for it later, and
 * issues a token it remembers; the /health/ endpoints need such a token; activation
 * derives the activation code from the device code; a calibration is kept per MAC, and a
 * measurement answers from it (else from the pulse wave alone).
 */
public class HengaiServer {

    private static final String BASE = "/api/v0";

    private final HttpServer server;
    private final JSONObject content;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> calibrations = new ConcurrentHashMap<>();
    private final Set<String> activated = ConcurrentHashMap.newKeySet();

    private HengaiServer(JSONObject content) throws IOException {
        this.content = content == null ? new JSONObject() : content;
        JSONObject earlier = this.content.getJSONObject("tokens");
        if (earlier != null) {
            for (String token : earlier.keySet()) {
                tokens.put(token, earlier.getString(token));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE + "/", this::handle);
        server.start();
    }

    public static HengaiServer start(JSONObject content) throws IOException {
        return new HengaiServer(content);
    }

    /** The base URL HengaiApiService puts before each endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = "POST".equals(exchange.getRequestMethod())
                    ? answer(path, JSON.parseObject(body), exchange.getRequestHeaders().getFirst("token")) : null;
            if (reply == null) {
                code = 404;
                reply = error("NOT_FOUND", "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = error("BAD_REQUEST", String.valueOf(e.getMessage()));
        }
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject body, String token) {
        String[] required;
        switch (path) {
            case "/entrance/user/login":
                required = new String[] {"account_type", "account", "name", "password", "gender", "birthday", "height", "weight"};
                break;
            case "/sinklib/activation":
                required = new String[] {"name", "firm", "device_code", "model", "sensor", "sinklib_version", "request_code"};
                break;
            case "/sinklib/activation/feedback":
                required = new String[] {"firm", "device_code"};
                break;
            case "/health/bp/measurement":
                required = new String[] {"mac", "begin_time", "end_time", "pulse_wave", "sample_rate", "measure_mode"};
                break;
            case "/health/bp/calibration":
                required = new String[] {"mac", "pulse_wave", "sample_rate", "sbp", "dbp"};
                break;
            case "/health/bp/model/sink":
                required = new String[] {"mac"};
                break;
            default:
                return null;
        }
        if (body == null || body.getString("app_key") == null) {
            return error("INVALID_APP_KEY", "缺少app_key");
        }
        for (String field : required) {
            if (body.get(field) == null) {
                return error("MISSING_FIELD", "缺少参数: " + field);
            }
        }
        if (path.startsWith("/health/") && (token == null || !tokens.containsKey(token))) {
            return error("INVALID_TOKEN", "token无效或已过期");
        }
        JSONObject data = new JSONObject();
        String mac = body.getString("mac");
        switch (path) {
            case "/entrance/user/login":
                String known = passwords.putIfAbsent(body.getString("account"), body.getString("password"));
                if (known != null && !known.equals(body.getString("password"))) {
                    return error("PASSWORD_ERROR", "账号或密码错误");
                }
                String issued = UUID.randomUUID().toString().replace("-", "");
                tokens.put(issued, body.getString("account"));
                data.put("token", issued);
                data.put("account", body.getString("account"));
                data.put("name", body.getString("name"));
                break;
            case "/sinklib/activation":
                activated.add(body.getString("device_code"));
                data.put("device_code", body.getString("device_code"));
                data.put("activation_code", sha256(body.getString("firm") + ":" + body.getString("device_code")));
                break;
            case "/sinklib/activation/feedback":
                if (!activated.contains(body.getString("device_code"))) {
                    return error("DEVICE_NOT_ACTIVATED", "设备未激活");
                }
                data.put("device_code", body.getString("device_code"));
                break;
            case "/health/bp/calibration":
                JSONArray calibrationWave = body.getJSONArray("pulse_wave");
                if (calibrationWave.isEmpty()) {
                    return error("INVALID_PULSE_WAVE", "脉搏波数据为空");
                }
                data.put("sbp", body.getIntValue("sbp"));
                data.put("dbp", body.getIntValue("dbp"));
                data.put("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                data.put("category", body.containsKey("category") ? body.getIntValue("category") : 1);
                JSONObject kept = (JSONObject) data.clone();
                kept.put("amplitude", amplitude(calibrationWave));
                calibrations.put(mac, kept);
                break;
            case "/health/bp/model/sink":
                String model = content.getJSONObject("models") == null ? null : content.getJSONObject("models").getString(mac);
                if (model == null) {
                    return error("MODEL_NOT_FOUND", "该设备没有血压模型");
                }
                data.put("model_code", model);
                break;
            default:
                measure(body, data);
                break;
        }
        JSONObject reply = new JSONObject();
        reply.put("status", true);
        reply.put("error_code", 0);
        reply.put("error_message", "");
        reply.put("data", data);
        return reply;
    }

    /**
     * Blood pressure from the pulse wave: with a calibration kept for the MAC, the calibrated
     * values moved by the change of the wave's amplitude; without one, from the amplitude alone.
     * Less than two seconds of wave is invalid (bp_status -1).
     */
    private void measure(JSONObject body, JSONObject data) {
        JSONArray wave = body.getJSONArray("pulse_wave");
        int sbp = 0;
        int dbp = 0;
        if (wave.size() >= 2 * Math.max(1, body.getIntValue("sample_rate"))) {
            int amplitude = amplitude(wave);
            JSONObject calibration = calibrations.get(body.getString("mac"));
            if (calibration != null) {
                int change = amplitude - calibration.getIntValue("amplitude");
                sbp = calibration.getIntValue("sbp") + Math.round(change / 10f);
                dbp = calibration.getIntValue("dbp") + Math.round(change / 20f);
            } else {
                sbp = 100 + amplitude / 20;
                dbp = 60 + amplitude / 40;
            }
        }
        data.put("sbp", sbp);
        data.put("dbp", dbp);
        data.put("bp_status", sbp == 0 ? -1 : sbp >= 140 || dbp >= 90 || sbp < 90 || dbp < 60 ? 1 : 0);
        data.put("description", sbp == 0 ? "脉搏波数据不足" : sbp >= 140 || dbp >= 90 ? "血压偏高"
                : sbp < 90 || dbp < 60 ? "血压偏低" : "血压正常");
    }

    private static int amplitude(JSONArray wave) {
        int max = Integer.MIN_VALUE;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < wave.size(); i++) {
            max = Math.max(max, wave.getIntValue(i));
            min = Math.min(min, wave.getIntValue(i));
        }
        return wave.isEmpty() ? 0 : max - min;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(String code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("status", false);
        reply.put("error_code", code);
        reply.put("error_message", message);
        return reply;
    }
}
