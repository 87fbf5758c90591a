/*
 * Calls SoccerGame's rule methods directly on its static tables, with no running game: standings,
 * elimination, the final's result, the round's opponent, card and goal totals, and the opening
 * draw. Before each test, groups resets those tables to a known layout. Group g holds teams 4g to
 * 4g + 3 in order, all goals are -1 (unplayed), every bracket row is empty, and round is 0. Each
 * test then sets only the fields its case needs.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tournament's rules: group standings, who goes on, the opponent of a round, bookings, the draw. */
@RunWith(RobolectricTestRunner.class)
public class TournamentRulesTest {
	SoccerGame game = new SoccerGame();

	/** Group 0 holds teams 0 to 3 and group 1 teams 4 to 7, with initFormation's six fixtures, unplayed. */
	@Before
	public void groups() {
		// Positions within the group, taken in pairs as rounds: 0-1 and 2-3, then 0-2 and 1-3,
		// then 0-3 and 1-2.
		int[][] fixtures = {{0, 1}, {2, 3}, {0, 2}, {1, 3}, {0, 3}, {1, 2}};
		for (int g = 0; g < 8; g++) {
			for (int k = 0; k < 4; k++)
				SoccerGame.groupTeams[g][k] = SoccerGame.groupOrder[g][k] = g * 4 + k;
			for (int m = 0; m < 6; m++) {
				SoccerGame.groupFixtures[g][m][0] = g * 4 + fixtures[m][0];
				SoccerGame.groupFixtures[g][m][1] = g * 4 + fixtures[m][1];
				SoccerGame.groupGoals[g][m][0] = SoccerGame.groupGoals[g][m][1] = -1;
			}
		}
		for (int t = 0; t < 32; t++) {
			Arrays.fill(SoccerGame.teamStats[t], 0);
			Arrays.fill(SoccerGame.cardCounts[t], (byte) 0);
			Arrays.fill(SoccerGame.goalCounts[t], 0);
			SoccerGame.teamRatings[t] = 0;
		}
		for (int[] row : SoccerGame.bracket) {
			// In a bracket row, [0] is the team, [1] its goals and [2] is 1 for the pair's winner.
			row[0] = row[1] = -1;
			row[2] = 0;
		}
		SoccerGame.round = 0;
	}

	/**
	 * Leaves the win, draw and loss counts at zero, and sets the difference so that it always
	 * matches the two goal totals.
	 */
	static void stats(int team, int points, int goalsFor, int goalsAgainst) {
		int[] row = SoccerGame.teamStats[team];
		row[0] = points;
		row[4] = goalsFor;
		row[5] = goalsAgainst;
		row[6] = goalsFor - goalsAgainst;
	}

	@Test
	public void standingsGoByPointsGoalDifferenceGoalsHeadToHeadThenRating() {
		stats(0, 3, 2, 2);
		stats(1, 3, 2, 2);
		stats(2, 4, 3, 1);
		stats(3, 3, 3, 3);
		// team 1 beat team 0
		SoccerGame.groupGoals[0][0][0] = 0;
		SoccerGame.groupGoals[0][0][1] = 1;
		stats(4, 3, 5, 5);
		stats(5, 3, 1, 0);
		SoccerGame.teamRatings[7] = 20;
		SoccerGame.teamRatings[6] = 1;
		game.sortGroup(0);
		game.sortGroup(1);
		assertArrayEquals(new int[] {2, 3, 1, 0}, SoccerGame.groupOrder[0]);
		assertArrayEquals(new int[] {5, 4, 7, 6}, SoccerGame.groupOrder[1]);
	}

	@Test
	public void theFirstTwoOfAGroupGoOnUntilTheyLoseAKnockoutMatch() {
		stats(0, 9, 6, 0);
		stats(1, 6, 4, 2);
		stats(2, 3, 2, 4);
		SoccerGame.groupGoals[0][0][0] = 1;
		SoccerGame.groupGoals[0][0][1] = 0;
		SoccerGame.round = 2;
		// In round 2 the groups are still being played, so nobody is out yet.
		assertFalse(game.isTournamentOver(2));
		SoccerGame.round = 3;
		SoccerGame.playerTeam = 2;
		// Team 2 finished third, so it is out once the knockout rounds begin; team 1, second, goes
		// on.
		assertTrue(game.isTournamentOver(2));
		SoccerGame.playerTeam = 1;
		SoccerGame.bracket[1][0] = 1;
		// Rows 0 and 1 form a pair; with neither side marked as winner, the match is still to be
		// played.
		SoccerGame.bracket[0][0] = 4;
		assertFalse(game.isTournamentOver(1));
		// lost 1-2 in the round of 16
		SoccerGame.bracket[1][1] = 1;
		SoccerGame.bracket[0][1] = 2;
		SoccerGame.bracket[0][2] = 1;
		assertTrue(game.isTournamentOver(1));
		// won it instead: through to row 16, unplayed
		SoccerGame.bracket[0][2] = 0;
		SoccerGame.bracket[1][2] = 1;
		SoccerGame.bracket[16][0] = 1;
		assertFalse(game.isTournamentOver(1));
	}

