package app.game;

import ads.AdControls;
import app.engine.FileStore;
import app.engine.FrameTimer;
import app.engine.GameActivity;
import app.engine.HudOverlay;
import app.engine.MenuList;
import app.engine.MiscUtils;
import app.engine.MusicPlayer;
import app.engine.SaveStore;
import app.engine.SoundPlayer;
import app.engine.SpriteSheet;
import app.engine.StateMachine;
import app.engine.TextInputDialog;
import app.engine.TextureCache;
import app.engine.TouchButton;
import app.media.Overlay;
import app.media.SoundBank;

public class SoccerGame {

	public void startMatch() {
		// Set before setupTeams so the sides are swapped against previousFirstTeam rather than
		// redrawn.
		keepSides = true;
		setPaused(true);
		difficulty = 1;
		(ball = new Ball()).place(444000, 708000, 0);
		ball.setType(ballType);
		randomizeFlags();
		initTeamSnapshots();

		for (int i = 0; i < 11; i++) {
			Player home = teams[0].players[i];
			home.stamina = home.maxStamina;
			Player away = teams[1].players[i];
			away.stamina = away.maxStamina;
		}

		setupTeams();
		buildSpriteList();
		board.setLayerMask(16);

		// References into the previous match are cleared so no player object from it stays the
		// holder, target or marker.
		Player.focused = null;
		ball2 = null;
		hoverSprite = null;
		activeMove = null;
		activeUnit = null;
		ballTarget = null;
		shooter = null;
		minuteCount = 0;
		penaltyActive = true;
		ownGoal = false;
		receiver = null;
		tackler = null;
		ballOwner = null;
		corner = null;
		goalkeeper = null;

		// score counts from zero in minutes, so 2 gives 3 minutes = 180000 ms, and short
		// matches halve that to 90000.
		int fullTime = deathCounter = (score + 1) * 60000;
		if (shortMatch) {
			deathCounter = fullTime / 2;
		}
		timeLeft = deathCounter;
		countdown = 0;
		whistleSounded = false;

		Camera.centerOn(ball);
		Particle.clearAll();
		Screen.eventCount = 0;
		Screen.eventIndex = 0;
		board.invalidate();
	}

