/*
 * Checks Body's static sorts, which order bodies by y.
 */
package app.game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BodyTest {

	/**
	 * Only y matters to the sorts, so every size is 0.
	 */
	static Body at(int y) {
		Body body = new Body() {
			public int getWidth() { return 0; }
			public int getHeight() { return 0; }
			public int getHalfWidth() { return 0; }
			public int getHalfHeight() { return 0; }
		};
		body.y = y;
		return body;
	}

	@Test
	public void sortDrawsFromTheTopWithEmptySlotsFirst() {
		Body low = at(900), high = at(100), middle = at(500);
		Body[] bodies = {low, null, high, middle};
		// The order is null slots first, then ascending y: 100, 500, 900.
		Body.sort(bodies);
		assertNull(bodies[0]);
		assertSame(high, bodies[1]);
		assertSame(middle, bodies[2]);
		assertSame(low, bodies[3]);
	}

	@Test
	public void sortFirstLeavesTheTailAlone() {
		Body a = at(300), b = at(200), c = at(100);
		Body[] bodies = {a, b, c};
		// Only the first two entries are sorted; c keeps index 2 even though its y is the
		// smallest.
		Body.sortFirst(bodies, 2);
		assertSame(b, bodies[0]);
		assertSame(a, bodies[1]);
		assertSame(c, bodies[2]);
	}
}
