/*
 * Tests GoogleSignatureVerifier's choice of signer. A package signed by a known default
 * certificate passes and maps back to that very certificate object. A near copy of a known
 * certificate, or a package carrying two signers, is refused.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
	private static PackageInfo signedBy(byte[]... certificates) {
		PackageInfo info = new PackageInfo();
		info.signatures = new Signature[certificates.length];
		for (int i = 0; i < certificates.length; i++)
			info.signatures[i] = new Signature(certificates[i]);
		return info;
	}

	@Test
	public void knownCertificateIsAccepted() {
		PackageInfo info = signedBy(DefaultCertificates.second.getCertificateBytes());
		assertTrue(GoogleSignatureVerifier.verifyPackageSignature(info, true));
		// assertSame requires the verifier to return the instance held in DefaultBlobs.defaults,
		// not an equal copy.
		assertSame(DefaultCertificates.second, GoogleSignatureVerifier.getMatchingCertificate(info, DefaultBlobs.defaults));
		// without allDefaults only the first certificate counts
		assertFalse(GoogleSignatureVerifier.verifyPackageSignature(info, false));
	}

	@Test
	public void unknownAndTwoSignerPackagesAreRefused() {
		byte[] first = DefaultCertificates.first.getCertificateBytes();
		// same first 25 bytes (same hash), other bytes after them
		byte[] unknown = first.clone();
		unknown[unknown.length - 1] ^= 1;
		assertFalse(GoogleSignatureVerifier.verifyPackageSignature(signedBy(unknown), true));
		// Both signatures are the known first certificate, so the refusal comes from the number of
		// signers alone.
		assertFalse(GoogleSignatureVerifier.verifyPackageSignature(signedBy(first, first), true));
	}
}
