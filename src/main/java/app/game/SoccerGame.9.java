package app.game;

import app.engine.DialogActivity;
import app.engine.DialogBuilder;
import app.engine.DialogTask;
import app.engine.ExecuteTask;
import app.engine.FrameClock;
import app.engine.HudOverlay;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Music;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.engine.ScreenSync;
import app.engine.SoundPlayer;
import app.game2.LivesBar;
import app.game2.ReleaseChecker;

public class SoccerGame {

	public void playPenalty() {
		// matchSide is 1 when the focused team is on side 0. It mirrors the gauge and rotation
		// keys and picks the penalty spot and facing.
		int matchSide = Racer.focusTeam.direction == 0 ? 1 : 0;

		if (!loaded) {
			board.setScene(6);// game screen
			setPaused(true);
			Racer.resetFocus();
			homeKit = 0;

			kickingTeam = Racer.focusTeam.strengthA;
			activeSide = kickingTeam == 0 ? 1 : 0;

			Squad team = teams[kickingTeam];
			Board formation = formations[kickingTeam];
			int arg2 = team.direction;
			team.invokeAction(formation, arg2, 4, arg2);

			team = teams[activeSide];
			team.invokeAction(formations[activeSide], team.direction, 4, teams[kickingTeam].direction);

			team = teams[activeSide];

			if (team.direction == 0) {
				team.slots[0].moveToSmooth(444000, 1324000);
			} else {
				team.slots[0].moveToSmooth(444000, 92000);
			}

			teams[activeSide].slots[0].saveTimer = 0;

			if (matchSide != 0) {
				kickX = 444000;
				kickY = 228000;
			} else {
				kickX = 444000;
				kickY = 1187000;
			}

			int slot = teams[kickingTeam].pickBestSlotFor(kickX, kickY, 4);
			ball2 = teams[kickingTeam].slots[slot];
			ball2.isPaused = false;
			activeActor = ball2;

			if (matchSide != 0) {
				goalAngle = 960000;
			} else {
				goalAngle = 320000;
			}

			// goalAngle is held in thousandths of a table index, so 960000 reads entry 960. The
			// shooter stands 50 table units back from the spot along that facing.
			kickOffsetX = MathUtil.cosineTable[goalAngle / 1000] * 50;
			kickerOffsetY = MathUtil.sineTable[goalAngle / 1000] * 50;

			ball2.moveToSmooth(kickX - kickOffsetX, kickY - kickerOffsetY);
			pushAwayPlayers(teams[kickingTeam], teams[activeSide].direction, ball2);
			pushAwayPlayers(teams[activeSide], teams[activeSide].direction, teams[activeSide].slots[0]);
			Racer keeper = teams[activeSide].slots[0];
			Racer[] ignore = { ball2, keeper };
			Board.moveTowardTargets(teams[0].slots, kickX, kickY, 120000, ignore, true, false);
			Board.moveTowardTargets(teams[1].slots, kickX, kickY, 120000, ignore, true, false);
			Course.leftLaneX = 444000;
			Course.rightLaneX = 444000;

			// Distance at which a computer keeper reacts; 30000 plus 0, 5000 or 10000.
			shotDelay = MiscUtils.nextRandom(3) * 5000 + 30000;

			kickAngle = 0;
			kickPower = 0;
			shotType = 2;
			kickPhase = 0;
			aimTimer = 0;
			lastPitch = MapCamera.mode;

			ballTarget = null;
			fallingBlock = null;
			resetPlayers();

			ball.controlled = true;
			ball.currentTarget = null;
		}

		if (ball2.team.strengthA == 0)
			setupSetPieceButtons();

		// Cleared so the next call runs the setup block again.
		loaded = false;
		running = false;
		loop.start();

		while (scene.isCurrent(3) && loop.isRunning()) {
			inputHandler.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			spawnBonuses();

			MapCamera.updateOffsets();
			Body.sort(actors);
			startRound();
			int mask = input.computeMaskFlags();

			handleMatchInput(mask);

			if (!loop.isRunning())
				break;

			// aiming: direction and power of the penalty shot
			if (kickPhase == 2) {
				if (fallingBlock != null) {
					if ((mask & 0x100) != 0) {
						if (matchSide != 0)
							activeMove.rotateLeft();
						else
							activeMove.rotateRight();

						fallingBlock.setGoal(activeMove.angle);
					} else if ((mask & 0x200) != 0) {
						if (matchSide != 0)
							activeMove.rotateRight();
						else
							activeMove.rotateLeft();

						fallingBlock.setGoal(activeMove.angle);
					}

					if ((mask & 0x800) != 0) {
						if (matchSide != 0)
							activeMove.growGauge();
						else
							activeMove.shrinkGauge();
					} else if ((mask & 0x400) != 0) {
						if (matchSide != 0)
							activeMove.shrinkGauge();
						else
							activeMove.growGauge();
					}

					// The shot fires either when the 30000 cooldown has counted down or when the
					// player presses a shot input, whichever comes first.
					if (aimTimer == 0 || checkKickInput(mask)) {
						ball2.moveTo(kickX, kickY);
						ball.currentTarget = ball2;
						kickAngle = activeMove.angle;
						kickPower = activeMove.gauge;
						shotType = MiscUtils.nextRandom(3);
						kickPhase = 3;

						activeMove = null;
						ballTarget = null;
						fallingBlock = null;
						setPaused(false);
					}
				}

				// For a strengthB 2 shooter, the shot is released automatically once trackTarget
				// reports the aim has reached the target set on entering phase 2. activeMove is
				// always set by then.
				if (ball2.team.strengthB == 2 && aimTimer == 0 && hoverSprite == null && corner == null) {
					if (activeMove.trackTarget()) {
						ball2.moveTo(kickX, kickY);
						ball.currentTarget = ball2;
						kickAngle = activeMove.angle;
						kickPower = activeMove.gauge;
						shotType = MiscUtils.nextRandom(3);
						kickPhase = 3;

						activeMove = null;
						fallingBlock = null;
						ballTarget = null;
						setPaused(false);
					}
				}
			}

			input.resetSome();
			// Selecting the shooter again cancels aiming and restarts the walk-up in phase 0.
			if (hoverSprite != null) {
				if (hoverSprite.equals(ball2)) {
					ballTarget = ball2;
					fallingBlock = null;
					activeMove = null;
					kickPhase = 0;
				}

				if (hoverSprite.moveState == 2 || hoverSprite.moveState == 3 || hoverSprite.moveState == 0)
					hoverSprite = null;
			}

			// shot taken: goalkeeper reacts, ball is kicked
			if (kickPhase == 3) {
				ball2.moveTo(kickX, kickY);
				Squad activeTeam_ = teams[activeSide];

				if (activeTeam_.strengthB == 1) {
					Racer activePlayer = activeTeam_.slots[0];

					// Human keeper: the dive is chosen once, while saveTimer is still 0. No
					// direction input selects dive 0.
					if (activePlayer.saveTimer == 0) {
						if ((mask & 0x400) != 0) {
							activePlayer.useBoost(1);
						} else if ((mask & 0x800) != 0) {
							activePlayer.useBoost(2);
						} else {
							activePlayer.useBoost(0);
						}
					}
				} else if (ball2.state != 0 && ball2.distanceTo(ball) < shotDelay) {
					Racer activePlayer = teams[activeSide].slots[0];

					if (shotType == 0 && activePlayer.saveTimer == 0) {
						activePlayer.useBoost(1);
					} else if (shotType == 1 && activePlayer.saveTimer == 0) {
						activePlayer.useBoost(2);
					} else if (shotType == 2 && activePlayer.saveTimer == 0) {
						activePlayer.useBoost(0);
					}
				}

				// Base kick strength from the shooter. Strength 50 gives 0 + 500 + 10000 = 10500;
				// every point above or below 50 adds or removes 20.
				int expY = (ball2.dribbleStat - 50) * 20 + 500 + 10000;
				int dia = MiscUtils.nextRandom(3);
				int ang;

				if (teams[kickingTeam].strengthB == 1) {
					// Human-controlled shooter: lift comes from the input position between 10 and
					// 30, converted with the 1280000 / 360 step.
					ang = input.getTowerX(10, 30) * 1280000 / 360;
				} else {
					if (dia == 0)
						ang = 35555;
					else
						ang = 53333;
				}

				// Evaluated left to right in integer math, so the gauge fraction truncates: with
				// the random factor in -1..1, the jitter is 0 for any gauge from minGauge[4] up to
				// below maxGauge[4], and ±5332 only at full gauge.
				kickAngle = kickAngle + (MiscUtils.nextRandom(3) - 1) * (kickPower - Shooter.minGauge[4]) / (Shooter.maxGauge[4] - Shooter.minGauge[4]) * 5332;
				// Same truncation. The extra lift is 0 unless the gauge is full and the draw is 1,
				// when it adds 1280000 / 360 * 3 = 3555 * 3 = 10665.
				ang += MiscUtils.nextRandom(2) * (kickPower - Shooter.minGauge[4]) / (Shooter.maxGauge[4] - Shooter.minGauge[4]) * 1280000 / 360 * 3;

				// Power is expY scaled by (gauge * 3 / 2 - 50) percent. For example, gauge 100
				// gives 150 - 50 = 100, the full expY; gauge 40 gives 10 percent. A true result
				// means the ball is away and the penalty loop ends.
				boolean goaL = ball2.dispatch(kickAngle, ang, expY * (kickPower * 3 / 2 - 50) / 100, true);

				if (goaL) {
					if (teams[activeSide].strengthB == 2 && teams[activeSide].slots[0].saveTimer == 0)
						teams[activeSide].slots[0].assistToward(ball, teams[kickingTeam].direction);

					ball2.setState(11);
					ball2.speedLimit = 0;
					ball2.holdPosition();
					ballTarget = null;
					fallingBlock = null;
					Racer.focusTeam = null;
					ball.currentTarget = null;
					ball.controlled = false;
					activeUnit = teams[activeSide].slots[0];
					activeActor = ball;
					break;
				}
			}

			// shooter walks up to the ball
			if (kickPhase == 0) {
				if (ball2.x == ball2.targetA && ball2.y == ball2.targetB) {
					if (ball2.state == 0 || ball2.state == 1) {
						if (ball2.moveState == 2 || ball2.moveState == 0) {
							ball.reset(true);
							ball.reset(kickX, kickY, 0);
							ball.setHolder(ball2);
							ball2.speedLimit = 0;
							ball2.moveState = 0;
							ball2.setState(0);
							ball2.setGoal(goalAngle);
							ballTarget = ball2;

							if (ball2.team.strengthB == 1)
								fallingBlock = ball2;

							if (MapCamera.mode == 0) {
								if (teams[kickingTeam].direction == 0) {
									MapCamera.moveTo(444000, 148000);
								} else {
									MapCamera.moveTo(444000, 1220000);
								}
							}

							kickPhase = 1;
						}
					}
				} else {
					ball2.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
					ball2.setGoal(goalAngle);
				}
			}

			if (kickPhase == 1 && ball2.moveState == 0) {
				Racer keeper = teams[activeSide].slots[0];

				if (keeper.x == keeper.targetA && keeper.y == keeper.targetB) {
					ball2.setGoal(goalAngle);

					// Aiming starts only after the keeper is set and the shooter has finished
					// turning. Otherwise the Shooter would start from a stale heading.
					if (ball2.heading == ball2.targetHeading) {
						kickPhase = 2;
						kickAngle = goalAngle;
						ball2.setGoal(kickAngle);
						aimTimer = 1000 * 30;
						activeMove = new Shooter(4, ball.x, ball.y, kickAngle, ball2);

						if (ball2.team.strengthB == 2) {
							int di = MiscUtils.nextRandom(heightTable.length);
							kickAngle = kickAngle - Shooter.maxTurn + heightTable[di];

							int lim = Shooter.maxGauge[activeMove.mode];
							activeMove.setTarget(lim - MiscUtils.nextRandom(lim - Shooter.minGauge[activeMove.mode]) / 2, kickAngle);

							// A computer shooter gets a short randomized delay before its
							// automatic shot instead of the 30000 limit.
							aimTimer = 1000 * 2 + MiscUtils.nextRandom(1000) * 2;
						}
					}
				}
			}

			// While the keeper dive timer runs, both teams' players react to the ball against each
			// other.
			if (teams[activeSide].slots[0].saveTimer > 0) {
				teams[0].delegateUpdate(ball, teams[1].slots, false, false);
				teams[1].delegateUpdate(ball, teams[0].slots, false, false);
			}

			// Until the shot is aimed, the keeper is walked back to its goal line if it was moved
			// off it.
			if (kickPhase <= 1 && activeUnit == null) {
				Squad team = teams[activeSide];
				Racer keeper = team.slots[0];

				if (keeper.x != keeper.targetA || keeper.y != keeper.targetB) {
					if (team.direction == 0)
						keeper.moveToSmooth(444000, 1324000);
					else
						keeper.moveToSmooth(444000, 92000);
				}
			}

			releaseSprites();

			if (kickPhase != 0 || ball2.state == 13 || ball2.state == 14)
				moveUnits();

			if (isKeeperFocused(true)) {
				scene.push(17);
				runPlayFrame();

				// Leaves without the camera restore and setupMatchButtons below when the stage update
				// stopped the clock or changed the timer state.
				if (!loop.isRunning() || !scene.isCurrent(3))
					return;
				input.setMode(0);
			}

			if (teams[kickingTeam].direction == 0) {
				MapCamera.updateTarget(444000, 148000);
			} else {
				MapCamera.updateTarget(444000, 1220000);
			}

			MapCamera.scrollToTargetX();
			board.drawPitch();
			MapCamera.scrollToTargetY();
			board.drawPitch();
			loop.waitFrame(frameDelta);

			// Clamped so the zero tests at 283, 298 and 447 still fire when frameDelta overshoots.
			if (aimTimer > 0) {
				aimTimer -= frameDelta;
				if (aimTimer < 0)
					aimTimer = 0;
			}
		}

		// Runs only when the loop ended by a kick, not when play was stopped.
		if (loop.isRunning() && scene.isCurrent(3)) {
			spotlightTimer = 500;

			// Restores the camera if its mode changed after it was saved at the start of the
			// penalty.
			if (MapCamera.mode != lastPitch)
				MapCamera.commitPosition();

			difficulty = 0;
			setupMatchButtons();
		}
	}

