/*
 * Builds a saved tournament with saveTournament, starts a new harness that continues it from the
 * title, then plays the last group round and the round of 16 with automatic matches. The lambda
 * fills in the first two group rounds and their team stats before the save. The checks cover the
 * reloaded groups and goals, the points total over all group matches, how groupOrder seeds the
 * bracket, and each round-of-16 winner moving on to row 16 + k.
 */
package app.game;

import static app.game.TournamentSteps.autoMatch;
import static app.game.TournamentSteps.reach;
import static app.game.TournamentSteps.saveTournament;
import static app.game.TournamentSteps.tap;
import static app.game.TournamentSteps.tapRow;
import static app.game.TournamentSteps.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;

/**
 * A tournament saved after two group rounds continues from the title of a new process; the last
 * group round seeds the round of 16 and its winners go on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TournamentContinueTest {

	@Test
	public void aSavedTournamentContinuesAndItsGroupsSeedTheKnockoutRounds() throws Exception {
		// Copies taken inside the lambda, before the static tables are cleared, so the test can
		// compare them with what the new process reloads from the store.
		int[][] groups = new int[8][];
		int[][][] results = new int[8][][];
		saveTournament(() -> {
			SoccerGame.round = 2;
			SoccerGame.playerTeam = SoccerGame.groupTeams[0][0];
			// rounds 0 and 1 drawn 1-1, but the player's team won both 2-0
			for (int g = 0; g < 8; g++) {
				// Only fixtures 0 to 3 are given scores, which are the first two rounds; fixtures
				// 4 and 5 keep the unplayed -1 that initFormation leaves.
				for (int m = 0; m < 4; m++) {
					int[] pair = SoccerGame.groupFixtures[g][m];
					boolean own = pair[0] == SoccerGame.playerTeam;
					int[] goals = SoccerGame.groupGoals[g][m];
					goals[0] = own ? 2 : 1;
					goals[1] = own ? 0 : 1;
					for (int side = 0; side < 2; side++) {
						int[] row = SoccerGame.teamStats[pair[side]];
						// Row layout: [4] goals for, [5] goals against, [6] difference, [0]
						// points, [1 + result] wins, draws or losses. For example, a 2-0 win adds
						// 3 to [0] and 1 to [1], and a 1-1 draw adds 1 to [0] and 1 to [2].
						row[4] += goals[side];
						row[5] += goals[1 - side];
						row[6] = row[4] - row[5];
						int result = goals[side] > goals[1 - side] ? 0 : goals[side] == goals[1 - side] ? 1 : 2;
						row[0] += new int[] {3, 1, 0}[result];
						row[1 + result]++;
					}
				}
				groups[g] = SoccerGame.groupTeams[g].clone();
				// Fixtures 0 and 3 give one match from each saved round.
				results[g] = new int[][] {SoccerGame.groupGoals[g][0].clone(), SoccerGame.groupGoals[g][3].clone()};
			}
		});
		// saveTournament cleared the static tables, so the values checked below must have been
		// read back from the store.
		Harness game = new Harness().start(true);
		try {
			title(game, 1);
			reach(game, 16, 10000);
			assertEquals(2, SoccerGame.round);
			for (int g = 0; g < 8; g++) {
				assertArrayEquals(groups[g], SoccerGame.groupTeams[g]);
				assertArrayEquals(results[g][0], SoccerGame.groupGoals[g][0]);
				assertArrayEquals(results[g][1], SoccerGame.groupGoals[g][3]);
			}
			assertEquals(groups[0][0], SoccerGame.playerTeam);

			tapRow(game, SoccerGame.kickOffMenu, 0);
			autoMatch(game);
			reach(game, 16, 5000);
			assertEquals(3, SoccerGame.round);
			// The store's value at (0, 16) follows the round once the match has been played.
			assertEquals(3, SoccerGame.saveStore.getValue(0, 16));
			// 48 matches: three points for a win, two shared for a draw
			int points = 0, draws = 0;
			// Each of the 48 matches shares 3 points after a win and 2 after a draw. Every drawn
			// match is counted once for each side, so draws / 2 is the number of drawn matches; 20
			// of them give 144 - 20 = 124 points.
			for (int[] row : SoccerGame.teamStats) {
				assertEquals(3, row[1] + row[2] + row[3]);
				points += row[0];
				draws += row[2];
			}
			assertEquals(48 * 3 - draws / 2, points);
			// each group's winner meets the runner-up of the neighbouring group, in opposite halves
			int[][] roles = SoccerGame.groupOrder;
			for (int g = 0; g < 8; g++) {
				assertNotEquals(-1, SoccerGame.groupGoals[g][5][0]);
				// Even group g puts its winner in row g and its runner-up in row 9 + g; odd g puts
				// them in rows 7 + g and g. So group 0's winner (row 0) meets group 1's runner-up
				// (row 1), and group 1's winner (row 8) meets group 0's runner-up (row 9), with
				// winners in both halves.
				assertEquals(roles[g][0], SoccerGame.bracket[g % 2 == 0 ? g : 7 + g][0]);
				assertEquals(roles[g][1], SoccerGame.bracket[g % 2 == 0 ? 9 + g : g][0]);
			}
			assertEquals(SoccerGame.playerTeam, roles[0][0]);

			tapRow(game, SoccerGame.kickOffMenu, 0);
			reach(game, 18, 5000);
			tap(game, SoccerGame.input.confirmButton);
			autoMatch(game);
			reach(game, 16, 5000);
			assertEquals(4, SoccerGame.round);
			for (int k = 0; k < 8; k++) {
				int[] home = SoccerGame.bracket[2 * k], away = SoccerGame.bracket[2 * k + 1];
				// Column 2 marks the winner of a pair, so exactly one side of rows 2k and 2k + 1
				// has it set.
				assertEquals(1, home[2] + away[2]);
				assertEquals(home[2] == 1 ? home[0] : away[0], SoccerGame.bracket[16 + k][0]);
			}
		} finally {
			game.stop();
		}
	}
}
