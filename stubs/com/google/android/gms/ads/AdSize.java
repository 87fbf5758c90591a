// Stand-in for the Mobile Ads SDK's ad size (AdSize); i is the 320x50 dp banner
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize i = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
