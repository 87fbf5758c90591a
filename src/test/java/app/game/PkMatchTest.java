package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.RecentValues;
import app.play.Harness;
import billing.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PkMatchTest {

	/** Taps (x, y) until the scene is current; the title's first tap only wakes its menu. */
	static void tapUntil(Harness game, int x, int y, int scene) throws InterruptedException {
		for (int i = 0; i < 10 && RecentValues.current != scene; i++) {
			game.tap(x, y);
			game.runUntilScene(scene, 1000);
		}
		assertEquals(scene, RecentValues.current);
	}

	@Test
	public void aPkMatchPlaysItsShootoutKickByKick() throws Exception {
		// PK MATCH is offered in the full edition only
		Store.state = 1;
		Harness game = new Harness().start(true);
		try {
			assertTrue(game.runUntilScene(2, 30000));
			tapUntil(game, 310, 165, 22); // PLAY
			tapUntil(game, 270, 182, 5); // PK MATCH
			game.run(1000);
			// TEAM 01 (the cursor's cell) is the home side, then its pair TEAM 02
			for (int i = 0; i == 0 || i < 10 && SoccerGame.homeKit != 1; i++) {
				game.tap(187, 103);
				game.run(300);
			}
			tapUntil(game, 274, 103, 19);
			tapUntil(game, 615, 327, 3); // OK: no match is played, the shootout begins
			// KICK shoots for the player's kicker and cuts the result short
			long end = System.currentTimeMillis() + 20000;
			while (SoccerGame.shootoutTurn == 0 && System.currentTimeMillis() < end) {
				game.tap(552, 323);
			}
			// the first side has kicked, its goal counted once; the turn passes to the other side
			assertEquals(1, SoccerGame.shootoutTurn);
			assertEquals(3, RecentValues.current);
			assertEquals(16, SoccerGame.restartCode);
			int first = SoccerGame.firstShooter;
			int kick = SoccerGame.kickResults[first][0];
			assertTrue(kick == 1 || kick == 2);
			assertEquals(kick == 1 ? 1 : 0, SoccerGame.shootoutScore[first]);
			assertEquals(0, SoccerGame.kickResults[1 - first][0]);
			assertEquals(0, SoccerGame.shootoutRound);
		} finally {
			game.stop();
		}
	}
}
