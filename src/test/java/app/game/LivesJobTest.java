package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.Palette;
import app.game2.TimerLabel;
import app.play.Harness;

/** The lite edition's lives: one used per match, none left asks to wait, a watched video refills them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LivesJobTest {
	Harness game;

	@Test
	public void aMatchUsesALifeAndAWatchedVideoRefillsThem() throws Exception {
		// the last life was used just now (the start of regeneration, in the two halves the bar keeps)
		Palette store = new Palette(RuntimeEnvironment.getApplication());
		store.open();
		store.load();
		long now = System.currentTimeMillis();
		store.setValue(0, 59, (int) (now >> 32));
		store.setValue(0, 60, (int) now);

		game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 30000));
		game.run(300);
		assertEquals(0, SoccerGame.livesBar.getLives());
		game.tap(320, 200);
		game.run(200);

		// PLAY, FRIENDLY MATCH, both teams: the kick-off screen
		game.tapRow(SoccerGame.titleMenu, 0);
		assertTrue(game.runUntilScene(22, 5000));
		game.run(200);
		game.tapRow(SoccerGame.gameSelectMenu, 1);
		assertTrue(game.runUntilScene(5, 5000));
		game.run(500);
		game.tap(SoccerGame.input.confirmButton);
		game.tap(SoccerGame.input.confirmButton);
		assertTrue(game.runUntilScene(19, 5000));
		game.run(300);

		// no life: the dialog tells the time to the next one, and the match does not start
		game.tap(SoccerGame.input.confirmButton);
		assertTrue(game.runUntilGameDialog(3000));
		game.run(200);
		assertTrue(TimerLabel.timeText.matches("(19|20):\\d\\d"));
		game.key(KeyEvent.KEYCODE_BACK);
		game.run(300);
		assertEquals(19, game.lastScene);

		// the "free coins" panel: a watched video refills the lives
		game.tap(40, 30);
		assertTrue(game.runUntilGameDialog(3000));
		game.tap(250, 180);    // WATCH
		game.run(500);
		assertEquals(5, SoccerGame.livesBar.getLives());

		// now the match starts, and uses a life
		game.tap(SoccerGame.input.confirmButton);
		assertTrue(game.runUntilScene(3, 5000));
		assertEquals(4, SoccerGame.livesBar.getLives());
		assertFalse(SoccerGame.spectating);
		game.stop();
	}
}
