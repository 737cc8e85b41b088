/* Stand-in for the ad SDK's rewarded video ad. */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
    boolean isLoaded();

    void show();
}
