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
	public static int season;
	public static boolean shortMatches;
	public static Ball ball;
	public static boolean skipHistory;
	public static int previousFirstTeam;
	public static boolean keepSides;
	public static Marker activeMarker;
	public static boolean skipResultScreen;
	public static int firstTeam;
	public static int displayedRound;
	public static int secondTeam;
	public static boolean demoShown;
	public static int resultPhase;
	public static int stageIndex;
	public static int scoreLimit;
	public static Player lastToucher;
	public static int resultTimer;
	public static Player receiver;
	public static int resultStep;
	public static int gameState;
	public static HudOverlay input;
	public static int nextState;
	public static TouchButton promoButton;
	public static boolean forcedWin;
	public static int editSlot;
	public static int cursorIndex;
	public static Player keeperTarget;
	public static boolean canContinue;
	public static boolean menuEnabled;
	public static boolean watchMode;
	public static MenuList titleMenu;
	public static int idleTime;
	public static int pageIndex;
	public static ScoreBoard scoreBoard;
	public static Player shooter;
	public static int overCount;
	public static int scrollOffset;
	public static boolean kickoffPending;
	public static int scrollLimit;
	public static Player tackler;
	public static boolean slideTackle;
	public static float zoomFactor;
	public static Player foulPlayer;
	public static Player passTarget;
	public static int menuCursor;
	public static Player restartPlayer;
	public static int matchLength;
	public static boolean soundEnabled;
	public static GameView view;
	public static int matchTime;
	public static int bonusPoints;
	public static int baseSize = 240;
	public static int timeLeft;
	public static int screenWidth;
	public static int elapsedTime;
	public static int playMode;
	public static int replayFrame;
	public static int screenHeight;
	public static boolean timeUp;
	public static int speedSetting = 1;
	public static boolean versionUpdated;
	public static FrameTimer frameTimer;
	public static boolean resumed;
	public static boolean layoutPending;
	public static byte[] championCounts;
	public static boolean vibrationEnabled;
	public static Screen screen;
	public static SoundBank soundBank;
	public static int[][] pitchGrid;
	public static Overlay overlay;
	public static boolean hintShown;
	public static SaveStore saveStore;
	public static boolean tutorialShown;
	public static TextureCache textures;
	public static boolean reviewShown;
	public static MusicPlayer music;
	public static SoundPlayer sounds;
	public static int shakeFrames;
	public static int ballType;
	public static boolean editingName;
	public static NameEditor nameEditor;
	public static StateMachine states;
	public static int[] rankTable;
	public static int rankCount;
	public static int replayStart;
	public static Particle[] particles;
	public static int replayLength;
	public static int round;
	public static int frameTime;
	public static boolean menuForced;
	public static Squad[] squads;
	public static FieldMarker[] markers;
	public static int touchX;
	public static Player markedPlayer;
	public static int touchY;
	public static boolean won;
	public static Player ballHolder;
	public static boolean wonChampionship;
	public static String[] savedNames = new String[2];
	public static final int[] durationSteps = { 20, 30, 40 };
	public static int language = 0;
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static SpriteSheet spriteSheet = null;
	public static Roster[] rosters;
	public static int[] scores;
	public static int[] shots;
	public static byte[][] bookings;
	public static byte[] teamFlags;
	public static int[][] fixtures;
	public static int selectedTeam;
	public static int menuTeam;
	public static final int[][] homeLayout;
	public static final int[][] awayLayout;
	public static MenuList newGameMenu;
	public static MenuList continueMenu;
	public static MenuList liteNewGameMenu;
	public static MenuList liteContinueMenu;
	public static MenuList yearMenu;
	public static MenuList optionsMenu;
	public static MenuList pauseMenu;
	public static MenuList resultMenu;
	public static MenuList teamMenu;
	public static MenuList modeMenu;
	public static Randomizer random;
	public static Tournament tournament;

	public void startMatch() {
		// Set before setupTeams so the sides are swapped against previousFirstTeam rather than
		// redrawn.
		keepSides = true;
		setPaused(true);
		gameState = 1;
		(ball = new Ball()).place(444000, 708000, 0);
		ball.setType(ballType);
		randomizeFlags();
		initTeamSnapshots();

		for (int i = 0; i < 11; i++) {
			Player home = squads[0].players[i];
			home.stamina = home.maxStamina;
			Player away = squads[1].players[i];
			away.stamina = away.maxStamina;
		}

		setupTeams();
		buildSpriteList();
		screen.setLayerMask(16);

		// References into the previous match are cleared so no player object from it stays the
		// holder, target or marker.
		Player.focused = null;
		ballHolder = null;
		passTarget = null;
		activeMarker = null;
		lastToucher = null;
		markedPlayer = null;
		shooter = null;
		overCount = 0;
		kickoffPending = true;
		slideTackle = false;
		receiver = null;
		tackler = null;
		foulPlayer = null;
		restartPlayer = null;
		keeperTarget = null;

		// matchLength counts from zero in minutes, so 2 gives 3 minutes = 180000 ms, and short
		// matches halve that to 90000.
		int fullTime = matchTime = (matchLength + 1) * 60000;
		if (shortMatches) {
			matchTime = fullTime / 2;
		}
		timeLeft = matchTime;
		elapsedTime = 0;
		timeUp = false;

		Camera.centerOn(ball);
		Particle.clearAll();
		Screen.eventCount = 0;
		Screen.eventIndex = 0;
		screen.invalidate();
	}

	public void runNameEditor() {
		if (!resumed) {
			(nameEditor = new NameEditor(language)).load(saveStore, selectedTeam, editSlot);
			editingName = false;
			screen.prepareEditor();
		}
		input.setButtons(33312);
		input.configureButton(8192, 3, 0, 0);
		input.configureButton(32768, 1, 0, 1);
		input.configureButton(512, 1, 0, 0);
		input.configureButton(2048, 3, 0, 0);
		input.configureButton(4096, 3, 1, 0);
		input.resetAll();

		resumed = false;
		layoutPending = false;

		nameEditor.layout(Screen.graphics, screen.columnX(27), screen.rowY(15), 20, Screen.colors[13], 8, 11, true, false,
		    false, true, view.getWidth());

		frameTimer.start();

		while (states.isState(20) && frameTimer.isRunning()) {
			music.update(frameTime);
			sounds.update(frameTime);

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

			screen.beginFrame();
			screen.drawEditorBackground(nameEditor);
			Screen.graphics.begin();
			screen.drawEditorForeground(nameEditor);
			Screen.graphics.end();
			input.draw(Screen.graphics.canvas);
			screen.endFrame(true);

			int event = input.poll();

			switch (event) {
				case Integer.MIN_VALUE:
					nameEditor.onTouchDown(input.getPivotX(), input.getPivotY());
					break;

				case 1073741824:
					if (nameEditor.onTouchMove(input.getPivotX(), input.getPivotY())) {
						sounds.play(0);
						Screen.touchDelay = 0;
					}
					break;

				case 524288:
					nameEditor.previousPage();
					sounds.play(0);
					Screen.touchDelay = 0;
					break;

				case 262144:
					nameEditor.nextPage();
					sounds.play(0);
					Screen.touchDelay = 0;
					break;
			}

			if (view.touch.isBackPressed()) {
				view.touch.setBackPressed(false);
				handleBack();
			}

			if ((0x10000 & event) != 0) {
				sounds.play(2);
				states.setState(17);
			}

			if ((0x400000 & event) != 0) {
				sounds.play(1);
				// The roster is synced from the store right after saving, so it reflects the
				// edited name on return to state 17.
				nameEditor.save(saveStore, selectedTeam, editSlot);
				rosters[0].sync(saveStore, false);
				states.setState(17);
			}

			// Text entry is only offered in editor mode 1, the mode that shows the 8192 button.
			if ((event & 0x100000) != 0 && nameEditor.mode == 1) {
				sounds.play(1);

				// keep the names as they were before the first edit
				if (!editingName) {
					savedNames[0] = nameEditor.names[0];
					savedNames[1] = nameEditor.names[1];
				}

				editingName = true;
				TextInputDialog dialog = new TextInputDialog(((GameActivity) view.context).handler);

				int result = dialog.show(savedNames[language], GameData.nameTitles[language], GameData.nameHints[language],
				    (language == 0) ? 1 : 0);

				// A negative result only ends the editor when the frame timer has stopped;
				// otherwise the loop goes on.
				if (result < 0) {
					if (!frameTimer.isRunning()) {
						return;
					}
				} else if (result == 0 && dialog.getInputText() != null) {
					String text = dialog.getInputText().trim().toUpperCase();
					// The limit is in bytes, 20 for language 0 and 40 otherwise; the text is then
					// also cut to fit 90 density-scaled pixels.
					int maxLength = (language != 0) ? 40 : 20;

					String trimmed = MiscUtils.truncateBytes(text, maxLength);
					nameEditor.names[language] = MiscUtils.fitText(trimmed, (int) (screen.density * 90.0F),
					    Screen.textFont.paint);
				}

				editingName = false;
			}

			input.resetAll();
			frameTimer.waitFrame(frameTime);
		}
	}

	public void runTitleMenu() {
		if (isLiteVersion()) {
			AdControls.showBanner(view);
		}
		if (!resumed) {
			menuEnabled = false;

			// The menu starts disabled, so the first tap only enables it, when the 1 to 27
			// transition is active or a forced menu was requested.
			if (!states.isTransition(1, 27) && !menuForced) {
				menuEnabled = true;
			}
			music.play(0, true, false);

			boolean saved = canContinue = hasSavedGame();
			menuForced = false;
			playMode = 0;

			titleMenu = saved ? continueMenu : newGameMenu;

			if (isLiteVersion()) {
				titleMenu = canContinue ? liteContinueMenu : liteNewGameMenu;
			}

			idleTime = 0;

			int slot = saveStore.readInt(0, 15);
			// The stored row is shifted by one; if yearTeams has no entry for it, a random team is
			// shown instead.
			int row = saveStore.readInt(0, 57) + 1;
			int[] teams;

			if (canContinue && (teams = GameData.yearTeams[row]) != null) {
				menuTeam = teams[slot];
			} else {
				menuTeam = MiscUtils.nextRandom(53);
			}

			screen.prepareTitle();
		}

		// without a saved game the "continue" entry is missing and later entries move up
		int offset = !canContinue ? 1 : 0;

		layoutMenu();
		input.resetPending();
		input.setMode(1);

		resumed = false;
		layoutPending = false;

		titleMenu.layout(Screen.graphics, 0, screen.rowY(isLiteVersion() ? 70 : 90),
		    (int) (Screen.graphics.font.size / Screen.graphics.scale + 8.0F),
		    Screen.colors[13], 8, 11, true, false, true, true, view.getWidth());

		frameTimer.start();

		boolean bannerChecked = false;
		int bannerHeight = 0;

		while (states.isState(2) && frameTimer.isRunning()) {
			music.update(frameTime);
			sounds.update(frameTime);

			// The banner height is polled every frame until the ad reports a positive height, and
			// the menu is laid out again once to make room for it.
			if (!bannerChecked) {
				int adHeight = AdControls.getBannerHeight(view);

				if (adHeight > 0) {
					// Converts the banner height from view pixels to logical rows; 100 px on a
					// 1080 px view with 240 logical rows gives 100*240/1080 = 22.
					bannerHeight = (int) (adHeight * screen.logicalHeight() / view.viewHeight);
					layoutMenu();
					bannerChecked = true;
				} else {
					bannerHeight = 0;
				}
			}

			overlay.update(frameTime);

			screen.beginFrame();
			screen.drawMenuBackground(titleMenu, menuEnabled, bannerHeight);
			Screen.graphics.begin();
			screen.drawMenuForeground(titleMenu, menuEnabled);
			Screen.graphics.end();
			input.draw(Screen.graphics.canvas);
			overlay.draw(Screen.graphics.canvas);
			drawScore();
			screen.endFrame(true);

			showPromo();

			int event = input.poll();

			switch (event) {
				case Integer.MIN_VALUE:
					// While the menu is disabled, the first touch only enables it and never
					// selects an item.
					if (!menuEnabled) {
						menuEnabled = true;
						layoutMenu();
						sounds.play(1);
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
						sounds.play(0);
						Screen.touchDelay = 0;
					}
					break;
			}

			if (event == 8192) {
				int selected = titleMenu.selected;

				if (selected == 0) {
					sounds.play(1);
					states.setState(22);
				} else if (canContinue && selected == 1) {
					sounds.play(1);
					resetTables(false);
					loadTables();

					if (season == 5) {
						loadTeamData();
					}
					rosters[0] = new Roster(selectedTeam);
					rosters[0].sync(saveStore, true);

					playMode = 1;
					states.setState(16);
				} else if (selected == 2 - offset) {
					if (checkUnlocked(screen)) {
						sounds.play(1);
						playMode = 4;
						season = 0;
						states.setState(5);
					}
				} else if (selected == 3 - offset) {
					sounds.play(1);
					states.setState(10);
				} else if (selected == 4 - offset) {
					openUrl("http://soccer.example/android/manual.php?lang=" + language);
				}

				// This check is kept outside the chain above because the lite menu has one more
				// entry, at 5 - offset.
				if (isLiteVersion() && titleMenu.selected == 5 - offset) {
					openUrl("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
				}
			}

			if (view.touch.isBackPressed() || (0x8000 & event) != 0) {
				view.touch.setBackPressed(false);
				states.setState(1);
			}

			if ((0x20000 & event) != 0) {
				states.setState(8);
				sounds.play(1);
			}

			// Any input resets the idle timer used for the automatic move to state 7.
			if (event != 0) {
				idleTime = 0;
			}

			input.resetAll();
			frameTimer.waitFrame(frameTime);

			// after ten idle seconds the title moves on by itself
			if ((idleTime += frameTime) >= 10000) {
				states.setState(7);
			}
		}
	}

	public final void resumeState() {
		// Each game state re-enters the routine that drives it; unlisted states do nothing.
		switch (gameState) {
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
		int draw = random.nextInt(0, 3);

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
			secondTeam = ((previousFirstTeam = firstTeam) == 0) ? 1 : 0;
		} else {
			// the sides are swapped against the previous match
			firstTeam = ((secondTeam = previousFirstTeam) == 0) ? 1 : 0;
		}

		Squad first = squads[firstTeam];
		int side = first.side;

		// The anchor a squad is arranged from depends on its side, not on whether it is the first
		// or second team.
		if (side == 0) {
			first.formation.arrange(first.players, side, 44000, 768000, 800000, 320000, false, true);

			Squad second = squads[secondTeam];
			second.formation.arrange(second.players, second.side, 844000, 648000, 800000, 320000, false, true);
			return;
		}

		first.formation.arrange(first.players, side, 844000, 648000, 800000, 320000, false, true);

		Squad second = squads[secondTeam];
		second.formation.arrange(second.players, second.side, 44000, 768000, 800000, 320000, false, true);
	}

	public void releaseResources() {
		// Either object may be null when release happens before setup.
		if (screen != null) {
			screen.release();
		}
		if (overlay != null) {
			overlay.release();
		}
		view = null;
	}

	public void updateFrame() {
		if (layoutPending) {
			// 444000 is the x the ball is placed at for kickoff; in state 16 the camera centres on
			// it horizontally at a fixed y.
			if (gameState == 16) {
				Camera.setPosition(444000 - Camera.viewWidth / 2, 28000);
			} else {
				Camera.centerOn(ball);
			}

			Camera.update();
			screen.invalidate();
			layoutPending = false;
			return;
		}

		screen.invalidate();
	}

	public final void resetPlayers() {
		// Both squads are walked with the first squad's length, so they must hold the same number
		// of players.
		for (int i = 0; i < squads[0].players.length; i++) {
			squads[0].players[i].resetState();
			squads[1].players[i].resetState();
		}
	}

	public void runYearSelect() {
		if (isLiteVersion()) {
			AdControls.showBanner(view);
		}
		int choice = runMenu(yearMenu, "SELECT YEAR", 60);

		// -1 means the selection was cancelled; only entries 0 to 4 start a season, and entry 3
		// also needs checkUnlocked.
		if (choice != -1) {
			if ((choice == 0 || choice == 1 || choice == 2 || choice == 3 || choice == 4)
			    && (choice != 3 || checkUnlocked(screen))) {
				states.setState(5);
				season = GameData.yearIds[choice];
			}
		} else if (!states.isState(1) && frameTimer.isRunning()) {
			states.setState(22);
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
			if (promoButton.contains(view.touch.x, view.touch.y) && promoButton.isPressed()) {
				PromoDialog dialog = new PromoDialog(GameData.promoTitles[language], GameData.promoMessages[language],
				    GameData.promoButtons[language], 1, 0, 30, 180, 100, true, frameTime);
				dialog.setSounds(sounds);

				if (dialog.show(screen, view, input, frameTimer)) {
					sounds.stopAll();
					AdControls.openPromotion(view);
				}
			}
		}
	}

	public void runResult() {
		sounds.stopAll();

		if (!resumed) {
			resultStep = 0;
			won = false;
			wonChampionship = false;
			skipHistory = false;
			skipResultScreen = false;
			nextState = 9;
		}

		// each step falls through to the next one; resultStep lets a resumed run continue where it stopped
		switch (resultStep) {
			case 0:
				// Every early return below leaves resultStep unchanged, so a resumed run repeats
				// the interrupted step.
				if (watchMode && round <= 6) {
					showStandings(false);

					if (!frameTimer.isRunning()) {
						return;
					}
					if (round >= 3) {
						showBracket();
					}
				}
				resultStep++;

			case 1:
				if ((isTeamCleared(selectedTeam) || isAllCleared()) && !watchMode && playMode != 2 && playMode != 3) {
					resumed = false;
					layoutPending = false;
					skipHistory = true;

					if (round <= 5) {
						nextState = 18;
					} else {
						nextState = 16;

						// In round 7 this returns before round is advanced, history is recorded or
						// the roster and settings are saved.
						if (round == 7) {
							states.setState(16);
							return;
						}
					}
				} else {
					showResult();

					if (!frameTimer.isRunning()) {
						return;
					}
					if (nextState == 2) {
						states.setState(2);
						return;
					}
					resumed = false;
					layoutPending = false;
				}
				resultStep++;

			case 2:
				if (!watchMode) {
					showStandings(wonChampionship);
				}
				if (!frameTimer.isRunning()) {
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
			int index = GameData.yearTeams[season][selectedTeam];
			championCounts[index]++;

			// The per-team champion count is capped at 99, which fits in a byte.
			if (championCounts[index] > 99) {
				championCounts[index] = 99;
			}

			// If the file cannot be written, the raised count stays only in memory.
			try {
				FileStore.save(view.context, championCounts, "championnum.dat");
			} catch (Exception exception) {
			}
		}

		saveSettings();
		states.setState(nextState);
	}

	public boolean allPlayersReady() {
		for (int i = 0; i < 26; i++) {
			Roster roster = rosters[0];

			// A negative id marks an empty slot; any listed player with two or more bookings makes
			// this false.
			if (roster.playerIds[i] >= 0 && bookings[roster.teamId][i] >= 2) {
				return false;
			}
		}
		return true;
	}

	public void setupScreen(GameView gameView) {
		int base = baseSize;
		screenWidth = base;
		screenHeight = base;

		float viewWidth = view.viewWidth;
		float viewHeight = view.viewHeight;
		int scaled;

		// the longer side is stretched and snapped to a multiple of 24
		if (viewWidth >= viewHeight) {
			// The longer side keeps the aspect ratio against a 240 base and is snapped down to a
			// multiple of 24; a 1920x1080 view gives 240*1920/1080 = 426, and 426 - 18 = 408 for
			// screenWidth.
			scaled = (int) (base * viewWidth / viewHeight);
			screenWidth = scaled - scaled % 24;
		} else {
			scaled = (int) (base * viewHeight / viewWidth);
			screenHeight = scaled - scaled % 24;
		}

		// A resume without a pending layout keeps the existing screen, but screenWidth and
		// screenHeight have still been recomputed above.
		if (resumed && !layoutPending) {
			return;
		}

		int height;
		float scaleY;
		float scaleX;

		if (viewWidth >= viewHeight) {
			// The scale uses the unsnapped 426, so the logical screen fills the view exactly; only
			// screenWidth and screenHeight carry the snapped size.
			scaleX = viewWidth / scaled;
			height = screenHeight;
			scaleY = viewHeight / height;
		} else {
			int width = screenWidth;
			scaleX = viewWidth / width;
			scaleY = viewHeight / scaled;
			height = scaled;
			// After this swap, scaled and height hold the width and height in both branches, so
			// the Screen call below takes its arguments in the same order.
			scaled = width;
		}

		if (screen == null) {
			screen = new Screen(gameView.surface, scaled, height, scaleX, scaleY);
		} else {
			screen.resize(gameView.surface, scaled, height, scaleX, scaleY);
		}

		screen.attach(Screen.graphics);
		screen.attach(Screen.hudGraphics);
	}

	public final void showResult() {
		if (!resumed) {
			// A draw counts as a loss unless forcedWin is set; in play mode 1 a loss in rounds up
			// to 2 skips the result screen.
			if (scores[0] <= scores[1] && !forcedWin) {
				if (playMode == 1 && round <= 2) {
					skipResultScreen = true;
					nextState = 16;
				} else {
					music.play(0, true, true);
				}
			} else {
				music.play(0, true, true);
				won = true;
			}
		}

		if (!skipResultScreen) {
			if (!resumed) {
				// displayedRound is one ahead of round; reaching 7 with a win marks the
				// championship.
				if ((displayedRound = round + 1) == 7 && won) {
					wonChampionship = true;
				}
				resultPhase = 0;
				resultTimer = 0;
			}

			input.setMode(1);
			input.setButtons(96);
			input.configureButton(64, 3, 0, 0);

			resumed = false;
			layoutPending = false;

			screen.prepareResult(!won, wonChampionship);
			frameTimer.start();

			// The loop runs until a choice moves nextState off 9 or the frame timer stops.
			while (nextState == 9 && frameTimer.isRunning()) {
				music.update(frameTime);
				sounds.update(frameTime);

				int event = input.poll();

				screen.beginFrame();
				screen.drawResult(won, displayedRound, event);
				screen.drawResultEffects();
				Screen.graphics.begin();
				Screen.graphics.end();
				input.draw(Screen.graphics.canvas);
				screen.endFrame(true);

				if (resultPhase == 0 && ((event & 0x2000) != 0 || view.touch.isBackPressed())) {
					view.touch.setBackPressed(false);
					sounds.play(1);

					if (wonChampionship && !watchMode) {
						resultPhase = 1;
						// resultTimer counts frames; after 128 loop passes nextState becomes 13.
						resultTimer = 128;
						screen.startFadeOut(2);
					} else {
						if (playMode == 2 || playMode == 3) {
							// Play modes 2 and 3 return at once, skipping finishResult and the
							// reset of the resume flags.
							nextState = 2;
							return;
						}
						nextState = 16;
					}
				}

				input.resetAll();

				// fade out before moving on after a championship
				if (resultPhase == 1) {
					music.update(frameTime);

					if (--resultTimer <= 0) {
						nextState = 13;
					}
				}

				frameTimer.waitFrame(frameTime);
			}

			if (frameTimer.isRunning()) {
				screen.finishResult();
			}
		}

		resumed = false;
		layoutPending = false;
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
				data = FileStore.load(view.context, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.clearScores();
			saveStore.clearTeams();
			saveStore.commit();

			try {
				FileStore.saveWithMode(view.context, 0, data, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.commit();
		}

		// Stored after the reset so the next run returns at the hasVersion check.
		saveStore.writeString(0, 0, "4.0.2");

		versionUpdated = true;
	}
}
