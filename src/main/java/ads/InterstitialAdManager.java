/*
 * Holds at most one loaded interstitial and replaces it after each showing. load records the
 * activity and requests an ad asynchronously; the callback stores the ad and attaches
 * FullScreenCallback. isLoaded just tests that the field is non-null. show displays the ready ad
 * or, if none is loaded, starts another load instead. Dismissal clears the ad and loads the next
 * one. A failure to show clears it without reloading, so the next show call triggers the load.
 */
package ads;

import android.util.Log;

import app.engine.DialogActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdManager
{
    public DialogActivity activity;
    public InterstitialAd interstitialAd;
    
    public InterstitialAdManager() {
        this.interstitialAd = null;
        this.activity = null;
    }
    
    public boolean isLoaded() {
        return this.interstitialAd != null;
    }
    
    public void load(final DialogActivity activity) {
        this.activity = activity;
        InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(final LoadAdError error) {
                InterstitialAdManager.this.interstitialAd = null;
            }
            
            @Override
            public void onAdLoaded(final InterstitialAd ad) {
                InterstitialAdManager.this.interstitialAd = ad;
                // The content callback has to be set before show, so that dismissal can trigger
                // the next load.
                InterstitialAdManager.this.interstitialAd.setFullScreenContentCallback(new FullScreenCallback());
            }
        });
    }
    
    public void show() {
        if (this.interstitialAd != null) {
            this.interstitialAd.show(this.activity);
        }
        else {
            // With no ad ready, this requests one so that a later show can succeed; this call
            // itself shows nothing.
            this.load(this.activity);
        }
    }
    
    public class FullScreenCallback extends FullScreenContentCallback
    {
        @Override
        public void onAdClicked() {
            Log.d("Ads", "Ad was clicked.");
        }
        
        @Override
        public void onAdDismissedFullScreenContent() {
            Log.d("Ads", "Ad dismissed fullscreen content.");
            // Cleared first, so isLoaded reports false while the replacement loads.
            InterstitialAdManager.this.interstitialAd = null;
            InterstitialAdManager.this.load(InterstitialAdManager.this.activity);
        }
        
        @Override
        public void onAdFailedToShowFullScreenContent(final AdError error) {
            Log.e("Ads", "Ad failed to show fullscreen content.");
            InterstitialAdManager.this.interstitialAd = null;
        }
        
        @Override
        public void onAdImpression() {
            Log.d("Ads", "Ad recorded an impression.");
        }
        
        @Override
        public void onAdShowedFullScreenContent() {
            Log.d("Ads", "Ad showed fullscreen content.");
        }
    }
}
