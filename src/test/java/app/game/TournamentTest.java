/*
 * Plays a new tournament from the title, through the game-select and year menus and two confirm
 * screens, to the hub (scene 16). It then checks the draw: every index from 0 to 31 sits in a
 * group, each group's six fixtures cover its six pairs once and are unplayed, and block 23 of the
 * save store holds the group teams in order.
 */
package app.game;

import static app.game.TournamentSteps.reach;
import static app.game.TournamentSteps.tap;
import static app.game.TournamentSteps.tapRow;
import static app.game.TournamentSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;

/** A new tournament: its groups drawn and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TournamentTest {

	@Test
	public void aNewTournamentReachesTheHubWithItsGroupsDrawnAndSaved() throws Exception {
		Harness game = new Harness().start(true);
		try {
			title(game, 0);
			reach(game, 22, 5000);
			tapRow(game, SoccerGame.gameSelectMenu, 0);
			reach(game, 31, 5000);
			tapRow(game, SoccerGame.yearMenu, 0);
			reach(game, 5, 10000);
			tap(game, SoccerGame.input.confirmButton);
			reach(game, 15, 5000);
			tap(game, SoccerGame.input.confirmButton);
			reach(game, 16, 5000);

			assertEquals(1, SoccerGame.gameMode);
			assertEquals(0, SoccerGame.round);
			boolean[] drawn = new boolean[32];
			for (int g = 0; g < 8; g++) {
				int[] teams = SoccerGame.groupTeams[g];
				for (int t : teams)
					drawn[t] = true;
				// each pair of the group meets once
				int pairs = 0;
				for (int m = 0; m < 6; m++) {
					int[] pair = SoccerGame.groupFixtures[g][m];
					int a = indexOf(teams, pair[0]), b = indexOf(teams, pair[1]);
					assertTrue(a >= 0 && b >= 0 && a != b);
					// The two positions a < b in the group set bit a * 4 + b; for example, a = 1
					// and b = 3 set bit 7. Six distinct pairs give six bits, and a repeated pair
					// leaves fewer.
					pairs |= 1 << (Math.min(a, b) * 4 + Math.max(a, b));
					assertEquals(-1, SoccerGame.groupGoals[g][m][0]);
				}
				assertEquals(6, Integer.bitCount(pairs));
			}
			for (boolean d : drawn)
				assertTrue(d);
			byte[] saved = SoccerGame.saveStore.readBlock(0, 23);
			// Byte i holds group i / 4, slot i % 4; byte 9, for example, is group 2, slot 1.
			for (int i = 0; i < 32; i++)
				assertEquals(SoccerGame.groupTeams[i / 4][i % 4], saved[i]);
		} finally {
			game.stop();
		}
	}

	/**
	 * Finds where the team sits among the group's four slots, returning -1 when it is not in the
	 * group.
	 */
	static int indexOf(int[] teams, int team) {
		for (int k = 0; k < 4; k++)
			if (teams[k] == team)
				return k;
		return -1;
	}
}
