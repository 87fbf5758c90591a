package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;
import billing.Store;

/** A full-edition try (the store set paid by the test): no upgrade dialog, the tuning options open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FullEditionTest {
	Harness game;

	@Test
	public void theFullEditionSkipsTheUpgradeDialog() throws Exception {
		Store.state = 1;
		game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 30000));
		game.run(300);
		game.tap(320, 200);
		game.run(200);
		// no FULL VERSION entry, no banner
		assertSame(SoccerGame.newGameMenu, SoccerGame.titleMenu);
		assertEquals(1, ((ViewGroup) game.view.getParent()).getChildCount());

		// EDITOR opens the team list at once
		game.tapRow(SoccerGame.titleMenu, 1);
		assertTrue(game.runUntilScene(5, 5000));
		game.run(300);
		game.tap(SoccerGame.input.backButton);
		assertTrue(game.runUntilScene(2, 5000));
		game.run(200);

		// SETTING, BALL, BALL TYPE CUSTOM: its button opens the tuning options
		game.tapRow(SoccerGame.titleMenu, 2);
		assertTrue(game.runUntilScene(10, 5000));
		game.tapRow(SoccerGame.settingMenu, 4);
		assertTrue(game.runUntilScene(11, 5000));
		for (int i = 0; i < 6; i++)
			game.tap(SoccerGame.input.nextButton);
		game.tap(SoccerGame.input.editButton);
		assertTrue(game.runUntilScene(24, 5000));
		game.run(200);

		// CURLING one step on; leaving saves the custom ball
		int curling = Ball.curling[6];
		game.tapRow(SoccerGame.tuningMenu, 1);
		game.tap(SoccerGame.input.previousButton);
		game.tap(SoccerGame.input.backButton);
		assertTrue(game.runUntilScene(11, 5000));
		assertFalse(curling == Ball.curling[6]);
		assertEquals(Ball.curling[6], SoccerGame.saveStore.getValue(0, 50));
		game.stop();
	}
}
