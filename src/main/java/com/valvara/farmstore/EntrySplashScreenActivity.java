/*
 * Shows the splash layout, subscribes to two messaging topics and starts Firebase and Mobile Ads.
 * It then requests four full-screen ads and a rewarded video ad and stores them all in the
 * AdsInitializer singleton, so later screens reuse ads that are already loading. A background
 * thread waits three seconds, starts PoultryActivity with any "TAB_PSITOIN" extra from the
 * launching intent, and finishes the splash.
 */
package com.valvara.farmstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.poultry.PoultryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class EntrySplashScreenActivity extends Activity {
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry__splash_screen);
        FirebaseMessaging.getInstance().subscribeToTopic("rates420");
        FirebaseMessaging.getInstance().subscribeToTopic("rates30");
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        InterstitialAd mCityFullPageRewardAd = new InterstitialAd(this);
        mCityFullPageRewardAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        mCityFullPageRewardAd.loadAd(new AdRequest.Builder().build());
        InterstitialAd mChickenInterstitialAd = new InterstitialAd(this);
        mChickenInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
        mChickenInterstitialAd.loadAd(new AdRequest.Builder().build());
        InterstitialAd mChickenFullPageRewardAd = new InterstitialAd(this);
        mChickenFullPageRewardAd.setAdUnitId("ca-app-pub-0000000000000000/0000000004");
        mChickenFullPageRewardAd.loadAd(new AdRequest.Builder().build());
        // Each ad has already been asked to load, so it may still be loading when handed over;
        // other screens read it from AdsInitializer after this activity is gone.
        AdsInitializer.getInstance().setInterstitialAd(mInterstitialAd);
        AdsInitializer.getInstance().setRewardedVideoAd(mRewardedVideoAd);
        AdsInitializer.getInstance().setCityFullPageRewardAd(mCityFullPageRewardAd);
        AdsInitializer.getInstance().setChickenInterstitialAd(mChickenInterstitialAd);
        AdsInitializer.getInstance().setChickenFullPageRewardAd(mChickenFullPageRewardAd);
        // Must run after setRewardedVideoAd, because it fetches the rewarded ad back from
        // AdsInitializer rather than using the local variable.
        loadRewardedVideoAd();

        // Read on the UI thread and captured as final for the worker thread; it is null when the
        // activity was started without extras.
        final Bundle messageBundle = getIntent().getExtras();
        // Show the splash for three seconds, then open the main screen
        Thread thread = new Thread() {

            public void run() {
                try {
                    sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally, so the main screen still opens even if the sleep is
                    // interrupted.
                    Intent i = new Intent(EntrySplashScreenActivity.this, PoultryActivity.class);
                    // Copied only when present; toString hands PoultryActivity a String whatever
                    // type the sender stored.
                    if (messageBundle != null && messageBundle.get("TAB_PSITOIN") != null) {
                        i.putExtra("TAB_PSITOIN", messageBundle.get("TAB_PSITOIN").toString());
                    }
                    startActivity(i);
                    // Removes the splash from the back stack, so Back from the main screen does
                    // not return here.
                    finish();
                }
            }
        };
        thread.start();
    }

    /**
     * The rewarded ad unit id comes from a string resource, unlike the interstitial ids written
     * inline above.
     */
    private void loadRewardedVideoAd() {
        AdsInitializer.getInstance().getRewardedVideoAd().loadAd(getString(R.string.rewarded_video),
                new AdRequest.Builder().build());
    }

}
