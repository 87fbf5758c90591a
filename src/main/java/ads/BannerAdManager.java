/*
 * Creates one bottom-centered AdView of the standard banner size for a given RelativeLayout and
 * attaches or detaches it on request. load must run first: it records the container, builds the
 * view and starts the ad request. The view is only added to the container by show. show and hide
 * decide attachment from the container's child count: one child counts as not attached, two or
 * more as attached. The listener only logs events.
 */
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
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
    }
    
    /**
     * getHeight is the laid-out height, so this stays 0 until the banner has been attached and
     * laid out.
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
        // With fewer than two children the banner is taken as not attached, and hide does nothing.
        if (this.layout != null && this.layout.getChildCount() >= 2) {
            this.layout.removeView(this.adView);
        }
    }
    
    public void load(final DialogActivity activity, final RelativeLayout layout) {
        this.layout = layout;
        (this.adView = new AdView(activity)).setAdSize(AdSize.BANNER);
        this.adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        this.adView.setAdListener(new BannerListener());
        // Anchor the banner at the bottom center of the container
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = 0;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.adView.setLayoutParams(layoutParams);
        final AdRequest request = new AdRequest.Builder().build();
        // Loading starts while the view is still not attached to the layout.
        this.adView.loadAd(request);
    }
    
    public void show() {
        // At most one child means the banner is not attached yet. The check also prevents adding
        // the same view twice, which would throw because a view can have only one parent.
        if (this.layout != null && this.layout.getChildCount() <= 1) {
            this.layout.addView(this.adView);
        }
    }
    
    /**
     * Only logs each lifecycle event under the Ads tag and changes no state.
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
