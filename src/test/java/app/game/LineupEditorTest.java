package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.play.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LineupEditorTest {

	static void drag(Harness game, float x0, float y0, float x1, float y1) throws InterruptedException {
		game.drag(x0, y0, x1, y1);
		game.run(300);
	}

	/** Taps the lineup row at y until the cursor is on it (the first tap may meet the screen still loading). */
	static void cursorTo(Harness game, int row, int y) throws InterruptedException {
		for (int i = 0; i == 0 || i < 10 && SoccerGame.cursorRow != row; i++) {
			game.run(300);
			game.tap(300, y);
		}
		assertEquals(row, SoccerGame.cursorRow);
	}

	/** A tap on the cursor's row picks it: the edit mode turns (to 2 on the first pick, back to 0 on the second). */
	static void pick(Harness game, int row, int y) throws InterruptedException {
		cursorTo(game, row, y);
		int mode = SoccerGame.editMode;
		for (int i = 0; i < 10 && SoccerGame.editMode == mode; i++) {
			game.run(300);
			game.tap(300, y);
		}
	}

	/** The screen y of a lineup row's middle, as the list is scrolled now (rows of 18 from layout y 24). */
	static int rowY(int row) {
		return (int) (SoccerGame.renderer.toScreenY(24) + (row * 18 + 9 - SoccerGame.scrollY) * Engine.graphics.scaleY);
	}

	static int[] grid() {
		return Squad.grids[GameTables.yearTeams[SoccerGame.year][SoccerGame.rosters[0].teamIndex]];
	}

	@Test
	public void lineupAndFormationEditsAreKeptAndCancelRestores() throws Exception {
		Harness game = TeamEditorTest.openTeamData();
		try {
			PkMatchTest.tapUntil(game, 250, 151, 17); // PLAYERS
			game.run(1500); // the menu saves the team level first
			// the second player (a starter) goes to the bench for the thirteenth
			pick(game, 1, 76);
			assertEquals(2, SoccerGame.editMode);
			drag(game, 300, 300, 300, 150); // scrolls the list
			pick(game, 12, rowY(12));
			assertEquals(-1, SoccerGame.rosters[0].ids[1]);
			assertEquals(1, SoccerGame.rosters[0].ids[12]);

			// the formation editor: player 9 dragged from cell 12 to cell 22, then OK
			PkMatchTest.tapUntil(game, 190, 12, 29);
			game.run(500);
			drag(game, 297, 90, 321, 121);
			PkMatchTest.tapUntil(game, 25, 279, 17);
			assertEquals(0, grid()[12]);
			assertEquals(9, grid()[22]);
			// moved on to cell 30, then cancelled: back in cell 22
			PkMatchTest.tapUntil(game, 190, 12, 29);
			game.run(500);
			drag(game, 321, 121, 297, 160);
			assertEquals(9, grid()[30]);
			PkMatchTest.tapUntil(game, 25, 327, 17);
			assertEquals(0, grid()[30]);
			assertEquals(9, grid()[22]);

			// leaving the lineup saves the team's record
			PkMatchTest.tapUntil(game, 25, 327, 25);
			game.run(500);
			RosterStore saved = TeamEditorTest.reload(SoccerGame.rosters[0].teamIndex);
			assertEquals(-1, saved.ids[1]);
			assertEquals(1, saved.ids[12]);
			assertEquals(9, grid()[22]);
			assertEquals(0, grid()[12]);
		} finally {
			game.stop();
		}
	}
}
