// Stand-in for the Mobile Ads SDK's interstitial load callback (InterstitialAdLoadCallback)
package w0;

public abstract class b_2 {
    // failed to load
    public void a(l0.l_2 error) {
    }

    // loaded: the ad is a w0.a_2
    public void b(Object ad) {
    }
}
