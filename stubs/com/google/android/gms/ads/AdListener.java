// Stand-in for the Mobile Ads SDK's banner listener (AdListener)
package com.google.android.gms.ads;

public abstract class AdListener {
    // closed
    public void d() {
    }

    // failed to load
    public void e(LoadAdError error) {
    }

    // impression
    public void f() {
    }

    // loaded
    public void g() {
    }

    // opened
    public void o() {
    }
}
