/*
 * Receives each new Firebase Cloud Messaging registration token on a worker thread and only writes
 * it to the debug log; nothing else is done with it.
 */
package com.valvara.farmstore.fcm;

import android.util.Log;

import androidx.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseIIDService";

    @WorkerThread
    @Override
    public void onNewToken(String token) {

        Log.d(TAG, "Refreshed token: " + token);
    }

    private void sendRegistrationToServer(String token) {
    }

}
