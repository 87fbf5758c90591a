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

import app.engine.ButtonSlot;
import app.engine.Palette;
import app.engine.PickerModel;
import app.game2.TimerLabel;
import app.play.Harness;

/** The lite edition's lives: one used per match, none left asks to wait, a watched video refills them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LivesJobTest {
	Harness game;

	void tapRow(PickerModel menu, int row) throws InterruptedException {
		float rowHeight = (menu.bottom - 20.0f * menu.style.scaleY) / menu.items.length;
		game.tap(menu.left + menu.right / 2, menu.top + 10.0f * menu.style.scaleY + (row + 0.5f) * rowHeight);
		game.run(100);
	}

	void tap(ButtonSlot button) throws InterruptedException {
		game.tap(button.x, button.y);
		game.run(200);
	}

	/** The game's own dialogs leave only the touch panel (32) on while they run. */
	boolean runUntilGameDialog(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (SoccerGame.input.getFlags() != 32 && System.currentTimeMillis() < end)
			game.run(50);
		return SoccerGame.input.getFlags() == 32;
	}

	@Test
	public void aMatchUsesALifeAndAWatchedVideoRefillsThem() throws Exception {
		System.setProperty("release.base", "http://127.0.0.1:9/");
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
		assertEquals(0, SoccerGame.overlay.getLives());
		game.tap(320, 200);
		game.run(200);

		// PLAY, FRIENDLY MATCH, both teams: the kick-off screen
		tapRow(SoccerGame.titleMenu, 0);
		assertTrue(game.runUntilScene(22, 5000));
		game.run(200);
		tapRow(SoccerGame.gameSelectMenu, 1);
		assertTrue(game.runUntilScene(5, 5000));
		game.run(500);
		tap(SoccerGame.input.upperSlot);
		tap(SoccerGame.input.upperSlot);
		assertTrue(game.runUntilScene(19, 5000));
		game.run(300);

		// no life: the dialog tells the time to the next one, and the match does not start
		tap(SoccerGame.input.upperSlot);
		assertTrue(runUntilGameDialog(3000));
		game.run(200);
		assertTrue(TimerLabel.timeText.matches("(19|20):\\d\\d"));
		game.key(KeyEvent.KEYCODE_BACK);
		game.run(300);
		assertEquals(19, game.lastScene);

		// the "free coins" panel: a watched video refills the lives
		game.tap(40, 30);
		assertTrue(runUntilGameDialog(3000));
		game.tap(250, 180);    // WATCH
		game.run(500);
		assertEquals(5, SoccerGame.overlay.getLives());

		// now the match starts, and uses a life
		tap(SoccerGame.input.upperSlot);
		assertTrue(game.runUntilScene(3, 5000));
		assertEquals(4, SoccerGame.overlay.getLives());
		assertFalse(SoccerGame.spectating);
		game.stop();
	}
}
