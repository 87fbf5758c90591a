package app.game;

import ads.AdControls;
import app.engine.DialogActivity;
import app.engine.DialogTask;
import app.engine.GameView;
import app.engine.Graphics;
import app.engine.HudOverlay;
import app.engine.LocalFiles;
import app.engine.MiscUtils;
import app.engine.SoundPlayer;

public class SoccerGame {

	public void startNextPeriod() {
		// Set before setupTeams so the sides are swapped against previousFirstTeam rather than
		// redrawn.
		keepSides = true;
		setPaused(true);
		difficulty = 1;
		(ball = new Ball()).reset(444000, 708000, 0);
		ball.setBallType(ballType);
		randomizeFlags();
		initTeamSnapshots();

		for (int i = 0; i < 11; i++) {
			Racer home = teams[0].slots[i];
			home.energy = home.maxEnergy;
			Racer away = teams[1].slots[i];
			away.energy = away.maxEnergy;
		}

		setupTeams();
		buildSpriteList();
		board.fadeIn(16);

		// References into the previous match are cleared so no player object from it stays the
		// holder, target or marker.
		Racer.focusTeam = null;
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

		MapCamera.centerOn(ball);
		Course.resetCoordinates();
		Engine.effectFrame = 0;
		Engine.effectTime = 0;
		board.refresh();
	}

