/*
 * Holds the app's ad objects in one process-wide instance, so an ad created and loaded on one
 * screen can be shown from another. Every field starts null and changes only through its setter.
 * Getters return whatever was last set, so a caller such as the chicken tab depends on the
 * matching setter having run first.
 */
package com.valvara.farmstore.ads;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * The one shared holder of the app's ads: the splash creates them and later screens reuse them.
 */
public class AdsInitializer {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AdsInitializer INSTANCE = new AdsInitializer();

    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private InterstitialAd cityFullPageRewardAd;
    private InterstitialAd chickenInterstitialAd;
    private InterstitialAd chickenFullPageRewardAd;

    public static AdsInitializer getInstance() {
        return INSTANCE;
    }

    public InterstitialAd getInterstitialAd() {
        return mInterstitialAd;
    }

    public void setInterstitialAd(InterstitialAd mInterstitialAd) {
        this.mInterstitialAd = mInterstitialAd;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return mRewardedVideoAd;
    }

    public void setRewardedVideoAd(RewardedVideoAd mRewardedVideoAd) {
        this.mRewardedVideoAd = mRewardedVideoAd;
    }

    public InterstitialAd getCityFullPageRewardAd() {
        return cityFullPageRewardAd;
    }

    public void setCityFullPageRewardAd(InterstitialAd cityFullPageRewardAd) {
        this.cityFullPageRewardAd = cityFullPageRewardAd;
    }

    public InterstitialAd getChickenInterstitialAd() {
        return chickenInterstitialAd;
    }

    public void setChickenInterstitialAd(InterstitialAd chickenInterstitialAd) {
        this.chickenInterstitialAd = chickenInterstitialAd;
    }

    public void setChickenFullPageRewardAd(InterstitialAd chickenFullPageRewardAd) {
        this.chickenFullPageRewardAd = chickenFullPageRewardAd;
    }
}
