package ads;

import android.util.Log;

import app.engine.DialogActivity;
import l0.k_2;
import l0.l_2;

public class InterstitialAdManager
{
    public DialogActivity activity;
    public w0.a_2 interstitialAd;
    
    public InterstitialAdManager() {
        this.interstitialAd = null;
        this.activity = null;
    }
    
    /**
     * True only while an ad is held. The reference is cleared on load failure, on dismissal and on
     * a failed show.
     */
    public boolean isLoaded() {
        return this.interstitialAd != null;
    }
    
    public void load(final DialogActivity activity) {
        this.activity = activity;
        w0.a_2.b(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", new l0.f_2.a_2().c(), new w0.b_2() {
            @Override
            public void a(final l_2 error) {
                InterstitialAdManager.this.interstitialAd = null;
            }
            
            @Override
            public void b(final Object ad) {
                this.onAdLoaded((w0.a_2) ad);
            }
            
            public void onAdLoaded(final w0.a_2 ad) {
                InterstitialAdManager.this.interstitialAd = ad;
                // The callback is attached as soon as the ad arrives, so dismissal and show
                // failure reach this manager.
                final FullScreenCallback callback = new FullScreenCallback();
                InterstitialAdManager.this.interstitialAd.c(callback);
            }
        });
    }
    
    public void show() {
        final w0.a_2 interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.e(this.activity);
        }
        else {
            // With no ad ready, show() starts a load and displays nothing; the ad appears on a
            // later call.
            this.load(this.activity);
        }
    }
    
    public class FullScreenCallback extends k_2
    {
        @Override
        public void a() {
            Log.d("Ads", "Ad was clicked.");
        }
        
        @Override
        public void b() {
            Log.d("Ads", "Ad dismissed fullscreen content.");
            // Dismissal clears the used ad and starts loading the next one right away.
            InterstitialAdManager.this.interstitialAd = null;
            InterstitialAdManager.this.load(InterstitialAdManager.this.activity);
        }
        
        @Override
        public void c(final l0.a_2 error) {
            Log.e("Ads", "Ad failed to show fullscreen content.");
            // A failed show clears the ad without reloading; the next show() call starts a new
            // load.
            InterstitialAdManager.this.interstitialAd = null;
        }
        
        @Override
        public void d() {
            Log.d("Ads", "Ad recorded an impression.");
        }
        
        @Override
        public void e() {
            Log.d("Ads", "Ad showed fullscreen content.");
        }
    }
}
