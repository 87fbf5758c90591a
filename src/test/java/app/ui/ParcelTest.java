/*
 * Round-trips parcelable records through a real Parcel and compares what comes back. readBack is
 * the shared path: write, rewind, read with the given creator, recycle. The VersionInfo test also
 * hand-writes a safe-parcel object to check that the reader skips a field number it does not know.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.GoogleSignInAccountCreator;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
	private static Object readBack(Parcelable value, Parcelable.Creator<?> creator) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// Without this rewind the read would start at the end of what was just written.
		parcel.setDataPosition(0);
		Object read = creator.createFromParcel(parcel);
		parcel.recycle();
		return read;
	}

	@Test
	public void connectionResultReadsBack() {
		PendingIntent resolution = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("fix"),
				PendingIntent.FLAG_IMMUTABLE);
		ConnectionResult result = (ConnectionResult) readBack(new ConnectionResult(1, 2, resolution, "update"), ConnectionResult.CREATOR);
		assertEquals(1, result.versionCode);
		assertEquals(2, result.statusCode);
		// The PendingIntent must come back equal to the one written, not merely non-null.
		assertEquals(resolution, result.resolution);
		assertEquals("update", result.message);
	}

	@Test
	public void versionInfoReadsBackAndSkipsUnknownFields() {
		VersionInfo info = (VersionInfo) readBack(new VersionInfo("maps", 3, -1L), VersionInfo.CREATOR);
		// The third constructor argument, -1, must not make the read-back value differ from the
		// two-argument one.
		assertEquals(new VersionInfo("maps", 3L), info);
		assertEquals(3, info.version);
		Parcel parcel = Parcel.obtain();
		int header = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeString(parcel, 1, "maps", false);
		// Field 7 sits between fields 1 and 3, so the reader must skip an unknown field and also
		// accept fields out of number order.
		SafeParcelWriter.writeString(parcel, 7, "later field", false);
		SafeParcelWriter.writeLong(parcel, 3, 9L);
		SafeParcelWriter.finishObjectHeader(parcel, header);
		parcel.setDataPosition(0);
		assertEquals(9L, VersionInfo.CREATOR.createFromParcel(parcel).getVersion());
		parcel.recycle();
	}

	@Test
	public void signInAccountReadsBack() {
		GoogleSignInAccount account = (GoogleSignInAccount) readBack(new GoogleSignInAccount(3, "id", "token", "a@b.c", "A B",
				Uri.parse("http://127.0.0.1/a.png"), "code", 99L, "obf", Arrays.asList(new Scope("email")), "A", "B"),
				new GoogleSignInAccountCreator());
		// All twelve values are compared as one list in constructor order, so a single assertion
		// covers every field.
		assertEquals(Arrays.asList(3, "id", "token", "a@b.c", "A B", Uri.parse("http://127.0.0.1/a.png"), "code", 99L, "obf",
				Arrays.asList(new Scope("email")), "A", "B"),
				Arrays.asList(account.versionCode, account.id, account.idToken, account.email, account.displayName,
						account.photoUrl, account.serverAuthCode, account.expirationTimeSecs, account.obfuscatedIdentifier,
						account.grantedScopes, account.givenName, account.familyName));
	}
}
