// Stand-in for the Mobile Ads SDK's full-screen ad callback (FullScreenContentCallback)
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    // clicked
    public void a() {
    }

    // dismissed
    public void b() {
    }

    // failed to show
    public void c(AdError error) {
    }

    // impression
    public void d() {
    }

    // shown
    public void e() {
    }
}
