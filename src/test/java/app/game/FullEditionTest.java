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

import app.engine.ButtonSlot;
import app.engine.PickerModel;
import app.play.Harness;
import billing.Store;

/** A full-edition try (the store set paid by the test): no upgrade dialog, the tuning options open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FullEditionTest {
	Harness game;

	void tapRow(PickerModel menu, int row) throws InterruptedException {
		float rowHeight = (menu.bottom - 20.0f * menu.style.scaleY) / menu.items.length;
		game.tap(menu.left + menu.right / 2, menu.top + 10.0f * menu.style.scaleY + (row + 0.5f) * rowHeight);
		game.run(100);
	}

	void tap(ButtonSlot button) throws InterruptedException {
		game.tap(button.x, button.y);
		game.run(100);
	}

	@Test
	public void theFullEditionSkipsTheUpgradeDialog() throws Exception {
		System.setProperty("release.base", "http://127.0.0.1:9/");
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
		tapRow(SoccerGame.titleMenu, 1);
		assertTrue(game.runUntilScene(5, 5000));
		game.run(300);
		tap(SoccerGame.input.slotK);
		assertTrue(game.runUntilScene(2, 5000));
		game.run(200);

		// SETTING, BALL, BALL TYPE CUSTOM: its button opens the tuning options
		tapRow(SoccerGame.titleMenu, 2);
		assertTrue(game.runUntilScene(10, 5000));
		tapRow(SoccerGame.fontLarge, 4);
		assertTrue(game.runUntilScene(11, 5000));
		for (int i = 0; i < 6; i++)
			tap(SoccerGame.input.slotN);
		tap(SoccerGame.input.slotO);
		assertTrue(game.runUntilScene(24, 5000));
		game.run(200);

		// CURLING one step on; leaving saves the custom ball
		int curling = Ball.curling[6];
		tapRow(SoccerGame.aiState, 1);
		tap(SoccerGame.input.slotM);
		tap(SoccerGame.input.slotK);
		assertTrue(game.runUntilScene(11, 5000));
		assertFalse(curling == Ball.curling[6]);
		assertEquals(Ball.curling[6], SoccerGame.saveStore.getValue(0, 50));
		game.stop();
	}
}
