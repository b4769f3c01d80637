package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yucheng.ycbtsdk.response.BleDataResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in helper shared by the YC SDK stand-ins (YCBTClient for int face ids, the JieLi WatchManager
 * for String ids): the watch faces a stand-in watch holds, "faces" (a list of {id, ...}) and
 * "currentFace" (an id), and how a command on them is answered over the air.
 */
public final class WatchFaces {

    /** Answer code of a command the watch refuses (a face it does not hold, a file it cannot take). */
    public static final int FAILED = 1;
    /** Answer code of a command sent while no watch is connected. */
    public static final int NOT_CONNECTED = 0xFC;

    private WatchFaces() {
    }

    /**
     * Answers later: NOT_CONNECTED when the link gives no watch, FAILED when the work gives null,
     * else code 0 with the work's map.
     */
    public static void answer(final Supplier<Watch> link, final BleDataResponse response, final Function<Watch, HashMap> work) {
        Watch.later(50, () -> {
            Watch w = link.get();
            HashMap map = w == null ? null : work.apply(w);
            response.onDataResponse(w == null ? NOT_CONNECTED : map == null ? FAILED : 0, 0f, map);
        });
    }

    /** The faces the watch holds (as SDK maps under "data") and the current one ("current"). */
    public static HashMap info(Watch w) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (Object face : w.records("faces")) {
            list.add(new HashMap<>((JSONObject) face));
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("data", list);
        map.put("current", w.data.get("currentFace"));
        return map;
    }

    /** The face with this id (compared as text), or null. */
    public static JSONObject find(Watch w, Object id) {
        for (Object face : w.records("faces")) {
            if (String.valueOf(((JSONObject) face).get("id")).equals(String.valueOf(id))) {
                return (JSONObject) face;
            }
        }
        return null;
    }

    /** Shows the face: an empty map when the watch holds it, else null. */
    public static HashMap change(Watch w, Object id) {
        JSONObject face = find(w, id);
        if (face == null) {
            return null;
        }
        w.data.put("currentFace", face.get("id"));
        return new HashMap();
    }

    /** Removes the face: an empty map when the watch holds it and it is not the one shown, else null. */
    public static HashMap delete(Watch w, Object id) {
        JSONObject face = find(w, id);
        if (face == null || find(w, w.data.get("currentFace")) == face) {
            return null;
        }
        w.records("faces").remove(face);
        return new HashMap();
    }

    /**
     * Sends a face file to the watch: progress (code 0, ratio 0.25 to 0.75) every 100 ms, then the
     * face is added (id null: the file's name without its extension; extra keys kept on it) and code 0
     * with ratio 1 answers. A file that cannot be read fails at once; a link lost on the way fails at
     * the end.
     */
    public static void install(final Supplier<Watch> link, final Object id, final String path, final JSONObject extra,
                               final BleDataResponse response) {
        Watch.later(50, () -> {
            final Watch w = link.get();
            final File file = new File(path == null ? "" : path);
            if (w == null || !file.isFile() || !file.canRead()) {
                response.onDataResponse(w == null ? NOT_CONNECTED : FAILED, 0f, null);
                return;
            }
            for (int step = 1; step <= 4; step++) {
                final int percent = step * 25;
                Watch.later(100L * step, () -> {
                    if (link.get() != w) {
                        if (percent == 100) {
                            response.onDataResponse(NOT_CONNECTED, 0f, null);
                        }
                        return;
                    }
                    if (percent < 100) {
                        response.onDataResponse(0, percent / 100f, null);
                        return;
                    }
                    String name = file.getName();
                    JSONObject face = new JSONObject();
                    face.put("id", id != null ? id : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                    face.put("file", name);
                    face.put("size", file.length());
                    if (extra != null) {
                        face.putAll(extra);
                    }
                    JSONArray faces = w.records("faces");
                    faces.remove(find(w, face.get("id")));
                    faces.add(face);
                    response.onDataResponse(0, 1f, new HashMap());
                });
            }
        });
    }
}
