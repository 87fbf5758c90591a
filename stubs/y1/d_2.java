// Stand-in for Play services' PendingIntent helper
package y1;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class d_2 {
    public static final int a = PendingIntent.FLAG_IMMUTABLE;

    public static PendingIntent a(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
