package app.game;

import app.engine.FrameClock;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Music;
import app.engine.SoundPlayer;

public class SoccerGame {

    /**
     * Plays one penalty kick in three stages tracked by endingState: 0 run-up and kick, 1 ball
     * flight, 2 result display. When loaded is set, setup is skipped and play continues in
     * the stage already stored. Each stage returns early if the clock stops or scene leaves
     * state 3.
     */
    public final void playPenalty(int shootingTeam, int keepingTeam, int round) {
        if (!loaded) {
            endingState = 0;
            setAimVisible(false);
            board.fadeIn(16);
            homeKit = 0;
            shooterIndex = pickShooter(shootingTeam, round);
            Squad[] allTeams = teams;
            Board.placeRow(allTeams[0].slots, allTeams[1].slots, 1);
            // The keeper stands on the goal centre x of 444000, 10000 in front of the goal line at
            // y 82000.
            teams[keepingTeam].slots[0].resetPosition(444000, 92000);
            teams[keepingTeam].slots[0].saveTimer = 0;
            kickX = 444000;
            kickY = 228000;
            ball.reset(true);
            ball.reset(kickX, kickY, 0);
            (ball2 = teams[shootingTeam].slots[shooterIndex]).isPaused = false;
            // The angle is kept multiplied by 1000 so that goalAngle / 1000 indexes the trig
            // tables. The full turn is then 1280000, matching the elevation units.
            goalAngle = MathUtil.quadrantAngle(kickX, kickY, 444000, 95000, 1280) * 1000;
            kickOffsetX = MathUtil.cosineTable[goalAngle / 1000] * 50;
            int sine = MathUtil.sineTable[goalAngle / 1000];
            kickerOffsetY = sine * 50;
            // The shooter starts two aim offsets behind the spot (sine * 100 equals twice
            // kickerOffsetY). The run-up in phase 0 stops one offset behind it.
            ball2.reset(kickX - kickOffsetX * 2, kickY - sine * 100, 0);
            ball2.faceTowards(kickX - kickOffsetX, kickY - kickerOffsetY);
            ball.setHolder(ball2);
            Course.leftLaneX = 444000;
            Course.rightLaneX = 444000;
            // concedingTeam is 40000 plus a multiple of 2000 from nextRandom(4), so the computer
            // keeper's trigger distance varies between kicks.
            concedingTeam = MiscUtils.nextRandom(4) * 2000 + 40000;
            kickAngle = 0;
            kickPower = 0;
            firstTeam = 2;
            kickPhase = 0;
            aimTimer = 0;
            resetObjects();
            activeActor = null;
            if (MapCamera.mode == 0) {
                MapCamera.mode = 1;
            }
            penaltyActive = true;
            ballTarget = null;
            fallingBlock = null;
            shooter = null;
            startRound();
            Ball spotBall = ball;
            spotBall.controlled = true;
            spotBall.currentTarget = null;
        }
        if (ball2.team.strengthA == 0) {
            setupLocalControls();
        } else {
            setupRemoteControls();
        }
        MapCamera.setPosition(444000 - MapCamera.viewWidth / 2, 28000);
        board.refresh();
        loop.start();
        // Stage 0: run-up, aiming and the kick itself
        while (endingState == 0 && scene.isCurrent(3) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            spawnBonuses();
            if (gameMode == 3 && (!inputHandler.isPlaying() || inputHandler.currentTrack != 1)) {
                Music player = inputHandler;
                if (player.currentTrack != 1) {
                    player.play(1, true, false, 1);
                } else {
                    player.resume(1, true, false);
                }
            }
            MapCamera.updateOffsets();
            Body.sort(actors);
            startRound();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            // handleMatchInput can stop the clock. Leaving here keeps that frame's keys from
            // aiming or shooting.
            if (!loop.isRunning()) {
                break;
            }
            if (kickPhase == 2) {
                if (fallingBlock != null) {
                    if ((keys & 0x100) != 0) {
                        activeMove.rotateLeft();
                        fallingBlock.setGoal(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        activeMove.rotateRight();
                        fallingBlock.setGoal(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        activeMove.growGauge();
                    } else if ((keys & 0x400) != 0) {
                        activeMove.shrinkGauge();
                    }
                    // aimTimer reaching 0 forces the shot, so a human shooter cannot aim longer
                    // than the 30000 set when aiming starts.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        ball2.moveTo(kickX, kickY);
                        ball.currentTarget = ball2;
                        Shooter gauge = activeMove;
                        kickAngle = gauge.angle;
                        kickPower = gauge.gauge;
                        firstTeam = MiscUtils.nextRandom(3);
                        kickPhase = 3;
                        activeMove = null;
                        ballTarget = null;
                        fallingBlock = null;
                        setAimVisible(false);
                    }
                }
                // This branch and the one above never both fire on one frame. fallingBlock is
                // only set for kind 1, and activeMove is null once a shot is taken.
                if (ball2.team.strengthB == 2 && aimTimer == 0 && activeMove.trackTarget()) {
                    ball2.moveTo(kickX, kickY);
                    ball.currentTarget = ball2;
                    Shooter gauge = activeMove;
                    kickAngle = gauge.angle;
                    kickPower = gauge.gauge;
                    firstTeam = MiscUtils.nextRandom(3);
                    kickPhase = 3;
                    activeMove = null;
                    fallingBlock = null;
                    ballTarget = null;
                    setAimVisible(false);
                }
            }
            input.resetSome();
            if (kickPhase == 3) {
                Squad keepers = teams[keepingTeam];
                if (keepers.strengthB == 1) {
                    Racer keeper = keepers.slots[0];
                    int dive = keeper.saveTimer;
                    if (dive == 0) {
                        // The first phase-3 frame always commits a dive, so a human keeper must
                        // already be holding a direction key on that frame. Otherwise the dive is
                        // 0.
                        if ((keys & 0x400) != 0 && dive == 0) {
                            keeper.useBoost(1);
                        } else if ((keys & 0x800) != 0 && dive == 0) {
                            keeper.useBoost(2);
                        } else if (dive == 0) {
                            keeper.useBoost(0);
                        }
                    }
                } else {
                    Body kicker = ball2;
                    // The computer keeper waits until the kicker has left state 0 and is within
                    // concedingTeam of the ball, then commits to the dive rolled when the shot was
                    // taken.
                    if (kicker.state != 0 && kicker.distanceTo(ball) < concedingTeam) {
                        int choice = firstTeam;
                        Racer keeper;
                        if (choice == 0 && (keeper = teams[keepingTeam].slots[0]).saveTimer == 0) {
                            keeper.useBoost(1);
                        } else {
                            Racer rightKeeper;
                            if (choice == 1 && (rightKeeper = teams[keepingTeam].slots[0]).saveTimer == 0) {
                                rightKeeper.useBoost(2);
                            } else if (choice == 2) {
                                Racer centreKeeper = teams[keepingTeam].slots[0];
                                if (centreKeeper.saveTimer == 0) {
                                    centreKeeper.useBoost(0);
                                }
                            }
                        }
                    }
                }
                // Strength 50 gives 10500; each point above or below adds or removes 20, so
                // strength 80 gives 11100.
                int kickSpeed = (ball2.dribbleStat - 50) * 20 + 10500;
                int elevationRoll = MiscUtils.nextRandom(3);
                int elevation;
                // 1280000 angle units make a full turn
                if (teams[shootingTeam].strengthB == 1) {
                    // Converts degrees to angle units: 10 degrees is about 35555 and 15 degrees
                    // about 53333, the two values used for other control types.
                    elevation = input.getTowerX(10, 30) * 1280000 / 360;
                } else if (elevationRoll == 0) {
                    elevation = 35555;
                } else {
                    elevation = 53333;
                }
                int angle = kickAngle;
                int spread = MiscUtils.nextRandom(3) - 1;
                int power = kickPower;
                int[] minPower = Shooter.minGauge;
                int lowest = minPower[4];
                int[] maxPower = Shooter.maxGauge;
                // Integer division makes the deviation zero unless spread times (power - lowest)
                // reaches the full range, which is only at maximum power. There the angle shifts
                // by ±5332, about 1.5 degrees of 1280000. maxPower[4] must differ from
                // minPower[4].
                kickAngle = angle + spread * (power - lowest) / (maxPower[4] - lowest) * 5332;
                if (teams[shootingTeam].strengthB == 1) {
                    int drift = MiscUtils.nextRandom(2);
                    int currentPower = kickPower;
                    int floor = minPower[4];
                    // Same truncation: elevation gains 1280000 / 360 * 3 = 10665, about 3 degrees,
                    // only when drift is 1 and power is at maximum.
                    elevation += drift * (currentPower - floor) / (maxPower[4] - floor) * 1280000 / 360 * 3;
                }
                // Speed is scaled by a percentage of 1.5 * power - 50: power 100 gives 100%, power
                // 60 gives 40%. If kick returns false, phase 3 repeats next frame and the dive and
                // random rolls run again.
                if (ball2.dispatch(kickAngle, elevation, kickSpeed * (kickPower * 3 / 2 - 50) / 100, true)) {
                    Squad[] sides = teams;
                    if (sides[shootingTeam].strengthB == 2) {
                        Racer keeper = sides[keepingTeam].slots[0];
                        if (keeper.saveTimer == 0) {
                            keeper.assistToward(ball, 0);
                        }
                    }
                    Squad[] allSides = teams;
                    Racer keeper = allSides[keepingTeam].slots[0];
                    Ball kickedBall = ball;
                    keeper.saveTarget = kickedBall.predictCurve(kickedBall.estimateTimeTo(allSides[shootingTeam]));
                    ball2.setState(11);
                    Racer striker = ball2;
                    striker.speedLimit = 0;
                    striker.holdPosition();
                    ballTarget = null;
                    fallingBlock = null;
                    Racer.focusTeam = null;
                    Ball releasedBall = ball;
                    releasedBall.currentTarget = null;
                    releasedBall.controlled = false;
                    activeUnit = teams[keepingTeam].slots[0];
                    // Leaves stage 0 with endingState still 0. Code below treats that as a fresh
                    // finish and clears the resume flags.
                    break;
                }
            }
            if (kickPhase == 0) {
                Racer runner = ball2;
                // Aiming starts only once the run-up target is reached and the shooter is in state
                // 0 or 1 with move state 0 or 2.
                if (runner.x == runner.targetA && runner.y == runner.targetB) {
                    int state = runner.state;
                    if (state == 0 || state == 1) {
                        int move = runner.moveState;
                        if (move == 2 || move == 0) {
                            ball.setHolder(runner);
                            Racer ready = ball2;
                            ready.speedLimit = 0;
                            ready.moveState = 0;
                            ready.setState(0);
                            // 960000 is three quarters of the 1280000 full turn.
                            ball2.setGoal(960000);
                            Racer aimer = ball2;
                            ballTarget = aimer;
                            if (aimer.team.strengthB == 1) {
                                fallingBlock = aimer;
                            }
                            sfx.playIfIdle(8, 1000);
                            kickPhase = 1;
                        }
                    }
                } else {
                    runner.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
                    ball2.setGoal(960000);
                }
            }
            if (kickPhase == 1) {
                Racer runner = ball2;
                if (runner.moveState == 0) {
                    runner.setGoal(960000);
                    Racer animated = ball2;
                    if (animated.heading == animated.targetHeading) {
                        kickPhase = 2;
                        // A human shooter gets 30000 to aim. A computer shooter instead gets a
                        // random angle offset, a power near the top of the gauge, and a timer from
                        // 2000 upward in steps of 2.
                        aimTimer = 30000;
                        kickAngle = goalAngle;
                        Body spot;
                        activeMove = new Shooter(4, (spot = ball).x, spot.y, kickAngle, ball2);
                        if (ball2.team.strengthB == 2) {
                            int base = kickAngle - Shooter.maxTurn;
                            int[] offsets = heightTable;
                            kickAngle = base + offsets[MiscUtils.nextRandom(offsets.length)];
                            Shooter gauge = activeMove;
                            int top = Shooter.maxGauge[activeMove.mode];
                            gauge.setTarget(top - MiscUtils.nextRandom(top - Shooter.minGauge[activeMove.mode] - 10) / 2, kickAngle);
                            aimTimer = MiscUtils.nextRandom(1000) * 2 + 2000;
                        }
                    }
                }
            }
            Squad[] sides = teams;
            Squad keepers = sides[keepingTeam];
            Racer[] keeperSlots = keepers.slots;
            // Keeper tactics run only after the keeper has started a dive.
            if (keeperSlots[0].saveTimer > 0) {
                keepers.engine.planMoves(keeperSlots, sides[shootingTeam].slots, ball, 1, true, false);
            }
            releaseSprites();
            int state;
            // During the run-up, units move only while the shooter is in state 13 or 14.
            if (kickPhase != 0 || (state = ball2.state) == 13 || state == 14) {
                moveUnits();
            }
            loop.waitFrame(frameDelta);
            int remaining = aimTimer;
            // Clamped to exactly 0 because the shot triggers test aimTimer == 0.
            if (remaining > 0 && (aimTimer = remaining - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        if (loop.isRunning() && scene.isCurrent(3)) {
            if (endingState == 0) {
                loaded = false;
                running = false;
            }
            penaltyActive = false;
            if (!loaded) {
                endingState = 1;
                goalScored = false;
                ballCrossedLine = false;
                fadeStarted = false;
                // The ball gets 1000 of flight time to reach the line. The keeper stays spotlit
                // for the first 500.
                stageTimer = 1000;
                spotlightTimer = 500;
            }
            loop.start();
            // Stage 1: ball in flight, checked against the goal line
            while (endingState == 1 && scene.isCurrent(3) && stageTimer > 0 && loop.isRunning()) {
                int timeLeft = stageTimer;
                int delta = frameDelta;
                stageTimer = timeLeft - delta;
                if ((spotlightTimer -= delta) <= 0) {
                    spotlightTimer = 0;
                    activeUnit = null;
                }
                inputHandler.update(delta);
                sfx.tickCooldowns(frameDelta);
                spawnBonuses();
                MapCamera.updateOffsets();
                Body.sort(actors);
                startRound();
                int keys = input.computeMaskFlags();
                handleMatchInput(keys);
                if (!loop.isRunning()) {
                    break;
                }
                updateCamera(keys);
                input.resetSome();
                // The line is tested once per kick, and only while Racer.contestTimer is 0.
                // ballCrossedLine blocks a second count.
                if (!goalScored && !ballCrossedLine && ball.y < 82000 && Racer.contestTimer == 0) {
                    Ball lineBall = ball;
                    // The goal line runs along y 82000 from x 34000 to 854000. The ball's segment
                    // from its previous to its current position must cross it.
                    if (MathUtil.lineIntersection(34000L, 82000L, 854000L, 82000L, lineBall.prevX, lineBall.prevY, lineBall.x, lineBall.y) != null) {
                        ballCrossedLine = true;
                        Body crossing = ball;
                        int crossX = crossing.x;
                        // The goal mouth is x 381000 to 507000, 63000 either side of the 444000
                        // centre, and below height 46000.
                        if (crossX >= 381000 && crossX <= 507000 && crossing.z < 46000) {
                            goalScored = true;
                            board.setScene(10);
                            sfx.playWithRate(13, inputHandler.volume);
                        }
                    }
                }
                Squad[] sides = teams;
                Squad keepers = sides[keepingTeam];
                keepers.engine.planMoves(keepers.slots, sides[shootingTeam].slots, ball, 1, true, false);
                updateUnits();
                releaseSprites();
                moveUnits();
                loop.waitFrame(frameDelta);
            }
            if (!loop.isRunning() || !scene.isCurrent(3)) {
                return;
            }
            if (endingState == 1) {
                loaded = false;
                running = false;
            }
            // Guarded by loaded so a resumed kick does not add the goal or result twice.
            // kickResults stores 1 for a goal and 2 for a miss, only for rounds that fit the
            // array.
            if (!loaded) {
                if (goalScored) {
                    colTable[shootingTeam]++;
                    int[] results = kickResults[shootingTeam];
                    if (round < results.length) {
                        results[round] = 1;
                    }
                } else {
                    int[] results = kickResults[shootingTeam];
                    if (round < results.length) {
                        results[round] = 2;
                    }
                }
                stageTimer = 3000;
                endingState = 2;
            }
            loop.start();
            // Stage 2: result shown until the timer runs out or a key skips it
            while (endingState == 2 && scene.isCurrent(3) && stageTimer > 0 && loop.isRunning()) {
                int timeLeft = stageTimer -= frameDelta;
                // The fade starts once, when less than 500 is left.
                if (!fadeStarted && timeLeft < 500) {
                    board.fadeOut(16);
                    fadeStarted = true;
                }
                if (stageTimer < 0) {
                    stageTimer = 0;
                    break;
                }
                int spotlight = spotlightTimer;
                int delta = frameDelta;
                if ((spotlightTimer = spotlight - delta) <= 0) {
                    spotlightTimer = 0;
                    activeUnit = null;
                }
                inputHandler.update(delta);
                sfx.tickCooldowns(frameDelta);
                spawnBonuses();
                MapCamera.updateOffsets();
                Body.sort(actors);
                startRound();
                int keys = input.computeMaskFlags();
                handleMatchInput(keys);
                if (!loop.isRunning()) {
                    break;
                }
                // A skip key cuts the wait to 500 rather than 0, so the fade still plays.
                if ((keys & 7) != 0 && stageTimer > 500) {
                    stageTimer = 500;
                }
                input.resetSome();
                Squad[] sides = teams;
                Squad keepers = sides[keepingTeam];
                keepers.engine.planMoves(keepers.slots, sides[shootingTeam].slots, ball, 1, true, false);
                updateUnits();
                releaseSprites();
                moveUnits();
                loop.waitFrame(frameDelta);
            }
            // Resume flags are cleared only after stage 2 has run to its end.
            if (!loop.isRunning() || !scene.isCurrent(3) || endingState != 2) {
                return;
            }
            loaded = false;
            running = false;
            return;
        }
    }

    public final void updateScrollSpeed() {
        // A frameDelta of 25 gives a scroll speed of 550.
        MapCamera.scrollSpeed = frameDelta * 550 / 25;
        MapCamera.scrollLimit = 320000;
    }
}
