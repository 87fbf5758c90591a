/*
 * Changes sound, display and language options through the settings screens, then ends the app
 * through its BACK dialog. It then starts a fresh harness with in-memory state cleared, to check
 * that the values come back from the save files. set opens one category from scene 10, steps its
 * rows and backs out. The test calls it three times before checking the volume, language,
 * fullscreen flag and requested orientation.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import app.engine.DialogActivity;
import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SettingsJobTest {
	Harness game;

	/**
	 * From the option categories (scene 10): opens one, steps each given row on by taps on next,
	 * and leaves it, which saves and applies the page.
	 */
	void set(int category, int... nextsByRow) throws InterruptedException {
		game.tapRow(SoccerGame.settingMenu, category);
		assertTrue(game.runUntilScene(11, 5000));
		// Each row is selected, then stepped on: set(2, 1, 2) steps row 0 once and row 1 twice.
		for (int row = 0; row < nextsByRow.length; row++) {
			game.tapRow(SoccerGame.settingsMenu, row);
			for (int i = 0; i < nextsByRow[row]; i++)
				game.tap(SoccerGame.input.nextButton);
		}
		// Back saves and applies the page and returns to scene 10, which the next set call starts
		// from.
		game.tap(SoccerGame.input.backButton);
		assertTrue(game.runUntilScene(10, 5000));
	}

	@Test
	public void changedSettingsApplyAndSurviveARestart() throws Exception {
		game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 30000));
		game.run(300);
		game.tap(320, 200);
		game.run(300);
		game.tapRow(SoccerGame.titleMenu, 2);
		assertTrue(game.runUntilScene(10, 5000));
		game.run(200);

		set(3, 7);              // BGM VOLUME: 7
		set(2, 1, 2);           // FULLSCREEN: ON, ORIENTATION: LANDSCAPE
		set(5, 1);              // LANGUAGE: JAPANESE
		assertEquals(70, SoccerGame.music.volume);
		assertEquals(1, SoccerGame.language);
		assertTrue(DialogActivity.display.fullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.activity.getRequestedOrientation());

		// BACK asks; OK ends the session and the Activity
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.runUntilDialog(5000));
		// Button 1 is the dialog's OK; after it the Activity is finishing and is then destroyed by
		// hand.
		game.button(1);
		game.run(300);
		assertTrue(game.activity.isFinishing());
		game.stop();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(game.activity);

		// a new process: nothing kept in memory, the settings come from the save files
		DialogActivity.lib = null;
		DialogActivity.display = null;
		SoccerGame.saveStore = null;
		for (TextCycler page : GameState.pages)
			Arrays.fill(page.selectedIndices, 0);
		SoccerGame.language = 0;
		game = new Harness().start(true);
		try {
			assertTrue(game.runUntilScene(2, 30000));
			// Row 1 of the system page holds index 2, the two steps it was given earlier.
			assertEquals(2, GameState.systemPage.getIndex(1));
			assertEquals(70, SoccerGame.music.volume);
			assertEquals(1, SoccerGame.language);
			assertTrue(DialogActivity.display.fullscreen);
			assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.activity.getRequestedOrientation());
		} finally {
			game.stop();
		}
	}
}
