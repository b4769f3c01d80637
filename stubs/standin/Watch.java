package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a watch in range of the phone: a device, which is not rebuilt. It holds what a
 * script or a test puts on it: its name, MAC and RSSI, and in {@link #data} everything else
 * (settings, battery, firmware, capability bits, IMEI, contacts, faces, stored records per kind).
 * The watch SDK stand-ins do their work against it: a setting command stores its value in data, a
 * query or a sync reads data back. A watch that is no longer in range is out of reach.
 */
public class Watch {

    private static final List<Watch> IN_RANGE = new CopyOnWriteArrayList<>();

    public final String name;
    public final String mac;
    public final int rssi;
    public final JSONObject data;

    public Watch(JSONObject spec) {
        data = new JSONObject(spec);
        name = data.getString("name");
        mac = data.getString("mac");
        rssi = data.getIntValue("rssi");
    }

    /** Puts these watches in range, in place of the ones there were. */
    public static void putInRange(JSONArray specs) {
        IN_RANGE.clear();
        if (specs != null) {
            for (int i = 0; i < specs.size(); i++) {
                IN_RANGE.add(new Watch(specs.getJSONObject(i)));
            }
        }
    }

    public static List<Watch> inRange() {
        return IN_RANGE;
    }

    /** The watch in range with this MAC, or null. */
    public static Watch find(String mac) {
        for (Watch watch : IN_RANGE) {
            if (watch.mac != null && watch.mac.equalsIgnoreCase(mac)) {
                return watch;
            }
        }
        return null;
    }

    public boolean isInRange() {
        return IN_RANGE.contains(this);
    }

    /** The records of one kind the watch holds (created empty when it holds none). */
    public JSONArray records(String kind) {
        JSONArray list = data.getJSONArray(kind);
        if (list == null) {
            list = new JSONArray();
            data.put(kind, list);
        }
        return list;
    }

    /**
     * The phone's BluetoothDevice for this watch, its name set in Robolectric's Bluetooth shadow
     * (the phone's Bluetooth stack here), as the phone would read it from the watch.
     */
    public BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.toUpperCase());
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow");
            Object shadowDevice = shadow.getMethod("extract", Object.class).invoke(null, device);
            Method setName = shadowDevice.getClass().getMethod("setName", String.class);
            setName.invoke(shadowDevice, name);
        } catch (ReflectiveOperationException ignored) {
            // not under Robolectric: the device keeps the name the system gives it
        }
        return device;
    }

    /** Runs work on the main looper after a delay, as a watch's answer arrives later over the air. */
    public static void later(long delayMs, Runnable work) {
        new Handler(Looper.getMainLooper()).postDelayed(work, delayMs);
    }
}
