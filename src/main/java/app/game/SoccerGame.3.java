package app.game;

import app.engine.DialogActivity;
import app.engine.PickerModel;
import app.engine.AppException;
import app.engine.FrameClock;
import app.engine.HudOverlay;
import app.engine.MathUtil;
import app.engine.Music;
import app.engine.MiscUtils;
import app.engine.RecentValues;
import app.engine.ExecuteTask;
import app.engine.Palette;
import app.engine.SoundPlayer;
import app.engine.ScreenSync;
import app.engine.StatusPanel;
import ads.AdControls;
import app.game2.ReleaseChecker;
import app.game2.LivesBar;

/**
 * All game state is kept in static fields that every instance shares. run and the scene methods
 * read and write them directly.
 */
public class SoccerGame {

    public void resetPlayers() {
        // Both teams are walked using the home team's length, so the away team needs at least as
        // many players.
        for (int index = 0; index < teams[0].slots.length; index++) {
            Racer home = teams[0].slots[index];
            home.speedLimit = 0;
            home.accelTicks = 0;
            home.moveState = 0;
            home.setState(0);
            Racer away = teams[1].slots[index];
            away.speedLimit = 0;
            away.accelTicks = 0;
            away.moveState = 0;
            away.setState(0);
        }
        // The hold timer is cleared only on the first player of each team.
        teams[0].slots[0].saveTimer = 0;
        teams[1].slots[0].saveTimer = 0;
    }

    public void onGoal() {
        board.setScene(7);
        setHudVisible(true);
        sfx.playWithRate(13, inputHandler.volume);
        // Event 13 and any other goal event credit opposite teams. The side of team 0 decides
        // which team that is.
        if (difficulty == 13) {
            if (teams[0].direction == 0) {
                concedingTeam = 1;
                scoringTeam = 0;
            } else {
                concedingTeam = 0;
                scoringTeam = 1;
            }
        } else if (teams[0].direction == 0) {
            concedingTeam = 0;
            scoringTeam = 1;
        } else {
            concedingTeam = 1;
            scoringTeam = 0;
        }
        scratchPair[scoringTeam]++;
        // counts as an own goal unless the last touch came from the scoring team
        ownGoal = true;
        Racer lastTouch = Racer.leader;
        if (lastTouch != null && lastTouch.team.equals(teams[scoringTeam])) {
            // The scorer's number is used as a column index, so it must fall within the team's
            // row. Only the scoring team's own players are credited. An own goal adds to the score
            // but to no player.
            playerGoals[scoringTeam][lastTouch.slot]++;
            tackler = lastTouch;
            ownGoal = false;
        }
        difficulty = 17;
        ballTarget = null;
        fallingBlock = null;
    }

