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
    public Intent getErrorResolutionIntent(final Context context, final int n, final String s) {
        if (n != 1 && n != 2) {
            if (n != 3) {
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
            // A null or empty s leaves its segment blank but keeps both separators, e.g.
            // "gcore_<version>--com.example-12".
            if (!TextUtils.isEmpty((CharSequence)s)) {
                sb.append(s);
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
    
    public PendingIntent getErrorResolutionPendingIntent(final Context context, final int n, final int n2) {
        return this.createErrorResolutionPendingIntent(context, n, n2, null);
    }
    
    public PendingIntent createErrorResolutionPendingIntent(final Context context, final int n, final int n2, final String s) {
        final Intent errorResolutionIntent = this.getErrorResolutionIntent(context, n, s);
        PendingIntent a;
        // A code with no resolution intent gives a null PendingIntent, never an exception.
        if (errorResolutionIntent == null) {
            a = null;
        }
        else {
            // 0x8000000 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing PendingIntent with
            // request code n2 gets its extras replaced.
            a = PendingIntent.getActivity(context, n2, errorResolutionIntent, PendingIntent.FLAG_IMMUTABLE | 0x8000000);
        }
        return a;
    }
    
    public String getErrorString(final int n) {
        return Level.getErrorString(n);
    }
    
    public int getInstalledVersion(final Context context) {
        return Level.getInstalledVersion(context);
    }
    
    public int getPlayServicesAvailability(final Context context) {
        return this.checkPlayServicesAvailability(context, GoogleApiAvailability.clientVersion);
    }
    
    public int checkPlayServicesAvailability(final Context context, final int n) {
        final int availability = Level.getAvailability(context, n);
        int n2 = availability;
        // While the service is updating, the result is always 18, whatever Level reported.
        if (Level.isServiceUpdating(context, availability)) {
            n2 = 18;
        }
        return n2;
    }
    
    public boolean isPackageDisabled(final Context context, final String s) {
        return Level.isPackageDisabled(context, s);
    }
    
    public boolean isUserRecoverableError(final int n) {
        return Level.isUserRecoverableError(n);
    }
}
