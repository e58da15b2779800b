// Stand-in for Google Mobile Ads (an ad service that can't be reached here): the type only.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
