package app.ui;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import n1.i1_2;
import n1.j1_2;

public abstract class GoogleCertificate extends i1_2
{
    public final int hashValue;
    
    /**
     * Exactly 25 bytes are required. The hash is computed once from this array, while equals
     * compares getCertificateBytes(), so both must hold the same bytes for hashCode and equals to
     * agree.
     */
    public GoogleCertificate(final byte[] array) {
        Preconditions.checkArgument(array.length == 25);
        this.hashValue = Arrays.hashCode(array);
    }
    
    public static byte[] getAsciiBytes(final String s) {
        try {
            // Every Java platform must support ISO-8859-1, so the exception cannot happen;
            // AssertionError marks that path as unreachable.
            return s.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException cause) {
            throw new AssertionError((Object)cause);
        }
    }
    
    @Override
    public final int d() {
        return this.hashValue;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o != null) {
            if (o instanceof j1_2) {
                try {
                    final j1_2 other = (j1_2)o;
                    // Hashes are compared first, so unequal certificates are rejected without
                    // fetching bytes.
                    if (other.d() != this.hashValue) {
                        return false;
                    }
                    final IObjectWrapper wrapped = other.i();
                    if (wrapped == null) {
                        return false;
                    }
                    return Arrays.equals(this.getCertificateBytes(), (byte[])ObjectWrapper.unwrap(wrapped));
                }
                catch (RemoteException ex) {
                    Log.e("GoogleCertificates", "Failed to get Google certificates from remote", (Throwable)ex);
                    return false;
                }
            }
        }
        return false;
    }
    
    public abstract byte[] getCertificateBytes();
    
    @Override
    public final int hashCode() {
        return this.hashValue;
    }
    
    @Override
    public final IObjectWrapper i() {
        return ObjectWrapper.wrap(this.getCertificateBytes());
    }
}
