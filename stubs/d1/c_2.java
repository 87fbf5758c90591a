// Stand-in for the Mobile Ads SDK's rewarded ad (RewardedAd); no network
package d1;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import l0.o_2;

public class c_2 {
    // Setting: whether a shown ad is watched to its end (only then is the reward earned)
    public static boolean viewsComplete = true;

    public boolean shown;

    // load: the callback hears a new ad on the main thread
    public static void b(Context context, String adUnitId, l0.f_2 request, final d_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.b(new c_2());
            }
        });
    }

    // show: the listener hears the reward only when the view completes; an ad shows once
    public void c(Activity activity, final o_2 listener) {
        final boolean again = shown;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!again && viewsComplete && listener != null) {
                    listener.a(new b_2() {
                    });
                }
            }
        });
    }
}
