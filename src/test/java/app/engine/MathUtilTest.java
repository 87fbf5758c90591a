/*
 * Checks MathUtil's angle and wrap-around helpers on plain numbers, without Android.
 */
package app.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void directionAngleCoversEveryQuadrant() {
		// The last argument is the number of units in a full turn. Positive x gives 0, positive y
		// a quarter (320), negative x a half and negative y three quarters; the diagonals may be
		// off by 1.
		assertEquals(0, MathUtil.directionAngle(0, 0, 10, 0, 1280));
		assertEquals(320, MathUtil.directionAngle(0, 0, 0, 10, 1280));
		assertEquals(640, MathUtil.directionAngle(0, 0, -10, 0, 1280));
		assertEquals(960, MathUtil.directionAngle(0, 0, 0, -10, 1280));
		assertEquals(160, MathUtil.directionAngle(0, 0, 10, 10, 1280), 1);
		assertEquals(480, MathUtil.directionAngle(0, 0, -10, 10, 1280), 1);
		assertEquals(800, MathUtil.directionAngle(0, 0, -10, -10, 1280), 1);
		assertEquals(1120, MathUtil.directionAngle(0, 0, 10, -10, 1280), 1);
	}

	@Test
	public void circularDistancesTakeTheShorterWay() {
		// On a ring of 10, going from 8 to 1 takes 3 steps forward (8, 9, 0, 1) against 7
		// backward, so the distance is 3 either way. The signed form is +3 from 8 and -3 from 1,
		// and 8 + 4 wraps to 2.
		assertEquals(3, MathUtil.circularDistance(8, 1, 10));
		assertEquals(3, MathUtil.circularDistance(1, 8, 10));
		assertEquals(3, MathUtil.signedCircularOffset(8, 1, 10));
		assertEquals(-3, MathUtil.signedCircularOffset(1, 8, 10));
		assertEquals(2, MathUtil.wrapSum(8, 4, 10));
	}
}
