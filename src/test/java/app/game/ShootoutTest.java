package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.engine.RecentValues;

/** The shootout's rules, through its simulated form (the one the tournament plays for other teams). */
@RunWith(RobolectricTestRunner.class)
public class ShootoutTest {

	@Before
	public void noSceneRuns() {
		SoccerGame.scene = new RecentValues();
	}

	/** A simulated kick scores when a draw below three times the keeper's nerve plus one reaches 100. */
	static void keepers(int nerve0, int nerve1) {
		SoccerGame.teams = new Squad[2];
		int[] nerve = { nerve0, nerve1 };
		for (int side = 0; side < 2; side++) {
			Squad team = SoccerGame.teams[side] = new Squad(side, side, 2, 0, 0);
			team.slots = new Racer[] { new Racer() };
			team.slots[0].nerveStat = nerve[side];
		}
	}

	@Test
	public void aShootoutStopsAsSoonAsTheTrailingSideCannotCatchUp() {
		// side 0 always scores (side 1's keeper), side 1 never does (side 0's keeper)
		keepers(0, 10000000);
		for (int i = 0; i < 20; i++) {
			new SoccerGame().runShootout(true);
			// 3-0 after three kicks each: two kicks left cannot make up three goals
			assertEquals(3, SoccerGame.shootoutScore[0]);
			assertEquals(0, SoccerGame.shootoutScore[1]);
			assertEquals(3, SoccerGame.shootoutRound);
		}
	}

	@Test
	public void aLevelShootoutGoesToSuddenDeathUntilARoundIsWon() {
		// each kick scores about half the time: 99 of 199 draws reach 100
		keepers(66, 66);
		int suddenDeaths = 0;
		for (int i = 0; i < 500; i++) {
			new SoccerGame().runShootout(true);
			int first = SoccerGame.firstShooter, second = SoccerGame.secondShooter;
			// a stop after the first kicker's kick (phase 0) leaves the second a kick short
			int firstKicks = SoccerGame.shootoutRound + (SoccerGame.shootoutTurn == 0 ? 1 : 0);
			int secondKicks = SoccerGame.shootoutRound;
			int lead = SoccerGame.shootoutScore[first] - SoccerGame.shootoutScore[second];
			assertNotEquals(0, lead);
			if (firstKicks > 5) {
				// sudden death: both kicked in the deciding round, one scored
				suddenDeaths++;
				assertEquals(firstKicks, secondKicks);
				assertEquals(1, Math.abs(lead));
			} else {
				// within five rounds: the trailing side has fewer kicks left than its deficit
				int left = lead > 0 ? 5 - secondKicks : 5 - firstKicks;
				assertTrue(left < Math.abs(lead));
			}
		}
		assertTrue(suddenDeaths > 0);
	}
}
