/*
 * Re-exposes Level's client version and resource lookup under this class name, with no added
 * logic.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;

public abstract class AvailabilityResources extends Level
{
    public static final int clientVersion = Level.clientVersion;
    
    public static Resources getResources(final Context context) {
        return Level.getResources(context);
    }
}
