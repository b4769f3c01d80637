import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Answers;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Watch;

/**
 * The start: plays the uni-app host for one script file (JSON). The script says what the stand-ins
 * hold ("watches": the watches in range; "hengai" and "weather": the two servers' data), the watches
 * whose bonding the phone accepts ("phone": {acceptsBond: [MAC, ...]}; Robolectric's shadows hold
 * it) and the calls to make ("calls": {module, method, args, wait}); every answer is printed as one
 * line "module.method -> {json}".
 * Run: mvn -q test -Dtest=HostExample -Dscript=example/ute-test.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Without -Dscript the run falls back to the bundled example script.
        String path = System.getProperty("script", "example/ute-test.json");
        JSONObject script = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Watch.putInRange(script.getJSONArray("watches"));
        // The server stand-ins hold the script's "hengai" and "weather"; "${weatherUrl}" in calls is the weather server.
        String weatherUrl = script.containsKey("weather") ? standin.WeatherServer.start(script.getJSONObject("weather")).url() : "";
        // "${weatherUrl}" is replaced in the raw text of every call. Without a "weather" entry it
        // becomes "", so such a call gets an empty URL.
        script.put("calls", JSON.parseArray(script.getJSONArray("calls").toJSONString().replace("${weatherUrl}", weatherUrl)));
        if (script.containsKey("hengai")) {
            System.setProperty("hengai.baseUrl", standin.HengaiServer.start(script.getJSONObject("hengai")).url());
        }
        Host host = Host.start(System.out);
        JSONObject phone = script.getJSONObject("phone");
        if (phone != null) {
            JSONArray bondable = phone.getJSONArray("acceptsBond");
            // A "phone" entry without "acceptsBond" skips the loop, because the null check sits in
            // the loop condition.
            for (int i = 0; bondable != null && i < bondable.size(); i++) {
                shadowOf(Watch.find(bondable.getString(i)).device()).setCreatedBond(true);
            }
        }
        JSONArray calls = script.getJSONArray("calls");
        String subscriptionId = "";
        for (int i = 0; i < calls.size(); i++) {
            // "${subscriptionId}" in a call is the id the last subscription answered, as a page keeps it
            JSONObject call = JSON.parseObject(calls.getJSONObject(i).toJSONString().replace("${subscriptionId}", subscriptionId));
            JSONArray args = call.getJSONArray("args");
            // A missing, zero or negative "wait" falls back to Host.DEFAULT_WAIT_MS.
            Answers answers = host.call(call.getLongValue("wait") > 0 ? call.getLongValue("wait") : Host.DEFAULT_WAIT_MS,
                    call.getString("module"), call.getString("method"), args == null ? new Object[0] : args.toArray());
            // Only the first answer of a call is checked for a subscriptionId. A call with no
            // answers keeps the previous id.
            Object data = answers.all.isEmpty() ? null : answers.all.get(0).get("data");
            if (data instanceof JSONObject && ((JSONObject) data).containsKey("subscriptionId")) {
                subscriptionId = ((JSONObject) data).getString("subscriptionId");
            }
        }
    }
}
