/*
 * Static entry points the game engine uses to drive ads. Each action takes a GameView, casts its
 * context to DialogActivity and posts the work to that activity's UI thread, where it forwards to
 * the shared DialogActivity.adsManager if one exists. Two static flags cache state for the game
 * thread. bannerShown is written by showBanner and hideBanner without waiting for the posted work
 * to run. interstitialLoaded changes only when refreshInterstitialState runs, so readers see the
 * result of the last completed refresh.
 */
package ads;

import app.engine.DialogActivity;
import app.engine.GameView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class AdControls
{
    /**
     * Reflects the last showBanner or hideBanner call. showBanner sets it to true even when
     * gameView or adsManager is null, so it records requests, not whether a banner is attached.
     */
    public static boolean bannerShown = false;
    /**
     * Written on the UI thread by refreshInterstitialState only. It stays false until the first
     * refresh completes and is set to false when no adsManager exists.
     */
    public static boolean interstitialLoaded = false;
    
    public static void refreshInterstitialState(final GameView gameView) {
        // A null view or context skips the refresh and leaves the previous flag value in place.
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            AdControls.interstitialLoaded = DialogActivity.adsManager.isInterstitialLoaded();
                        }
                        else {
                            AdControls.interstitialLoaded = false;
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Unlike the other calls, this runs on the caller's thread and requires
     * DialogActivity.adsManager to be non-null. It returns 0 while no banner manager exists.
     */
    public static int getBannerHeight(final GameView gameView) {
        return DialogActivity.adsManager.getBannerHeight();
    }
    
    /**
     * Requires a non-null gameView whose context is a DialogActivity, and a non-null adsManager
     * when the posted work runs. The flag is cleared right away.
     */
    public static void hideBanner(final GameView gameView) {
        ((DialogActivity)gameView.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogActivity.adsManager.hideBanner();
            }
        });
        AdControls.bannerShown = false;
    }
    
    public static boolean isBannerShown() {
        return AdControls.bannerShown;
    }
    
    public static boolean isInterstitialLoaded() {
        return AdControls.interstitialLoaded;
    }
    
    /**
     * Starts a fresh rewarded load through RewardedAdManager.reload. Results arrive
     * asynchronously, so a following showRewarded uses whatever ad has finished loading by then.
     */
    public static void loadRewardedAd(final GameView gameView) {
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            DialogActivity.adsManager.loadRewarded();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * The listener is stored and handed to the next rewarded show. Call this before showRewarded:
     * both are posted to the UI thread in call order.
     */
    public static void setRewardedListener(final GameView gameView, final OnUserEarnedRewardListener rewardListener) {
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            DialogActivity.adsManager.setRewardedListener(rewardListener);
                        }
                    }
                });
            }
        }
    }
    
    public static void showBanner(final GameView gameView) {
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            DialogActivity.adsManager.showBanner();
                        }
                    }
                });
            }
        }
        AdControls.bannerShown = true;
    }
    
    /**
     * Displays an interstitial only if one is ready. Otherwise InterstitialAdManager starts a new
     * load and nothing is shown.
     */
    public static void showInterstitial(final GameView gameView) {
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            DialogActivity.adsManager.showInterstitial();
                        }
                    }
                });
            }
        }
    }
    
    public static void showRewarded(final GameView gameView) {
        if (gameView != null) {
            final DialogActivity activity = (DialogActivity)gameView.context;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DialogActivity.adsManager != null) {
                            DialogActivity.adsManager.showRewarded();
                        }
                    }
                });
            }
        }
    }
}
