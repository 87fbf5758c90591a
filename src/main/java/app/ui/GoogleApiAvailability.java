package app.ui;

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
    public static final int clientVersion;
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
     * Codes 1 and 2 build an intent for the package through ResolutionIntents (ResolutionIntents.wearableUpdate when DeviceProperties.isWearableWithoutPlayStore holds,
     * otherwise ResolutionIntents.playStoreDetails with a tag). Code 3 uses ResolutionIntents.applicationDetailsSettings. Any other code returns null, which callers
     * treat as having no resolution.
     */
    public Intent getErrorResolutionIntent(final Context context, final int errorCode, final String trackingSource) {
        if (errorCode != 1 && errorCode != 2) {
            if (errorCode != 3) {
                return null;
            }
            return ResolutionIntents.applicationDetailsSettings("com.google.android.gms");
        }
        else {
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
            if (!TextUtils.isEmpty((CharSequence)trackingSource)) {
                sb.append(trackingSource);
            }
            sb.append("-");
            if (context != null) {
                sb.append(context.getPackageName());
            }
            sb.append("-");
            if (context != null) {
                try {
                    // If the package lookup fails, the version segment stays empty and the tag
                    // ends with "-".
                    sb.append(Wrappers.packageManager(context).getPackageInfo(context.getPackageName(), 0).versionCode);
                }
                catch (PackageManager.NameNotFoundException ex) {}
            }
            return ResolutionIntents.playStoreDetails("com.google.android.gms", sb.toString());
        }
    }
    
    public PendingIntent getErrorResolutionPendingIntent(final Context context, final int errorCode, final int requestCode) {
        return this.createErrorResolutionPendingIntent(context, errorCode, requestCode, null);
    }
    
    public PendingIntent createErrorResolutionPendingIntent(final Context context, final int errorCode, final int requestCode, final String trackingSource) {
        final Intent errorResolutionIntent = this.getErrorResolutionIntent(context, errorCode, trackingSource);
        PendingIntent pendingIntent;
        // A code with no resolution intent gives a null PendingIntent, never an exception.
        if (errorResolutionIntent == null) {
            pendingIntent = null;
        }
        else {
            // 0x8000000 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing PendingIntent with
            // request code requestCode gets its extras replaced.
            pendingIntent = PendingIntent.getActivity(context, requestCode, errorResolutionIntent, PendingIntent.FLAG_IMMUTABLE | 0x8000000);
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
    
    public int checkPlayServicesAvailability(final Context context, final int minVersion) {
        final int availability = Level.getAvailability(context, minVersion);
        int result = availability;
        // While the service is updating, the result is always 18, whatever Level reported.
        if (Level.isServiceUpdating(context, availability)) {
            result = 18;
        }
        return result;
    }
    
    public boolean isPackageDisabled(final Context context, final String packageName) {
        return Level.isPackageDisabled(context, packageName);
    }
    
    public boolean isUserRecoverableError(final int errorCode) {
        return Level.isUserRecoverableError(errorCode);
    }
}
