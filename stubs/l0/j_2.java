// Stand-in for the Mobile Ads SDK's base ad view (BaseAdView): an empty View of the ad size; no network
package l0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class j_2 extends View {
    public g_2 adSize;
    public c_2 listener;

    public j_2(Context context) {
        super(context);
    }

    public void setAdSize(g_2 adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    // load: the listener hears the ad loaded on the main thread
    public void b(f_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.g();
                }
            }
        });
    }

    // destroy: the listener hears nothing more
    public void a() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(adSize == null ? 0 : Math.round(adSize.width * density), adSize == null ? 0 : Math.round(adSize.height * density));
    }
}
