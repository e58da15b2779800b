/*
 * Tests push handling: how a data message becomes a notification, what the alert screen shows, and
 * the log line written for a new token. The alert screen is opened with or without a
 * "notification-data" JSON payload, and its heading and list are read back.
 */
package com.valvara.farmstore;

import static com.valvara.farmstore.host.DeviceStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.RemoteMessage;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.fcm.MyFirebaseInstanceIDService;
import com.valvara.farmstore.fcm.MyFirebaseMessagingService;
import com.valvara.farmstore.poultry.PoultryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushTest extends AppTestBase {

    @Test
    public void dataMessageGivesOneAlertThatOpensTheRightScreen() {
        // A LinkedHashMap keeps insertion order, so the payload JSON asserted below lists date
        // before Pune.
        Map<String, String> data = new LinkedHashMap<>();
        data.put("date", "16/12/2026");
        data.put("Pune", "450");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sent on rates30 with no EGGRATES420 key, so tapping the alert should open the alert
        // screen.
        service.onMessageReceived(new RemoteMessage("/topics/rates30", data));
        Notification alert = shadowOf(manager).getNotification(0);
        assertEquals("Egg Rates Alert", alert.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"date\":\"16/12/2026\",\"Pune\":\"450\"}", tap.getStringExtra("notification-data"));

        // The same map plus the EGGRATES420 key, sent on rates420, now routes the tap to the
        // splash with tab 2.
        data.put("EGGRATES420", "1");
        service.onMessageReceived(new RemoteMessage("/topics/rates420", data));
        // There is still exactly one notification, because the second message takes the place of
        // the first rather than adding another.
        assertEquals(1, shadowOf(manager).size());
        tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(EntrySplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("TAB_PSITOIN", -1));
    }

    @Test
    public void alertScreenShowsThePayloadAndKeepsItForLater() throws Exception {
        // Two cities beside the date give two list rows; the date appears only in the heading.
        NotificationActivity first = open("{\"date\":\"16/12/2026\",\"Pune\":\"450\",\"Chennai\":\"440\"}");
        assertEquals("Egg rates (per 100) as on 16/12/2026", heading(first));
        ListView rows = first.findViewById(R.id.notificationView);
        assertEquals(2, rows.getAdapter().getCount());
        // Each row is the city, two spaces, then the price.
        assertEquals("Pune  450", rows.getAdapter().getItem(0));

        // Opened with no payload, yet the heading still shows 16/12/2026, because the screen kept
        // the previous payload.
        NotificationActivity later = open(null);
        assertEquals("Egg rates (per 100) as on 16/12/2026", heading(later));

        InterstitialAd before = AdsInitializer.getInstance().getInterstitialAd();
        // Back replaces the shared interstitial, starts the main screen and finishes the alert
        // screen.
        later.onBackPressed();
        assertNotSame(before, AdsInitializer.getInstance().getInterstitialAd());
        assertEquals(PoultryActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void alertScreenShowsExtraOrThatNothingCameYet() {
        // Expects nothing kept from another test, so a screen with no payload shows the
        // placeholder heading.
        assertEquals("Not received notifications yet!", heading(open(null)));

        // An "extra" key takes over the heading with its HTML tags dropped, so "<b>Rates</b> at
        // noon" becomes "Rates at noon", and no rate list is set.
        NotificationActivity extra = open("{\"date\":\"16/12/2026\",\"extra\":\"<b>Rates</b> at noon\"}");
        assertEquals("Rates at noon", heading(extra));
        assertNull(((ListView) extra.findViewById(R.id.notificationView)).getAdapter());
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onNewToken("token-1");
        // Reads the first log line under the service's tag.
        assertEquals("Refreshed token: token-1", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }

    private NotificationActivity open(String payload) {
        Intent intent = new Intent(app, NotificationActivity.class);
        // A null payload leaves the extra out, to test a launch that carries no data.
        if (payload != null) intent.putExtra("notification-data", payload);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private static String heading(NotificationActivity screen) {
        return ((TextView) screen.findViewById(R.id.txtDate)).getText().toString();
    }
}
