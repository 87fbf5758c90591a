package app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

/**
 * Checks for Play services on the device: installed, signed with a known certificate, new enough
 * and enabled
 */
public class Level
{
    public static final int clientVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    
    public static Resources getResources(final Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication("com.google.android.gms");
        }
        catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
    
    public static String getErrorString(final int errorCode) {
        return GooglePlayServicesUtilLight.getErrorString(errorCode);
    }
    
    /**
     * 0 when Play services is not installed.
     */
    public static int getInstalledVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }
    
    /**
     * 1 when not installed, 9 when not signed with a known certificate, 2 when older than
     * minVersion (compared in thousands), 3 when disabled, else 0.
     */
    public static int getAvailability(final Context context, final int minVersion) {
        final PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return 1;
        }
        GoogleSignatureVerifier.getInstance(context);
        if (!GoogleSignatureVerifier.verifyPackageSignature(packageInfo, true)) {
            return 9;
        }
        if (packageInfo.versionCode / 1000 < minVersion / 1000) {
            return 2;
        }
        final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo != null && !applicationInfo.enabled) {
            return 3;
        }
        return 0;
    }
    
    /**
     * True for 18, and for 1 while an install session for Play services is open.
     */
    public static boolean isServiceUpdating(final Context context, final int errorCode) {
        if (errorCode == 18) {
            return true;
        }
        if (errorCode == 1) {
            for (final PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
                if ("com.google.android.gms".equals(session.getAppPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isPackageDisabled(final Context context, final String packageName) {
        try {
            return !context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
    
    public static boolean isUserRecoverableError(final int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}
