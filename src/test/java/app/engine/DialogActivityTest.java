/*
 * Drives DialogActivity through Harness under Robolectric on a 640 by 360 landscape screen. It
 * covers the licence gate on a real start, the title menu on a session begun behind that gate, and
 * music that follows the activity's pause and resume.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DialogActivityTest {

	@Before
	public void freshProcess() {
		// These statics live for the whole process, so they are reset before each test to keep an
		// earlier test's state from reaching the next one.
		DialogActivity.lib = null;
		DialogActivity.state = 0;
		DialogActivity.startupCheck = null;
	}

	@Test
	public void theRealStartStopsAtTheLicenceGate() throws Exception {
		Harness game = new Harness().start(false);
		try {
			// After a second of frames, the real start has finished the activity and state is
			// still 0.
			game.run(1000);
			assertTrue(game.activity.isFinishing());
			assertEquals(0, DialogActivity.state);
		} finally {
			game.stop();
		}
	}

	@Test
	public void aSessionBegunBehindTheGateReachesTheTitleMenu() throws Exception {
		Harness game = new Harness().start(true);
		try {
			// runUntilScene returns false if scene 2 is not reached within 30000.
			assertTrue(game.runUntilScene(2, 30000));
			// the first tap brings up the title menu's panel over the title card
			game.tap(320, 200);
			game.run(1000);
			// The card colour is sampled at a point the panel does not reach; 230, 280 must differ
			// from that colour, and 100, 200 must match it.
			int card = game.posted.getPixel(320, 300);
			assertNotEquals(card, game.posted.getPixel(230, 280));
			assertEquals(card, game.posted.getPixel(100, 200));
		} finally {
			game.stop();
		}
	}

	@Test
	public void theMusicPausesAndResumesWithTheActivity() throws Exception {
		// Each track's resource URI is given a 60-second length and no prepare delay, so
		// ShadowMediaPlayer can prepare and play it.
		for (int track : Music.TRACKS)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://app.soccer/" + track),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		Harness game = new Harness().start(true);
		try {
			assertTrue(game.runUntilScene(2, 30000));
			game.run(500);
			assertTrue(DialogActivity.music.isPlaying());
			// The controller runs the activity's own onPause and onResume.
			game.controller.pause();
			assertFalse(DialogActivity.music.isPlaying());
			game.controller.resume();
			assertTrue(DialogActivity.music.isPlaying());
			// music the game paused itself stays paused
			DialogActivity.music.pause();
			game.controller.pause().resume();
			assertFalse(DialogActivity.music.isPlaying());
		} finally {
			game.stop();
		}
	}
}
