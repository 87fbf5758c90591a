package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.engine.Palette;
import app.engine.RecentValues;
import app.play.Harness;
import billing.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TeamEditorTest {

	/** Title, EDITOR (full edition only), TEAM 01: the team-data menu of scene 25. */
	static Harness openTeamData() throws InterruptedException {
		Store.state = 1;
		Harness game = new Harness().start(true);
		assertTrue(game.runUntilScene(2, 30000));
		PkMatchTest.tapUntil(game, 310, 195, 5); // EDITOR
		PkMatchTest.tapUntil(game, 187, 103, 25); // TEAM 01 under the cursor
		for (int i = 0; i < 50 && SoccerGame.teamDataMenu == null; i++) {
			game.run(100);
		}
		return game;
	}

	/** The team's record as a new session reads it from the store's files (again if a save was under way). */
	static RosterStore reload(int team) throws InterruptedException {
		Palette store = new Palette(RuntimeEnvironment.getApplication());
		store.open();
		for (int tries = 0; ; tries++) {
			try {
				store.load();
				break;
			} catch (RuntimeException torn) {
				if (tries == 10)
					throw torn;
				Thread.sleep(50);
			}
		}
		RosterStore roster = new RosterStore(team);
		roster.decodeAll(store, false);
		return roster;
	}

	@Test
	public void aRenamedPlayerKeepsTheNameWhenTheRosterIsReloaded() throws Exception {
		Harness game = openTeamData();
		try {
			PkMatchTest.tapUntil(game, 250, 151, 17); // PLAYERS
			game.run(1500); // the menu saves the team level first
			LineupEditorTest.cursorTo(game, 3, 130); // the fourth row
			PkMatchTest.tapUntil(game, 615, 279, 20); // the player editor
			game.run(500);
			NameEditor editor = SoccerGame.nameEditor;
			assertEquals("PLAYER 04", editor.names[0]);
			// NUMBER 4 stepped down to 3
			for (int i = 0; i < 10 && editor.getIndex(0) != 2; i++) {
				game.tap(566, 327); // N
				game.run(300);
			}
			for (int i = 0; i < 10 && editor.currentRow != 1; i++) {
				game.tap(300, 82); // NAME
				game.run(300);
			}
			for (int i = 0; i < 5 && !game.dialogShowing(); i++) {
				game.tap(615, 327); // edit: the text entry dialog
				game.runUntilDialog(1500);
			}
			game.activity.dialogBuilder.inputField.setText("ace striker");
			game.button(1);
			PkMatchTest.tapUntil(game, 25, 279, 17); // save
			game.run(500);
			assertEquals("ACE STRIKER", SoccerGame.rosters[0].names[3][0]);
			RosterStore saved = reload(SoccerGame.rosters[0].teamIndex);
			assertEquals("ACE STRIKER", saved.names[3][0]);
			assertEquals("PLAYER 01", saved.names[0][0]);
			assertEquals(3, saved.shirtNumbers[3]);
		} finally {
			game.stop();
		}
	}
}
