// Stand-in for the Mobile Ads SDK's entry point (MobileAds); no network
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    // initialize: nothing to start; the listener hears the status on the main thread
    public static void a(Context context, final r0.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new r0.b_2() {
                });
            }
        });
    }
}
