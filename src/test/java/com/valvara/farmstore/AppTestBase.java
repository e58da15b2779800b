/*
 * Common setup for Robolectric app tests. Before each test it starts a stub backend through
 * DeviceStandIn and puts fresh ads into AdsInitializer, mirroring what the splash leaves behind;
 * after each test it stops the backend. Subclasses seed rates with rate, open the main screen with
 * mainScreen, and read lists with listOf and groupsOf. Those two wait, because rates reach the
 * screen only after an asynchronous fetch.
 */
package com.valvara.farmstore;

import static com.valvara.farmstore.host.DeviceStandIn.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.host.DeviceStandIn;
import com.valvara.farmstore.host.StubBackend;
import com.valvara.farmstore.poultry.PoultryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;

/** Boots the stub backend and the shared ads as the splash leaves them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final LocalDate today = LocalDate.now();
    protected StubBackend backend;

    @Before
    public void boot() throws Exception {
        // The backend handle is kept so stop can shut it down and rate can add to it.
        backend = DeviceStandIn.boot();
        AdsInitializer ads = AdsInitializer.getInstance();
        ads.setInterstitialAd(new InterstitialAd(app));
        ads.setRewardedVideoAd(MobileAds.getRewardedVideoAdInstance(app));
        ads.setCityFullPageRewardAd(new InterstitialAd(app));
        // The chicken interstitial must be set, because the chicken tab calls show on it as soon
        // as its view is created.
        ads.setChickenInterstitialAd(new InterstitialAd(app));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Adds an egg rate updated later than any seeded one of that day. */
    protected void rate(int dayOffset, String city, String price) {
        // dayOffset counts from today: -1 is yesterday, 0 is today and 1 is tomorrow.
        LocalDate day = today.plusDays(dayOffset);
        // Example: rate(1, "Pune", "450") adds an egg rate of 450 for Pune dated tomorrow at
        // 12:00.
        backend.add("egg", day, city, price, StubBackend.at(day, LocalTime.of(12, 0)));
    }

    protected PoultryActivity mainScreen(String tab) {
        Intent intent = new Intent(app, PoultryActivity.class);
        // The tab is passed as a string extra, the same form LaunchTest expects the splash to
        // send; null leaves the extra out.
        if (tab != null) intent.putExtra("TAB_PSITOIN", tab);
        // setup drives the activity through create, start and resume, so its views exist when it
        // is returned.
        return Robolectric.buildActivity(PoultryActivity.class, intent).setup().get();
    }

    protected static ListAdapter listOf(Activity activity, int id) throws InterruptedException {
        AdapterView<?> view = activity.findViewById(id);
        // The adapter is set only in the fetch callback, so the test holds until it appears before
        // reading any rows.
        waitFor(() -> view.getAdapter() != null);
        return (ListAdapter) view.getAdapter();
    }

    protected static ExpandableListAdapter groupsOf(Activity activity) throws InterruptedException {
        // Always reads the expandable list with id CityListView.
        ExpandableListView view = activity.findViewById(R.id.CityListView);
        waitFor(() -> view.getExpandableListAdapter() != null);
        return view.getExpandableListAdapter();
    }
}