    public void runIntro() {
        // A resumed intro keeps its position, fade and velocity and continues where it stopped.
        if (!loaded) {
            board.prepareScreen();
            secondShooter = 108000;
            endingState = 240000;
            spotlightTimer = 0;
            introVelocity = -1000000;
        }
        input.setFlags(262176);
        input.setSlot(262144, 3, 0, 0);
        input.resetPending();
        input.setMode(1);
        loaded = false;
        running = false;
        loop.start();
        boolean animating = true;
        int phase = 0;
        while (animating && loop.isRunning()) {
            // Frame 0 is shown while rising, 1 while falling and 2 after landing.
            int frame = introVelocity < 0 ? 0 : 1;
            if (phase == 1) {
                introVelocity = 0;
                frame = 2;
            }
            board.beginFrame();
            int fade = spotlightTimer;
            // The fade level is copied into all three colour bytes, giving a grey from 0x000000 to
            // 0xFFFFFF.
            board.drawIntro(secondShooter / 1000, endingState / 1000, frame, fade | (fade << 16 | fade << 8), phase);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            board.endFrame(true);
            if ((input.computeFlags() & 0x2000000) != 0) {
                showPanel(-1);
            }
            // Back goes straight to scene 1, which makes the scene loop in run stop.
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                scene.push(1);
                return;
            }
            input.resetAll();
            if (phase != 0) {
                if (phase == 1) {
                    // fade in once the logo has landed
                    introVelocity = 0;
                    // With frameDelta 20 the fade grows by 5 per frame, so it passes 255 after 52
                    // frames. The clamp keeps the level within one colour byte.
                    if ((spotlightTimer += frameDelta * 255 / 1000) > 255) {
                        spotlightTimer = 255;
                        animating = false;
                    }
                }
            } else {
                // accelerate the logo until it reaches its resting height
                introVelocity = introVelocity + frameDelta * 72 / 25 * 1000;
                endingState += frameDelta * introVelocity / 1000;
                // The rising logo also crosses 108000 on its way up, so landing only counts once
                // the velocity has turned positive and the logo is falling.
                if (introVelocity > 0 && endingState >= 108000) {
                    endingState = 108000;
                    introVelocity = 0;
                    phase = 1;
                }
            }
            loop.waitFrame(frameDelta);
        }
        // If the game loop stopped during the intro, the scene stays 27 and run breaks out instead
        // of moving on.
        if (loop.isRunning()) {
            board.closeScreen();
            scene.push(2);
        }
    }

    public void sortGroup(int group) {
        // bubble sort: points, goal difference, goals scored, head-to-head, rating
        for (int pass = 0; pass < 3; pass++) {
            for (int pos = 3; pos > pass; pos--) {
                int prevTeam = formationRoles[group][pos - 1];
                int team = formationRoles[group][pos];
                int[] prevStats = colorTable[prevTeam];
                int[] stats = colorTable[team];
                boolean swap;
                if (prevStats[0] != stats[0]) {
                    swap = prevStats[0] < stats[0];
                } else if (prevStats[6] != stats[6]) {
                    swap = prevStats[6] < stats[6];
                } else if (prevStats[4] != stats[4]) {
                    swap = prevStats[4] < stats[4];
                } else {
                    int prevHeadToHead = headToHeadPoints(group, prevTeam, team, 0);
                    int headToHead = headToHeadPoints(group, formationRoles[group][pos - 1], formationRoles[group][pos], 1);
                    if (prevHeadToHead != headToHead) {
                        swap = prevHeadToHead < headToHead;
                    } else {
                        swap = teamRatings[formationRoles[group][pos - 1]] < teamRatings[formationRoles[group][pos]];
                    }
                }
                if (swap) {
                    int[] order = formationRoles[group];
                    int moved = order[pos - 1];
                    order[pos - 1] = order[pos];
                    order[pos] = moved;
                }
            }
        }
    }

    public void runSetup(boolean returning) {
        // Resuming keeps the kit choices and the current page. Only a fresh start clears them and
        // sets every selection to -1.
        if (!loaded) {
            if (!returning) {
                inputHandler.play(0, true, false);
                board.prepareScreen();
            }
            matchPiece = new int[16];
            matchPiece1 = new int[16];
            homeScore = new int[16];
            awayScore = new int[16];
            winnerPiece = new int[16];
            for (int index = 0; index < winnerPiece.length; index++) {
                winnerPiece[index] = -1;
            }
            pieceIndex = 0;
            minuteCount = 66;
            extraTime = 33;
            rowIndex = 0;
        }
        input.setMode(1);
        input.setFlags(32);
        // each page continues with the next one until the loop stops or the game exits
        switch (rowIndex) {
            case 0:
                runKitSelection(returning);
                // Returning here leaves rowIndex unchanged, so a resumed setup reopens the same
                // page.
                if (!loop.isRunning() || scene.isCurrent(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 1:
                runColorSelection(returning);
                if (!loop.isRunning() || scene.isCurrent(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 2:
                runSetupConfirm(returning);
                if (loop.isRunning() && !scene.isCurrent(1)) {
                    rowIndex++;
                }
                break;
            // rowIndex reaches 3 after the confirm page, and a call made at that page does
            // nothing.
            default:
                return;
        }
    }

    public void playGoalKick() {
        int event = difficulty;
        // Events 8 and 9 are taken at kickY 156000, and 10 and 11 at 1260000. topEnd chooses
        // the taker offset, the aim key directions and the starting angle.
        boolean topEnd = event == 8 || event == 9;
        if (!loaded) {
            board.setScene(2);
            setHudVisible(true);
            Racer.resetFocus();
            setPieceTimer = 0;
            // The team of the ball owner concedes the restart and the other team takes it, so
            // ball.holder must be set when this runs.
            int ownerIndex = ball.holder.team.strengthA;
            int takingIndex;
            if (ownerIndex == 0) {
                takingIndex = 1;
            } else {
                takingIndex = 0;
            }
            kickingTeam = takingIndex;
            activeSide = ownerIndex;
            Squad takers = teams[takingIndex];
            Board takerFormation = formations[takingIndex];
            int takerSide = takers.direction;
            takers.invokeAction(takerFormation, takerSide, 3, takerSide);
            Squad others = teams[activeSide];
            others.invokeAction(formations[activeSide], others.direction, 3, teams[kickingTeam].direction);
            kickX = 0;
            kickY = 0;
            switch (difficulty) {
                case 8:
                    kickX = 340000;
                    kickY = 156000;
                    break;
                case 9:
                    kickX = 547000;
                    kickY = 156000;
                    break;
                case 10:
                    kickX = 340000;
                    kickY = 1260000;
                    break;
                case 11:
                    kickX = 547000;
                    kickY = 1260000;
                    break;
                default:
                    break;
            }
            // The first player of the kicking team always takes the set piece.
            Racer taker = teams[kickingTeam].slots[0];
            ball2 = taker;
            taker.isPaused = false;
            activeActor = taker;
            kickOffsetX = 0;
            if (topEnd) {
                kickerOffsetY = -50000;
            } else {
                kickerOffsetY = 50000;
            }
            // The taker starts 50000 off the spot, on opposite sides at the two ends, and walks in
            // from there.
            taker.moveTo(kickX, kickY + kickerOffsetY);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballTarget = null;
            fallingBlock = null;
            resetCamera();
            Ball placedBall = ball;
            placedBall.controlled = true;
            placedBall.currentTarget = null;
        }
        // Kick controls are only set up when team 0 takes the kick.
        if (ball2.team.strengthA == 0) {
            setupSetPieceButtons();
        }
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
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            if (!loop.isRunning()) {
                break;
            }
            updateCamera(keys);
            if (kickPhase == 2) {
                if (fallingBlock != null) {
                    // Turn and power keys act in mirrored directions at the two ends, following
                    // topEnd.
                    if ((keys & 0x100) != 0) {
                        if (topEnd) {
                            activeMove.rotateLeft();
                        } else {
                            activeMove.rotateRight();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (topEnd) {
                            activeMove.rotateRight();
                        } else {
                            activeMove.rotateLeft();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (topEnd) {
                            activeMove.growGauge();
                        } else {
                            activeMove.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (topEnd) {
                            activeMove.shrinkGauge();
                        } else {
                            activeMove.growGauge();
                        }
                    }
                    // A human shot fires on the shoot key or as soon as the aim timer has run out.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        ball2.resetPosition(kickX, kickY);
                        ball.currentTarget = ball2;
                        Shooter aim = activeMove;
                        kickAngle = aim.angle;
                        kickPower = aim.gauge;
                        kickPhase = 3;
                        activeMove = null;
                        ballTarget = null;
                        fallingBlock = null;
                        setHudVisible(false);
                    }
                }
                // computer-controlled takers shoot once their aim has settled
                if (ball2.team.strengthB == 2 && aimTimer == 0 && hoverSprite == null && corner == null && activeMove.trackTarget()) {
                    ball2.resetPosition(kickX, kickY);
                    ball.currentTarget = ball2;
                    Shooter aim = activeMove;
                    kickAngle = aim.angle;
                    kickPower = aim.gauge;
                    kickPhase = 3;
                    activeMove = null;
                    fallingBlock = null;
                    ballTarget = null;
                    setHudVisible(false);
                }
            }
            input.resetSome();
            Racer touched = hoverSprite;
            if (touched != null) {
                // Touching the kicker drops any aim and puts the set piece back to phase 0, which
                // walks the taker to the spot again.
                if (touched.equals(ball2)) {
                    kickPhase = 0;
                    ballTarget = ball2;
                    fallingBlock = null;
                    activeMove = null;
                }
                int action = hoverSprite.moveState;
                // The touch is released once the touched player's action is back at 0, 2 or 3.
                if (action == 2 || action == 3 || action == 0) {
                    hoverSprite = null;
                }
            }
            if (kickPhase == 3) {
                int strength = (ball2.dribbleStat - 30) * 20 + 10500;
                int lift = teams[kickingTeam].strengthB == 1 ? input.getTowerX(10, 50) : MiscUtils.nextRandom(11) + 55;
                // Lift is in degrees and is scaled to the 1280000-per-turn angle units, so a lift
                // of 45 becomes 160000. Power is a percentage of strength: a dribbleStat of 80
                // gives 11500, and at power 50 the kick gets 5750.
                if (ball2.dispatch(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    ball2.setState(10);
                    Racer taker = ball2;
                    taker.speedLimit = 0;
                    taker.holdPosition();
                    ballTarget = null;
                    fallingBlock = null;
                    Ball kickedBall = ball;
                    kickedBall.currentTarget = null;
                    kickedBall.controlled = false;
                    activeActor = kickedBall;
                    // Leaving the loop here with the scene still 3 makes the code after it reset
                    // difficulty and resume play. If kick returns false, the same kick is tried
                    // again on the next frame.
                    break;
                }
            }
            // Phase 0 walks the taker to the offset spot while it keeps facing the ball. Once it
            // stands still there, the ball is placed on the spot and attached, and the taker
            // becomes active. Only human-controlled takers get a fallingBlock.
            if (kickPhase == 0) {
                Racer taker = ball2;
                if (taker.x == taker.targetA && taker.y == taker.targetB) {
                    int state = taker.state;
                    if (state == 0 || state == 1) {
                        int action = taker.moveState;
                        if (action == 2 || action == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(ball2);
                            Racer placedTaker = ball2;
                            placedTaker.speedLimit = 0;
                            placedTaker.moveState = 0;
                            placedTaker.setState(0);
                            Body takerEntity = ball2;
                            Body ballEntity = ball;
                            kickAngle = MathUtil.quadrantAngle(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                            ball2.setGoal(kickAngle);
                            Racer ready = ball2;
                            ballTarget = ready;
                            if (ready.team.strengthB == 1) {
                                fallingBlock = ready;
                            }
                        }
                    }
                } else {
                    taker.moveTo(kickX + kickOffsetX, kickY + kickerOffsetY);
                    Body takerEntity = ball2;
                    Body ballEntity = ball;
                    kickAngle = MathUtil.quadrantAngle(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                    ball2.setGoal(kickAngle);
                }
            }
            // Phase 1 waits for the taker to finish turning before the aim is created and phase 2
            // begins.
            if (kickPhase == 1) {
                Racer taker = ball2;
                if (taker.moveState == 0) {
                    taker.setGoal(kickAngle);
                    Racer turning = ball2;
                    if (turning.heading == turning.targetHeading) {
                        kickPhase = 2;
                        Body ballEntity = ball;
                        kickAngle = MathUtil.quadrantAngle(turning.x, turning.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                        ball2.setGoal(kickAngle);
                        // Human takers get 30000 to aim before the shot is forced, and computer
                        // takers are cut to 2000 below. The timer drops by frameDelta at the end of
                        // each frame and stops at 0.
                        aimTimer = 30000;
                        if (topEnd) {
                            // 320000 and 960000 are a quarter and three quarters of the 1280000
                            // turn, so the two ends start aiming in opposite directions.
                            kickAngle = 320000;
                        } else {
                            kickAngle = 960000;
                        }
                        Body aimOrigin = ball;
                        activeMove = new Shooter(2, aimOrigin.x, aimOrigin.y, kickAngle, ball2);
                        if (ball2.team.strengthB == 2) {
                            // Computer takers shift the base angle by a random offset, so their
                            // kicks vary between attempts.
                            kickAngle = kickAngle + 80000 - MiscUtils.nextRandom(160) * 1000;
                            int[] powers = Shooter.maxGauge;
                            Shooter aim = activeMove;
                            aim.setTarget(powers[aim.mode], kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            releaseSprites();
            // Kick updates keep running while the kicker is in state 13 or 14, even with the phase
            // back at 0.
            if (kickPhase != 0 || ball2.state == 13 || ball2.state == 14) {
                moveUnits();
            }
            MapCamera.updateTarget(kickX, kickY);
            MapCamera.scrollToTargetX();
            board.drawPitch();
            MapCamera.scrollToTargetY();
            board.drawPitch();
            loop.waitFrame(frameDelta);
            int timer = aimTimer;
            if (timer > 0 && (aimTimer = timer - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // The loop also ends when the scene changes or the game loop stops. Only a finished kick
        // in scene 3 returns to open play.
        if (loop.isRunning() && scene.isCurrent(3)) {
            difficulty = 0;
            setupMatchButtons();
        }
    }

    public int drawText(PickerModel font, String text, int x) {
        return showDialog(font, text, x, true, false, null, 0, 0, 0);
    }

    public boolean runSession(Assets newActivity) throws AppException {
        AppException.loadVersion(newActivity.context);
        try {
            // A call made while an activity is already stored counts as a resume. The statics
            // and the scene are kept and initialize is skipped. running marks a
            // different activity instance.
            loaded = false;
            running = false;
            Assets previous = assets;
            if (previous != null) {
                loaded = true;
                if (!previous.equals(newActivity)) {
                    running = true;
                }
            }
            assets = newActivity;
            input = newActivity.surface;
            inputHandler = DialogActivity.music;
            sfx = DialogActivity.sounds;
            if (!loaded) {
                (scene = new RecentValues()).push(28);
                initialize(newActivity);
            }
            // The lives bar is created once and reused, but its state is loaded on every
            // run.
            if (overlay == null) {
                overlay = new LivesBar(assets, saveStore, 5, 1200000L);
            }
            overlay.loadState();
            if (isIdle()) {
                ExecuteTask bridge = serviceBridge = new ExecuteTask(assets, overlay);
                AdControls.setRewardedListener(assets, bridge);
                Assets base = assets;
                float width = base.screenWidth;
                float height = base.screenHeight;
                // The touch pad is sized from the shorter screen side. At 1280 by 720, unit is
                // 36 and the pad is 180 by 144.
                float unit = (width > height ? height : width) / 20.0F;
                promoButton = new StatusPanel(base.input, 0, 0.0F, 0.0F, unit * 5.0F, unit * 4.0F, frameDelta);
            }
            textLoader = new ScreenSync(DialogActivity.options);
            loadResources(false);
            input.vibrateEnabled = options.getValue(1, 2) == 1;
            input.setZoomLevel(GameState.controlPage.getIndex(3));
            HudOverlay controller = input;
            controller.setSpacing(board.xScale * 20.0F / controller.scaleY);
            applySettings();
            loop.attach(assets);
            // run the scene selected by the scene state until the game exits
            do {
                if (scene.isCurrent(1)) {
                    break;
                }
                if (scene.isCurrent(28)) {
                    runLoading();
                }
                if (!loop.isRunning() && scene.isCurrent(28)) {
                    break;
                }
                if (scene.isCurrent(32)) {
                    showInfoDialog();
                }
                if (!loop.isRunning() && scene.isCurrent(32)) {
                    break;
                }
                if (scene.isCurrent(27)) {
                    runIntro();
                }
                if (!loop.isRunning() && scene.isCurrent(27)) {
                    break;
                }
                if (scene.isCurrent(2)) {
                    runTitleMenu();
                }
                if (!loop.isRunning() && scene.isCurrent(2)) {
                    break;
                }
                if (scene.isCurrent(8)) {
                    runHelpScreen();
                }
                if (!loop.isRunning() && scene.isCurrent(8)) {
                    break;
                }
                if (scene.isCurrent(7)) {
                    startQuickMatch();
                }
                if (!loop.isRunning() && scene.isCurrent(7)) {
                    break;
                }
                if (scene.isCurrent(5)) {
                    runStageSelect();
                }
                if (!loop.isRunning() && scene.isCurrent(5)) {
                    break;
                }
                if (scene.isCurrent(15)) {
                    playGame();
                }
                if (!loop.isRunning() && scene.isCurrent(15)) {
                    break;
                }
                if (scene.isCurrent(18)) {
                    runFixtures();
                }
                if (!loop.isRunning() && scene.isCurrent(18)) {
                    break;
                }
                if (scene.isCurrent(16)) {
                    showMainMenu();
                }
                if (!loop.isRunning() && scene.isCurrent(16)) {
                    break;
                }
                if (scene.isCurrent(17)) {
                    runPlayFrame();
                }
                if (!loop.isRunning() && scene.isCurrent(17)) {
                    break;
                }
                if (scene.isCurrent(21)) {
                    showRanking();
                }
                if (!loop.isRunning() && scene.isCurrent(21)) {
                    break;
                }
                if (scene.isCurrent(25)) {
                    startLoading();
                }
                if (!loop.isRunning() && scene.isCurrent(25)) {
                    break;
                }
                if (scene.isCurrent(29)) {
                    runFormationEdit();
                }
                if (!loop.isRunning() && scene.isCurrent(29)) {
                    break;
                }
                if (scene.isCurrent(20)) {
                    runNameEditor();
                }
                if (!loop.isRunning() && scene.isCurrent(20)) {
                    break;
                }
                if (scene.isCurrent(19)) {
                    runTeamSelect();
                }
                if (!loop.isRunning() && scene.isCurrent(19)) {
                    break;
                }
                if (scene.isCurrent(3)) {
                    startMatch();
                }
                if (!loop.isRunning() && scene.isCurrent(3)) {
                    break;
                }
                if (scene.isCurrent(4)) {
                    runMainLoop();
                }
                if (!loop.isRunning() && scene.isCurrent(4)) {
                    break;
                }
                if (scene.isCurrent(9)) {
                    runResult();
                }
                if (!loop.isRunning() && scene.isCurrent(9)) {
                    break;
                }
                if (scene.isCurrent(10)) {
                    runSelectScreen();
                }
                if (!loop.isRunning() && scene.isCurrent(10)) {
                    break;
                }
                if (scene.isCurrent(11)) {
                    runMenu();
                }
                if (!loop.isRunning() && scene.isCurrent(11)) {
                    break;
                }
                if (scene.isCurrent(24)) {
                    runTuningMenu();
                }
                if (!loop.isRunning() && scene.isCurrent(24)) {
                    break;
                }
                if (scene.isCurrent(13)) {
                    initStage();
                }
                if (!loop.isRunning() && scene.isCurrent(13)) {
                    break;
                }
                if (scene.isCurrent(22)) {
                    runGameSelect();
                }
                if (!loop.isRunning() && scene.isCurrent(22)) {
                    break;
                }
                if (scene.isCurrent(31)) {
                    runYearSelect();
                }
            } while (loop.isRunning() || !scene.isCurrent(31));
        } catch (AppException e) {
            // AppExceptions are reported and rethrown as they are. Anything else is wrapped
            // with code 1, so the reporter and the caller always get an AppException.
            adLoader.reportError(e);
            throw e;
        } catch (Throwable t) {
            AppException wrapped = new AppException(t, 1);
            adLoader.reportError(wrapped);
            throw wrapped;
        }
        // Returns true once the game loop has stopped.
        return !loop.isRunning();
    }
}