	public void showInfoDialog() {
		// The dialog is shown only when versionUpdated is set, but the state reset below always happens.
		if (versionUpdated) {
			DialogBuilder task = ((DialogActivity) assets.context).dialogBuilder;
			new DialogTask(task).showMessage(android.R.drawable.ic_dialog_info, "PORTABLE SOCCER DX", GameTables.updateDoneMessage[language], GameTables.closeLabel[language]);
			loadStageData();
		}

		loaded = false;
		running = false;
		scene.push(27);
	}

	public final void releaseSprites() {
		int r = 0;

		// Indexes teams[1] with teams[0]'s slot count, so teams[1] needs at least as many slots.
		for (int f = 0; f < teams[r].slots.length; f++) {
			teams[r].slots[f].tick();
			teams[1].slots[f].tick();
		}

		ball.update();

		for (int f = 0; f < awayTeams.length; f++)
			awayTeams[f].advanceFrame();

		Course.updateCoordinates();
	}

	public void resetMatch2() {
		if (spectating) {
			offsetX2 = 2;
			round = 0;
			shortMatch = false;
			resetSeries();
			resetRow(0);
			resetRow(1);
			menuEnabled = false;
		} else {
			offsetX2 = 1;

			// With gameMode equal to 1, row 0 is kept and a pass target is picked instead.
			if (gameMode == 1)
				activeTarget = pickPassTarget();

			shortMatch = options.getValue(0, 2) == 1;

			if (gameMode != 1)
				resetRow(0);

			resetRow(1);
		}

		loadSettings(false);
		comboLevel = options.getValue(0, 6);

		// A roll of 5 is replaced by 2 plus nextRandom(3).
		if (comboLevel == 5) {
			comboLevel = 2 + MiscUtils.nextRandom(3);
		}

		keepSides = paused2 = false;

		MapCamera.loadMap(assets.context);
		balls = Course.createAll();

		awayTeams = PlayerSprite.createAll();
		difficulty = 1;

		ball = new Ball();
		ball.reset(444000, 708000, 0);
		ball.setBallType(ballType);
		randomizeFlags();
		initTeamBuffers();
		createTeams();
		initTeamSnapshots();
		setupTeams();
		buildSpriteList();
		MapCamera.offsets[0] = MapCamera.thresholdA;
		MapCamera.offsets[1] = MapCamera.thresholdA;
		soundOn = counter == 1;

		playerGoals = new int[2][26];
		colMap = new int[2][26];

		// flags needs at least 26 entries. -1 marks every entry unset.
		for (int f = 0; f < 26; f++) {
			staminaPercent[f] = -1;
		}

		resetAvailability();

		setPaused(true);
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
		hasSelection = false;
		scratchPair[0] = scratchPair[1] = 0;
		// Match length is (score + 1) * 60000. For example, score 2 gives 180000, or 90000 for a
		// short match.
		deathCounter = (score + 1) * 60000;

		if (shortMatch)
			deathCounter = deathCounter / 2;

		timeLeft = deathCounter;
		countdown = 0;
		introVelocity = 0;
		whistleSounded = false;

		MapCamera.centerOn(ball);
		Course.resetCoordinates();

		System.gc();
	}

