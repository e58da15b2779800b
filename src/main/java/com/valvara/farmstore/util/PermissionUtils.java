/*
 * Checks runtime permissions for an activity and requests the missing ones in a single call.
 */
package com.valvara.farmstore.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Returns true when every permission is granted. Otherwise it asks for the missing ones and
     * returns false; when the system says to explain, the rationale dialog comes first, and
     * declining it shows the denied message.
     */
    public static boolean checkAndRequestPermissions(Context context, final Activity activity,
                                                     String[] permissions, final int requestCode,
                                                     final String deniedMessage, String rationaleMessage) {
        // Collects only the permissions not yet granted, so an already granted one is never
        // requested again.
        final List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // Becomes true if the system wants an explanation for any single missing
                // permission, and that is enough to show the dialog for the whole batch. Example:
                // CAMERA granted and LOCATION denied once before gives missing = [LOCATION] and
                // explain = true.
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Declared final so the dialog listeners can still use it after this method has returned.
        final String[] request = missing.toArray(new String[0]);
        if (!explain) {
            // The user's answer arrives later through the activity's permission result callback,
            // tagged with this requestCode. Returning false here only means the grant is still
            // pending.
            ActivityCompat.requestPermissions(activity, request, requestCode);
            return false;
        }
        // The dialog is shown without waiting for it. The method returns false at once, and the
        // request is made only if the user presses OK.
        new AlertDialog.Builder(activity).setMessage(rationaleMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, request, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, deniedMessage, Toast.LENGTH_LONG).show();
                    }
                }).show();
        return false;
    }
}
