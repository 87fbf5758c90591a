// Stand-in for the Mobile Ads SDK's ad size (AdSize); BANNER is the 320x50 dp banner
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
