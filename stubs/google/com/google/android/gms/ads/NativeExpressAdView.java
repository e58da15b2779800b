// Stand-in for Google Mobile Ads (an ad service that can't be reached here): an empty view whose
// load is recorded and never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private int loadCount;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loadCount++;
    }
}
