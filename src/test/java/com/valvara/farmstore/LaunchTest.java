/*
 * Tests app launch through the splash and the main screen. The first test starts the splash and
 * checks that it replaces the interstitial set in setup and loads it and the rewarded video ad
 * once each. It also checks that the splash subscribes to both rate topics, then after at least
 * three seconds starts PoultryActivity with the tab extra and finishes. The second test opens the
 * main screen on tab 1 and checks tab selection, the alerts menu item and Back.
 */
package com.valvara.farmstore;

import static com.valvara.farmstore.host.DeviceStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.poultry.PoultryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void splashPreparesAdsAndOpensMainScreenAfterItsWait() throws Exception {
        // Captured before launch so assertNotSame can show that the splash put in its own
        // interstitial instead of keeping the one from setup.
        InterstitialAd before = AdsInitializer.getInstance().getInterstitialAd();
        // The tab goes in as the int 2; the check below expects the main screen to receive it as
        // the string "2".
        Intent launch = new Intent(app, EntrySplashScreenActivity.class).putExtra("TAB_PSITOIN", 2);
        long start = System.currentTimeMillis();
        EntrySplashScreenActivity splash =
                Robolectric.buildActivity(EntrySplashScreenActivity.class, launch).setup().get();

        assertNotSame(before, AdsInitializer.getInstance().getInterstitialAd());
        assertEquals(1, AdsInitializer.getInstance().getInterstitialAd().getLoadCount());
        assertEquals(1, AdsInitializer.getInstance().getRewardedVideoAd().getLoadCount());
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(
                java.util.Arrays.asList("rates420", "rates30")));

        Intent main = nextStarted(splash);
        // Measured from before the splash was built, so this shows its wait lasted at least 3000
        // ms before the next screen started.
        assertTrue(System.currentTimeMillis() - start >= 3000);
        assertEquals(PoultryActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getExtras().get("TAB_PSITOIN"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenSelectsTabOpensAlertsAndLeavesOnBack() throws Exception {
        // Tab index 1 is the chicken rates tab, so both the tab bar and the pager must sit on it.
        PoultryActivity main = mainScreen("1");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chicken Rates", tabs.getTabAt(1).getText().toString());
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertTrue(main.getSupportActionBar() != null);

        shadowOf(main).clickMenuItem(R.id.tomorrowBtn);
        assertEquals(NotificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        main.onBackPressed();
        // Back starts EmptyActivity and also finishes the main screen.
        assertEquals(EmptyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
