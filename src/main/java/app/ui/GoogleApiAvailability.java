/*
 * Singleton front end for checking Google Play services and for building ways to resolve a failed
 * check. Most queries forward to Level. checkPlayServicesAvailability adds one rule: an
 * in-progress service update overrides the reported status. For resolvable error codes,
 * getErrorResolutionIntent picks an intent for the services package, and
 * createErrorResolutionPendingIntent wraps it in an immutable PendingIntent that starts an
 * activity. The minimum version required throughout is clientVersion, taken from Level when the
 * class initializes.
 */
package app.ui;

import static com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED;
import static com.google.android.gms.common.ConnectionResult.SERVICE_MISSING;
import static com.google.android.gms.common.ConnectionResult.SERVICE_UPDATING;
import static com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.internal.ResolutionIntents;
import com.google.android.gms.common.util.DeviceProperties;
import com.google.android.gms.common.wrappers.Wrappers;

public class GoogleApiAvailability
{
    /**
     * Minimum services version, used by getPlayServicesAvailability and written into store
     * tracking tags.
     */
    public static final int clientVersion;
    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    public static final GoogleApiAvailability instance;
    
    static {
        clientVersion = Level.clientVersion;
        instance = new GoogleApiAvailability();
    }
    
    public GoogleApiAvailability() {
    }
    
    public static GoogleApiAvailability getInstance() {
        return GoogleApiAvailability.instance;
    }
    
    /**
     * SERVICE_MISSING and SERVICE_VERSION_UPDATE_REQUIRED build an intent for the package through
     * ResolutionIntents (wearableUpdate when DeviceProperties.isWearableWithoutPlayStore holds,
     * otherwise playStoreDetails with a tag). SERVICE_DISABLED uses applicationDetailsSettings. Any
     * other code returns null, which callers treat as having no resolution.
     */
    public Intent getErrorResolutionIntent(final Context context, final int errorCode, final String trackingSource) {
        if (errorCode != SERVICE_MISSING && errorCode != SERVICE_VERSION_UPDATE_REQUIRED) {
            if (errorCode != SERVICE_DISABLED) {
                return null;
            }
            return ResolutionIntents.applicationDetailsSettings("com.google.android.gms");
        }
        else {
            // A null context skips the wearable check and falls through to the store intent,
            // leaving the package and version segments of the tag empty.
            if (context != null && DeviceProperties.isWearableWithoutPlayStore(context)) {
                return ResolutionIntents.wearableUpdate();
            }
            // Tag of the form "gcore_<version>-<extra>-<package>-<versionCode>"
            final StringBuilder sb = new StringBuilder();
            sb.append("gcore_");
            sb.append(GoogleApiAvailability.clientVersion);
            sb.append("-");
            // A null or empty trackingSource leaves its segment blank but keeps both separators, e.g.
            // "gcore_<version>--com.example-12".
            if (!TextUtils.isEmpty(trackingSource)) {
                sb.append(trackingSource);
            }
            sb.append("-");
            if (context != null) {
                sb.append(context.getPackageName());
            }
            sb.append("-");
            if (context != null) {
                try {
                    sb.append(Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
                }
                catch (PackageManager.NameNotFoundException ex) {}
            }
            return ResolutionIntents.playStoreDetails("com.google.android.gms", sb.toString());
        }
    }
    
    /**
     * Same as createErrorResolutionPendingIntent with no tracking source, so the tag's source
     * segment is blank.
     */
    public PendingIntent getErrorResolutionPendingIntent(final Context context, final int errorCode, final int requestCode) {
        return this.createErrorResolutionPendingIntent(context, errorCode, requestCode, null);
    }
    
    public PendingIntent createErrorResolutionPendingIntent(final Context context, final int errorCode, final int requestCode, final String trackingSource) {
        final Intent errorResolutionIntent = this.getErrorResolutionIntent(context, errorCode, trackingSource);
        PendingIntent pendingIntent;
        // For example, SERVICE_DISABLED yields a settings intent that gets wrapped below, while
        // any unlisted code yields null here.
        if (errorResolutionIntent == null) {
            pendingIntent = null;
        }
        else {
            // An existing PendingIntent with request code requestCode gets its extras replaced.
            pendingIntent = PendingIntent.getActivity(context, requestCode, errorResolutionIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
    
    public String getErrorString(final int errorCode) {
        return Level.getErrorString(errorCode);
    }
    
    public int getInstalledVersion(final Context context) {
        return Level.getInstalledVersion(context);
    }
    
    public int getPlayServicesAvailability(final Context context) {
        return this.checkPlayServicesAvailability(context, GoogleApiAvailability.clientVersion);
    }
    
    /**
     * minVersion is passed to Level.getAvailability; getPlayServicesAvailability supplies
     * clientVersion.
     */
    public int checkPlayServicesAvailability(final Context context, final int minVersion) {
        final int availability = Level.getAvailability(context, minVersion);
        int result = availability;
        // While the service is updating, the result is always SERVICE_UPDATING, whatever Level reported.
        if (Level.isServiceUpdating(context, availability)) {
            result = SERVICE_UPDATING;
        }
        return result;
    }
    
    public boolean isPackageDisabled(final Context context, final String packageName) {
        return Level.isPackageDisabled(context, packageName);
    }
    
    /**
     * Decided entirely by Level. AvailabilityHandler uses it to choose whether to post a
     * notification.
     */
    public boolean isUserRecoverableError(final int errorCode) {
        return Level.isUserRecoverableError(errorCode);
    }
}
