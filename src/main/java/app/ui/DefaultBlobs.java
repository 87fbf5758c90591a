/*
 * A fixed array of the two DefaultCertificates entries, first then second.
 */
package app.ui;

/**
 * Default certificates
 *
 */
public abstract class DefaultBlobs {

     public static final GoogleCertificate[] defaults = {
      DefaultCertificates.first, DefaultCertificates.second
            };
}