	public void runShootout(boolean simOnly) {

		if (!loaded) {
			if (!simOnly) {
				board.setScene(6);// game screen
				difficulty = 16;
			}

			firstShooter = 0;
			secondShooter = 1;

			if (MiscUtils.nextRandom(2) == 0) {
				firstShooter = 1;
				secondShooter = 0;
			}

			// colTable holds each side's shootout goals, and both start at 0.
			colTable[firstShooter] = colTable[secondShooter] = 0;
			kickResults = new int[2][10 + 9];
			shootoutRound = 0;
			phase3 = 0;
		}

		// A simulated shootout ignores the clock and timer state and runs until a break decides
		// it.
		while ((scene.isCurrent(3) && loop.isRunning()) || simOnly) {
			if (phase3 == 0) {
				teams[firstShooter].direction = 0;
				teams[secondShooter].direction = 1;

				if (simOnly) {
					// Simulated kick: it scores when the draw reaches 100, and the draw's range is
					// set by the keeper's skill.
					int rnd = MiscUtils.nextRandom(teams[secondShooter].slots[0].nerveStat * 3 + 1);

					if (rnd >= 100) {
						colTable[firstShooter]++;
					}
				} else {
					playPenalty(firstShooter, secondShooter, shootoutRound);
					if (!loop.isRunning() || !scene.isCurrent(3))
						break;
				}

				// stop early once one side can no longer catch up
				if (shootoutRound < 5 && colTable[firstShooter] + 4 - shootoutRound < colTable[secondShooter]) {
					break;
				}

				// The second side has not kicked this round yet, so it still has 5 - shootoutRound
				// kicks. For example, round 3 with 4 to 0 gives 0 + 2 < 4, and the shootout stops.
				if (shootoutRound < 5 && colTable[secondShooter] + 5 - shootoutRound < colTable[firstShooter]) {
					break;
				}

				phase3 = 1;
			}

			if (phase3 == 1) {
				teams[firstShooter].direction = 1;
				teams[secondShooter].direction = 0;

				if (simOnly) {
					int rnd = MiscUtils.nextRandom(teams[firstShooter].slots[0].nerveStat * 3 + 1);

					if (rnd >= 100) {
						colTable[secondShooter]++;
					}
				} else {
					playPenalty(secondShooter, firstShooter, shootoutRound);
					if (!loop.isRunning() || !scene.isCurrent(3))
						break;
				}

				shootoutRound++;

				// After both kicks and the increment, each side has 5 - shootoutRound kicks left,
				// so the same unreachable test applies symmetrically.
				if (shootoutRound <= 5 && colTable[secondShooter] + 5 - shootoutRound < colTable[firstShooter])
					break;

				if (shootoutRound <= 5 && colTable[firstShooter] + 5 - shootoutRound < colTable[secondShooter])
					break;

				// sudden death after five rounds each
				if (shootoutRound >= 5 && colTable[firstShooter] != colTable[secondShooter])
					break;

				phase3 = 0;
			}
		}

		// Frame and screen handling apply only when the shootout was played, not simulated.
		if (!simOnly) {
			if (loop.isRunning() && scene.isCurrent(3)) {
				difficulty = 0;

				setupMatchButtons();
			}
		}
	}
}
