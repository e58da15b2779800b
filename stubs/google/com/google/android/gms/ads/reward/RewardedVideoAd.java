// Stand-in for Google Mobile Ads (an ad service that can't be reached here): a load is recorded,
// nothing ever becomes loaded, show() does nothing and the listener is never called.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private int loadCount;

    public void loadAd(String adUnitId, AdRequest request) {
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

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }
}
