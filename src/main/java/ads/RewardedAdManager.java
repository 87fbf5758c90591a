package ads;

import app.engine.DialogActivity;
import l0.l_2;
import l0.o_2;

public class RewardedAdManager
{
    public d1.c_2 rewardedAd;
    public DialogActivity activity;
    public o_2 listener;
    
    public RewardedAdManager() {
        this.rewardedAd = null;
        this.activity = null;
        this.listener = null;
    }
    
    public void load(final DialogActivity activity) {
        this.activity = activity;
        d1.c_2.b(activity, "YOUR_REWARDED_AD_UNIT_ID", new l0.f_2.a_2().c(), new d1.d_2() {
            @Override
            public void a(final l_2 error) {
                super.a(error);
                RewardedAdManager.this.rewardedAd = null;
            }
            
            @Override
            public void b(final Object ad) {
                this.onAdLoaded((d1.c_2) ad);
            }
            
            public void onAdLoaded(final d1.c_2 ad) {
                super.b(ad);
                RewardedAdManager.this.rewardedAd = ad;
            }
        });
    }
    
    public void reload() {
        this.load(this.activity);
    }
    
    /**
     * The listener is read when show() runs, so it must be set before that call to receive the
     * reward.
     */
    public void setListener(final o_2 listener) {
        this.listener = listener;
    }
    
    /**
     * The ad is not cleared after showing, and nothing reloads here; call reload() to get a new
     * ad.
     */
    public void show() {
        final d1.c_2 rewardedAd = this.rewardedAd;
        if (rewardedAd != null) {
            rewardedAd.c(this.activity, this.listener);
        }
    }
}
