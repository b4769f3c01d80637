package host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's callback for one call: it records (and prints, for the example) every answer; invoke
 * answers once and releases it, so later answers are dropped, as in the uni-app runtime.
 */
public class Answers implements UniJSCallback {

    /**
     * Answers are added from module threads while the test thread reads them.
     */
    public final List<JSONObject> all = new CopyOnWriteArrayList<>();
    public volatile Throwable error;
    private final String label;
    private final PrintStream out;
    /**
     * Set from module threads and polled by Host.idle on the test thread.
     */
    private volatile boolean released;

    Answers(String label, PrintStream out) {
        this.label = label;
        this.out = out;
    }

    @Override
    public void invoke(Object data) {
        // The first invoke is recorded; any answer after it, kept-alive or not, is dropped.
        if (!released) {
            released = true;
            record(data);
        }
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        if (!released) {
            record(data);
        }
    }

    private void record(Object data) {
        // Each answer must convert to a JSON object; an answer that converts to anything else
        // fails on this cast.
        all.add((JSONObject) JSON.toJSON(data));
        if (out != null) {
            out.println(label + " -> " + JSON.toJSONString(data));
        }
    }

    /**
     * Releasing here ends Host.idle's wait when the module method throws.
     */
    void fail(Throwable e) {
        error = e;
        released = true;
        if (out != null) {
            out.println(label + " !! " + e);
        }
    }

    public boolean isReleased() {
        return released;
    }

    /** The last answer, or null. */
    public JSONObject last() {
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The first answer whose key holds this value, or null. */
    public JSONObject find(String key, Object value) {
        for (JSONObject answer : all) {
            // A key that is absent never matches; value must not be null.
            if (value.equals(answer.get(key))) {
                return answer;
            }
        }
        return null;
    }
}
