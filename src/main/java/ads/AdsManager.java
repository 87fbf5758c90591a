/*
 * Owns the banner, rewarded and interstitial managers for one DialogActivity and forwards each
 * request to them. The managers stay null until loadAds runs. Every forwarding method checks for
 * null, so calls before loadAds or after destroy do nothing, isInterstitialLoaded returns false
 * and getBannerHeight returns 0. loadAds starts Mobile Ads SDK initialization and all three loads
 * in one pass; destroy releases the banner's AdView and drops the references.
 */
package ads;

import android.widget.RelativeLayout;

import app.engine.DialogActivity;
import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsManager
{
    public DialogActivity activity;
    /**
     * Parent view the banner is added to and removed from. BannerAdManager counts its children to
     * decide whether the banner is attached.
     */
    public RelativeLayout bannerContainer;
    public BannerAdManager banner;
    public InterstitialAdManager interstitial;
    public RewardedAdManager rewarded;
    
    public AdsManager(final DialogActivity activity, final RelativeLayout bannerContainer) {
        this.banner = null;
        this.rewarded = null;
        this.interstitial = null;
        this.activity = activity;
        this.bannerContainer = bannerContainer;
    }
    
    /**
     * Only the banner holds a view that needs destroying; the full-screen managers are just
     * dropped.
     */
    public void destroy() {
        if (this.banner != null) {
            this.banner.destroy();
            this.banner = null;
        }
        if (this.rewarded != null) {
            this.rewarded = null;
        }
        if (this.interstitial != null) {
            this.interstitial = null;
        }
    }
    
    public int getBannerHeight() {
        final BannerAdManager banner = this.banner;
        int adHeight;
        if (banner != null) {
            adHeight = banner.getAdHeight();
        }
        else {
            adHeight = 0;
        }
        return adHeight;
    }
    
    public void hideBanner() {
        if (this.banner != null) {
            this.banner.hide();
        }
    }
    
    public boolean isInterstitialLoaded() {
        return this.interstitial != null && this.interstitial.isLoaded();
    }
    
    /**
     * The loads start right after initialize is called, without waiting for its completion
     * callback, which is empty.
     */
    public void loadAds() {
        MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(final InitializationStatus status) {
            }
        });
        (this.banner = new BannerAdManager()).load(this.activity, this.bannerContainer);
        (this.rewarded = new RewardedAdManager()).load(this.activity);
        (this.interstitial = new InterstitialAdManager()).load(this.activity);
    }
    
    public void loadRewarded() {
        if (this.rewarded != null) {
            this.rewarded.reload();
        }
    }
    
    public void setRewardedListener(final OnUserEarnedRewardListener listener) {
        if (this.rewarded != null) {
            this.rewarded.setListener(listener);
        }
    }
    
    public void showBanner() {
        if (this.banner != null) {
            this.banner.show();
        }
    }
    
    public void showInterstitial() {
        if (this.interstitial != null) {
            this.interstitial.show();
        }
    }
    
    public void showRewarded() {
        if (this.rewarded != null) {
            this.rewarded.show();
        }
    }
}
