package com.valvara.farmstore.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class ActivityUtil {

    /**
     * Starts the system screen for the action, or shows the message when nothing handles it.
     */
    public static void startSystemActivity(Activity activity, String action, String errorMessage) {
        try {
            activity.startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
