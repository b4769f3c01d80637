package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part, as the uni-app runtime plays it, under Robolectric: it reads package.json, grants
 * the manifest's permissions as the app's user would, runs the hook class's onCreate, creates each
 * module by its class name with a started Activity as its page, and calls @UniJSMethod methods by
 * name. Used by the tests and by the example (HostExample).
 */
public class Host {

    public static final long DEFAULT_WAIT_MS = 5000;

    public final Application app;
    public final Activity activity;
    public final Map<String, UniModule> modules = new LinkedHashMap<>();
    private final PrintStream out;

    private Host(PrintStream out) throws Exception {
        this.out = out;
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted, so tests that need a denial revoke it
        // themselves.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // the phone's Bluetooth (Robolectric's) is on, with its headset and A2DP profiles, as on a phone in use
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
        // Robolectric's MediaPlayer plays a source only once it knows its length (the ECG tone, R.raw.audio)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // package.json is read relative to the working directory, so tests must run from the
        // project root.
        JSONObject android = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")),
                StandardCharsets.UTF_8)).getJSONObject("_dp_nativeplugin").getJSONObject("android");
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getConstructor().newInstance()).onCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field instance = UniModule.class.getDeclaredField("mUniSDKInstance");
        instance.setAccessible(true);
        JSONArray plugins = android.getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            UniModule module = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
            // Each module gets its own UniSDKInstance, all wrapping the one started Activity.
            instance.set(module, new UniSDKInstance(activity));
            // Keyed by the plugin name from package.json; that name is what call takes as its
            // first argument.
            modules.put(plugin.getString("name"), module);
        }
    }

    /** Starts the host; answers are printed to out as they come when out is not null. */
    public static Host start(PrintStream out) throws Exception {
        return new Host(out);
    }

    public static Host start() throws Exception {
        return new Host(null);
    }

    public Answers call(String module, String method, Object... args) throws Exception {
        return call(DEFAULT_WAIT_MS, module, method, args);
    }

    /**
     * Calls a module's method with these arguments, converted to its parameter types, and a callback
     * last; runs the main looper (its clock advancing) until the callback has been invoked once or
     * waitMs of clock have passed.
     */
    public Answers call(long waitMs, String module, String method, Object... args) throws Exception {
        UniModule target = modules.get(module);
        Method m = find(target, method);
        Class<?>[] types = m.getParameterTypes();
        Answers answers = new Answers(module + "." + method, out);
        Object[] values = new Object[types.length];
        // Every parameter but the last is filled in order. Arguments not given become null, and
        // extra arguments are ignored.
        for (int i = 0; i < types.length - 1; i++) {
            Object arg = i < args.length ? args[i] : null;
            // Object parameters get the argument unchanged; others are converted by fastjson, such
            // as a JSONObject to a bean or a number to a String.
            values[i] = types[i] == Object.class ? arg : TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
        }
        // The callback always goes in the last parameter, so every called method must take one
        // there.
        values[types.length - 1] = answers;
        Runnable run = () -> {
            try {
                m.invoke(target, values);
            } catch (InvocationTargetException e) {
                // The method's own exception is recorded and releases the answers, so the wait
                // does not run to waitMs.
                answers.fail(e.getCause());
            } catch (IllegalAccessException e) {
                answers.fail(e);
            }
        };
        // uiThread methods run on the test thread, which is the main looper's. Others get a thread
        // of their own, so they may block without stopping the looper.
        if (m.getAnnotation(UniJSMethod.class).uiThread()) {
            run.run();
        } else {
            new Thread(run).start();
        }
        // Even a method run inline may answer later from posted work, so the looper is always run.
        idle(waitMs, answers);
        return answers;
    }

    /** Runs the main looper for ms of clock, or until the answers are complete. */
    public void idle(long ms, Answers until) throws InterruptedException {
        // Each step advances the looper clock 100 ms and sleeps 10 ms of real time, so worker
        // threads can post their answers. A wait of 5000 is at most 50 steps; a wait of 0 takes no
        // steps. With until null, the whole time runs.
        for (long passed = 0; passed < ms && (until == null || !until.isReleased()); passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Work already due still runs after the answers are complete, or when the wait is 0.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Method find(Object module, String name) {
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                return m;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod " + name + " in " + module.getClass().getName());
    }
}
