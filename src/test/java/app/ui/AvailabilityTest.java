/*
 * Tests the app's Play services availability checks under Robolectric. It covers the answer with
 * no services package installed and the notification that then points to the store. It checks the
 * signer and version rules for an installed package and the resolution intent chosen for each
 * error code. availabilityWith fakes an installed package, so one helper serves every signer and
 * version case.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void missingPlayServicesIsReportedAndNotified() {
		Controller controller = new Controller();
		// Robolectric has no com.google.android.gms package installed here, and the test expects
		// code 1 for that.
		assertEquals(1, controller.getPlayServicesAvailability(context));
		Message message = Message.obtain();
		message.what = 1;
		// The handler is driven directly with what = 1, the same code, instead of through a
		// looper.
		new AvailabilityHandler(controller, context).handleMessage(message);
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(manager).size());
		Intent install = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.android.vending", install.getPackage());
	}

	@Test
	public void installedPlayServicesNeedsAKnownSignerAndVersion() {
		// The clone keeps the flipped bit to a copy; the altered certificate must be refused with
		// 9 even at the current client version.
		byte[] unknown = DefaultCertificates.first.getCertificateBytes().clone();
		unknown[unknown.length - 1] ^= 1;
		assertEquals(9, availabilityWith(unknown, Level.clientVersion));
		byte[] known = DefaultCertificates.second.getCertificateBytes();
		// A known signer whose version is 1000 below the client's gets 2; at the client's own
		// version it gets 0.
		assertEquals(2, availabilityWith(known, Level.clientVersion - 1000));
		assertEquals(0, availabilityWith(known, Level.clientVersion));
	}

	private int availabilityWith(byte[] certificate, int versionCode) {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.versionCode = versionCode;
		gms.signatures = new Signature[] { new Signature(certificate) };
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		shadowOf(context.getPackageManager()).installPackage(gms);
		return GoogleApiAvailability.getInstance().getPlayServicesAvailability(context);
	}

	@Test
	public void resolutionIntentPerErrorCode() throws Exception {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		for (int code : new int[] { 1, 2 }) {
			// Codes 1 and 2 share one store link whose pcampaignid joins the client version, the
			// caller's tag, the package name and its version code.
			Uri store = availability.getErrorResolutionIntent(context, code, "menu").getData();
			assertEquals("com.google.android.gms", store.getQueryParameter("id"));
			assertEquals("gcore_" + Level.clientVersion + "-menu-" + context.getPackageName() + "-" + versionCode,
					store.getQueryParameter("pcampaignid"));
		}
		// Code 3 opens the system's app-details page for the services package; code 9 has no
		// resolution at all.
		Intent settings = availability.getErrorResolutionIntent(context, 3, null);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.google.android.gms", settings.getDataString());
		assertNull(availability.getErrorResolutionIntent(context, 9, null));
		assertNull(availability.getErrorResolutionPendingIntent(context, 9, 0));
	}
}
