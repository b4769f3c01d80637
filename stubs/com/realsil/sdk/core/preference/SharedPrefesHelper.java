package com.realsil.sdk.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for Realsil's preferences helper: the app's SharedPreferences of that name. */
public class SharedPrefesHelper {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
