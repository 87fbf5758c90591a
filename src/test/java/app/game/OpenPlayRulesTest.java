package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.MathUtil;

/** Open-play rules on a match whose session has ended: formation moves, steals, passes, the bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class OpenPlayRulesTest {
	static SoccerGame game;

	@Before
	public void matchStopped() throws Exception {
		if (game == null)
			game = FriendlyMatchTest.stoppedFriendly();
		SoccerGame.controlledPlayer = null;
		SoccerGame.nearestPlayer = null;
		Racer.holdTimer = 0;
		for (Squad side : SoccerGame.teams)
			for (Racer unit : side.slots)
				unit.isOut = false;
	}

	@Test
	public void inPossessionFreshPlayersTakeUpPositionsEverySecondTick() {
		Squad team = SoccerGame.teams[0];
		SoccerGame.controlledPlayer = team.slots[9];
		for (Racer unit : team.slots) {
			unit.ticks = 2;
			unit.homeX = -1;
		}
		team.planMoves(SoccerGame.ball, SoccerGame.teams[1].slots, false, false);
		int placed = 0;
		for (Racer unit : team.slots)
			placed += unit.homeX != -1 ? 1 : 0;
		assertTrue(placed > 0);
	}

	@Test
	public void anOpponentOutOfBreathTriesNoSteal() {
		Squad carriers = SoccerGame.teams[0];
		Racer carrier = carriers.slots[9];
		int control = carriers.control;
		carriers.control = 1;
		SoccerGame.ballCarrier = carrier;
		carrier.x = SoccerGame.ball.x = 444000;
		carrier.y = SoccerGame.ball.y = 708000;
		carrier.heading = 320000;
		for (Racer other : SoccerGame.teams[1].slots)
			other.y = 1300000;
		// facing the carrier from just below, with a twentieth of its energy
		Racer tackler = SoccerGame.teams[1].slots[5];
		tackler.x = 444000;
		tackler.y = 718000;
		tackler.heading = 960000;
		tackler.crossWait = 0;
		tackler.setState(0);
		SoccerGame.playerCards[1][tackler.slot] = 0;
		tackler.energy = tackler.maxEnergy / 20;
		try {
			game.updateUnits();
			assertEquals(0, tackler.state);
		} finally {
			carriers.control = control;
		}
	}

	@Test
	public void aTargetMarkedFromTheFrontInItsLaneIsNotChosen() {
		// the computer's side passes
		Squad own = SoccerGame.teams[1];
		Racer[] mates = own.slots;
		Racer[] rivals = SoccerGame.teams[0].slots;
		assertEquals(2, own.control);
		own.direction = 0;
		for (Racer r : mates)
			r.isOut = true;
		for (Racer r : rivals)
			r.reset(850000, 1300000, 0);
		// passer in the last stretch (corridor penalty 1000000), A straight up, B a little to the right
		Racer passer = mates[5], a = mates[9], b = mates[10];
		a.isOut = b.isOut = false;
		passer.x = SoccerGame.ball.x = 444000;
		passer.y = SoccerGame.ball.y = 400000;
		a.x = 444000;
		a.y = 200000;
		b.x = 494000;
		b.y = 200000;
		passer.heldBall = SoccerGame.ball;
		passer.targetHeading = 960000;
		SoccerGame.ballCarrier = passer;
		// the marker stands 20000 in front of A on the lane; another opponent sits in B's corridor
		rivals[5].reset(444000, 220000, 0);
		rivals[6].reset(469000, 300000, 0);
		assertEquals(10, passer.scoreCandidates(mates));
	}

	@Test
	public void aBallOverTheBarBouncesAtTheAngleOfItsFlight() {
		Ball ball = new Ball();
		ball.prevX = ball.x = 440000;
		ball.prevY = 90000;
		ball.y = 78000;
		ball.z = 50000;
		ball.basePower = ball.power = 20000;
		ball.elevation = 0;
		ball.animTime = 10;
		assertTrue(Course.reflectOffBar(ball, 378000, 509000, 82000, true));
		// flying flat and falling: its angle, then pushed up by 2 to 4 fifths of a quarter turn
		int push = ball.elevation - MathUtil.atan2Approx(-4000, 20000);
		assertTrue(push == 128000 || push == 192000 || push == 256000);
	}
}
