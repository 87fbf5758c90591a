package app.game;

import ads.AdControls;
import app.engine.MiscUtils;
import app.engine.SoundPlayer;

public class SoccerGame
{

	/**
	 * Lineup screen loop: moving, swapping and substituting players,
	 * before or during a match.
	 */
	public void runPlayFrame()
	{
		if (isIdle())
		{
			AdControls.hideBanner(assets);
		}

		// A lineup visit that left for state 29 gets back the match flag it saved in
		// inMatch. Otherwise the screen edits the match lineup when entered from state 3 or
		// state 4.
		boolean fromState3 = scene.matchesRecent(1, 3);
		boolean fromState4 = scene.matchesRecent(1, 4);
		boolean editRequested = fromState4 ? true : fromState3;
		boolean inMatch = scene.matchesRecent(1, 29) ? SoccerGame.inMatch : editRequested;

		if (inMatch)
		{
			continuing = true;
		}

		if (paused2)
		{
			inputHandler.play(0, true, false);
		}

		// Cursor, selection, scroll and keeper state are reset only on first entry or after a
		// restart. Later entries keep them.
		if ((!loaded) || (restarted))
		{
			restarted = false;

			colIndex = activeTeamId;
			cursorRow = 0;
			cursorColumn = 0;
			editMode = 0;
			formationSlot = -1;
			pendingSlot = -1;
			selectedRow = -1;
			selectedColumn = -1;
			elapsedTime = 0;
			choosingKeeper = false;
			pendingNotice = 0;
			prevScrollY = -1.0F;
			dragRefY = -1.0F;
			scrollY = 0.0F;
			substitutionMade = false;
			returnToMatch = fromState4;

			// Returning from state 20 or 29 restores the cursor and scrolls it into view, clamped
			// to rows * 18 - 208. With 20 rows the limit is 152, so cursor row 12 (192) scrolls to
			// 152.
			if ((scene.matchesRecent(1, 20)) || (scene.matchesRecent(1, 29)))
			{
				cursorRow = secondShooter;
				cursorColumn = savedCursorColumn;
				scrollY = cursorRow * 16;

				int rows = rosters[0].count;
				if (scrollY > rows * 18 - 208)
				{
					scrollY = rows * 18 - 208;
				}
			}

			// When the stage needs a goalkeeper choice, the screen opens in keeper mode with the
			// notice pending. The cursor is moved to a cell that nextCell accepts.
			if (isKeeperFocused(false))
			{
				pendingNotice = 1;
				choosingKeeper = true;
				int[] cell = nextCell(cursorRow, cursorColumn, rosters[0], true, inMatch);
				cursorRow = cell[0];
				cursorColumn = cell[1];
			}

			// The saved list offset is reused only in a match or when returning from state 23.
			// Otherwise the list starts at 0.
			int listOffset = !inMatch && !scene.matchesRecent(1, 23) ? 0 : homeKit;
			board.prepareScreen(colIndex, inMatch, listOffset);
		}

		setupLights(inMatch);

		// Clearing loaded makes the next entry rerun the setup block. This happens outside a match
		// or while paused2 is set.
		if ((!inMatch) || (paused2))
		{
			loaded = false;
			running = false;
		}

		loop.start();
		boolean dragging = false;

		while ((scene.isCurrent(17)) && (loop.isRunning()))
		{
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			overlay.advance(frameDelta);

			elapsedTime += frameDelta;
			inputHandler.update(frameDelta);

			board.beginFrame();

			board.drawLineupBack(
					rosters[0],
					cursorRow,
					cursorColumn,
					editMode,
					selectedRow,
					inMatch,
					(int) scrollY,
					dragging);

			Engine.graphics.drawToBackBuffer();

			board.drawLineupFront(
					rosters[0],
					cursorRow,
					cursorColumn,
					editMode,
					selectedRow,
					inMatch,
					(int) scrollY);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);

			overlay.draw(Engine.graphics.surfaceCanvas);

			drawScore();

			board.endFrame(true);
			showPromo();

			if (pendingNotice == 1)
			{
				ChoiceDialog dialog = new ChoiceDialog(GameTables.goalKeeperMessage[language], 0, 80, 160, 50, true, true, frameDelta);

				dialog.setListener(sfx);
				dialog.run(board, assets, input, loop);
				dialog.drawHint(board);

				pendingNotice = 0;
			}

			int event = input.computeFlags();

			// Pointer handling: drag scrolls the list, release picks a row
			handleEvent:
			{
				if (event != Integer.MIN_VALUE)
				{
					if (event == 1073741824)
					{
						if (canMoveDown())
						{
							dragging = true;
						}
						else
						{
							if (canShoot())
							{
								float pointerY = input.getPivotY();

								if (dragRefY < 0.0F)
								{
									dragRefY = pointerY;
								}

								float lastY = prevScrollY;
								// The first sample of a drag gives no movement because prevScrollY
								// holds -1 until then. Dividing by scale turns pixels into layout
								// units: a 30 px pull at scale 1.5 moves the list 20 units.
								float deltaY = lastY >= 0.0F ? (lastY - pointerY) / Engine.graphics.scaleY : 0.0F;

								prevScrollY = pointerY;

								// While dragging, the list may overscroll by 8 units past either
								// end (top -8, bottom rows * 18 - 200). On release it snaps back
								// to the range 0 to rows * 18 - 208.
								if ((scrollY += deltaY) < -8.0F)
								{
									scrollY = -8.0F;
								}

								int rows = rosters[0].count;
								if (scrollY > rows * 18 - 200)
								{
									scrollY = rows * 18 - 200;
								}
							}
							else
							{
								prevScrollY = -1.0F;
								dragRefY = -1.0F;

								if (scrollY < 0.0F)
								{
									scrollY = 0.0F;
								}

								int rows = rosters[0].count;
								if (scrollY > rows * 18 - 208)
								{
									scrollY = rows * 18 - 208;
								}
							}

							dragging = false;
						}
					}
					else
					{
						dragging = false;
					}
				}
				else
				{
					// Runs a round inline in state 29 and keeps the cursor, so the setup block can
					// restore it when this screen is entered again. If the frame timer stopped
					// during the round, the rest of the pointer handling is skipped.
					if (canMoveDown())
					{
						scene.push(29);

						SoccerGame.inMatch = inMatch;

						sfx.playSound(1);
						secondShooter = cursorRow;
						savedCursorColumn = cursorColumn;

						overlayMode = false;

						runFormationEdit();

						if (!loop.isRunning())
						{
							dragging = false;
							break handleEvent;
						}

						setupLights(inMatch);
					}

					if (canShoot())
					{
						prevScrollY = -1.0F;

						if (scrollY < 0.0F)
						{
							scrollY = 0.0F;
						}

						int rows = rosters[0].count;
						if (scrollY > rows * 18 - 208)
						{
							scrollY = rows * 18 - 208;
						}

						// A release counts as a tap only if the pointer stayed within 30 px of
						// where the drag began. The row is the pointer's offset below the list top
						// (layout y 24) plus the scroll, divided by 18 scaled units. With scale 2,
						// top 48 px, scrollY 36 and pointer 200: (200 - 48 + 72) / 36 = 6.2, so
						// row 6.
						if ((Math.abs(dragRefY - input.getPivotY()) <= 30.0F) && (canShoot()))
						{
							float scale = Engine.graphics.scaleY;
							int pointerCell = (int) ((input.getPivotY() - board.toScreenY(24) + scrollY * scale) / (scale * 18.0F));

							// Tapping the row already under the cursor acts as the select event
							// 0x2000, handled further down in the same frame.
							if (pointerCell == cursorRow)
							{
								event = 8192;
							}

							cursorRow = pointerCell;

							if (pointerCell < 0)
							{
								cursorRow = 0;
							}

							int count = rosters[0].count;
							if (cursorRow > count - 1)
							{
								cursorRow = count - 1;
							}

							Engine.idleTime = 0;
						}
						dragRefY = -1.0F;
					}

					dragging = false;
				}
			}

			// In entry mode 4, event 0x100000 saves the roster and goes to state 20. The cursor is
			// stored so the setup block can restore it on return.
			if (((0x100000 & event) != 0) && (gameMode == 4))
			{
				scene.push(20);
				sfx.playSound(1);
				secondShooter = cursorRow;
				savedCursorColumn = cursorColumn;
				rosters[0].encodeTo(saveStore, false);
			}

			if (editMode != 0)
			{
				if (editMode == 2)
				{
					if ((event & 0x2000) != 0)
					{
						if ((cursorRow != selectedRow) && ((!inMatch) || (isValidCell(0, cursorRow))))
						{
							input.resetAll();

							RosterStore roster = rosters[0];
							byte[] positions = roster.ids;
							int outRow = selectedRow;
							byte incoming = positions[outRow];
							int inRow;
							// The bench player (negative position) always ends up as the incoming one
							if (incoming < 0)
							{
								inRow = outRow;
								outRow = cursorRow;
							}
							else
							{
								inRow = cursorRow;
								incoming = positions[inRow];
							}

							byte outgoing = positions[outRow];
							// A swap is allowed only between one field row (position >= 0) and one
							// bench row (position < 0), and only when the incoming row's cell
							// value is at most 1.
							boolean crossing = ((outgoing >= 0) && (positions[inRow] < 0)) || ((outgoing < 0) && (positions[inRow] >= 0));
							boolean allowed = (getCellValue(roster.teamIndex, inRow, inMatch) <= 1) & crossing;

							boolean confirmed;
							if ((inMatch) && (allowed))
							{
								sfx.playSound(1);

								String title = GameTables.substitutionConfirm[language] + "\n";
								String outLine = "  OUT : " + MiscUtils.padNumber(rosters[0].statuses[outRow], 2, false) + "  " + rosters[0].names[outRow][language] + "\n";
								String inLine = "  IN  : " + MiscUtils.padNumber(rosters[0].statuses[inRow], 2, false) + "  " + rosters[0].names[inRow][language] + "\n";

								// Half-width text is sized at 7 units per character plus 1, so a
								// 20-character line gives 141. Other text is measured in pixels
								// and divided by density. The dialog adds 25 to this width.
								float width = MiscUtils.isHalfWidth(outLine) && MiscUtils.isHalfWidth(inLine)
										? (outLine.length() > inLine.length() ? outLine.length() : inLine.length()) * 7 + 1
										: (Engine.graphics.textPaint.measureText(outLine) > Engine.graphics.textPaint.measureText(inLine) ? Engine.graphics.textPaint.measureText(outLine) : Engine.graphics.textPaint.measureText(inLine)) / Engine.graphics.scaleX;

								ChoiceDialog dialog = new ChoiceDialog(title + outLine + inLine, GameTables.yesOption[language], GameTables.noOption[language], 1, 0, 80, (int) (width + 25.0F), 85, true, frameDelta);

								dialog.setListener(sfx);
								confirmed = dialog.run(board, assets, input, loop);
							}
							else
							{
								confirmed = true;
							}

							if ((confirmed) && (allowed))
							{
								if (!inMatch)
								{
									sfx.playSound(1);
								}

								// These two writes exchange the position values of the two rows.
								// In a match, mark -2 goes on the incoming row and -3 on the
								// outgoing one, and countsA[0] counts the substitution.
								byte[] current = rosters[0].ids;
								current[inRow] = current[outRow];
								current[outRow] = incoming;

								if (inMatch)
								{
									int[] marks = formationTable[0];
									marks[inRow] = -2;
									marks[outRow] = -3;

									countsA[0]++;
									substitutionMade = true;

									updateStaminaPercent(outRow);
									assignPlayer(outRow, inRow);
								}

								editMode = 0;
								// The cursor follows the player who came in. The selected column
								// is restored if the current one is not valid on the new row.
								cursorRow = inRow;

								if (!inRange(inRow, cursorColumn))
								{
									cursorColumn = selectedColumn;
								}
								selectedRow = -1;
							}
							else
							{
								if (!allowed)
								{
									sfx.playSound(2);
								}
								editMode = 0;
								selectedRow = -1;
							}
							board.setEditMode(editMode, inMatch);
						}
						else
						{
							sfx.playSound(2);
							editMode = 0;
							selectedRow = -1;
							board.setEditMode(0, inMatch);
						}
					}
					else if ((assets.input.isPending()) || ((event & 0x10000) != 0))
					{
						assets.input.setPending(false);
						sfx.playSound(2);
						editMode = 0;
						cursorRow = selectedRow;

						if (!inRange(cursorRow, cursorColumn))
						{
							cursorColumn = selectedColumn;
						}
						selectedRow = -1;
						board.setEditMode(editMode, inMatch);
					}
				}
			}
			else if ((event & 0x2000) != 0)
			{
				int cellValue = getCellValue(activeTeamId, cursorRow, inMatch);
				byte[] positions = rosters[0].ids;
				int row = cursorRow;

				// Only field rows can start a move here. In a match, this also needs fewer than 5
				// substitutions in countsA[0], and fewer than 3 in countsB[0] unless paused2 is
				// set.
				if ((positions[row] >= 0) && ((countsA[0] < 5) || (!inMatch)) && ((countsB[0] < 3) || (!paused2) || (!inMatch)))
				{
					if (choosingKeeper)
					{
						if (cellValue <= 1)
						{
							// Make the chosen player the goalkeeper
							int slot = teams[0].indexOfSlot(row);

							Racer[] slots = teams[0].slots;
							Racer previous = slots[0];

							slots[0] = slots[slot];
							slots[0].index = 0;
							slots[0].controlMode = 1;
							slots[slot] = previous;
							previous.index = slot;
							previous.controlMode = 0;
							previous.isOut = true;
							previous.x = -100000;

							setupPlayer(0, true);

							int keeperRow = rosters[0].findIndexById(0);

							byte[] current = rosters[0].ids;
							current[keeperRow] = current[row];
							current[row] = 0;

							int[] marks = formationTable[0];
							marks[keeperRow] = -3;
							marks[row] = -2;

							updateStaminaPercent(keeperRow);
							corner = null;
							choosingKeeper = false;
							sfx.playSound(1);
						}
						else
						{
							sfx.playSound(3);
						}
					}
					else if ((inMatch) && (!isValidCell(0, row)))
					{
						sfx.playSound(3);
					}
					else
					{
						// A position with no grid cell (-1) cannot be moved, so it only plays the
						// error sound.
						int slot = Squad.findGridCell(activeTeamId, rosters[0].ids[cursorRow]);
						formationSlot = slot;

						if (slot != -1)
						{
							editMode = 2;
							selectedRow = cursorRow;
							selectedColumn = cursorColumn;
							pendingSlot = slot;
							sfx.playSound(1);
						}
						else
						{
							sfx.playSound(3);
						}
					}
				}
				else if (choosingKeeper)
				{
					pendingNotice = 1;
					sfx.playSound(3);
				}
				else if (((!inMatch) && (cellValue <= 1))
						|| ((inMatch) && (countsA[0] < 5) && ((countsB[0] < 3) || (paused2)) && (cellValue <= 1) && (isValidCell(0, row))))
				{
					editMode = 2;
					selectedRow = cursorRow;
					selectedColumn = cursorColumn;
					sfx.playSound(1);
				}
				else
				{
					sfx.playSound(3);

					// Explains the limits only when a count limit, not the cell value, caused the
					// refusal.
					if ((inMatch) && ((countsA[0] >= 5) || ((!paused2) && (countsB[0] >= 3))))
					{
						input.resetAll();

						new ChoiceDialog(GameTables.substitutionRules[language], 0, 80, 180, 75, true, true, frameDelta).run(board, assets, input, loop);
					}
				}

				board.setEditMode(editMode, inMatch);
			}
			else if (assets.input.isPending())
			{
				assets.input.setPending(false);
				showTitle();
			}
			else if ((event & 0x10000) != 0)
			{
				int mode = gameMode;

				if ((mode != 1) && (mode != 2) && (mode != 3))
				{
					if (mode == 4)
					{
						scene.push(25);
						rosters[0].encodeTo(saveStore, false);
						sfx.playSound(0);
					}
				}
				else if (inMatch)
				{
					// A match lineup can only be left when isLeadPlayerActive passes. Otherwise the
					// goalkeeper notice is shown again on the next frame. The exit goes back to
					// state 4 if the screen was entered from there, else to state 3 with play
					// reset. The team's tactics are reapplied to the new formation in both cases.
					if (isLeadPlayerActive())
					{
						if (returnToMatch)
						{
							scene.push(4);
						}
						else
						{
							scene.push(3);
							resetPlayState();
						}

						Squad team = teams[0];
						team.engine.loadBoard(team.getGrid());
					}
					else
					{
						pendingNotice = 1;
					}
					sfx.playSound(1);
				}
				else
				{
					if (mode != 1)
					{
						if ((mode == 2) || (mode == 3))
						{
							scene.push(19);
							prepareNextMatch();
						}
					}
					else
					{
						rosters[0].encodeTo(saveStore, true);
						scene.push(16);
					}
					sfx.playSound(2);
				}
			}

			input.resetAll();

			loop.waitFrame(frameDelta);
		}

