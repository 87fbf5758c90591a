/*
 * Keeps the latest loaded rewarded ad and shows it with the stored listener. load records the
 * activity and requests an ad; success replaces rewardedAd and failure clears it. show neither
 * reloads nor clears the ad afterward, so a new ad is only fetched through reload.
 */
package ads;

import app.engine.DialogActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager
{
    public RewardedAd rewardedAd;
    public DialogActivity activity;
    public OnUserEarnedRewardListener listener;
    
    public RewardedAdManager() {
        this.rewardedAd = null;
        this.activity = null;
        this.listener = null;
    }
    
    public void load(final DialogActivity activity) {
        this.activity = activity;
        RewardedAd.load(activity, "YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(final LoadAdError error) {
                super.onAdFailedToLoad(error);
                RewardedAdManager.this.rewardedAd = null;
            }
            
            @Override
            public void onAdLoaded(final RewardedAd ad) {
                super.onAdLoaded(ad);
                RewardedAdManager.this.rewardedAd = ad;
            }
        });
    }
    
    public void reload() {
        // Requires load to have run once, so that activity is set.
        this.load(this.activity);
    }
    
    public void setListener(final OnUserEarnedRewardListener listener) {
        this.listener = listener;
    }
    
    public void show() {
        if (this.rewardedAd != null) {
            // A null rewardedAd makes show a no-op. The listener is whatever setListener last
            // stored, possibly null.
            this.rewardedAd.show(this.activity, this.listener);
        }
    }
}
