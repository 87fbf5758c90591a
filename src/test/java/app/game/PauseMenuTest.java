package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PauseMenuTest {

	static int[] ownFormation() {
		return Squad.grids[GameTables.yearTeams[SoccerGame.year][SoccerGame.rosters[0].teamIndex]].clone();
	}

	/** Drags the player of one formation cell to another (the editor's 9 by 9 grid of 16 by 21 at 49, 29). */
	static void drag(Harness game, int from, int to) throws Exception {
		Engine renderer = SoccerGame.renderer;
		float x0 = renderer.toScreenX(57 + from % 9 * 16), y0 = renderer.toScreenY(39 + from / 9 * 21);
		float x1 = renderer.toScreenX(57 + to % 9 * 16), y1 = renderer.toScreenY(39 + to / 9 * 21);
		game.drag(x0, y0, x1, y1);
		game.run(200);
	}

	@Test
	public void thePauseMenuHoldsTheClockEditsTheFormationResumesAndQuits() throws Exception {
		Harness game = FriendlyMatchTest.startFriendly(false);
		try {
			FriendlyMatchTest.pause(game);
			int clock = SoccerGame.matchClock;
			game.run(1000);
			assertEquals(clock, SoccerGame.matchClock);

			// FORMATION: a player dragged to a free cell moves there; OK keeps it
			game.tap(320, 180);
			assertTrue(game.runUntilScene(29, 3000));
			game.run(300);
			int[] before = ownFormation();
			int from = 1;
			while (before[from] == 0)
				from++;
			int to = from + 1;
			while (before[to] != 0)
				to++;
			drag(game, from, to);
			assertEquals(0, ownFormation()[from]);
			assertEquals(before[from], ownFormation()[to]);
			game.tap(25, 279);
			assertTrue(game.runUntilScene(4, 3000));
			int[] edited = ownFormation();
			assertEquals(before[from], edited[to]);

			// and MENU leaves it undoing the move
			game.tap(320, 180);
			assertTrue(game.runUntilScene(29, 3000));
			game.run(300);
			drag(game, to, from);
			assertEquals(before[from], ownFormation()[from]);
			game.tap(25, 327);
			assertTrue(game.runUntilScene(4, 3000));
			assertArrayEquals(edited, ownFormation());

			// MENU resumes: the match and its clock go on
			game.tap(SoccerGame.input.backButton.x, SoccerGame.input.backButton.y);
			assertTrue(game.runUntilScene(3, 3000));
			game.run(1000);
			assertTrue(SoccerGame.matchClock < clock);

			// QUIT, confirmed: back to the title
			FriendlyMatchTest.pause(game);
			game.tap(320, 210);
			game.run(500);
			game.tap(252, 195);
			assertTrue(game.runUntilScene(2, 3000));
		} finally {
			game.stop();
		}
	}
}
