/*
 * A certificate whose bytes come from a subclass's computeBytes and are held only through a weak
 * reference. Once the garbage collector clears them, the next getCertificateBytes call computes
 * them again.
 */
package app.ui;

import java.lang.ref.WeakReference;

/**
 * Certificate whose bytes are computed on demand and cached through a weak reference
 */
public abstract class CachedByteArray extends GoogleCertificate {
    public static final WeakReference EMPTY_REF = new WeakReference<>(null);


    public WeakReference cachedBytes = EMPTY_REF;


    public CachedByteArray(byte[] bytes) {
        super(bytes);
    }

    @Override
    public final byte[] getCertificateBytes() {
        byte[] bytes;
        // Locking on the instance keeps concurrent callers from computing and storing at the same
        // time, and the local variable holds the result strongly until it is returned.
        synchronized (this) {
            bytes = (byte[]) cachedBytes.get();
            if (bytes == null) {
                bytes = computeBytes();
                cachedBytes = new WeakReference<>(bytes);
            }
        }
        return bytes;
    }

    public abstract byte[] computeBytes();
}