	@Test
	public void aTeamWithFewerThanElevenPlayersFreeIsOut() {
		// Fifteen players at two bookings still leave the team in; a sixteenth player reaching
		// three puts it out.
		SoccerGame.playerTeam = 0;
		for (int p = 0; p < 15; p++)
			SoccerGame.cardCounts[0][p] = 2;
		assertFalse(game.isTournamentOver(0));
		SoccerGame.cardCounts[0][15] = 3;
		assertTrue(game.isTournamentOver(0));
	}

	@Test
	public void theChampionWonTheFinal() {
		SoccerGame.playerTeam = 3;
		SoccerGame.bracket[28][0] = 9;
		SoccerGame.bracket[29][0] = 3;
		// It takes round 7 together with the player's row in the final, row 29, marked as winner;
		// in round 6 the same row does not count.
		SoccerGame.round = 7;
		assertFalse(game.hasFinalResult());
		SoccerGame.bracket[29][2] = 1;
		assertTrue(game.hasFinalResult());
		SoccerGame.round = 6;
		assertFalse(game.hasFinalResult());
	}

	@Test
	public void theOpponentIsTheOtherSideOfTheRoundsFixture() {
		SoccerGame.playerTeam = 0;
		// Under the fixture pattern, team 0 meets positions 1, 2 and 3 in rounds 0, 1 and 2. After
		// that the opponent is the other row of the team's bracket pair: rows 6 and 7 in round 3,
		// and rows 28 and 29 in round 6.
		int[] expected = {1, 2, 3};
		for (int r = 0; r < 3; r++) {
			SoccerGame.round = r;
			assertEquals(expected[r], game.pickOpponent());
		}
		SoccerGame.bracket[6][0] = 0;
		SoccerGame.bracket[7][0] = 13;
		SoccerGame.round = 3;
		assertEquals(13, game.pickOpponent());
		SoccerGame.bracket[28][0] = 21;
		SoccerGame.bracket[29][0] = 0;
		SoccerGame.round = 6;
		assertEquals(21, game.pickOpponent());
	}

	@Test
	public void twoBookingsSuspendForOneMatchAndSingleOnesGoAfterTheQuarterFinal() {
		int[][] none = new int[2][26];
		int[][] goals = new int[2][26];
		int[][] cards = new int[2][26];
		goals[0][9] = 2;
		goals[1][4] = 1;
		cards[0][5] = 1;
		cards[1][7] = 1;
		// goals and cards are indexed by side, then player slot: side 0 goes to the first team
		// argument and side 1 to the second. The last argument steps through rounds 0 to 4.
		game.addMatchStats(0, 6, goals, cards, 0);
		game.addMatchStats(0, 6, none, cards, 1);
		assertEquals(2, SoccerGame.goalCounts[0][9]);
		assertEquals(1, SoccerGame.goalCounts[6][4]);
		assertEquals(2, SoccerGame.cardCounts[0][5]);
		// the suspension is served in the next match
		game.addMatchStats(0, 6, none, none, 2);
		assertEquals(0, SoccerGame.cardCounts[0][5]);
		game.addMatchStats(0, 6, none, cards, 3);
		assertEquals(1, SoccerGame.cardCounts[0][5]);
		// The round 4 call clears single bookings for both teams, including team 6's player 7,
		// booked again in round 3.
		game.addMatchStats(0, 6, none, none, 4);
		assertEquals(0, SoccerGame.cardCounts[0][5]);
		assertEquals(0, SoccerGame.cardCounts[6][7]);
	}

	@Test
	public void drawingFromAllTeamsPicksThirtyTwoWithTheOwnTeamAmongThem() {
		// Player team 40 indexes the year 0 table; after the draw, playerTeam must point to the
		// same record in the year 5 table.
		SoccerGame.year = 0;
		SoccerGame.playerTeam = 40;
		int team = GameTables.yearTeams[0][40];
		game.initFormation(false);
		assertEquals(5, SoccerGame.year);
		assertEquals(team, GameTables.yearTeams[5][SoccerGame.playerTeam]);
		boolean[] seen = new boolean[32];
		for (int g = 0; g < 8; g++) {
			for (int k = 0; k < 4; k++)
				seen[SoccerGame.groupTeams[g][k]] = true;
			for (int m = 0; m < 6; m++)
				assertEquals(-1, SoccerGame.groupGoals[g][m][0]);
		}
		// The 32 group slots hold 32 distinct indices, so each of 0 to 31 is drawn exactly once.
		for (boolean s : seen)
			assertTrue(s);
	}
}
