/*
 * Displays a message as a short Android toast through one static call.
 */
package io.dcloud.uniplugin.bluetooth.utils;

import android.widget.Toast;

import io.dcloud.uniplugin.bluetooth.UteApplication;

public class ToastUtil {

    public static void showToast(String msg) {
        // The context comes from UteApplication.getContext(), so callers pass only the text.
        Toast.makeText(UteApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

}
