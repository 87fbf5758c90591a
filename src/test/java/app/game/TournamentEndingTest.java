/*
 * Saves a tournament at round 6 with the player's team and group 1's first team in the final's
 * rows 28 and 29, plus a few hand-set scorer goal counts. A new harness continues it, the final's
 * score is forced, and the match is left to end. The test then checks the championship, the count
 * written to championnum.dat, and the top-scorer ranking, which a renderer subclass captures as it
 * is drawn.
 */
package app.game;

import static app.game.TournamentSteps.reach;
import static app.game.TournamentSteps.saveTournament;
import static app.game.TournamentSteps.tap;
import static app.game.TournamentSteps.tapRow;
import static app.game.TournamentSteps.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import app.engine.LocalFiles;
import app.play.Harness;

/** The final won: the championship ending, then the hub's results and the top-scorer ranking. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TournamentEndingTest {
	/**
	 * Static so that the anonymous Engine subclass can hand the entries it draws to the test body;
	 * each entry is read as team, player slot and shared rank.
	 */
	static int[][] ranked;

	@Test
	public void theFinalWonEndsInTheChampionshipAndTheRankingSharesRanks() throws Exception {
		// Three hand-set scorers, plus the player's own team in slot 3, whose goals come only from
		// the final.
		int[] scorers = new int[4];
		saveTournament(() -> {
			int own = SoccerGame.playerTeam = SoccerGame.groupTeams[0][0];
			for (int g = 0; g < 8; g++) {
				for (int m = 0; m < 6; m++) {
					int[] pair = SoccerGame.groupFixtures[g][m];
					// All six fixtures of every group are marked played: the own team's are 2-0
					// when it is listed first, and every other match is 1-1.
					SoccerGame.groupGoals[g][m][0] = pair[0] == own ? 2 : 1;
					SoccerGame.groupGoals[g][m][1] = pair[0] == own ? 0 : 1;
				}
			}
			SoccerGame.teamStats[own][0] = 9;
			SoccerGame.bracket[28][0] = own;
			SoccerGame.bracket[29][0] = SoccerGame.groupTeams[1][0];
			// Round 6 is the final, the round in which pickOpponent reads rows 28 and 29.
			SoccerGame.round = 6;
			// two scorers of three goals and one of one, none of them in the final
			scorers[0] = SoccerGame.groupTeams[2][0];
			scorers[1] = SoccerGame.groupTeams[3][1];
			scorers[2] = SoccerGame.groupTeams[4][2];
			// goalCounts is indexed by team, then by player slot.
			SoccerGame.goalCounts[scorers[0]][4] = 3;
			SoccerGame.goalCounts[scorers[1]][8] = 3;
			SoccerGame.goalCounts[scorers[2]][1] = 1;
			scorers[3] = own;
		});
		// the screen records the ranking it is given
		SoccerGame.renderer = new Engine(null, 426, 240, 1.5F, 1.5F) {
			// Keeps the entries before drawing them normally, so that what is checked is exactly
			// what the screen was given.
			public void drawRankingOverlay(int[][] entries, String[] names, int selection, float scroll) {
				ranked = entries;
				super.drawRankingOverlay(entries, names, selection, scroll);
			}
		};
		Harness game = new Harness().start(true);
		try {
			title(game, 1);
			reach(game, 16, 10000);
			tapRow(game, SoccerGame.kickOffMenu, 0);
			reach(game, 18, 5000);
			tap(game, SoccerGame.input.confirmButton);
			reach(game, 19, 5000);
			tap(game, SoccerGame.input.confirmButton);
			reach(game, 3, 5000);
			game.run(1000);
			// the final runs out at 2-0, both goals by the team's player 9
			SoccerGame.matchScore[0] = 2;
			SoccerGame.matchScore[1] = 0;
			SoccerGame.playerGoals[0][9] = 2;
			// The score and the player's goals are overwritten in the running match, and a
			// countdown of 1 lets it run out on the next frames.
			SoccerGame.countdown = 1;
			reach(game, 9, 10000);
			tap(game, SoccerGame.input.confirmButton);
			reach(game, 13, 10000);

			SoccerGame rules = new SoccerGame();
			assertEquals(7, SoccerGame.round);
			assertTrue(rules.hasFinalResult());
			// yearTeams[4] turns the tournament index into the team's record, which is the index
			// used in championnum.dat; a store newly set up by saveTournament makes the count 1.
			int team = GameTables.yearTeams[4][SoccerGame.playerTeam];
			assertEquals(1, LocalFiles.read(game.activity, "championnum.dat")[team]);
			assertEquals(2, SoccerGame.goalCounts[SoccerGame.playerTeam][9]);

			tap(game, SoccerGame.input.backButton);
			reach(game, 16, 5000);
			tapRow(game, SoccerGame.resultsMenu, 2);
			reach(game, 21, 5000);
			assertNotNull(ranked);
			int[] rank = new int[4];
			for (int i = 0; i < ranked.length; i++) {
				// The rank must be 1 plus the number of entries with strictly more goals, in an
				// order of non-increasing goals. With counts 3, 3, 2 (own team) and 1, the ranks
				// are 1, 1, 3 and 4, which gives the expected {1, 1, 4, 3} in scorer order.
				int goals = SoccerGame.goalCounts[ranked[i][0]][ranked[i][1]];
				int ahead = 0;
				for (int[] other : ranked)
					if (SoccerGame.goalCounts[other[0]][other[1]] > goals)
						ahead++;
				assertEquals(ahead + 1, ranked[i][2]);
				if (i > 0)
					assertTrue(goals <= SoccerGame.goalCounts[ranked[i - 1][0]][ranked[i - 1][1]]);
				for (int s = 0; s < 4; s++)
					if (ranked[i][0] == scorers[s])
						rank[s] = ranked[i][2];
			}
			assertArrayEquals(new int[] {1, 1, 4, 3}, rank);
		} finally {
			game.stop();
		}
	}
}
