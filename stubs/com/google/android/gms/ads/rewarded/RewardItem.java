// Stand-in for the Mobile Ads SDK's reward item (RewardItem)
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
