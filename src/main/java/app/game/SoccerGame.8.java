package app.game;

import ads.AdControls;
import app.engine.AssetLoader;
import app.engine.FrameClock;
import app.engine.HudOverlay;
import app.engine.LoadingScreen;
import app.engine.MathUtil;
import app.engine.Music;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.engine.ScreenSync;
import app.engine.SoundPlayer;
import app.game2.LivesBar;
import app.game2.ReleaseChecker;

// Holds the game's shared state and its menu screen loops.
public class SoccerGame 
{	

	public void showPanel(int level) {
		boolean soundEnabled = !saveStore.isSet(0, 3);
		setSoundState(soundEnabled, level);
	}

	public void startLoading() {
		if (!loaded) {
			activeStage = new ChoiceItem(language);
			activeStage.readLevel(saveStore, activeTeamId);
			board.prepareScreen();
		}
		activeStage.configure (
				Engine.graphics, 
				board.toScreenX(10),
				board.toScreenY(80),
				21,
				Engine.images[13],
				8,
				11,
				true,
				true,
				false,
				false,
				assets.getWidth());

		// 6752 is 4096 + 2048 + 512 + 64 + 32, covering the four slots set below plus 32.
		input.setFlags (6752);
		input.setSlot
		(64, 3, 0, 0);
		input.setSlot(512, 1, 0, 0);
		input.setSlot(2048, 3, 0, 0);
		input.setSlot(4096, 3, 1, 0);
		
		// Clearing loaded makes the next call rebuild the stage and reload the options screen.
		running  = loaded = false;
		loop.start();
		// The menu runs while screen 25 is current and the clock runs; any scene.push ends it at
		// the next check.
		while ((scene.isCurrent (25)) && loop.isRunning()){

			inputHandler.update (frameDelta);
			sfx.tickCooldowns(frameDelta);
			// Present the control bar according to the current selection.
			switch (activeStage.currentRow) {
				// Only row 1 steps through values, so it shows the 2048 and 4096 slots (6144) and
				// hides 64; rows 0 and 2 do the reverse.
				case 1:
					input.addFlags(6144);
					input.clearFlags(64);
					break;
				case 0:
				case 2:
					input.addFlags(64);
					input.clearFlags(6144);
					break;
				default:
					break;
			}
			board.beginFrame();
			board.drawMenu(activeTeamId, activeStage);
			Engine.graphics.drawToBackBuffer(); // draw back buffer to ...
			board.drawList(activeTeamId, activeStage);
			Engine.graphics.present(); // ... present on-screen buffer
			input.draw(Engine.graphics.surfaceCanvas);
			board.endFrame(true);
			int event = input.computeFlags();
			switch (event) {
				case Integer.MIN_VALUE:
	        		activeStage.resetTouch(input.getPivotX(), input.getPivotY());
	        		if (activeStage.containsPoint(input.getPivotX(), input.getPivotY())) {
	                    // Treat a tap on the selection as the confirm action.
	                    event = 8192;
	            }
					break;
				case 262144:
					// Previous and next change the value only on row 1, which matches the slots
					// shown there.
					if (activeStage.currentRow == 1) {
						activeStage.previous();
						sfx.playSound(0);
					}
					break;
				case 524288:
					if (activeStage.currentRow == 1) {
						activeStage.next();
						sfx.playSound(0);
					}
					break;
				case 1073741824:
					if (activeStage.handleTap(input.getPivotX(), input.getPivotY())) {
						sfx.playSound(0);
						Engine.idleTime = 0;
					}
					break;
				default:
					break;
			}
			
			// 8192 arrives both from the input and from a touch event rewritten above in the same
			// frame.
			if ((event & 0x2000) != 0) {
				switch (activeStage.currentRow) {
					case 0:
						sfx.playSound(1);
						scene.push(17);
						break;
					case 2:
						assets.input.setPending(false);
						sfx.playSound(1);
						// reset the level?
						ChoiceDialog dialog
						= new ChoiceDialog (
							GameTables.resetMessage[language], // prompt
							GameTables.yesOption[language], // yes
							GameTables.noOption[language], // no
							1,
							0,
							90, 140, 70,
							true,
							frameDelta);
						dialog.setListener(sfx);

						// The reset runs only when both the first and the second dialog answer
						// yes.
						if(dialog.run (board, assets, input, loop)){
							// ask a second time before resetting
							ChoiceDialog dialog2
							= new ChoiceDialog (
								GameTables.reallyConfirm[language], // prompt
								GameTables.yesOption[language], // yes
								GameTables.noOption[language], // no
								1,
								0,
								105, 100, 60,
								true,
								frameDelta);
							dialog2.setListener(sfx);
							if (dialog2.run (board, assets, input, loop)) {
								// The order matters: the block is reset first, then the squad
								// record is reloaded, and the stage reads its values last, so the
								// menu shows the reset data.
								rosters[0].resetFromAsset(assets.context, saveStore);
								Squad.loadRecord(saveStore, activeTeamId);
								activeStage.readLevel(saveStore, activeTeamId);
							}
						}
						dialog.drawHint(board);					
						break;
				}
			}
			
			if (assets.input.isPending()) {
					assets.input.setPending(false);
					showTitle();
			}

			if ((event & 0x10000) != 0) {
				sfx.playSound(0);
				scene.push(5);
			}

			input.resetAll();
			loop.waitFrame (frameDelta);
		} // end loop for menu

		// Choices are saved only when the loop ended by a screen change, not when the clock
		// stopped.
		if (loop.isRunning()) {
			// Store the choices
			LoadingScreen loader = new LoadingScreen(assets, board, frameDelta, "NOW LOADING");
			loader.start();
						activeStage.writeLevel(saveStore, activeTeamId);
						// Row 1's chosen value becomes the block's mode before the record is
						// reloaded.
						rosters[0].mode = activeStage.getIndex(1);
						Squad.loadRecord(saveStore, activeTeamId);
						loader.finish();
		}
	} 
	
