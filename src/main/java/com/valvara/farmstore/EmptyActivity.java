package com.valvara.farmstore;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by Back on the main screen; it finishes at once, so Back leaves the app.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