	public void runNameEditor() {
		if (!loaded) {
			(nameEditor = new NameEditor(language)).load(saveStore, activeTeamId, editSlot);
			editingName = false;
			board.prepareEditor();
		}
		input.setButtons(33312);
		input.configureButton(8192, 3, 0, 0);
		input.configureButton(32768, 1, 0, 1);
		input.configureButton(512, 1, 0, 0);
		input.configureButton(2048, 3, 0, 0);
		input.configureButton(4096, 3, 1, 0);
		input.resetAll();

		loaded = false;
		running = false;

		nameEditor.layout(Screen.graphics, board.columnX(27), board.rowY(15), 20, Screen.colors[13], 8, 11, true, false,
		    false, true, assets.getWidth());

		loop.start();

		while (scene.isState(20) && loop.isRunning()) {
			inputHandler.update(frameDelta);
			sfx.update(frameDelta);

			// the buttons shown depend on the editor's current mode
			if (nameEditor.mode != 1) {
				input.enable(2048);
				input.enable(4096);
				input.disable(8192);
			} else {
				input.enable(8192);
				input.disable(2048);
				input.disable(4096);
			}

			board.beginFrame();
			board.drawEditorBackground(nameEditor);
			Screen.graphics.begin();
			board.drawEditorForeground(nameEditor);
			Screen.graphics.end();
			input.draw(Screen.graphics.canvas);
			board.endFrame(true);

			int event = input.poll();

			switch (event) {
				case Integer.MIN_VALUE:
					nameEditor.onTouchDown(input.getPivotX(), input.getPivotY());
					break;

				case 1073741824:
					if (nameEditor.onTouchMove(input.getPivotX(), input.getPivotY())) {
						sfx.play(0);
						Screen.touchDelay = 0;
					}
					break;

				case 524288:
					nameEditor.previousPage();
					sfx.play(0);
					Screen.touchDelay = 0;
					break;

				case 262144:
					nameEditor.nextPage();
					sfx.play(0);
					Screen.touchDelay = 0;
					break;
			}

			if (assets.touch.isBackPressed()) {
				assets.touch.setBackPressed(false);
				handleBack();
			}

			if ((0x10000 & event) != 0) {
				sfx.play(2);
				scene.setState(17);
			}

			if ((0x400000 & event) != 0) {
				sfx.play(1);
				// The roster is synced from the store right after saving, so it reflects the
				// edited name on return to state 17.
				nameEditor.save(saveStore, activeTeamId, editSlot);
				rosters[0].sync(saveStore, false);
				scene.setState(17);
			}

			// Text entry is only offered in editor mode 1, the mode that shows the 8192 button.
			if ((event & 0x100000) != 0 && nameEditor.mode == 1) {
				sfx.play(1);

				// keep the names as they were before the first edit
				if (!editingName) {
					savedNames[0] = nameEditor.names[0];
					savedNames[1] = nameEditor.names[1];
				}

				editingName = true;
				TextInputDialog dialog = new TextInputDialog(((GameActivity) assets.context).handler);

				int result = dialog.show(savedNames[language], GameData.nameTitles[language], GameData.nameHints[language],
				    (language == 0) ? 1 : 0);

				// A negative result only ends the editor when the frame timer has stopped;
				// otherwise the loop goes on.
				if (result < 0) {
					if (!loop.isRunning()) {
						return;
					}
				} else if (result == 0 && dialog.getInputText() != null) {
					String text = dialog.getInputText().trim().toUpperCase();
					// The limit is in bytes, 20 for language 0 and 40 otherwise; the text is then
					// also cut to fit 90 density-scaled pixels.
					int maxLength = (language != 0) ? 40 : 20;

					String trimmed = MiscUtils.truncateBytes(text, maxLength);
					nameEditor.names[language] = MiscUtils.fitText(trimmed, (int) (board.density * 90.0F),
					    Screen.textFont.paint);
				}

				editingName = false;
			}

			input.resetAll();
			loop.waitFrame(frameDelta);
		}
	}

