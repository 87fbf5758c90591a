// Stand-in for the Mobile Ads SDK's load error (LoadAdError)
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
