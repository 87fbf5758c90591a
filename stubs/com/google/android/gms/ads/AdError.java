// Stand-in for the Mobile Ads SDK's error (AdError)
package com.google.android.gms.ads;

public class AdError {
}
