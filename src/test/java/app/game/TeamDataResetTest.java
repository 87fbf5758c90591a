package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.AssetLoader;
import app.engine.Palette;
import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TeamDataResetTest {

	/** A press held long enough for a slow frame to see it. */
	static void press(Harness game, int x, int y) throws InterruptedException {
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		game.run(300);
		game.touch(MotionEvent.ACTION_UP, x, y);
		game.run(400);
	}

	@Test
	public void resetAsksTwiceAndRestoresTheAssetRecord() throws Exception {
		Harness game = TeamEditorTest.openTeamData();
		try {
			// TEAM LEVEL one up (5 to 6); leaving the menu saves it in the team's record
			ChoiceItem menu = SoccerGame.teamDataMenu;
			for (int i = 0; i < 10 && menu.currentRow != 1; i++) {
				game.tap(250, 182);
				game.run(300);
			}
			for (int i = 0; i < 10 && menu.getIndex(1) != 5; i++) {
				game.tap(566, 327); // N
				game.run(300);
			}
			PkMatchTest.tapUntil(game, 250, 151, 17); // PLAYERS
			PkMatchTest.tapUntil(game, 25, 327, 25); // back
			game.run(500);
			int team = SoccerGame.rosters[0].teamIndex;
			assertEquals(5, TeamEditorTest.reload(team).rank);

			// INITIALIZE, YES, then NO: nothing is reset
			press(game, 250, 213);
			press(game, 265, 220);
			press(game, 357, 225);
			assertEquals(5, TeamEditorTest.reload(team).rank);
			// INITIALIZE, YES, YES: the record is the asset's again, and the menu shows its level
			press(game, 250, 213);
			press(game, 265, 220);
			press(game, 282, 225);
			Context context = RuntimeEnvironment.getApplication();
			Palette store = new Palette(context);
			store.open();
			store.load();
			int record = GameTables.yearTeams[SoccerGame.year][team];
			assertArrayEquals(AssetLoader.readNumberedAsset(context, "CN", record), store.readBlock(1, record));
			assertEquals(4, SoccerGame.teamDataMenu.getIndex(1));
		} finally {
			game.stop();
		}
	}
}
