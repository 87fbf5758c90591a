package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public class GoogleSignatureVerifier
{
    public static GoogleSignatureVerifier instance;
    public final Context appContext;
    
    public GoogleSignatureVerifier(final Context context) {
        this.appContext = context.getApplicationContext();
    }
    
    /**
     * The registry is initialized only once, under the class lock, before the first instance is
     * published. Later calls return that instance and ignore their context.
     */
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
    public static final GoogleCertificate getMatchingCertificate(final PackageInfo packageInfo, final GoogleCertificate... array) {
        final Signature[] signatures = packageInfo.signatures;
        final GoogleCertificate googleCertificate = null;
        if (signatures == null) {
            return null;
        }
        // Only a package with exactly one signature can match. Any other count returns null.
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        final SignatureCertificate signatureCertificate = new SignatureCertificate(packageInfo.signatures[0].toByteArray());
        int n = 0;
        GoogleCertificate googleCertificate2;
        // Returns the first element of array, in order, that equals the package's certificate. An
        // empty array or no match gives null.
        while (true) {
            googleCertificate2 = googleCertificate;
            if (n >= array.length) {
                break;
            }
            if (array[n].equals(signatureCertificate)) {
                googleCertificate2 = array[n];
                break;
            }
            ++n;
        }
        return googleCertificate2;
    }
    
    /**
     * When b is true, every default certificate is tried; otherwise only the first. A null package
     * or null signatures gives false.
     */
    public static final boolean verifyPackageSignature(final PackageInfo packageInfo, final boolean b) {
        final boolean b2 = false;
        if (packageInfo == null || packageInfo.signatures == null) {
            return false;
        }
        GoogleCertificate googleCertificate;
        if (b) {
            googleCertificate = getMatchingCertificate(packageInfo, DefaultBlobs.defaults);
        }
        else {
            googleCertificate = getMatchingCertificate(packageInfo, DefaultBlobs.defaults[0]);
        }
        boolean b3 = b2;
        if (googleCertificate != null) {
            b3 = true;
        }
        return b3;
    }
}
