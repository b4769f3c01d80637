/*
 * Stores the application context and a UteBleClient built from the Application in static fields,
 * from the uni-app host's application and sub-process creation hooks. The two static getters
 * expose them to other code. Both hooks run the same two steps, and until one of them has run both
 * getters return null.
 */
package com.galtavex.ute_test;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yc.utesdk.ble.open.UteBleClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class UteApplication implements UniAppHookProxy {

    /**
     * Set from the Application's own application context by either hook, so it is not tied to any
     * activity.
     */
    private static Context mContext;
    private static UteApplication instance;
    /**
     * Replaced each time a hook runs; callers of getBleClient see whichever client was stored
     * last.
     */
    private static UteBleClient mUteBleClient;

    public static UteBleClient getBleClient() {
        return mUteBleClient;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onSubProcessCreate(Application application) {
        // 子进程的application OnCreate 之后调用
        Log.i("tag", "onSubProcessCreate come in");
        mContext = application.getApplicationContext();
        // The sub-process gets its own client here, since it does not share the main process's
        // static fields.
        mUteBleClient = UteBleClient.initialize(application);
        Log.i("tag", "onSubProcessCreate  finish");

    }

    @Override
    public void onCreate(Application application){
        // Application 的 OnCreate 之后调用
        Log.i("tag", "onCreate come in");
        mContext = application.getApplicationContext();
        // Same steps as onSubProcessCreate, for the main process.
        mUteBleClient = UteBleClient.initialize(application);
        Log.i("tag", "onCreate finish");
    }

}
