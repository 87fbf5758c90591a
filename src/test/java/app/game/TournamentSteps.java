package app.game;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.engine.AssetLoader;
import app.engine.ButtonSlot;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.play.Harness;

/** Steps of the tournament tests: scenes reached, HUD buttons and menu rows tapped, a saved tournament. */
class TournamentSteps {

	/** Waits for the scene, then lets its loop draw a few frames. */
	static void reach(Harness game, int scene, int ms) throws InterruptedException {
		assertTrue("scene " + scene + " (at " + game.lastScene + ")", game.runUntilScene(scene, ms));
		game.run(400);
	}

	static void tap(Harness game, ButtonSlot button) throws InterruptedException {
		game.tap(button.x, button.y);
	}

	/** Taps the middle of a row of a configured menu. */
	static void tapRow(Harness game, PickerModel menu, int row) throws InterruptedException {
		float rowHeight = (menu.boxHeight - 20 * menu.graphics.scaleY) / menu.items.length;
		game.tap(menu.left + menu.boxWidth / 2, menu.top + 10 * menu.graphics.scaleY + rowHeight * (row + 0.5F));
	}

	/** From the title menu (the first tap enables it) to the title's row. */
	static void title(Harness game, int row) throws InterruptedException {
		reach(game, 2, 30000);
		game.tap(320, 180);
		game.run(300);
		tapRow(game, SoccerGame.titleMenu, row);
	}

	/** Pre-match: the AUTO button, YES in its centred dialog; then the results (OK) until the hub. */
	static void autoMatch(Harness game) throws InterruptedException {
		reach(game, 19, 5000);
		tap(game, SoccerGame.input.autoGameButton);
		game.run(800);
		// YES, the left button of the 180 x 60 dialog centred at row 80 of a 640 x 360 view
		game.tap(252, 195);
		reach(game, 9, 5000);
		for (int i = 0; i < 20 && RecentValues.current == 9; i++) {
			tap(game, SoccerGame.input.confirmButton);
			game.run(500);
		}
	}

	/**
	 * Writes a tournament of the 2022 set through the game's own save as a session would have left
	 * it in an installed game (its 53 team records, the team's lineup, the tables of saveSettings),
	 * then clears what a new process would not hold.
	 */
	static void saveTournament(Runnable state) {
		Context context = RuntimeEnvironment.getApplication();
		Palette store = SoccerGame.saveStore = new Palette(context);
		store.open();
		for (int i = 0; i < 53; i++)
			store.writeBlock(1, i, AssetLoader.readNumberedAsset(context, "CN", i));
		store.writeString(0, 0, "4.0.2");
		Squad.loadTables(store);
		SoccerGame game = new SoccerGame();
		SoccerGame.year = 4;
		game.initFormation(false);
		state.run();
		RosterStore.reloadAndSave(store, SoccerGame.playerTeam);
		game.saveSettings();
		SoccerGame.saveStore = null;
		SoccerGame.year = 0;
		SoccerGame.round = 0;
		SoccerGame.playerTeam = 0;
		SoccerGame.groupTeams = new int[8][4];
		SoccerGame.groupOrder = new int[8][4];
		SoccerGame.groupFixtures = new int[8][6][2];
		SoccerGame.groupGoals = new int[8][6][2];
		SoccerGame.teamStats = new int[32][7];
		SoccerGame.bracket = new int[30][3];
		SoccerGame.goalCounts = new int[53][26];
	}
}
