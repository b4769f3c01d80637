/*
 * Hooks into the uni-app application lifecycle to set up a process-wide UteBleClient and
 * application Context, which other code reads through the static getters. onCreate and
 * onSubProcessCreate do the same setup, so whichever of them runs in a process fills both static
 * fields. Until one of them has run, getBleClient and getContext return null.
 */
package io.dcloud.uniplugin.bluetooth;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yc.utesdk.ble.open.UteBleClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class UteApplication implements UniAppHookProxy {
    
    private static UteApplication instance;

    private static Context mContext;

    private static UteBleClient mUteBleClient;

    public static UteBleClient getBleClient() {
        return mUteBleClient;
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onSubProcessCreate(Application application) {
        Log.i("tag", "onSubProcessCreate come in");
        // Only the application context is held in the static field, so it is not tied to any
        // single activity.
        mContext = application.getApplicationContext();
        mUteBleClient = UteBleClient.initialize(application);
        Log.i("tag", "onSubProcessCreate  finish");
    }

    @Override
    public void onCreate(Application application) {
        Log.i("tag", "onCreate come in");
        
        
        mContext = application.getApplicationContext();
        
        mUteBleClient = UteBleClient.initialize(application);
        Log.i("tag", "onCreate finish");
    }
}
