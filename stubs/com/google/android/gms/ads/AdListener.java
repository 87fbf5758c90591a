// Stand-in for the Mobile Ads SDK's banner listener (AdListener)
package com.google.android.gms.ads;

public abstract class AdListener {
    // closed
    public void onAdClosed() {
    }

    // failed to load
    public void onAdFailedToLoad(LoadAdError error) {
    }

    // impression
    public void onAdImpression() {
    }

    // loaded
    public void onAdLoaded() {
    }

    // opened
    public void onAdOpened() {
    }
}
