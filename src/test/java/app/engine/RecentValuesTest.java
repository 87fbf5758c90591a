/*
 * Checks RecentValues as a short history of pushed scene numbers.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecentValuesTest {

	@Test
	public void pushKeepsTheLastScenesInOrder() {
		RecentValues scenes = new RecentValues();
		scenes.push(28);
		scenes.push(27);
		scenes.push(2);
		scenes.push(22);
		assertTrue(scenes.isCurrent(22));
		// Distance 1 is the value pushed before the current one, and distance 2 is the one before
		// that.
		assertTrue(scenes.matchesRecent(1, 2));
		assertTrue(scenes.matchesRecent(2, 27));
		assertFalse(scenes.matchesRecent(1, 27));
		// five values are kept, shared by every instance; dist 5 or more reads 0
		for (int i = 10; i < 15; i++)
			scenes.push(i);
		// After 10 to 14 are pushed, the current value is 14, so distance 1 is 13, even in a new
		// instance, and distance 4 is 10.
		assertEquals(13, new RecentValues().getRecent(1));
		assertEquals(10, scenes.getRecent(4));
		assertEquals(0, scenes.getRecent(5));
	}
}
