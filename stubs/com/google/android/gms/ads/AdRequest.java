// Stand-in for the Mobile Ads SDK's ad request (AdRequest) and its builder
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
