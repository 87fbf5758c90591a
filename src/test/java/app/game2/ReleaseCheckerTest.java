/*
 * Tests ReleaseChecker against a local ReleaseServer whose advertised release each test sets. A
 * newer release raises the update flag and is recorded in the Palette store. Releases that are not
 * newer leave the flag off until a newer one appears. An error report reaches the server as a
 * url=...&errmsg=... string.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.engine.AppException;
import app.engine.Palette;
import server.ReleaseServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseCheckerTest {
	private ReleaseServer server;
	private Palette prefs;
	private ReleaseChecker checker;

	@Before
	public void setUp() throws Exception {
		server = new ReleaseServer(0, "0");
		prefs = new Palette(RuntimeEnvironment.getApplication());
		// The store is opened and loaded before any check reads or writes it.
		prefs.open();
		prefs.load();
		checker = new ReleaseChecker(server.baseUrl(), false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aNewerReleaseIsStoredAndNotAskedForAgain() {
		server.latest = "3";
		checker.checkForUpdate(null, null, null, prefs, null);
		// updateAvailable is a static flag, read from the class rather than from the checker.
		assertTrue(ReleaseChecker.updateAvailable);
		assertEquals(1, prefs.getValue(0, 1));
		// With the server stopped, the second checker reaches nothing, yet it must still finish
		// its check and leave slot (0, 2) at 0.
		server.stop();
		checker = new ReleaseChecker(server.baseUrl(), false);
		checker.checkForUpdate(null, null, null, prefs, null);
		assertTrue(checker.isCheckDone());
		assertEquals(0, prefs.getValue(0, 2));
	}

	@Test
	public void noNewerReleaseCountsOnAndAsksAgainOnTheFifthCall() {
		server.latest = "not a number";
		checker.checkForUpdate(null, null, null, prefs, null);
		server.latest = "0";
		// The loop numbers calls 2 to 5, counting the call that met the unreadable release as call
		// 1.
		for (int call = 2; call <= 5; call++) {
			checker.checkForUpdate(null, null, null, prefs, null);
		}
		assertEquals(0, prefs.getValue(0, 2));
		assertFalse(ReleaseChecker.updateAvailable);
		server.latest = "7";
		checker.checkForUpdate(null, null, null, prefs, null);
		assertTrue(ReleaseChecker.updateAvailable);
	}

	@Test
	public void anErrorReportReachesTheServer() {
		// loadVersion runs before the exception is built, and the last assertion expects the
		// report to end with a tab and 4.0.2.1.
		AppException.loadVersion(RuntimeEnvironment.getApplication());
		checker.reportError(new AppException(new IllegalStateException("boom"), 1));
		assertEquals(1, server.reports.size());
		assertTrue(server.reports.get(0).startsWith("url=" + server.baseUrl() + "&errmsg="));
		assertTrue(server.reports.get(0).contains("boom"));
		assertTrue(server.reports.get(0).endsWith("\t4.0.2.1"));
	}
}
