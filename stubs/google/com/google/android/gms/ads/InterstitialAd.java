// Stand-in for Google Mobile Ads (an ad service that can't be reached here): a load is recorded,
// nothing ever becomes loaded, and show() of an unloaded ad does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private int loadCount;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
    }

    public int getLoadCount() {
        return loadCount;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
