// Stand-in for the Mobile Ads SDK's interstitial ad (InterstitialAd); no network
package w0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import l0.k_2;

public class a_2 {
    public k_2 callback;
    public boolean shown;

    // load: the callback hears a new ad on the main thread
    public static void b(Context context, String adUnitId, l0.f_2 request, final b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.b(new a_2());
            }
        });
    }

    public void c(k_2 callback) {
        this.callback = callback;
    }

    // show: the callback hears shown, impression, then dismissed; an ad shows once, after that it fails to show
    public void e(Activity activity) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (again) {
                    callback.c(new l0.a_2());
                    return;
                }
                callback.e();
                callback.d();
                callback.b();
            }
        });
    }
}
