package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.RecentValues;
import app.engine.SoundPlayer;
import app.play.Harness;

/** The lite edition's title menu: the idle demo, help, the upgrade dialog, the banner, sound, quit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TitleMenuJobsTest {
	Harness game;

	String nextView() {
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	/** The dialog panel's colour, give or take the rounding of its blending. */
	static boolean panel(int pixel) {
		return Math.abs(Color.red(pixel) - Color.red(Engine.PANEL)) <= 2 && Math.abs(Color.green(pixel) - Color.green(Engine.PANEL)) <= 2
				&& Math.abs(Color.blue(pixel) - Color.blue(Engine.PANEL)) <= 2;
	}

	int bannerViews() {
		return ((ViewGroup) game.view.getParent()).getChildCount();
	}

	@Test
	public void theTitleMenuAndWhatTheLiteEditionAdds() throws Exception {
		game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 30000));

		// left idle, the title plays a match of two computer sides; BACK ends it
		assertTrue(game.runUntilScene(3, 20000));
		assertTrue(SoccerGame.spectating);
		game.run(300);
		assertEquals(1, bannerViews());
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.runUntilScene(2, 5000));
		game.run(300);
		assertEquals(2, bannerViews());
		game.tap(320, 200);
		game.run(200);

		// HELP opens the manual page, the help button the help screen and its page
		game.tapRow(SoccerGame.titleMenu, 3);
		assertTrue(nextView().contains("manual"));
		game.tap(SoccerGame.input.helpButton);
		assertTrue(game.runUntilScene(8, 5000));
		game.run(300);
		assertEquals(1, bannerViews());
		game.tap(SoccerGame.input.confirmButton);
		assertTrue(nextView().contains("lang="));
		game.tap(SoccerGame.input.backButton);
		assertTrue(game.runUntilScene(2, 5000));
		game.run(200);

		// EDITOR is for the full edition: the upgrade dialog, and the title stays
		game.tapRow(SoccerGame.titleMenu, 1);
		assertTrue(game.runUntilGameDialog(3000));
		// its box is centred: as wide a margin left as right, on a row under its top edge
		game.run(300);
		int left = 320, right = 320;
		while (panel(game.posted.getPixel(left - 1, 123)))
			left--;
		while (panel(game.posted.getPixel(right + 1, 123)))
			right++;
		assertEquals(left, 639 - right);
		game.tap(320, 180);
		game.run(300);
		assertEquals(2, RecentValues.current);
		assertTrue(SoccerGame.input.getFlags() != 32);

		// FULL VERSION opens the store page
		game.tapRow(SoccerGame.titleMenu, 4);
		assertTrue(nextView().startsWith("https://"));

		// the sound button mutes and unmutes, and the store keeps it
		game.tap(SoccerGame.input.soundButton);
		assertTrue(SoundPlayer.muted);
		assertTrue(SoccerGame.saveStore.isSet(0, 3));
		assertEquals(0, SoccerGame.music.volume);
		game.tap(SoccerGame.input.soundButton);
		assertFalse(SoundPlayer.muted);
		assertFalse(SoccerGame.saveStore.isSet(0, 3));

		// BACK on the title quits without asking
		game.key(KeyEvent.KEYCODE_BACK);
		game.run(500);
		assertEquals(1, RecentValues.current);
		assertTrue(game.activity.isFinishing());
		game.stop();
	}
}
