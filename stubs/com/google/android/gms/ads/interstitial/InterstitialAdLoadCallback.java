// Stand-in for the Mobile Ads SDK's interstitial load callback (InterstitialAdLoadCallback)
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    // failed to load
    public void onAdFailedToLoad(LoadAdError error) {
    }

    // loaded
    public void onAdLoaded(InterstitialAd ad) {
    }
}