		// Final lineup handling is skipped when leaving for state 29, so a round started from this
		// screen returns to an unfinished edit.
		if ((loop.isRunning()) && (!scene.isCurrent(29)))
		{
			if (inMatch)
			{
				board.applyLineup(scene.isCurrent(3), teams);

				if ((!scene.isCurrent(3)) && (!scene.isCurrent(4)))
				{
					loaded = false;
					running = false;
				}

				// countsB[0] goes up at most once per visit to this screen in which a substitution
				// was made, and not while paused2 is set.
				if ((substitutionMade) && (!paused2))
				{
					countsB[0]++;
				}
			}

			SoccerGame.inMatch = false;

			board.closeScreen();
		}
	}

	/**
	 * Options screen loop.
	 */
	public void runTuningMenu()
	{
		if (!loaded)
		{
			(aiState = new TuningOption(language)).loadFromTuning();

			board.prepareScreen();
		}

		input.setMode(1);

		input.setFlags(6688);

		input.setSlot(512, 1, 0, 0);

		input.setSlot(2048, 3, 0, 0);
		input.setSlot(4096, 3, 1, 0);

		loaded = false;
		running = false;

		settingsMenu.configure(
				Engine.graphics,
				board.toScreenX(95),
				board.toScreenY(30),
				(int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
				Engine.images[13],
				8,
				11,
				false,
				false,
				false,
				true,
				assets.getWidth());

		aiState.configure(
				Engine.graphics,
				board.toScreenX(32),
				board.toScreenY(91),
				16,
				Engine.images[13],
				8,
				11,
				true,
				false,
				true,
				true,
				assets.getWidth());

		loop.start();

		while ((scene.isCurrent(24)) && (loop.isRunning()))
		{
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			overlay.advance(frameDelta);
			board.beginFrame();
			board.drawMenu(
					GameState.currentPage,
					aiState,
					gameMode != 0,
					true);

			Engine.graphics.drawToBackBuffer();
			board.drawList(settingsMenu,
					gameMode != 0, false, aiState);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			overlay.draw(Engine.graphics.surfaceCanvas);

			drawScore();

			board.endFrame(true);
			showPromo();

			int n = input.computeFlags();

			if (assets.input.isPending())
			{
				assets.input.setPending(false);
				showTitle();
			}

			// Options are committed and written to storage before the move to state 11.
			if ((0x10000 & n) != 0)
			{
				sfx.playSound(0);
				aiState.saveToTuning();

				Ball.saveToStorage(saveStore);

				scene.push(11);
			}

			switch (n)
			{
				case 1073741824:
					if (aiState.handleTap(input.getPivotX(),
							input.getPivotY()))
					{
						sfx.playSound(0);
						Engine.idleTime = 0;
					}
					break;
				case Integer.MIN_VALUE:
					aiState.resetTouch(input.getPivotX(),
							input.getPivotY());
					break;
				// For option 3 the two directions are swapped, so that row steps the other way
				// from the rest.
				case 262144:
					if (aiState.currentRow == 3)
					{
						aiState.previousOption();
					}
					else
					{
						aiState.nextOption();
					}
					sfx.playSound(0);
					Engine.idleTime = 0;
					break;
				case 524288:
					if (aiState.currentRow == 3)
					{
						aiState.nextOption();
					}
					else
					{
						aiState.previousOption();
					}
					sfx.playSound(0);
					Engine.idleTime = 0;
					break;
			}

			input.resetAll();

			loop.waitFrame(frameDelta);
		}
	}

	/**
	 * Help screen loop.
	 */
	public void runHelpScreen()
	{
		if (isIdle())
		{
			AdControls.hideBanner(assets);
		}

		if (!loaded)
		{
			board.prepareScreen();
		}

		setupHelpLayout();

		loaded = false;
		running = false;

		loop.start();

		while ((scene.isCurrent(8)) && (loop.isRunning()))
		{
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			board.beginFrame();
			board.drawHelpBack();
			Engine.graphics.drawToBackBuffer();
			board.drawHelpFront();
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			board.endFrame(true);

			int n = input.computeFlags();

			if (assets.input.isPending())
			{
				assets.input.setPending(false);
				showTitle();
			}

			if ((0x10000 & n) != 0)
			{
				sfx.playSound(2);
				scene.push(2);
			}

			// The help page request carries the current language index as a query parameter.
			if ((n & 0x2000) != 0)
			{
				openUrl("http://soccer.example/android/?lang=" + language);
			}

			input.resetAll();

			loop.waitFrame(frameDelta);
		}
	}

	/**
	 * Selection screen loop.
	 */
	public void runSelectScreen()
	{
		if (isIdle())
		{
			AdControls.showBanner(assets);
		}

		if (!loaded)
		{
			board.prepareScreen();
		}

		setupInputMask();

		loaded = false;
		running = false;

		fontLarge.configure(
				Engine.graphics,
				board.toScreenX(95),
				board.toScreenY(40),
				(int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
				Engine.images[13],
				8,
				11,
				true,
				fontLarge instanceof TextCycler,
				true,
				true,
				assets.getWidth());

		loop.start();

		int m = 0;

		while ((scene.isCurrent(10)) && (loop.isRunning()))
		{
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			overlay.advance(frameDelta);

			// Re-layout once after the banner has appeared
			if ((m == 0) && (AdControls.getBannerHeight(assets) > 0))
			{
				setupInputMask();

				m = 1;
			}
			board.beginFrame();
			board.drawMenu(fontLarge, gameMode != 0);

			Engine.graphics.drawToBackBuffer();
			board.drawList(fontLarge, gameMode != 0, true, null);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			overlay.draw(Engine.graphics.surfaceCanvas);

			drawScore();

			board.endFrame(true);
			showPromo();

			int n = input.computeFlags();

			if (assets.input.isPending())
			{
				assets.input.setPending(false);
				showTitle();
			}

			switch (n)
			{
				case 65536:
					sfx.playSound(0);
					if (gameMode == 0)
					{
						scene.push(2);
					}
					else
					{
						scene.push(16);
					}

					break;
				case 1073741824:
					if (fontLarge.handleTap(
							input.getPivotX(),
							input.getPivotY()))
					{
						sfx.playSound(0);
						Engine.idleTime = 0;

						GameState.currentIndex = (fontLarge.currentRow);
						GameState.currentPage = (GameState.pages[GameState.currentIndex]);
					}
					break;
				case Integer.MIN_VALUE:
					fontLarge.resetTouch(
							input.getPivotX(),
							input.getPivotY());

					// A drag that ends on the selected item is turned into the select event, so it
					// takes the same confirm path as a key press.
					if (fontLarge.containsPoint(
							input.getPivotX(),
							input.getPivotY()))
					{
						n = 8192;
					}
					break;
			}

			if (n == 8192)
			{
				sfx.playSound(1);
				scene.push(11);
				Engine.idleTime = 0;

				GameState.currentIndex = (fontLarge.currentRow);
				GameState.currentPage = (GameState.pages[GameState.currentIndex]);
			}
			input.resetAll();

			loop.waitFrame(frameDelta);
		}
	}
}
