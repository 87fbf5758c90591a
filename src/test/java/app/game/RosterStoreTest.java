package app.game;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.engine.AssetLoader;
import app.engine.Palette;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RosterStoreTest {

	@Test
	public void aTeamLoadsFromItsAssetRecord() {
		Context context = RuntimeEnvironment.getApplication();
		Palette store = new Palette(context);
		// as the stage load does: every record into block 1, then the team tables
		for (int t = 0; t < 53; t++) {
			store.writeBlock(1, t, AssetLoader.readNumberedAsset(context, "CN", t));
		}
		Squad.loadTables(store);
		assertEquals("TEAM 33", Squad.teamNames[32]);

		// set 0 maps team 3 to record CN32
		RosterStore roster = new RosterStore(3);
		roster.resetFromAsset(context, store);
		assertEquals(4, roster.rank);
		assertEquals(26, roster.count);
		assertEquals("PLAYER 05", roster.names[4][0]);
		assertEquals(5, roster.shirtNumbers[4]);
		assertEquals(70, roster.ratings[4][6]);
		// the keeper starts as id 0; the formation grid holds the outfield ids 1 to 10
		assertEquals(0, roster.findIndexById(0));
		assertEquals(10, roster.findIndexById(10));
		int placed = 0;
		for (int cell : Squad.grids[32]) {
			placed += cell != 0 ? 1 : 0;
		}
		assertEquals(10, placed);
	}
}
