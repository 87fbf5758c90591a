/*
 * Checks whether an installed package is signed with one of a set of known certificates.
 * getInstance lazily creates one shared verifier under a class lock and initializes
 * CertificateRegistry the first time. verifyPackageSignature tests the package against
 * DefaultBlobs.defaults, all of them or only the first, through getMatchingCertificate.
 * getMatchingCertificate wraps the package's signature in a SignatureCertificate and accepts only
 * packages with exactly one signature.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public class GoogleSignatureVerifier
{
    /**
     * Created once under the class lock in getInstance; the context from the first call is the one
     * retained.
     */
    public static GoogleSignatureVerifier instance;
    public final Context appContext;
    
    public GoogleSignatureVerifier(final Context context) {
        // Keeps the application context so the singleton holds no activity.
        this.appContext = context.getApplicationContext();
    }
    
    public static GoogleSignatureVerifier getInstance(final Context context) {
        Preconditions.checkNotNull(context);
        synchronized (GoogleSignatureVerifier.class) {
            if (GoogleSignatureVerifier.instance == null) {
                CertificateRegistry.initialize(context);
                GoogleSignatureVerifier.instance = new GoogleSignatureVerifier(context);
            }
            return GoogleSignatureVerifier.instance;
        }
    }
    
    // Returns the first given certificate that matches the package's single signature.
    public static final GoogleCertificate getMatchingCertificate(final PackageInfo packageInfo, final GoogleCertificate... certificates) {
        final Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        // Any count other than one, including zero, is rejected with this warning.
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        final SignatureCertificate signatureCertificate = new SignatureCertificate(packageInfo.signatures[0].toByteArray());
        int n = 0;
        GoogleCertificate match;
        // Returns the first of certificates, in order, that equals the package's certificate. No
        // certificates or no match gives null.
        while (true) {
            match = null;
            if (n >= certificates.length) {
                break;
            }
            // This is GoogleCertificate.equals: hash check first, then the full bytes.
            if (certificates[n].equals(signatureCertificate)) {
                match = certificates[n];
                break;
            }
            ++n;
        }
        return match;
    }
    
    /**
     * When allDefaults is true, every default certificate is tried; otherwise only the first. A null package
     * or null signatures gives false.
     */
    public static final boolean verifyPackageSignature(final PackageInfo packageInfo, final boolean allDefaults) {
        // Checked here before getMatchingCertificate, which reads packageInfo.signatures without
        // first testing packageInfo.
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        GoogleCertificate googleCertificate;
        if (allDefaults) {
            googleCertificate = getMatchingCertificate(packageInfo, DefaultBlobs.defaults);
        }
        else {
            googleCertificate = getMatchingCertificate(packageInfo, DefaultBlobs.defaults[0]);
        }
        return googleCertificate != null;
    }
}
