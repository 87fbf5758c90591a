/*
 * A certificate value compared by its bytes. The constructor requires a 25-byte array and keeps
 * only its hash, while subclasses supply the full bytes through getCertificateBytes. equals
 * accepts any zzaa: it compares hashes first as a cheap filter, then compares the full bytes
 * obtained by unwrapping the other object's zzd result. hashCode and zzc both return the stored
 * hash, so equal certificates hash alike.
 */
package app.ui;

import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.zzaa;
import com.google.android.gms.common.internal.zzz;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class GoogleCertificate extends zzz
{
    public final int hashValue;
    
    public GoogleCertificate(final byte[] bytes) {
        // Any length other than exactly 25 throws IllegalArgumentException; a null array throws
        // NullPointerException when its length is read.
        Preconditions.checkArgument(bytes.length == 25);
        this.hashValue = Arrays.hashCode(bytes);
    }
    
    /**
     * ISO-8859-1 maps each char below 256 to one byte. Every JVM must support it, so the catch
     * turns an impossible case into an AssertionError.
     */
    public static byte[] getAsciiBytes(final String s) {
        try {
            return s.getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException cause) {
            throw new AssertionError(cause);
        }
    }
    
    @Override
    public final int zzc() {
        return this.hashValue;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o != null) {
            if (o instanceof zzaa) {
                try {
                    final zzaa other = (zzaa)o;
                    if (other.zzc() != this.hashValue) {
                        return false;
                    }
                    final IObjectWrapper wrapped = other.zzd();
                    if (wrapped == null) {
                        return false;
                    }
                    // A hash match alone is not enough, since distinct arrays can share a hash;
                    // the bytes decide.
                    return Arrays.equals(this.getCertificateBytes(), ObjectWrapper.unwrap(wrapped));
                }
                catch (RemoteException ex) {
                    Log.e("GoogleCertificates", "Failed to get Google certificates from remote", ex);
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
    public final IObjectWrapper zzd() {
        return ObjectWrapper.wrap(this.getCertificateBytes());
    }
}
