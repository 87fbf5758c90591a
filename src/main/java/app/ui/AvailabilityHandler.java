/*
 * Handles availability messages for a Controller. Message code 1 re-checks Play services
 * availability against the application context and, if the result is a user-recoverable error,
 * posts an error notification. Any other code is logged as unknown and ignored.
 */
package app.ui;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.internal.common.zzi;

public final class AvailabilityHandler extends zzi
{
    public final Controller apiAvailability;
    public final Context appContext;
    
    public AvailabilityHandler(final Controller apiAvailability, final Context context) {
        // Uses the calling thread's looper when it has one and the main looper otherwise, so
        // construction also works on threads without a looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.apiAvailability = apiAvailability;
        // The application context is kept instead of the given one, so the handler does not hold
        // on to an activity.
        this.appContext = context.getApplicationContext();
    }
    
    @Override
    public final void handleMessage(final Message message) {
        final int what = message.what;
        if (what != 1) {
            final StringBuilder sb = new StringBuilder(50);
            sb.append("Don't know how to handle this message: ");
            sb.append(what);
            Log.w("GoogleApiAvailability", sb.toString());
            return;
        }
        final int playServicesAvailability = this.apiAvailability.getPlayServicesAvailability(this.appContext);
        if (this.apiAvailability.isUserRecoverableError(playServicesAvailability)) {
            this.apiAvailability.showErrorNotification(this.appContext, playServicesAvailability);
        }
    }
}
