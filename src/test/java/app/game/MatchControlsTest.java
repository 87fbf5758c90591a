package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MatchControlsTest {
	/** The pad's centre and the PASS and KICK buttons, in view pixels. */
	static final int PAD_X = 55, PAD_Y = 296, PASS_X = 609, KICK_X = 552, BUTTON_Y = 323;

	/** A touch of pointer 0 (the pad) and, while it is held, of pointer 1 at x1, y1. */
	static void touch(Harness game, int action, float x0, float y0, float x1, float y1) {
		boolean two = x1 >= 0;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[two ? 2 : 1];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x0 : x1;
			at[i].y = i == 0 ? y0 : y1;
		}
		long now = SystemClock.uptimeMillis();
		game.view.onTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Runs until a player of side 0 other than from has the ball at his feet; that player. */
	static Racer mateOnTheBall(Harness game, Racer from) throws Exception {
		for (int i = 0; i < 60; i++) {
			for (Racer r : SoccerGame.teams[0].slots) {
				if (r != from && r.heldBall != null)
					return r;
			}
			game.run(50);
		}
		return null;
	}

	@Test
	public void theControlledPlayerDribblesWithThePadPassesAndShoots() throws Exception {
		Harness game = FriendlyMatchTest.startFriendly(false);
		try {
			// side 0 kicked off: its taker has the ball and is the one controlled
			for (int i = 0; i < 20 && SoccerGame.controlledPlayer == null; i++)
				game.run(50);
			assertNotNull(SoccerGame.controlledPlayer.heldBall);
			int x = SoccerGame.ball.x;

			// the pad held to the right: the player on the ball runs right with it
			touch(game, MotionEvent.ACTION_DOWN, PAD_X, PAD_Y, -1, -1);
			game.run(100);
			touch(game, MotionEvent.ACTION_MOVE, PAD_X + 50, PAD_Y, -1, -1);
			game.run(600);
			Racer runner = SoccerGame.controlledPlayer;
			assertNotNull(runner.heldBall);
			assertEquals(0, runner.targetHeading);
			assertTrue(SoccerGame.ball.x > x + 20000);

			// PASS, the pad still held: a mate gets the ball
			touch(game, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, PAD_X + 50, PAD_Y, PASS_X, BUTTON_Y);
			game.run(150);
			touch(game, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, PAD_X + 50, PAD_Y, PASS_X, BUTTON_Y);
			touch(game, MotionEvent.ACTION_UP, PAD_X + 50, PAD_Y, -1, -1);
			Racer mate = mateOnTheBall(game, runner);
			assertNotNull(mate);
			assertNull(runner.heldBall);

			// KICK: he shoots, once turned to the goal
			for (int i = 0; i < 20 && SoccerGame.controlledPlayer != mate; i++)
				game.run(50);
			game.tap(KICK_X, BUTTON_Y);
			for (int i = 0; i < 30 && mate.heldBall != null; i++)
				game.run(50);
			assertNull(mate.heldBall);
			assertEquals(mate, Racer.lastToucher);
		} finally {
			game.stop();
		}
	}
}
