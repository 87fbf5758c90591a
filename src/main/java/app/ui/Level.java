/*
 * Reports as a ConnectionResult code whether Play services can be used, and offers helpers for its
 * resources, version, error text and recovery. getAvailability checks in a fixed order and stops
 * at the first failure: the package is present, its signature is accepted by
 * GoogleSignatureVerifier, its version is high enough, and the application is enabled.
 * isServiceUpdating and isUserRecoverableError sort the codes it returns. Every method is static
 * and queries the package manager again on each call.
 */
package app.ui;

import static com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED;
import static com.google.android.gms.common.ConnectionResult.SERVICE_INVALID;
import static com.google.android.gms.common.ConnectionResult.SERVICE_MISSING;
import static com.google.android.gms.common.ConnectionResult.SERVICE_UPDATING;
import static com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
import static com.google.android.gms.common.ConnectionResult.SUCCESS;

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
    /**
     * The Play services version code this client library was built against.
     */
    public static final int clientVersion = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    
    /**
     * Returns null when the Play services package is not installed, so callers must check before
     * use.
     */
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
        // Flags of 0 request no extra package data, since only versionCode is read.
        try {
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return 0;
        }
    }
    
    /**
     * Versions are compared in thousands.
     */
    public static int getAvailability(final Context context, final int minVersion) {
        final PackageInfo packageInfo;
        try {
            // Without GET_SIGNATURES, PackageInfo.signatures stays null and the signature check
            // below would have no certificate to examine.
            packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException ex) {
            return SERVICE_MISSING;
        }
        GoogleSignatureVerifier.getInstance(context);
        if (!GoogleSignatureVerifier.verifyPackageSignature(packageInfo, true)) {
            return SERVICE_INVALID;
        }
        // Integer division drops the last three digits of both versions before they are compared.
        // For a minimum of 12451999, an installed 12451000 passes because both divide to 12451,
        // while 12450999 divides to 12450 and returns SERVICE_VERSION_UPDATE_REQUIRED.
        if (packageInfo.versionCode / 1000 < minVersion / 1000) {
            return SERVICE_VERSION_UPDATE_REQUIRED;
        }
        final ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // A missing ApplicationInfo counts as enabled, so the check falls through to SUCCESS.
        if (applicationInfo != null && !applicationInfo.enabled) {
            return SERVICE_DISABLED;
        }
        return SUCCESS;
    }
    
    /**
     * True for SERVICE_UPDATING, and for SERVICE_MISSING while an install session for Play services is open.
     */
    public static boolean isServiceUpdating(final Context context, final int errorCode) {
        if (errorCode == SERVICE_UPDATING) {
            return true;
        }
        if (errorCode == SERVICE_MISSING) {
            // getAllSessions lists the device's install sessions. A missing package that has an
            // open session for Play services counts as being installed right now.
            for (final PackageInstaller.SessionInfo session : context.getPackageManager().getPackageInstaller().getAllSessions()) {
                if ("com.google.android.gms".equals(session.getAppPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * A package that is not installed also returns false, so false alone does not mean the package
     * is present and enabled.
     */
    public static boolean isPackageDisabled(final Context context, final String packageName) {
        try {
            return !context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
    
    /**
     * SUCCESS, SERVICE_UPDATING and every other code return false.
     */
    public static boolean isUserRecoverableError(final int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED || errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
    }
}
