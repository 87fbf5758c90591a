// Stand-in for the Mobile Ads SDK's rewarded ad (RewardedAd); no network
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    // Setting: whether a shown ad is watched to its end (only then is the reward earned)
    public static boolean viewsComplete = true;

    public boolean shown;

    // load: the callback hears a new ad on the main thread
    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    // show: the listener hears the reward only when the view completes; an ad shows once
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!again && viewsComplete && listener != null) {
                    listener.onUserEarnedReward(new RewardItem() {
                    });
                }
            }
        });
    }
}