	public void runTitleMenu() {
		if (isLiteVersion()) {
			AdControls.showBanner(assets);
		}
		if (!loaded) {
			menuEnabled = false;

			// The menu starts disabled, so the first tap only enables it, when the 1 to 27
			// transition is active or a forced menu was requested.
			if (!scene.isTransition(1, 27) && !spectating) {
				menuEnabled = true;
			}
			inputHandler.play(0, true, false);

			boolean saved = canContinue = hasSavedGame();
			spectating = false;
			gameMode = 0;

			titleMenu = saved ? continueMenu : newGameMenu;

			if (isLiteVersion()) {
				titleMenu = canContinue ? liteContinueMenu : liteNewGameMenu;
			}

			homeKit = 0;

			int slot = saveStore.readInt(0, 15);
			// The stored row is shifted by one; if yearTeams has no entry for it, a random team is
			// shown instead.
			int row = saveStore.readInt(0, 57) + 1;
			int[] teams;

			if (canContinue && (teams = GameData.yearTeams[row]) != null) {
				activeTarget = teams[slot];
			} else {
				activeTarget = MiscUtils.nextRandom(53);
			}

			board.prepareTitle();
		}

		// without a saved game the "continue" entry is missing and later entries move up
		int offset = !canContinue ? 1 : 0;

		layoutMenu();
		input.resetPending();
		input.setMode(1);

		loaded = false;
		running = false;

		titleMenu.layout(Screen.graphics, 0, board.rowY(isLiteVersion() ? 70 : 90),
		    (int) (Screen.graphics.font.size / Screen.graphics.scale + 8.0F),
		    Screen.colors[13], 8, 11, true, false, true, true, assets.getWidth());

		loop.start();

		boolean bannerChecked = false;
		int bannerHeight = 0;

		while (scene.isState(2) && loop.isRunning()) {
			inputHandler.update(frameDelta);
			sfx.update(frameDelta);

			// The banner height is polled every frame until the ad reports a positive height, and
			// the menu is laid out again once to make room for it.
			if (!bannerChecked) {
				int adHeight = AdControls.getBannerHeight(assets);

				if (adHeight > 0) {
					// Converts the banner height from view pixels to logical rows; 100 px on a
					// 1080 px view with 240 logical rows gives 100*240/1080 = 22.
					bannerHeight = (int) (adHeight * board.logicalHeight() / assets.viewHeight);
					layoutMenu();
					bannerChecked = true;
				} else {
					bannerHeight = 0;
				}
			}

			overlay.update(frameDelta);

			board.beginFrame();
			board.drawMenuBackground(titleMenu, menuEnabled, bannerHeight);
			Screen.graphics.begin();
			board.drawMenuForeground(titleMenu, menuEnabled);
			Screen.graphics.end();
			input.draw(Screen.graphics.canvas);
			overlay.draw(Screen.graphics.canvas);
			drawScore();
			board.endFrame(true);

			showPromo();

			int event = input.poll();

			switch (event) {
				case Integer.MIN_VALUE:
					// While the menu is disabled, the first touch only enables it and never
					// selects an item.
					if (!menuEnabled) {
						menuEnabled = true;
						layoutMenu();
						sfx.play(1);
						Screen.touchDelay = 0;
					} else {
						titleMenu.onTouchDown(input.getPivotX(), input.getPivotY());

						if (titleMenu.isItemTapped(input.getPivotX(), input.getPivotY())) {
							// A tap on an item is turned into the confirm event, so it is handled
							// by the same selection code as the confirm button.
							event = 8192;
						}
					}
					break;

				case 33554432:
					showPanel(0);
					input.popup.dismiss();
					break;

				case 1073741824:
					if (menuEnabled && titleMenu.onTouchMove(input.getPivotX(), input.getPivotY())) {
						sfx.play(0);
						Screen.touchDelay = 0;
					}
					break;
			}

			if (event == 8192) {
				int selected = titleMenu.selected;

				if (selected == 0) {
					sfx.play(1);
					scene.setState(22);
				} else if (canContinue && selected == 1) {
					sfx.play(1);
					resetTables(false);
					loadTables();

					if (cycles == 5) {
						loadTeamData();
					}
					rosters[0] = new Roster(activeTeamId);
					rosters[0].sync(saveStore, true);

					gameMode = 1;
					scene.setState(16);
				} else if (selected == 2 - offset) {
					if (checkUnlocked(board)) {
						sfx.play(1);
						gameMode = 4;
						cycles = 0;
						scene.setState(5);
					}
				} else if (selected == 3 - offset) {
					sfx.play(1);
					scene.setState(10);
				} else if (selected == 4 - offset) {
					openUrl("http://soccer.example/android/manual.php?lang=" + language);
				}

				// This check is kept outside the chain above because the lite menu has one more
				// entry, at 5 - offset.
				if (isLiteVersion() && titleMenu.selected == 5 - offset) {
					openUrl("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
				}
			}

			if (assets.touch.isBackPressed() || (0x8000 & event) != 0) {
				assets.touch.setBackPressed(false);
				scene.setState(1);
			}

			if ((0x20000 & event) != 0) {
				scene.setState(8);
				sfx.play(1);
			}

			// Any input resets the idle timer used for the automatic move to state 7.
			if (event != 0) {
				homeKit = 0;
			}

			input.resetAll();
			loop.waitFrame(frameDelta);

			// after ten idle seconds the title moves on by itself
			if ((homeKit += frameDelta) >= 10000) {
				scene.setState(7);
			}
		}
	}

	public final void resumeState() {
		// Each game state re-enters the routine that drives it; unlisted states do nothing.
		switch (difficulty) {
			case 1, 17 -> resetMatch();
			case 2, 3 -> startRound2();
			case 4, 5, 6, 7 -> playRound2();
			case 8, 9, 10, 11 -> startStage();
			case 12 -> runPhase();
			case 13, 14 -> beginTurn();
			case 15 -> playMatch();
			default -> {
			}
		}
	}

	public void setupTeams() {
		int draw = options.nextInt(0, 3);

		if (!keepSides) {
			switch (draw) {
				case 0 -> firstTeam = 0;
				case 1 -> firstTeam = 1;
				case 2 -> {
					firstTeam = MiscUtils.nextRandom(2);
					// Maps any result of nextRandom(2) to exactly 0 or 1.
					firstTeam = (firstTeam == 0) ? 0 : 1;
				}
			}

			// The first team is remembered so a following call with keepSides set can swap the
			// sides.
			scoringTeam = ((previousFirstTeam = firstTeam) == 0) ? 1 : 0;
		} else {
			// the sides are swapped against the previous match
			firstTeam = ((scoringTeam = previousFirstTeam) == 0) ? 1 : 0;
		}

		Squad first = teams[firstTeam];
		int side = first.side;

		// The anchor a squad is arranged from depends on its side, not on whether it is the first
		// or second team.
		if (side == 0) {
			first.formation.arrange(first.players, side, 44000, 768000, 800000, 320000, false, true);

			Squad second = teams[scoringTeam];
			second.formation.arrange(second.players, second.side, 844000, 648000, 800000, 320000, false, true);
			return;
		}

		first.formation.arrange(first.players, side, 844000, 648000, 800000, 320000, false, true);

		Squad second = teams[scoringTeam];
		second.formation.arrange(second.players, second.side, 44000, 768000, 800000, 320000, false, true);
	}

	public void releaseResources() {
		// Either object may be null when release happens before setup.
		if (board != null) {
			board.release();
		}
		if (overlay != null) {
			overlay.release();
		}
		assets = null;
	}

	public void updateFrame() {
		if (running) {
			// 444000 is the x the ball is placed at for kickoff; in state 16 the camera centres on
			// it horizontally at a fixed y.
			if (difficulty == 16) {
				Camera.setPosition(444000 - Camera.viewWidth / 2, 28000);
			} else {
				Camera.centerOn(ball);
			}

			Camera.update();
			board.invalidate();
			running = false;
			return;
		}

		board.invalidate();
	}

	public final void resetPlayers() {
		// Both squads are walked with the first squad's length, so they must hold the same number
		// of players.
		for (int i = 0; i < teams[0].players.length; i++) {
			teams[0].players[i].resetState();
			teams[1].players[i].resetState();
		}
	}

	public void runYearSelect() {
		if (isLiteVersion()) {
			AdControls.showBanner(assets);
		}
		int choice = runMenu(yearMenu, "SELECT YEAR", 60);

		// -1 means the selection was cancelled; only entries 0 to 4 start a season, and entry 3
		// also needs checkUnlocked.
		if (choice != -1) {
			if ((choice == 0 || choice == 1 || choice == 2 || choice == 3 || choice == 4)
			    && (choice != 3 || checkUnlocked(board))) {
				scene.setState(5);
				cycles = GameData.yearIds[choice];
			}
		} else if (!scene.isState(1) && loop.isRunning()) {
			scene.setState(22);
		}
	}

	public void pushAwayPlayers(Squad squad, int side, Player player) {
		for (int i = 0; i < squad.players.length; i++) {
			// Every teammate except the given player that stands in, or is based in, the side's
			// zone is sent to a fixed y line, keeping its home x.
			if (!player.equals(squad.players[i])) {
				Player other = squad.players[i];

				if (Camera.inZone(other.homeX, other.homeY, side) || Camera.inZone(other.x, other.y, side)) {
					if (side == 1) {
						other.moveTo(other.homeX, 311000);
					} else {
						other.moveTo(other.homeX, 1105000);
					}
				}
			}
		}
	}

	public void prepareMatch() {
		createTeams();
		initTeamSnapshots();
		setupTeams();
		buildSpriteList();
		resetStates();
	}

	public final void showPromo() {
		// Promotion is only offered in the lite version and only while the overlay is in state 0.
		if (isLiteVersion() && overlay.getState() == 0) {
			if (promoButton.contains(assets.touch.x, assets.touch.y) && promoButton.isPressed()) {
				PromoDialog dialog = new PromoDialog(GameData.promoTitles[language], GameData.promoMessages[language],
				    GameData.promoButtons[language], 1, 0, 30, 180, 100, true, frameDelta);
				dialog.setSounds(sfx);

				if (dialog.show(board, assets, input, loop)) {
					sfx.stopAll();
					AdControls.openPromotion(assets);
				}
			}
		}
	}

	public void runResult() {
		sfx.stopAll();

		if (!loaded) {
			resultStep = 0;
			won = false;
			wonChampionship = false;
			skipHistory = false;
			skipResultScreen = false;
			stageTimer = 9;
		}

		// each step falls through to the next one; resultStep lets a resumed run continue where it stopped
		switch (resultStep) {
			case 0:
				// Every early return below leaves resultStep unchanged, so a resumed run repeats
				// the interrupted step.
				if (isStageClear && round <= 6) {
					showStandings(false);

					if (!loop.isRunning()) {
						return;
					}
					if (round >= 3) {
						showBracket();
					}
				}
				resultStep++;

			case 1:
				if ((isTeamCleared(activeTeamId) || isAllCleared()) && !isStageClear && gameMode != 2 && gameMode != 3) {
					loaded = false;
					running = false;
					skipHistory = true;

					if (round <= 5) {
						stageTimer = 18;
					} else {
						stageTimer = 16;

						// In round 7 this returns before round is advanced, history is recorded or
						// the roster and settings are saved.
						if (round == 7) {
							scene.setState(16);
							return;
						}
					}
				} else {
					showResult();

					if (!loop.isRunning()) {
						return;
					}
					if (stageTimer == 2) {
						scene.setState(2);
						return;
					}
					loaded = false;
					running = false;
				}
				resultStep++;

			case 2:
				if (!isStageClear) {
					showStandings(wonChampionship);
				}
				if (!loop.isRunning()) {
					return;
				}
				resultStep++;

			default:
				break;
		}

		// round never goes above 7.
		if (++round >= 7) {
			round = 7;
		}

		if (!skipHistory) {
			recordHistory();
		}

		rosters[0].sync(saveStore, true);

		if (won && wonChampionship) {
			int index = GameData.yearTeams[cycles][activeTeamId];
			championCounts[index]++;

			// The per-team champion count is capped at 99, which fits in a byte.
			if (championCounts[index] > 99) {
				championCounts[index] = 99;
			}

			// If the file cannot be written, the raised count stays only in memory.
			try {
				FileStore.save(assets.context, championCounts, "championnum.dat");
			} catch (Exception exception) {
			}
		}

		saveSettings();
		scene.setState(stageTimer);
	}

	public boolean allPlayersReady() {
		for (int i = 0; i < 26; i++) {
			Roster roster = rosters[0];

			// A negative id marks an empty slot; any listed player with two or more bookings makes
			// this false.
			if (roster.playerIds[i] >= 0 && levelTable[roster.teamId][i] >= 2) {
				return false;
			}
		}
		return true;
	}

	public void setupScreen(GameView gameView) {
		int base = baseSize;
		delay = base;
		coinCount = base;

		float viewWidth = assets.viewWidth;
		float viewHeight = assets.viewHeight;
		int scaled;

		// the longer side is stretched and snapped to a multiple of 24
		if (viewWidth >= viewHeight) {
			// The longer side keeps the aspect ratio against a 240 base and is snapped down to a
			// multiple of 24; a 1920x1080 view gives 240*1920/1080 = 426, and 426 - 18 = 408 for
			// delay.
			scaled = (int) (base * viewWidth / viewHeight);
			delay = scaled - scaled % 24;
		} else {
			scaled = (int) (base * viewHeight / viewWidth);
			coinCount = scaled - scaled % 24;
		}

		// A resume without a pending layout keeps the existing screen, but delay and
		// coinCount have still been recomputed above.
		if (loaded && !running) {
			return;
		}

		int height;
		float scaleY;
		float scaleX;

		if (viewWidth >= viewHeight) {
			// The scale uses the unsnapped 426, so the logical screen fills the view exactly; only
			// delay and coinCount carry the snapped size.
			scaleX = viewWidth / scaled;
			height = coinCount;
			scaleY = viewHeight / height;
		} else {
			int width = delay;
			scaleX = viewWidth / width;
			scaleY = viewHeight / scaled;
			height = scaled;
			// After this swap, scaled and height hold the width and height in both branches, so
			// the Screen call below takes its arguments in the same order.
			scaled = width;
		}

		if (board == null) {
			board = new Screen(gameView.surface, scaled, height, scaleX, scaleY);
		} else {
			board.resize(gameView.surface, scaled, height, scaleX, scaleY);
		}

		board.attach(Screen.graphics);
		board.attach(Screen.hudGraphics);
	}

	public final void showResult() {
		if (!loaded) {
			// A draw counts as a loss unless hasSelection is set; in play mode 1 a loss in rounds up
			// to 2 skips the result screen.
			if (scratchPair[0] <= scratchPair[1] && !hasSelection) {
				if (gameMode == 1 && round <= 2) {
					skipResultScreen = true;
					stageTimer = 16;
				} else {
					inputHandler.play(0, true, true);
				}
			} else {
				inputHandler.play(0, true, true);
				won = true;
			}
		}

		if (!skipResultScreen) {
			if (!loaded) {
				// displayedRound is one ahead of round; reaching 7 with a win marks the
				// championship.
				if ((displayedRound = round + 1) == 7 && won) {
					wonChampionship = true;
				}
				resultPhase = 0;
				kickPhase = 0;
			}

			input.setMode(1);
			input.setButtons(96);
			input.configureButton(64, 3, 0, 0);

			loaded = false;
			running = false;

			board.prepareResult(!won, wonChampionship);
			loop.start();

			// The loop runs until a choice moves stageTimer off 9 or the frame timer stops.
			while (stageTimer == 9 && loop.isRunning()) {
				inputHandler.update(frameDelta);
				sfx.update(frameDelta);

				int event = input.poll();

				board.beginFrame();
				board.drawResult(won, displayedRound, event);
				board.drawResultEffects();
				Screen.graphics.begin();
				Screen.graphics.end();
				input.draw(Screen.graphics.canvas);
				board.endFrame(true);

				if (resultPhase == 0 && ((event & 0x2000) != 0 || assets.touch.isBackPressed())) {
					assets.touch.setBackPressed(false);
					sfx.play(1);

					if (wonChampionship && !isStageClear) {
						resultPhase = 1;
						// kickPhase counts frames; after 128 loop passes stageTimer becomes 13.
						kickPhase = 128;
						board.startFadeOut(2);
					} else {
						if (gameMode == 2 || gameMode == 3) {
							// Play modes 2 and 3 return at once, skipping finishResult and the
							// reset of the resume flags.
							stageTimer = 2;
							return;
						}
						stageTimer = 16;
					}
				}

				input.resetAll();

				// fade out before moving on after a championship
				if (resultPhase == 1) {
					inputHandler.update(frameDelta);

					if (--kickPhase <= 0) {
						stageTimer = 13;
					}
				}

				loop.waitFrame(frameDelta);
			}

			if (loop.isRunning()) {
				board.finishResult();
			}
		}

		loaded = false;
		running = false;
	}

	public void checkVersion() {
		versionUpdated = false;

		if (saveStore.hasVersion("4.0.2")) {
			return;
		}

		// The comparison is on strings; below "4.0.1" scores and teams are cleared outright.
		if (saveStore.readString(0, 0).trim().compareTo("4.0.1") < 0) {
			saveStore.clearScores();
			saveStore.clearTeams();
			saveStore.commit();
		} else {
			// keep sp.data across the reset
			byte[] data = null;

			// sp.data is read before the clear and written back after it.
			try {
				data = FileStore.load(assets.context, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.clearScores();
			saveStore.clearTeams();
			saveStore.commit();

			try {
				FileStore.saveWithMode(assets.context, 0, data, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.commit();
		}

		// Stored after the reset so the next run returns at the hasVersion check.
		saveStore.writeString(0, 0, "4.0.2");

		versionUpdated = true;
	}
}
