/*
 * Positions the ball or a foul by hand on one stopped friendly and calls updateState to read the
 * restart code, kicking side, taker and score. The match is built once in a static field and
 * shared by every test. The @Before step resets the fields a case may change, so cases do not leak
 * into each other.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.RecentValues;

/**
 * The restart dispatcher updateState on a match whose session has ended: with the frame clock
 * stopped, each restart runs its set-up and returns, leaving the restart code and the taker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class RestartRulesTest {
	static SoccerGame game;

	@Before
	public void matchStopped() throws Exception {
		if (game == null)
			game = FriendlyMatchTest.stoppedFriendly();
		SoccerGame.restartCode = 0;
		// This is kept far above the 900 of the time-up case, so only the prepared restart is
		// found.
		SoccerGame.matchClock = 30000;
		SoccerGame.kicker = null;
		SoccerGame.ball.z = 0;
		Racer.freeKickTeam = null;
		Racer.holdTimer = 0;
		Racer.clearOffside();
	}

	/** Side 0's end: the goal line it attacks is the top one (y 82000) when its direction is 0. */
	static Squad attacking(boolean top) {
		// With side 0 at direction 0, attacking(true) returns side 0; at direction 1 the equality
		// fails and side 1 attacks the top.
		return (SoccerGame.teams[0].direction == 0) == top ? SoccerGame.teams[0] : SoccerGame.teams[1];
	}

	/** The ball last touched by a player of side crosses from (px, py) to (x, y). */
	static void kickOut(Squad side, int px, int py, int x, int y) {
		Ball ball = SoccerGame.ball;
		ball.holder = side.slots[6];
		// reset puts the ball at the end point and the prev fields then restore the start, so the
		// move runs from inside the field across the line.
		ball.reset(x, y, 0);
		ball.prevX = px;
		ball.prevY = py;
	}

	@Test
	public void aBallOverATouchLineIsThrownInByTheOtherSide() {
		// From x 60000 to 20000 the ball crosses one touch line off side 0, giving code 2 and a
		// side 1 taker; side 1's move to x 870000 crosses the other, giving code 3 and a side 0
		// taker.
		kickOut(SoccerGame.teams[0], 60000, 600000, 20000, 610000);
		game.updateState();
		assertEquals(2, SoccerGame.restartCode);
		assertEquals(1, SoccerGame.kicker.team.side);

		SoccerGame.restartCode = 0;
		kickOut(SoccerGame.teams[1], 840000, 600000, 870000, 610000);
		game.updateState();
		assertEquals(3, SoccerGame.restartCode);
		assertEquals(0, SoccerGame.kicker.team.side);
	}

	@Test
	public void overTheGoalLineTheAttackersTouchGivesAGoalKickAndTheDefendersACorner() {
		Squad attackers = attacking(true);
		Squad defenders = attackers == SoccerGame.teams[0] ? SoccerGame.teams[1] : SoccerGame.teams[0];
		// Going from y 100000 to 60000 crosses the top goal line at 82000: an attackers' touch
		// gives code 8 to the defenders, and a defenders' touch gives code 5 to the attackers.
		kickOut(attackers, 200000, 100000, 200000, 60000);
		game.updateState();
		assertEquals(8, SoccerGame.restartCode);
		assertEquals(defenders.side, SoccerGame.kickingTeam);

		SoccerGame.restartCode = 0;
		kickOut(defenders, 700000, 100000, 700000, 60000);
		game.updateState();
		assertEquals(5, SoccerGame.restartCode);
		assertEquals(attackers.side, SoccerGame.kickingTeam);
	}

	@Test
	public void aGoalCountsForTheScorersAndTheSideThatConcededKicksOff() {
		Squad scorers = attacking(false);
		int conceding = 1 - scorers.side;
		int[] before = SoccerGame.matchScore.clone();
		kickOut(scorers, 444000, 1300000, 440000, 1350000);
		game.updateState();
		assertEquals(17, SoccerGame.restartCode);
		assertEquals(before[scorers.side] + 1, SoccerGame.matchScore[scorers.side]);
		assertEquals(before[conceding], SoccerGame.matchScore[conceding]);

		// A second call sets up the kick-off that follows goal code 17.
		game.updateState();
		assertEquals(conceding, SoccerGame.kickingTeam);
		assertEquals(conceding, SoccerGame.kicker.team.side);

		// over the bar is no goal but a goal kick
		SoccerGame.restartCode = 0;
		kickOut(scorers, 444000, 1300000, 440000, 1350000);
		// A height of 50000 on the same crossing gives code 10 and leaves the score one goal up
		// from before.
		SoccerGame.ball.z = 50000;
		game.updateState();
		assertEquals(10, SoccerGame.restartCode);
		assertEquals(before[scorers.side] + 1, SoccerGame.matchScore[scorers.side]);
	}

	@Test
	public void aFoulNearGoalGivesAFreeKickWithAWallAndInThePenaltyAreaAPenalty() {
		Squad fouled = attacking(true);
		Racer.freeKickTeam = fouled;
		Racer.freeKickX = 444000;
		Racer.freeKickY = 708000;
		game.updateState();
		assertEquals(12, SoccerGame.restartCode);
		assertEquals(fouled.side, SoccerGame.kickingTeam);
		assertNull(SoccerGame.wallIndices);

		SoccerGame.restartCode = 0;
		Racer.freeKickTeam = fouled;
		// Moving the foul from 708000 to 420000, nearer the top goal line, brings a wall of one to
		// five players; at 200000 it becomes a penalty, code 15.
		Racer.freeKickY = 420000;
		game.updateState();
		assertEquals(12, SoccerGame.restartCode);
		assertNotNull(SoccerGame.wallIndices);
		assertTrue(SoccerGame.wallSize >= 1 && SoccerGame.wallSize <= 5);

		SoccerGame.restartCode = 0;
		Racer.freeKickTeam = fouled;
		Racer.freeKickY = 200000;
		game.updateState();
		assertEquals(15, SoccerGame.restartCode);
		assertEquals(fouled.side, SoccerGame.kicker.team.side);
	}

	@Test
	public void aTackleFromBehindIsAFreeKickAndASecondBookingSendsTheTacklerOff() {
		SoccerGame.judgeLevel = 3;
		Racer[] tacklers = SoccerGame.teams[0].slots;
		// Takes slot 6 when slot 5 is the second-last defender that Board reports, and slot 5
		// otherwise.
		Racer tackler = tacklers[Board.secondLastDefender(tacklers, true) == 5 ? 6 : 5];
		Racer fouled = SoccerGame.teams[1].slots[9];
		fouled.x = 444000;
		fouled.y = 708000;
		// With both players facing heading 0, the tackler comes from behind the fouled player.
		fouled.heading = tackler.heading = 0;
		tackler.recoverTimer = 0;
		fouled.takeTackle(tackler);
		assertEquals(SoccerGame.teams[1], Racer.freeKickTeam);
		assertEquals(1, SoccerGame.playerCards[0][tackler.slot]);
		game.updateState();
		assertEquals(12, SoccerGame.restartCode);
		assertEquals(1, SoccerGame.kickingTeam);

		Racer.freeKickTeam = null;
		fouled.takeTackle(tackler);
		// The second foul takes the card count from 1 to 3, and the tackler is out.
		assertEquals(3, SoccerGame.playerCards[0][tackler.slot]);
		assertTrue(tackler.isOut);
	}

	@Test
	public void timeUpBlowsTheWhistleAndAFriendlyThenEndsInTheResult() {
		SoccerGame.matchClock = 900;
		SoccerGame.countdown = 0;
		game.updateState();
		// With clock 900 and countdown 0 the whistle code 18 is set and the countdown starts at
		// 4000; endMatch then shows scene 9.
		assertEquals(18, SoccerGame.restartCode);
		assertEquals(4000, SoccerGame.countdown);

		game.endMatch();
		assertEquals(9, RecentValues.current);
	}
}