	public final void tickMessageTimer() {
		int oldSlotCheckTimer = deathCounter;
		// Counts down by the frame time and stops at 0, so 10 with a delta of 16 gives 0, not -6.
		if ((deathCounter = oldSlotCheckTimer - frameDelta) < 0) {
			deathCounter = 0;
		}
		// introVelocity advances only while the counter is positive and side 0 holds the ball. A
		// null ball or holder skips it.
		if (deathCounter > 0 && ball != null && ball.holder != null && ball.holder.team.strengthA == 0) {
			introVelocity += frameDelta;
		}
	}
	
	public void loadStageData() {
		LoadingScreen loader = new LoadingScreen(assets, board, frameDelta, "NOW LOADING");
		loader.start();

		// Stores the 53 numbered CN assets named by the current cycles row under their numbers.
		// cycles is reset only after the loop, because the loop indexes by it.
		for (int i=0;i<53;i++) {
			byte[] temp = AssetLoader.readNumberedAsset(assets.context, "CN", GameTables.playerPermutations[cycles][i]);
			saveStore.writeBlock(1, GameTables.playerPermutations[cycles][i], temp);
		}
		cycles = 0;
		Squad.loadTables(saveStore);
		
		// done loading.
		loader.finish();
		}

	public void runMainLoop(){

        if( isIdle() ){
        	AdControls.showBanner(assets);
        }
		updateFrame();
		PickerModel buttonSet = battleOver ? recordMenu : helpMenu;
	buttonSet.configure
			(Engine.graphics, 
			0,
			board.toScreenY(80),
			(int)((Engine.graphics.textStyle.textSize / Engine.graphics.scaleX) + 8.0F),
			Engine.images[13],
			8,
			11,
			true,
			false,
			true,
			true,
			assets.getWidth());
		setupLayer();
		inputHandler.pause();
		sfx.pausePool();
		
		if (!loaded) {
			sfx.playSound(1);
		}

		// After a battle an extra option sits at row 1, which moves play to row 2 and the result
		// menu to row 3.
		int gameInProgress = battleOver?1:0;
		board.prepareScreen();
		loop.start();
			while ((scene.isCurrent(4)) && loop.isRunning()){
				inputHandler.update (frameDelta);
				sfx.tickCooldowns(frameDelta);
				inputHandler.update (frameDelta);
				board.beginFrame();
				board.drawMenu();
				Engine.graphics.drawToBackBuffer();
				board.drawList(buttonSet);
				Engine.graphics.present(); // push to the display
				input.draw(Engine.graphics.surfaceCanvas);
				board.endFrame(true);
				int event = input.computeFlags();
				switch (event) {
					case Integer.MIN_VALUE:
				        buttonSet.resetTouch(input.getPivotX(), input.getPivotY());
				        if (buttonSet.containsPoint(input.getPivotX(), input.getPivotY())) {
				            // Give tap-to-confirm the same behavior as the confirm action.
				            event = 8192;
				        }
						break;
					case 65536:
						sfx.playSound(2);
						scene.push(3);
						break;
					case 1073741824:
						if (buttonSet.handleTap(input.getPivotX(), input.getPivotY())) {
							sfx.playSound(0);
							Engine.idleTime = 0;
						}
						break;
					default:
						break;
				}
				if ((event & 0x2000) != 0) {

					if(buttonSet.currentRow == 0) {
					scene.push (3);
					sfx.playSound(2);
					}
					
					if (battleOver && buttonSet.currentRow == 1) {
						sfx.playSound(1);
						scene.push(17);
						restarted = true;
						runPlayFrame ();
						if (loop.isRunning() && scene.isCurrent(4)){
							setupLayer();
							if (isIdle()) {
				            	AdControls.showBanner(assets);
				            }
						} else {
							// Ends the menu loop when, after the sub-screen, the clock has stopped
							// or screen 4 is no longer current.
							break;
						}
					}

					if(buttonSet.currentRow == 1 + gameInProgress) {
						sfx.playSound(1);
						scene.push (29);
						inMatch = true;
						overlayMode = true;
						endingFlag = true;
						
						runFormationEdit();

						if (loop.isRunning() && scene.isCurrent(4)){
							overlayMode = false;
							setupLayer();
							if (isIdle()) {
				            	AdControls.showBanner(assets);
				            }
						} else {
							break;
						}
					}
					
					if(buttonSet.currentRow == 2 + gameInProgress) {
						showResultMenu();
					}
				}
			
			if (assets.input.isPending()) {
				assets.input.setPending(false);
				showTitle();
			}

			if ((0x800000 & event) != 0) {
				handleToggleKey(event);
			}

			input.resetAll();
			loop.waitFrame (frameDelta);
			} // end loop for menu

			// Screen 3 starts the game; any other screen clears the loaded, running and dirty
			// flags.
			if (loop.isRunning()) {
				if (scene.isCurrent(3)) {
					board.closeScreen();
				} else {
					running  = loaded = false;
					continuing = false;
				}

				inputHandler.resume();
				sfx.resumePool();
			}
            if (isIdle()) {
	            AdControls.hideBanner(assets);
            }
		}

