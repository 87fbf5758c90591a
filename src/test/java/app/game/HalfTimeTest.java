/*
 * Plays a friendly to half time, makes one substitution through the lineup screen and checks the
 * second period. It uses FriendlyMatchTest's helpers to start the match and to run until play
 * resumes. Before half time it records the clock, side 0's direction and the kicking side, then
 * steers the menus by taps. The finally block stops the harness even when an assertion fails.
 */
package app.game;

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
public class HalfTimeTest {

	@Test
	public void atHalfTimeASubstituteComesOnAndTheSecondPeriodKicksOffWithEndsChanged() throws Exception {
		Harness game = FriendlyMatchTest.startFriendly(true);
		try {
			int period = SoccerGame.matchClock;
			int end = SoccerGame.teams[0].direction;
			int firstKick = SoccerGame.kickingTeam;
			// The clock falls while play runs, so 1500 leaves only a short stretch before half
			// time.
			SoccerGame.matchClock = 1500;
			assertTrue(game.runUntilScene(4, 15000));
			assertTrue(SoccerGame.substitutionsOffered);

			// SUBSTITUTION: the second lineup row goes off for the first bench row, confirmed
			game.tap(320, 180);
			assertTrue(game.runUntilScene(17, 3000));
			game.run(300);
			game.tap(320, 76);
			game.run(200);
			game.tap(320, 76);
			game.run(200);
			game.tap(320, 345);
			game.run(200);
			game.tap(320, 345);
			game.run(500);
			game.tap(252, 232);
			game.run(300);
			assertEquals(1, SoccerGame.substitutionCounts[0]);
			assertEquals(-1, SoccerGame.rosters[0].ids[1]);
			assertEquals(1, SoccerGame.rosters[0].ids[11]);
			game.tap(25, 327);
			assertTrue(game.runUntilScene(4, 3000));

			game.tap(320, 150);
			assertTrue(game.runUntilScene(3, 3000));
			assertTrue(FriendlyMatchTest.untilPlay(game));
			// Lineup position 1 is now filled by roster row 11, the bench player brought on.
			assertEquals(11, SoccerGame.teams[0].slots[1].slot);
			assertEquals(1 - end, SoccerGame.teams[0].direction);
			assertEquals(1 - firstKick, SoccerGame.kickingTeam);
			assertTrue(SoccerGame.matchClock > period - 3000);
		} finally {
			game.stop();
		}
	}
}
