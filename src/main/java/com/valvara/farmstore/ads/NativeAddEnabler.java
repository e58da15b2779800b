/*
 * Creates a native express ad view for an activity and starts loading it, with the default ad unit
 * unless one is given.
 */
package com.valvara.farmstore.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Loads a native ad for a screen.
 */
public class NativeAddEnabler {
    private static final String DEFAULT_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000006";

    public void initAdd(Activity activity) {
        // Delegates so both overloads build the view and request the same way.
        initAdd(activity, DEFAULT_AD_UNIT_ID);
    }

    public void initAdd(Activity activity, String adUnitId) {
        NativeExpressAdView adView = new NativeExpressAdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
