/*
 * Turns every incoming data message into a single high-priority "Egg Rates Alert" notification
 * whose tap opens an activity chosen from the message's keys. onMessageReceived logs the message
 * and hands its data map to sendNotification. That method serializes the whole map to JSON, builds
 * the launch intent and passes it to createNotification. createNotification lazily caches the
 * NotificationManager in a field, ensures the channel exists on Android O and later, and posts the
 * notification.
 */
package com.valvara.farmstore.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valvara.farmstore.EntrySplashScreenActivity;
import com.valvara.farmstore.NotificationActivity;
import com.valvara.farmstore.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Fetched on the first createNotification call and reused by later calls on the same service
     * instance.
     */
    private NotificationManager notifManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

        sendNotification(remoteMessage.getData());
    }

    /**
     * The whole data map travels to the opened activity as one JSON string under
     * "notification-data", with a tab index under "TAB_PSITOIN".
     */
    private void sendNotification(Map<String, String> messageBody) {
        Gson gson = new Gson();
        String jsonMsg = gson.toJson(messageBody);
        Intent intent;
        int position = 0;

        // Key checks run in order. A message with "EGGRATES420" opens the splash screen with
        // position 2. A message without "MAIN_ACTIVITY" opens NotificationActivity with position
        // 0. Any other message opens the splash screen with position 0.
        if (messageBody.get("EGGRATES420") != null) {
            intent = new Intent(Intent.makeMainActivity(new ComponentName(MyFirebaseMessagingService.this, EntrySplashScreenActivity.class)));
            position = 2;
        } else if (messageBody.get("MAIN_ACTIVITY") == null) {
            intent = new Intent(Intent.makeMainActivity(new ComponentName(MyFirebaseMessagingService.this, NotificationActivity.class)));
        } else {
            intent = new Intent(Intent.makeMainActivity(new ComponentName(MyFirebaseMessagingService.this, EntrySplashScreenActivity.class)));
        }
        if (intent.getExtras() != null) {
            intent.getExtras().clear();
        }
        intent.putExtra("notification-data", jsonMsg);
        intent.putExtra("TAB_PSITOIN", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags replaces every flag set before it, so the activity is started in a new task
        // with that task's existing activities cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        createNotification(intent, getApplicationContext());
    }

    /**
     * Posts a notification whose tap fires notificationIntent. Context supplies the system
     * service, strings and the PendingIntent.
     */
    public void createNotification(Intent notificationIntent, Context context) {


        NotificationCompat.Builder builder;
        Notification notification;

        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // From Android O a notification must name a channel. Channel importance and vibration come
        // from the channel, not from the builder.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channgel_id";
            NotificationChannel channel = notifManager.getNotificationChannel(channelId);
            // The channel is created only once. Once it exists, its settings stay as first
            // created, so changing the name, importance or pattern here will not alter an
            // installed app's existing channel.
            if (channel == null) {
                channel = new NotificationChannel
                        (channelId, "Egg Rates", NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                // Vibration patterns alternate wait and vibrate durations in milliseconds,
                // starting with a 100 ms wait.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(channel);
            }


            builder = new NotificationCompat.Builder(context, channelId);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
            // PendingIntent. Each new one overwrites the extras of the previous one with the
            // latest message data.
            PendingIntent pendingIntentAction = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("Egg Rates Alert").setSmallIcon(R.mipmap.icon_logo)
                    .setContentText(context.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntentAction)
                    .setTicker("Egg Rates Alert")
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        } else {
            String channelId = "my_channgel_id";
            // Before Android O the compat builder ignores the channel id. Heads-up behaviour
            // depends instead on the PRIORITY_HIGH set below.
            builder = new NotificationCompat.Builder(context, channelId);
            PendingIntent pendingIntentAction = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle("Egg Rates Alert").setSmallIcon(R.mipmap.icon_logo)
                    .setContentText(context.getString(R.string.app_name))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntentAction)
                    .setTicker("Egg Rates Alert")
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);

        }

        notification = builder.build();
        // The fixed id 0 makes each new alert replace the one already shown rather than stacking.
        notifManager.notify(0, notification);
    }


}
