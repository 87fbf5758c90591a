package ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.engine.DialogActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdManager
{
    public RelativeLayout layout;
    public AdView adView;
    
    public BannerAdManager() {
        this.layout = null;
        this.adView = null;
    }
    
    public void destroy() {
        final BaseAdView adView = this.adView;
        if (adView != null) {
            adView.destroy();
            this.adView = null;
        }
    }
    
    /**
     * Returns 0 when no banner exists, and also before the view has been laid out.
     */
    public int getAdHeight() {
        final View adView = this.adView;
        int height;
        if (adView == null) {
            height = 0;
        }
        else {
            height = adView.getHeight();
        }
        return height;
    }
    
    public void hide() {
        final ViewGroup layout = this.layout;
        // The container is expected to hold one other child, so two or more children means the
        // banner is attached.
        if (layout != null && layout.getChildCount() >= 2) {
            this.layout.removeView((View)this.adView);
        }
    }
    
    public void load(final DialogActivity activity, final RelativeLayout layout) {
        this.layout = layout;
        (this.adView = new AdView(activity)).setAdSize(AdSize.BANNER);
        this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        this.adView.setAdListener(new BannerListener());
        // Anchor the banner at the bottom center of the container
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        // -2 is WRAP_CONTENT for both sides. Rule 12 is ALIGN_PARENT_BOTTOM and rule 14 is
        // CENTER_HORIZONTAL.
        layoutParams.addRule(12);
        layoutParams.bottomMargin = 0;
        layoutParams.addRule(14);
        this.adView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
        final AdRequest request = new AdRequest.Builder().build();
        // load only requests the ad; the view enters the container only when show() runs.
        this.adView.loadAd(request);
    }
    
    public void show() {
        final ViewGroup layout = this.layout;
        // Adding only when at most one child exists keeps the banner from being attached twice,
        // which addView would reject.
        if (layout != null && layout.getChildCount() <= 1) {
            this.layout.addView((View)this.adView);
        }
    }
    
    /**
     * These callbacks only log; loading or failing never changes the manager's state.
     */
    public class BannerListener extends AdListener
    {
        @Override
        public void onAdClosed() {
            Log.i("Ads", "onAdClosed");
        }
        
        @Override
        public void onAdFailedToLoad(final LoadAdError error) {
            Log.i("Ads", "onAdFailedToLoad");
        }
        
        @Override
        public void onAdImpression() {
            Log.i("Ads", "onAdImpression");
        }
        
        @Override
        public void onAdLoaded() {
            Log.i("Ads", "onAdLoaded");
        }
        
        @Override
        public void onAdOpened() {
            Log.i("Ads", "onAdOpened");
        }
    }
}
