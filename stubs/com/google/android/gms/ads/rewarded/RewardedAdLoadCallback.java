// Stand-in for the Mobile Ads SDK's rewarded load callback (RewardedAdLoadCallback)
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    // failed to load
    public void onAdFailedToLoad(LoadAdError error) {
    }

    // loaded
    public void onAdLoaded(RewardedAd ad) {
    }
}
