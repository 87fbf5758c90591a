// Stand-in for the Mobile Ads SDK's full-screen ad callback (FullScreenContentCallback)
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    // clicked
    public void onAdClicked() {
    }

    // dismissed
    public void onAdDismissedFullScreenContent() {
    }

    // failed to show
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    // impression
    public void onAdImpression() {
    }

    // shown
    public void onAdShowedFullScreenContent() {
    }
}