	public void runStageSelect() {
		
        if( isIdle() ){
        	AdControls.hideBanner(assets);
        }
		
		int teamCount = GameTables.playerPermutations[cycles].length;
		
		if (!loaded) {
			LoadingScreen loader = new LoadingScreen(assets, board, frameDelta, "NOW LOADING");
			loader.start();
			
				board.prepareScreen();

			loader.finish();

			homeKit = 0;
			
			// Set cursor (+scroll) to the selected stage
			if (activeTeamId >= teamCount)
				activeTeamId = 0;
			cornerCount = activeTeamId;
			// One less than the cursor's row, wrapped to 0..7: cell 9 is row 2 and gives 1, and
			// cell 0 gives 7.
			frameDelay = ((cornerCount /4) +7) % 8;
			scale = -1;
			dragAnchorY = -1;
			// Scrolls so the cursor's row sits at the top; cell 9 gives 2 * 58 = 116.
			dragOffset = (cornerCount /4) * 58;
			activeTarget = -1;
		}
		
		int pageLen = (int) Math.ceil(teamCount / 4.0);
		// Three rows of 58 fit on screen, so only rows beyond the third can scroll: 20 stages make
		// 5 rows and a limit of 116, and 12 stages make 3 rows and a limit of 0.
		int maxOffset = (pageLen - 3) * 58; 
		if (maxOffset < 0) {
			maxOffset = 0;
		}
		// A shorter list can leave an earlier offset past the new limit.
		if (dragOffset > maxOffset) {
			dragOffset = maxOffset;
		}

		input.setMode(1);
		input.setFlags
		(608);
		input.setSlot(512, 1, 0, 0);
		input.setSlot(64, 3, 0, 0);

		running  = loaded = false;
		loop.start();
		while ((scene.isCurrent(5)) && loop.isRunning()){

			inputHandler.update (frameDelta);
			sfx.tickCooldowns(frameDelta);
			overlay.advance(frameDelta);
			setTimerValue(homeKit, cornerCount);
			board.beginFrame();

			board.drawStageBackground(activeTeamId,activeTarget, cornerCount, (int)dragOffset, 58);
			Engine.graphics.drawToBackBuffer(); // draw back buffer to ...
			board.drawStageCursor(activeTeamId, activeTarget);
			Engine.graphics.present(); // ... present on-screen buffer
			input.draw(Engine.graphics.surfaceCanvas);
			overlay.draw(Engine.graphics.surfaceCanvas);
			drawScore();
			board.endFrame(true);
			showPromo();
			int event = input.computeFlags();
			float dragDelta = 0.0F;

			if(event == Integer.MIN_VALUE) {
				// The last drag position is dropped so the next drag does not jump by the gap. The
				// overscroll allowed while dragging is pulled back into 0..maxOffset here.
				scale = -1;
				if(dragOffset<0)
					dragOffset = 0;
				if (dragOffset > maxOffset)
					dragOffset = maxOffset;
				// only a touch that has not been dragged far selects a cell
				if(Math.abs(dragAnchorY - input.getPivotY()) <= 30) {
					if (MathUtil.rectsOverlap(
							board.toScreenX(0), //float aX, 
							board.toScreenY(27), //float aY, 
							(Engine.graphics.scaleX * 240f), //float aWidth, 
							(Engine.graphics.scaleY * 193f), //float aHeight, 
							input.getPivotX(), //float bX, 
							input.getPivotY(), //float bY, 
							1f, //float bWidth, 
							1f //float bHeight
					)) {
						// The column is the touch x divided by a quarter of the 240-unit list
						// width, so it is 0 to 3.
						int cell = (int) ((input.getPivotX() - board.toScreenX(0)) / ((Engine.graphics.scaleX * 240f)/4));
						
						// Adds the row under the touch, counting the scrolled-off part: with
						// scaleY 1, dragOffset 116 and a touch 30 below the list top, (116 + 30) /
						// 58 = 2, so 2 * 4 is added to the column.
						cell += ((int) (((dragOffset * Engine.graphics.scaleY) + input.getPivotY() - board.toScreenY(27)) / (58 * Engine.graphics.scaleY)))*4;

						// if finger touch panel, tap on cursor => enter selection
						if (cornerCount == cell) {
							event = 8192;
						}
						
						// While the paired cell is being chosen, a tap on the chosen stage itself
						// leaves the cursor where it is.
						if(homeKit == 0 || activeTeamId != cell) {
							// Cells past the end of the list, such as the empty tail of the last
							// row, are ignored.
							if(cell < GameTables.playerPermutations[cycles].length) {
								cornerCount = cell;
								//check boundaries
								if(cornerCount<0)
									cornerCount = 0;
								if(cornerCount > GameTables.playerPermutations[cycles].length-1)
									cornerCount = GameTables.playerPermutations[cycles].length-1;
								Engine.idleTime = 0;
							}
						}

					}
				}
				// Ends the drag, so the next touch sets a new anchor.
				dragAnchorY = -1;
			}else if(event == 1073741824) {
				// drag scrolls the stage list
				if (MathUtil.rectsOverlap(
						board.toScreenX(0), //float aX, 
						board.toScreenY(27), //float aY, 
						(Engine.graphics.scaleX * 240f), //float aWidth, 
						(Engine.graphics.scaleY * 193f), //float aHeight, 
						input.getPivotX(), //float bX, 
						input.getPivotY(), //float bY, 
						1f, //float bWidth, 
						1f //float bHeight
				) || !(dragAnchorY < 0.0F)) {
					float touchY = input.getPivotY();
					if (dragAnchorY < 0.0F) {
						dragAnchorY = touchY;
					}
					if (scale >= 0.0F) {
						// scale holds the previous touch y, or -1 before the first move. The delta
						// is in unscaled units and is positive when the touch moves up.
						dragDelta = (scale - touchY) / Engine.graphics.scaleY;
					}
					scale = touchY;
					// While dragging, the list may overshoot by 20 at either end.
					if ((dragOffset += dragDelta) < -20.0F) {
						dragOffset = -20.0F;
					}
					float maxDrag = maxOffset + 20;
					if (dragOffset > maxDrag) {
						dragOffset = maxDrag;
					}
				}
			}
			
			if ((event & 0x2000) != 0) {

				setTimerValue(homeKit, cornerCount);
				
				switch (gameMode) {
				case 1:
				homeKit = 2;
				boolean value = options.getValue(0, 7) == 1;
				initFormation (value);
				teamMenu.currentRow = 0;
				confirmMenu.currentRow = 0;
				scene.push(15);
				break;
				case 2:
				case 3:
					// A stage not flagged as enabled goes on only if ensureUnlocked returns true.
					if (GameTables.enabledFlags[cornerCount] || ensureUnlocked(board)) {
						switch (homeKit) {
						case 0:
							homeKit = 1;

						// Moves to the paired cell in the same row. Columns 0 and 1 step right and
						// columns 2 and 3 step left, so cells 4 and 6 both give 5. A step past the
						// last cell goes back two instead, so 52 of 53 becomes 51.
						if(cornerCount%4<=1) {
							cornerCount++;
							if ((cornerCount >= GameTables.playerPermutations[cycles].length)) {
								cornerCount-=2;
							}
						}else {
							cornerCount--;
						}
						activeTarget = cornerCount;
						
						break;
						case 1:
							homeKit = 2;
							scene.push(3);
							continuing = false;
							resetRecords();
							readPadState();
						break;
					}
				}
					break;
				case 4:
					homeKit = 2;
					rosters[0] = new RosterStore(activeTeamId);
					rosters[0].decodeAll(saveStore, false);
					scene.push(25);
			}
			sfx.playSound(1);
			}
			
			if (assets.input.isPending()) {
				assets.input.setPending(false);
				showTitle();
			}

			if ((0x10000 & event) != 0) {
				switch (homeKit) {
				case 0:
					switch (gameMode) {
					case 1:
						scene.push(31);
						break;
					case 2:
					case 3:
						scene.push(22);
						break;
					case 4:
						scene.push(2);
						break;
					}
					break;
				case 1:
					// leave the cell choice and go back to the stage cursor
					homeKit = 0;
					cornerCount = activeTeamId;
					activeTarget = -1;
					// When isInWindow rejects the restored cursor, frameDelay becomes its row mod
					// 8; cell 9 gives 2.
					if (!isInWindow(cornerCount, frameDelay)) {
						frameDelay = cornerCount / 4 % 8;
					}
					break;
				}
				sfx.playSound(2);
			}

			input.resetAll();
			loop.waitFrame (frameDelta);
		} // end loop for menu
		
		if (loop.isRunning()) {
			board.closeScreen();
		}
	}
}
