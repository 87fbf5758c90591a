/*
 * Builds the two fixed certificates as GoogleCertificate objects from Base64 text through
 * certificate(). certificate() gives CachedByteArray a short prefix at once and a way to produce
 * the full bytes later. Both objects are built once, when the class is first loaded, and are
 * shared through static fields.
 */
package app.ui;

import android.util.Base64;

import java.util.Arrays;

/**
 * The project's two certificates (self-signed X.509, DER, in Base64)
 *
 */
public abstract class DefaultCertificates {

    /**
     * The text is decoded while the class loads, so text that is not valid Base64 makes
     * Base64.decode throw IllegalArgumentException and the class fails to initialise.
     */
    public static final GoogleCertificate first = certificate(
            "MIIBTjCB9aADAgECAgh92zbx/C5z2zAKBggqhkjOPQQDAjAbMRkwFwYDVQQDExBhcHAuc29jY2VyIGZpcnN0MCAXDTI0MDEwMTE3MDYxMVoY"
            + "DzIxMjMxMjA4MTcwNjExWjAbMRkwFwYDVQQDExBhcHAuc29jY2VyIGZpcnN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE7EaeC9uuKuIJ"
            + "8HYew/ndEgQrtJMaN95JUk6gkdXGKZQh3pjVP0ylIXgRnL2HM4CJCpITn+5vods1dmTU6knBGKMhMB8wHQYDVR0OBBYEFOzcHMwZsxX3S4rr"
            + "KRUHeDXYk2I+MAoGCCqGSM49BAMCA0gAMEUCID09ghYWN5Gc+bPCfU6sJwKF0+OwFzEvMG8DM8jBplO2AiEAyMFFE1ESeQ+5zTJs+9nuRwnl"
            + "z47jWc2kivHiAUEM5mA=");

    public static final GoogleCertificate second = certificate(
            "MIIBUTCB+KADAgECAgkA1ZBuEVnW31MwCgYIKoZIzj0EAwIwHDEaMBgGA1UEAxMRYXBwLnNvY2NlciBzZWNvbmQwIBcNMjQwMTAxMTcwNjEy"
            + "WhgPMjEyMzEyMDgxNzA2MTJaMBwxGjAYBgNVBAMTEWFwcC5zb2NjZXIgc2Vjb25kMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAESBjeFWny"
            + "msaiUytA1aqmhRRGsBxatYNw80CgJwKBdLgDCGrH4cP6a20mD5XDl+xx00wPrlGNxWkUL9BhIp82EKMhMB8wHQYDVR0OBBYEFKhLxe+0gz4f"
            + "e4FHO/MxPv8XfZvRMAoGCCqGSM49BAMCA0gAMEUCIQDTZyWfccwu6qvSaZg5yzm9uQJ8+n04scola9+DNsQPGgIgZArZNq9gvmucMYHvJzSb"
            + "zUc+0iRijQn3uPh32oct5Ws=");

    /**
     * Hashed on the first 25 bytes; the full bytes are decoded again whenever the cache is empty.
     */
    public static GoogleCertificate certificate(final String base64) {
        // Arrays.copyOf pads with zero bytes when the decoded data is shorter than 25 bytes, so
        // the prefix passed to CachedByteArray always has length 25.
        return new CachedByteArray(Arrays.copyOf(Base64.decode(base64, Base64.DEFAULT), 25)) {
            @Override
            public byte[] computeBytes() {
                // The anonymous subclass captures the Base64 string, not the decoded array, so
                // each call decodes the text again and returns a new array of full length.
                return Base64.decode(base64, Base64.DEFAULT);
            }
        };
    }
}
