package app.ui;

import java.util.Arrays;

/**
 * Certificate of a package's signature: hashed on its first 25 bytes, compared on all of them
 */
public final class SignatureCertificate extends GoogleCertificate {
    public final byte[] bytes;

    public SignatureCertificate(byte[] bytes) {
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.bytes = bytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return bytes;
    }
}
