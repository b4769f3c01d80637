/*
 * An activity that closes itself as soon as it is created, without showing any content.
 */
package io.dcloud.uniplugin.bluetooth;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
