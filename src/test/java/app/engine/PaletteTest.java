/*
 * Checks that values Palette writes through one instance are seen by the next instance opened on
 * the same application, and that clears change memory at once but storage only at commit.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaletteTest {

	/**
	 * open must come before load. Each call builds a separate instance, so what a second instance
	 * reads came from storage, not memory.
	 */
	private static Palette reopen() {
		Palette store = new Palette(RuntimeEnvironment.getApplication());
		store.open();
		store.load();
		return store;
	}

	@Test
	public void everyWriteSurvivesANewInstance() {
		Palette store = reopen();
		// A negative int must also survive the round trip through storage.
		store.setValue(0, 59, -123456789);
		store.putBoolean(0, 14, true);
		store.writeString(0, 0, "4.0.2");
		store.writeBlock(1, 52, new byte[] { 1, 2, 3 });

		Palette again = reopen();
		assertEquals(-123456789, again.getValue(0, 59));
		assertTrue(again.isSet(0, 14));
		assertTrue(again.hasVersion("4.0.2"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, again.readBlock(1, 52));
		// an unwritten key reads 0, "" and null
		assertEquals(0, again.getValue(0, 3));
		assertFalse(again.isSet(0, 3));
		assertEquals("", again.readString(1, 0));
		assertNull(again.readBlock(0, 0x1F));
	}

	@Test
	public void clearsTakeEffectOnDiskOnlyAtCommit() {
		Palette store = reopen();
		store.setValue(0, 2, 4);
		store.writeBlock(1, 7, new byte[] { 9 });
		store.clearScores();
		// The cleared value reads 0 in this instance, while a freshly opened instance still reads
		// 4.
		assertEquals(0, store.getValue(0, 2));
		assertEquals(4, reopen().getValue(0, 2));

		store.clearTeams();
		// After commit, both clears have reached storage: the value reads 0 and the block is gone.
		store.commit();
		Palette again = reopen();
		assertEquals(0, again.getValue(0, 2));
		assertNull(again.readBlock(1, 7));
	}
}
