package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.RecentValues;
import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class FriendlyMatchTest {
	/** The HUD buttons of a match and of the menus, in view pixels. */
	static final int OK_X = 615, OK_Y = 327, PAUSE_X = 606, PAUSE_Y = 42;

	/**
	 * From the title through GAME SELECT (FRIENDLY MATCH), the team grid (the cursor's team, then
	 * the cell beside it) and the kits to the end of the kick-off; halfTime turns the HALF TIME
	 * option on first.
	 */
	static Harness startFriendly(boolean halfTime) throws Exception {
		Harness game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 40000));
		if (halfTime)
			GameState.gamePage.setIndex(2, 1);
		game.run(300);
		game.tap(320, 150);
		game.run(300);
		game.tap(320, 135);
		assertTrue(game.runUntilScene(22, 5000));
		game.run(300);
		game.tap(320, 150);
		game.run(300);
		game.tap(320, 150);
		assertTrue(game.runUntilScene(5, 5000));
		game.run(500);
		game.tap(OK_X, OK_Y);
		game.run(300);
		game.tap(OK_X, OK_Y);
		assertTrue(game.runUntilScene(19, 5000));
		game.run(300);
		game.tap(OK_X, OK_Y);
		assertTrue(game.runUntilScene(3, 5000));
		assertTrue(untilPlay(game));
		return game;
	}

	/** A friendly started as above, its session then ended: the match state stays for direct calls. */
	static SoccerGame stoppedFriendly() throws Exception {
		Harness session = startFriendly(false);
		session.stop();
		return session.activity.game;
	}

	/** Runs until open play (restart code 0) goes on in the match. */
	static boolean untilPlay(Harness game) throws Exception {
		for (int i = 0; i < 200 && (SoccerGame.restartCode != 0 || RecentValues.current != 3); i++)
			game.run(50);
		return SoccerGame.restartCode == 0 && RecentValues.current == 3;
	}

	/** Opens the pause menu and lets the test thread set the match up while it shows. */
	static void pause(Harness game) throws Exception {
		game.tap(PAUSE_X, PAUSE_Y);
		assertTrue(game.runUntilScene(4, 3000));
	}

	@Test
	public void aFriendlyRunsFromTheTeamGridThroughAGoalToTheResultAndBackToTheTitle() throws Exception {
		Harness game = startFriendly(false);
		try {
			assertEquals(2, SoccerGame.gameMode);
			assertNotEquals(SoccerGame.playerTeam, SoccerGame.opponentTeam);
			assertEquals(SoccerGame.playerTeam, SoccerGame.teams[0].teamIndex);
			assertEquals(SoccerGame.opponentTeam, SoccerGame.teams[1].teamIndex);

			// the ball crosses the goal line that side 0 attacks, between the posts
			pause(game);
			Ball ball = SoccerGame.ball;
			int goalY = SoccerGame.teams[0].direction == 0 ? 60000 : 1356000;
			ball.holder = SoccerGame.teams[0].slots[9];
			ball.reset(444000, goalY, 0);
			ball.prevX = 444000;
			ball.prevY = 708000;
			game.tap(320, 150);
			assertTrue(game.runUntilScene(3, 3000));
			for (int i = 0; i < 40 && SoccerGame.restartCode != 17; i++)
				game.run(50);
			assertArrayEquals(new int[] {1, 0}, SoccerGame.matchScore);
			assertTrue(untilPlay(game));
			assertEquals(1, SoccerGame.kickingTeam);

			SoccerGame.matchClock = 1500;
			assertTrue(game.runUntilScene(9, 15000));
			game.run(1000);
			assertTrue(SoccerGame.won);
			assertArrayEquals(new int[] {1, 0}, SoccerGame.matchScore);
			// the result is shown, not the fade that ended the match
			assertNotEquals(Color.BLACK, game.posted.getPixel(320, 250));

			game.tap(OK_X, OK_Y);
			assertTrue(game.runUntilScene(2, 3000));
		} finally {
			game.stop();
		}
	}
}
