package app.ui;

import android.content.Context;

/**
 * Keeps the application context the certificate checks run in; the first one given stays
 */
public abstract class CertificateRegistry {
    public static Context context;

    public static synchronized void initialize(Context context) {
        if (CertificateRegistry.context == null && context != null) {
            CertificateRegistry.context = context.getApplicationContext();
        }
    }
}
