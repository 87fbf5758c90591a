/*
 * Adapts the SDK reward callback to a no-argument onRewarded, dropping the RewardItem's type and
 * amount.
 */
package ads;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class RewardListener implements OnUserEarnedRewardListener
{
    @Override
    public void onUserEarnedReward(final RewardItem reward) {
        this.onRewarded();
    }
    
    public abstract void onRewarded();
}
