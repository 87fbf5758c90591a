// Stand-in for the Mobile Ads SDK's rewarded load callback (RewardedAdLoadCallback)
package d1;

public abstract class d_2 {
    // failed to load
    public void a(l0.l_2 error) {
    }

    // loaded: the ad is a d1.c_2
    public void b(Object ad) {
    }
}