	public void runNameEditor() {
		if (!loaded) {
			(nameEditor = new NameEditor(language)).load(saveStore, activeTeamId, editSlot);
			editingName = false;
			board.prepareScreen();
		}
		input.setFlags(33312);
		input.setSlot(8192, 3, 0, 0);
		input.setSlot(32768, 1, 0, 1);
		input.setSlot(512, 1, 0, 0);
		input.setSlot(2048, 3, 0, 0);
		input.setSlot(4096, 3, 1, 0);
		input.resetAll();

		loaded = false;
		running = false;

		nameEditor.configure(Engine.graphics, board.toScreenX(27), board.toScreenY(15), 20, Engine.images[13], 8, 11, true, false,
		    false, true, assets.getWidth());

		loop.start();

		while (scene.isCurrent(20) && loop.isRunning()) {
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);

			// the buttons shown depend on the editor's current mode
			if (nameEditor.currentRow != 1) {
				input.addFlags(2048);
				input.addFlags(4096);
				input.clearFlags(8192);
			} else {
				input.addFlags(8192);
				input.clearFlags(2048);
				input.clearFlags(4096);
			}

			board.beginFrame();
			board.drawEditorBackground(nameEditor);
			Engine.graphics.drawToBackBuffer();
			board.drawEditorForeground(nameEditor);
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			board.endFrame(true);

			int event = input.computeFlags();

			switch (event) {
				case Integer.MIN_VALUE:
					nameEditor.resetTouch(input.getPivotX(), input.getPivotY());
					break;

				case 1073741824:
					if (nameEditor.handleTap(input.getPivotX(), input.getPivotY())) {
						sfx.playSound(0);
						Engine.idleTime = 0;
					}
					break;

				case 524288:
					nameEditor.previousPage();
					sfx.playSound(0);
					Engine.idleTime = 0;
					break;

				case 262144:
					nameEditor.nextPage();
					sfx.playSound(0);
					Engine.idleTime = 0;
					break;
			}

			if (assets.input.isPending()) {
				assets.input.setPending(false);
				handleBack();
			}

			if ((0x10000 & event) != 0) {
				sfx.playSound(2);
				scene.push(17);
			}

			if ((0x400000 & event) != 0) {
				sfx.playSound(1);
				// The roster is synced from the store right after saving, so it reflects the
				// edited name on return to state 17.
				nameEditor.save(saveStore, activeTeamId, editSlot);
				rosters[0].decodeAll(saveStore, false);
				scene.push(17);
			}

			// Text entry is only offered in editor mode 1, the mode that shows the 8192 button.
			if ((event & 0x100000) != 0 && nameEditor.currentRow == 1) {
				sfx.playSound(1);

				// keep the names as they were before the first edit
				if (!editingName) {
					savedNames[0] = nameEditor.names[0];
					savedNames[1] = nameEditor.names[1];
				}

				editingName = true;
				DialogTask dialog = new DialogTask(((DialogActivity) assets.context).dialogBuilder);

				int result = dialog.showInput(savedNames[language], GameTables.nameTitles[language], GameTables.nameHints[language],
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
					nameEditor.names[language] = MiscUtils.fitText(trimmed, (int) (board.xScale * 90.0F),
					    Engine.graphics.textStyle.paint);
				}

				editingName = false;
			}

			input.resetAll();
			loop.waitFrame(frameDelta);
		}
	}

	public void runTitleMenu() {
		if (isIdle()) {
			AdControls.showBanner(assets);
		}
		if (!loaded) {
			menuEnabled = false;

			// The menu starts disabled, so the first tap only enables it, when the 1 to 27
			// transition is active or a forced menu was requested.
			if (!scene.matchesRecent(1, 27) && !spectating) {
				menuEnabled = true;
			}
			inputHandler.play(0, true, false);

			boolean saved = canContinue = hasSavedGame();
			spectating = false;
			gameMode = 0;

			titleMenu = saved ? continueMenu : newGameMenu;

			if (isIdle()) {
				titleMenu = canContinue ? liteContinueMenu : liteNewGameMenu;
			}

			homeKit = 0;

			int slot = saveStore.getValue(0, 15);
			// The stored row is shifted by one; if yearTeams has no entry for it, a random team is
			// shown instead.
			int row = saveStore.getValue(0, 57) + 1;
			int[] teams;

			if (canContinue && (teams = GameTables.playerPermutations[row]) != null) {
				activeTarget = teams[slot];
			} else {
				activeTarget = MiscUtils.nextRandom(53);
			}

			board.prepareScreen();
		}

		// without a saved game the "continue" entry is missing and later entries move up
		int offset = !canContinue ? 1 : 0;

		layoutMenu();
		input.resetPending();
		input.setMode(1);

		loaded = false;
		running = false;

		titleMenu.configure(Engine.graphics, 0, board.toScreenY(isIdle() ? 70 : 90),
		    (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
		    Engine.images[13], 8, 11, true, false, true, true, assets.getWidth());

		loop.start();

		boolean bannerChecked = false;
		int bannerHeight = 0;

		while (scene.isCurrent(2) && loop.isRunning()) {
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);

			// The banner height is polled every frame until the ad reports a positive height, and
			// the menu is laid out again once to make room for it.
			if (!bannerChecked) {
				int adHeight = AdControls.getBannerHeight(assets);

				if (adHeight > 0) {
					// Converts the banner height from view pixels to logical rows; 100 px on a
					// 1080 px view with 240 logical rows gives 100*240/1080 = 22.
					bannerHeight = (int) (adHeight * board.getHeight() / assets.screenHeight);
					layoutMenu();
					bannerChecked = true;
				} else {
					bannerHeight = 0;
				}
			}

			overlay.advance(frameDelta);

			board.beginFrame();
			board.drawTitle(titleMenu, menuEnabled, bannerHeight);
			Engine.graphics.drawToBackBuffer();
			board.drawList(titleMenu, menuEnabled);
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			overlay.draw(Engine.graphics.surfaceCanvas);
			drawScore();
			board.endFrame(true);

			showPromo();

			int event = input.computeFlags();

			switch (event) {
				case Integer.MIN_VALUE:
					// While the menu is disabled, the first touch only enables it and never
					// selects an item.
					if (!menuEnabled) {
						menuEnabled = true;
						layoutMenu();
						sfx.playSound(1);
						Engine.idleTime = 0;
					} else {
						titleMenu.resetTouch(input.getPivotX(), input.getPivotY());

						if (titleMenu.containsPoint(input.getPivotX(), input.getPivotY())) {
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
					if (menuEnabled && titleMenu.handleTap(input.getPivotX(), input.getPivotY())) {
						sfx.playSound(0);
						Engine.idleTime = 0;
					}
					break;
			}

			if (event == 8192) {
				int selected = titleMenu.currentRow;

				if (selected == 0) {
					sfx.playSound(1);
					scene.push(22);
				} else if (canContinue && selected == 1) {
					sfx.playSound(1);
					initFormation(false);
					loadTables();

					if (cycles == 5) {
						loadTeamData();
					}
					rosters[0] = new RosterStore(activeTeamId);
					rosters[0].decodeAll(saveStore, true);

					gameMode = 1;
					scene.push(16);
				} else if (selected == 2 - offset) {
					if (ensureUnlocked(board)) {
						sfx.playSound(1);
						gameMode = 4;
						cycles = 0;
						scene.push(5);
					}
				} else if (selected == 3 - offset) {
					sfx.playSound(1);
					scene.push(10);
				} else if (selected == 4 - offset) {
					openUrl("http://soccer.example/android/manual.php?lang=" + language);
				}

				// This check is kept outside the chain above because the lite menu has one more
				// entry, at 5 - offset.
				if (isIdle() && titleMenu.currentRow == 5 - offset) {
					openUrl("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
				}
			}

			if (assets.input.isPending() || (0x8000 & event) != 0) {
				assets.input.setPending(false);
				scene.push(1);
			}

			if ((0x20000 & event) != 0) {
				scene.push(8);
				sfx.playSound(1);
			}

			// Any input resets the idle timer used for the automatic move to state 7.
			if (event != 0) {
				homeKit = 0;
			}

			input.resetAll();
			loop.waitFrame(frameDelta);

			// after ten idle seconds the title moves on by itself
			if ((homeKit += frameDelta) >= 10000) {
				scene.push(7);
			}
		}
	}

	public final void resumeState() {
		// Each game state re-enters the routine that drives it; unlisted states do nothing.
		switch (difficulty) {
			case 1, 17 -> resetMatch();
			case 2, 3 -> playThrowIn();
			case 4, 5, 6, 7 -> playCornerKick();
			case 8, 9, 10, 11 -> playGoalKick();
			case 12 -> playFreeKick();
			case 13, 14 -> onGoal();
			case 15 -> playPenalty();
			default -> {
			}
		}
	}

	public void setupTeams() {
		int draw = options.getValue(0, 3);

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
		int side = first.direction;

		// The anchor a squad is arranged from depends on its side, not on whether it is the first
		// or second team.
		if (side == 0) {
			first.engine.spreadFormation(first.slots, side, 44000, 768000, 800000, 320000, false, true);

			Squad second = teams[scoringTeam];
			second.engine.spreadFormation(second.slots, second.direction, 844000, 648000, 800000, 320000, false, true);
			return;
		}

		first.engine.spreadFormation(first.slots, side, 844000, 648000, 800000, 320000, false, true);

		Squad second = teams[scoringTeam];
		second.engine.spreadFormation(second.slots, second.direction, 44000, 768000, 800000, 320000, false, true);
	}

	public void releaseResources() {
		// Either object may be null when release happens before setup.
		if (board != null) {
			board.releaseBitmap();
		}
		if (overlay != null) {
			overlay.releaseBitmap();
		}
		assets = null;
	}

	public void updateFrame() {
		if (running) {
			// 444000 is the x the ball is placed at for kickoff; in state 16 the camera centres on
			// it horizontally at a fixed y.
			if (difficulty == 16) {
				MapCamera.setPosition(444000 - MapCamera.viewWidth / 2, 28000);
			} else {
				MapCamera.centerOn(ball);
			}

			MapCamera.updateOffsets();
			board.refresh();
			running = false;
			return;
		}

		board.refresh();
	}

	public void runYearSelect() {
		if (isIdle()) {
			AdControls.showBanner(assets);
		}
		int choice = drawText(yearMenu, "SELECT YEAR", 60);

		// -1 means the selection was cancelled; only entries 0 to 4 start a season, and entry 3
		// also needs ensureUnlocked.
		if (choice != -1) {
			if ((choice == 0 || choice == 1 || choice == 2 || choice == 3 || choice == 4)
			    && (choice != 3 || ensureUnlocked(board))) {
				scene.push(5);
				cycles = GameTables.reverseIndices[choice];
			}
		} else if (!scene.isCurrent(1) && loop.isRunning()) {
			scene.push(22);
		}
	}

	public void pushAwayPlayers(Squad squad, int side, Racer player) {
		for (int i = 0; i < squad.slots.length; i++) {
			// Every teammate except the given player that stands in, or is based in, the side's
			// zone is sent to a fixed y line, keeping its home x.
			if (!player.equals(squad.slots[i])) {
				Racer other = squad.slots[i];

				if (MapCamera.inZone(other.stealX, other.stealY, side) || MapCamera.inZone(other.x, other.y, side)) {
					if (side == 1) {
						other.moveTo(other.stealX, 311000);
					} else {
						other.moveTo(other.stealX, 1105000);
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
		resetAvailability();
	}

	public final void showPromo() {
		// Promotion is only offered in the lite version and only while the overlay is in state 0.
		if (isIdle() && overlay.getLives() == 0) {
			if (promoButton.contains(assets.input.x, assets.input.y) && promoButton.isReleased()) {
				ChoiceDialog dialog = new ChoiceDialog(GameTables.watchVideoMessage[language], GameTables.watchLabel[language],
				    GameTables.cancelWatchLabel[language], 1, 0, 30, 180, 100, true, frameDelta);
				dialog.setListener(sfx);

				if (dialog.run(board, assets, input, loop)) {
					sfx.stopAll();
					AdControls.showRewarded(assets);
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
					runTurn(false);

					if (!loop.isRunning()) {
						return;
					}
					if (round >= 3) {
						showBracket();
					}
				}
				resultStep++;

			case 1:
				if ((isTournamentOver(activeTeamId) || hasFinalResult()) && !isStageClear && gameMode != 2 && gameMode != 3) {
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
							scene.push(16);
							return;
						}
					}
				} else {
					showResult();

					if (!loop.isRunning()) {
						return;
					}
					if (stageTimer == 2) {
						scene.push(2);
						return;
					}
					loaded = false;
					running = false;
				}
				resultStep++;

			case 2:
				if (!isStageClear) {
					runTurn(wonChampionship);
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

		rosters[0].decodeAll(saveStore, true);

		if (won && wonChampionship) {
			int index = GameTables.playerPermutations[cycles][activeTeamId];
			championCounts[index]++;

			// The per-team champion count is capped at 99, which fits in a byte.
			if (championCounts[index] > 99) {
				championCounts[index] = 99;
			}

			// If the file cannot be written, the raised count stays only in memory.
			try {
				LocalFiles.write(assets.context, championCounts, "championnum.dat");
			} catch (Exception exception) {
			}
		}

		saveSettings();
		scene.push(stageTimer);
	}

	public boolean allPlayersReady() {
		for (int i = 0; i < 26; i++) {
			RosterStore roster = rosters[0];

			// A negative id marks an empty slot; any listed player with two or more bookings makes
			// this false.
			if (roster.ids[i] >= 0 && levelTable[roster.teamIndex][i] >= 2) {
				return false;
			}
		}
		return true;
	}

	public void setupScreen(GameView gameView) {
		int base = baseSize;
		delay = base;
		coinCount = base;

		float viewWidth = assets.screenWidth;
		float viewHeight = assets.screenHeight;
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
			// the Engine call below takes its arguments in the same order.
			scaled = width;
		}

		if (board == null) {
			board = new Engine(gameView.holder, scaled, height, scaleX, scaleY);
		} else {
			board.resize(gameView.holder, scaled, height, scaleX, scaleY);
		}

		board.attach(Engine.graphics);
		board.attach(Graphics.backGraphics);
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
			input.setFlags(96);
			input.setSlot(64, 3, 0, 0);

			loaded = false;
			running = false;

			board.prepareResult(!won, wonChampionship);
			loop.start();

			// The loop runs until a choice moves stageTimer off 9 or the frame timer stops.
			while (stageTimer == 9 && loop.isRunning()) {
				inputHandler.update(frameDelta);
				sfx.tickCooldowns(frameDelta);

				int event = input.computeFlags();

				board.beginFrame();
				board.drawResult(won, displayedRound, event);
				board.drawEffects();
				Engine.graphics.drawToBackBuffer();
				Engine.graphics.present();
				input.draw(Engine.graphics.surfaceCanvas);
				board.endFrame(true);

				if (resultPhase == 0 && ((event & 0x2000) != 0 || assets.input.isPending())) {
					assets.input.setPending(false);
					sfx.playSound(1);

					if (wonChampionship && !isStageClear) {
						resultPhase = 1;
						// kickPhase counts frames; after 128 loop passes stageTimer becomes 13.
						kickPhase = 128;
						board.fadeOut(2);
					} else {
						if (gameMode == 2 || gameMode == 3) {
							// Play modes 2 and 3 return at once, skipping closeScreen and the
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
				board.closeScreen();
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
				data = LocalFiles.read(assets.context, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.clearScores();
			saveStore.clearTeams();
			saveStore.commit();

			try {
				LocalFiles.saveWithMode(assets.context, 0, data, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.commit();
		}

		// Stored after the reset so the next run returns at the hasVersion check.
		saveStore.writeString(0, 0, "4.0.2");

		versionUpdated = true;
	}
}
