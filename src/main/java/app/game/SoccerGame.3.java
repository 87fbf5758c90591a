package app.game;

import app.engine.AppGlobals;
import app.engine.BaseActivity;
import app.engine.Font;
import app.engine.GameException;
import app.engine.GameLoop;
import app.engine.InputController;
import app.engine.MathUtil;
import app.engine.MusicPlayer;
import app.engine.RandomUtil;
import app.engine.SceneState;
import app.engine.ServiceBridge;
import app.engine.ServiceConfig;
import app.engine.SoundPlayer;
import app.engine.TextLoader;
import app.engine.TouchPad;
import app.platform.PlatformHooks;
import app.service.ErrorReporter;
import app.service.ScheduledService;

/**
 * All game state is kept in static fields that every instance shares. run and the scene methods
 * read and write them directly.
 */
public class SoccerGame {

    public void resetPlayers() {
        // Both teams are walked using the home team's length, so the away team needs at least as
        // many players.
        for (int index = 0; index < teams[0].players.length; index++) {
            Player home = teams[0].players[index];
            home.speed = 0;
            home.moveTimer = 0;
            home.action = 0;
            home.setAnimation(0);
            Player away = teams[1].players[index];
            away.speed = 0;
            away.moveTimer = 0;
            away.action = 0;
            away.setAnimation(0);
        }
        // The hold timer is cleared only on the first player of each team.
        teams[0].players[0].holdTimer = 0;
        teams[1].players[0].holdTimer = 0;
    }

    public void onGoal() {
        board.setMode(7);
        setHudVisible(true);
        sfx.play(13, inputHandler.volume);
        // Event 13 and any other goal event credit opposite teams. The side of team 0 decides
        // which team that is.
        if (difficulty == 13) {
            if (teams[0].side == 0) {
                concedingTeam = 1;
                scoringTeam = 0;
            } else {
                concedingTeam = 0;
                scoringTeam = 1;
            }
        } else if (teams[0].side == 0) {
            concedingTeam = 0;
            scoringTeam = 1;
        } else {
            concedingTeam = 1;
            scoringTeam = 0;
        }
        scratchPair[scoringTeam]++;
        // counts as an own goal unless the last touch came from the scoring team
        ownGoal = true;
        Player lastTouch = Player.lastTouch;
        if (lastTouch != null && lastTouch.team.equals(teams[scoringTeam])) {
            // The scorer's number is used as a column index, so it must fall within the team's
            // row. Only the scoring team's own players are credited. An own goal adds to the score
            // but to no player.
            playerGoals[scoringTeam][lastTouch.number]++;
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
            board.loadIntro();
            secondShooter = 108000;
            endingState = 240000;
            spotlightTimer = 0;
            introVelocity = -1000000;
        }
        input.setKeyMask(262176);
        input.bindKey(262144, 3, 0, 0);
        input.clear();
        input.setLayout(1);
        loaded = false;
        running = false;
        loop.reset();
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
            Screen.surface.prepare();
            Screen.surface.finish();
            input.drawOverlay(Screen.surface.image);
            board.endFrame(true);
            if ((input.getKeys() & 0x2000000) != 0) {
                handleKey(-1);
            }
            // Back goes straight to scene 1, which makes the scene loop in run stop.
            if (assets.backButton.isPressed()) {
                assets.backButton.setPressed(false);
                scene.set(1);
                return;
            }
            input.endFrame();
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
            board.releaseIntro();
            scene.set(2);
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
                board.loadSetup();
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
        input.setLayout(1);
        input.setKeyMask(32);
        // each page continues with the next one until the loop stops or the game exits
        switch (rowIndex) {
            case 0:
                runKitSelection(returning);
                // Returning here leaves rowIndex unchanged, so a resumed setup reopens the same
                // page.
                if (!loop.isRunning() || scene.is(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 1:
                runColorSelection(returning);
                if (!loop.isRunning() || scene.is(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 2:
                runSetupConfirm(returning);
                if (loop.isRunning() && !scene.is(1)) {
                    rowIndex++;
                }
                break;
            // rowIndex reaches 3 after the confirm page, and a call made at that page does
            // nothing.
            default:
                return;
        }
    }

    public void runSetPiece() {
        int event = difficulty;
        // Events 8 and 9 are taken at kickY 156000, and 10 and 11 at 1260000. topEnd chooses
        // the taker offset, the aim key directions and the starting angle.
        boolean topEnd = event == 8 || event == 9;
        if (!loaded) {
            board.setMode(2);
            setHudVisible(true);
            Player.clearAll();
            setPieceTimer = 0;
            // The team of the ball owner concedes the restart and the other team takes it, so
            // ball.owner must be set when this runs.
            int ownerIndex = ball.owner.team.index;
            int takingIndex;
            if (ownerIndex == 0) {
                takingIndex = 1;
            } else {
                takingIndex = 0;
            }
            kickingTeam = takingIndex;
            activeSide = ownerIndex;
            Team takers = teams[takingIndex];
            Formation takerFormation = formations[takingIndex];
            int takerSide = takers.side;
            takers.arrange(takerFormation, takerSide, 3, takerSide);
            Team others = teams[activeSide];
            others.arrange(formations[activeSide], others.side, 3, teams[kickingTeam].side);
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
            Player taker = teams[kickingTeam].players[0];
            ball2 = taker;
            taker.selectable = false;
            activeActor = taker;
            kickOffsetX = 0;
            if (topEnd) {
                kickerOffsetY = -50000;
            } else {
                kickerOffsetY = 50000;
            }
            // The taker starts 50000 off the spot, on opposite sides at the two ends, and walks in
            // from there.
            taker.walkTo(kickX, kickY + kickerOffsetY);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballTarget = null;
            fallingBlock = null;
            resetCamera();
            Ball placedBall = ball;
            placedBall.placed = true;
            placedBall.kicker = null;
        }
        // Kick controls are only set up when team 0 takes the kick.
        if (ball2.team.index == 0) {
            initKickControls();
        }
        loaded = false;
        running = false;
        loop.reset();
        while (scene.is(3) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.update(frameDelta);
            updateAi();
            Camera.update();
            Entity.updateAll(actors);
            updateMatch();
            int keys = input.readKeys();
            processInput(keys);
            if (!loop.isRunning()) {
                break;
            }
            processActions(keys);
            if (kickPhase == 2) {
                if (fallingBlock != null) {
                    // Turn and power keys act in mirrored directions at the two ends, following
                    // topEnd.
                    if ((keys & 0x100) != 0) {
                        if (topEnd) {
                            activeMove.turnLeft();
                        } else {
                            activeMove.turnRight();
                        }
                        fallingBlock.face(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (topEnd) {
                            activeMove.turnRight();
                        } else {
                            activeMove.turnLeft();
                        }
                        fallingBlock.face(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (topEnd) {
                            activeMove.increasePower();
                        } else {
                            activeMove.decreasePower();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (topEnd) {
                            activeMove.decreasePower();
                        } else {
                            activeMove.increasePower();
                        }
                    }
                    // A human shot fires on the shoot key or as soon as the aim timer has run out.
                    if (aimTimer == 0 || isShootPressed(keys)) {
                        ball2.placeAt(kickX, kickY);
                        ball.kicker = ball2;
                        KickAim aim = activeMove;
                        kickAngle = aim.angle;
                        kickPower = aim.power;
                        kickPhase = 3;
                        activeMove = null;
                        ballTarget = null;
                        fallingBlock = null;
                        setHudVisible(false);
                    }
                }
                // computer-controlled takers shoot once their aim has settled
                if (ball2.team.controller == 2 && aimTimer == 0 && hoverSprite == null && corner == null && activeMove.isDone()) {
                    ball2.placeAt(kickX, kickY);
                    ball.kicker = ball2;
                    KickAim aim = activeMove;
                    kickAngle = aim.angle;
                    kickPower = aim.power;
                    kickPhase = 3;
                    activeMove = null;
                    fallingBlock = null;
                    ballTarget = null;
                    setHudVisible(false);
                }
            }
            input.update();
            Player touched = hoverSprite;
            if (touched != null) {
                // Touching the kicker drops any aim and puts the set piece back to phase 0, which
                // walks the taker to the spot again.
                if (touched.equals(ball2)) {
                    kickPhase = 0;
                    ballTarget = ball2;
                    fallingBlock = null;
                    activeMove = null;
                }
                int action = hoverSprite.action;
                // The touch is released once the touched player's action is back at 0, 2 or 3.
                if (action == 2 || action == 3 || action == 0) {
                    hoverSprite = null;
                }
            }
            if (kickPhase == 3) {
                int strength = (ball2.kickStrength - 30) * 20 + 10500;
                int lift = teams[kickingTeam].controller == 1 ? input.readRange(10, 50) : RandomUtil.nextInt(11) + 55;
                // Lift is in degrees and is scaled to the 1280000-per-turn angle units, so a lift
                // of 45 becomes 160000. Power is a percentage of strength: a kickStrength of 80
                // gives 11500, and at power 50 the kick gets 5750.
                if (ball2.kick(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    ball2.setAnimation(10);
                    Player taker = ball2;
                    taker.speed = 0;
                    taker.release();
                    ballTarget = null;
                    fallingBlock = null;
                    Ball kickedBall = ball;
                    kickedBall.kicker = null;
                    kickedBall.placed = false;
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
                Player taker = ball2;
                if (taker.x == taker.targetX && taker.y == taker.targetY) {
                    int state = taker.state;
                    if (state == 0 || state == 1) {
                        int action = taker.action;
                        if (action == 2 || action == 0) {
                            kickPhase = 1;
                            ball.setVisible(true);
                            ball.setPosition(kickX, kickY, 0);
                            ball.attach(ball2);
                            Player placedTaker = ball2;
                            placedTaker.speed = 0;
                            placedTaker.action = 0;
                            placedTaker.setAnimation(0);
                            Entity takerEntity = ball2;
                            Entity ballEntity = ball;
                            kickAngle = MathUtil.angleTo(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                            ball2.face(kickAngle);
                            Player ready = ball2;
                            ballTarget = ready;
                            if (ready.team.controller == 1) {
                                fallingBlock = ready;
                            }
                        }
                    }
                } else {
                    taker.walkTo(kickX + kickOffsetX, kickY + kickerOffsetY);
                    Entity takerEntity = ball2;
                    Entity ballEntity = ball;
                    kickAngle = MathUtil.angleTo(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                    ball2.face(kickAngle);
                }
            }
            // Phase 1 waits for the taker to finish turning before the aim is created and phase 2
            // begins.
            if (kickPhase == 1) {
                Player taker = ball2;
                if (taker.action == 0) {
                    taker.face(kickAngle);
                    Player turning = ball2;
                    if (turning.angle == turning.targetAngle) {
                        kickPhase = 2;
                        Entity ballEntity = ball;
                        kickAngle = MathUtil.angleTo(turning.x, turning.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                        ball2.face(kickAngle);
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
                        Entity aimOrigin = ball;
                        activeMove = new KickAim(2, aimOrigin.x, aimOrigin.y, kickAngle, ball2);
                        if (ball2.team.controller == 2) {
                            // Computer takers shift the base angle by a random offset, so their
                            // kicks vary between attempts.
                            kickAngle = kickAngle + 80000 - RandomUtil.nextInt(160) * 1000;
                            int[] powers = KickAim.levelPowers;
                            KickAim aim = activeMove;
                            aim.setTarget(powers[aim.level], kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            updateEntities();
            // Kick updates keep running while the kicker is in state 13 or 14, even with the phase
            // back at 0.
            if (kickPhase != 0 || ball2.state == 13 || ball2.state == 14) {
                updateKick();
            }
            Camera.focus(kickX, kickY);
            Camera.beginPitch();
            board.drawPitch();
            Camera.endPitch();
            board.drawOverlay();
            loop.waitFrame(frameDelta);
            int timer = aimTimer;
            if (timer > 0 && (aimTimer = timer - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // The loop also ends when the scene changes or the game loop stops. Only a finished kick
        // in scene 3 returns to open play.
        if (loop.isRunning() && scene.is(3)) {
            difficulty = 0;
            returnToPlay();
        }
    }

    public int drawText(Font font, String text, int x) {
        return drawStyledText(font, text, x, true, false, null, 0, 0, 0);
    }

    public boolean run(GameActivity newActivity) {
        try {
            GameException.init(newActivity.context);
            try {
                // A call made while an activity is already stored counts as a resume. The statics
                // and the scene are kept and initialize is skipped. running marks a
                // different activity instance.
                loaded = false;
                running = false;
                GameActivity previous = assets;
                if (previous != null) {
                    loaded = true;
                    if (!previous.equals(newActivity)) {
                        running = true;
                    }
                }
                assets = newActivity;
                input = newActivity.input;
                inputHandler = AppGlobals.music;
                sfx = AppGlobals.sounds;
                if (!loaded) {
                    (scene = new SceneState()).set(28);
                    initialize(newActivity);
                }
                // The scheduled service is created once and reused, but it is started on every
                // run.
                if (overlay == null) {
                    overlay = new ScheduledService(assets, saveStore, 5, 1200000L);
                }
                overlay.start();
                if (isServiceAvailable()) {
                    ServiceBridge bridge = serviceBridge = new ServiceBridge(assets, overlay);
                    PlatformHooks.install(assets, bridge);
                    BaseActivity base = assets;
                    float width = base.width;
                    float height = base.height;
                    // The touch pad is sized from the shorter screen side. At 1280 by 720, unit is
                    // 36 and the pad is 180 by 144.
                    float unit = (width > height ? height : width) / 20.0F;
                    promoButton = new TouchPad(base.view, 0, 0.0F, 0.0F, unit * 5.0F, unit * 4.0F, frameDelta);
                }
                textLoader = new TextLoader(AppGlobals.assets);
                loadResources(false);
                input.leftHanded = options.getOption(1, 2) == 1;
                input.setSensitivity(Preferences.current.getLevel(3));
                InputController controller = input;
                controller.setScale(board.scale * 20.0F / controller.width);
                applySettings();
                loop.attach(assets);
                // run the scene selected by the scene state until the game exits
                do {
                    if (scene.is(1)) {
                        break;
                    }
                    if (scene.is(28)) {
                        runLoading();
                    }
                    if (!loop.isRunning() && scene.is(28)) {
                        break;
                    }
                    if (scene.is(32)) {
                        runDisclaimer();
                    }
                    if (!loop.isRunning() && scene.is(32)) {
                        break;
                    }
                    if (scene.is(27)) {
                        runIntro();
                    }
                    if (!loop.isRunning() && scene.is(27)) {
                        break;
                    }
                    if (scene.is(2)) {
                        runMainMenu();
                    }
                    if (!loop.isRunning() && scene.is(2)) {
                        break;
                    }
                    if (scene.is(8)) {
                        runSettings();
                    }
                    if (!loop.isRunning() && scene.is(8)) {
                        break;
                    }
                    if (scene.is(7)) {
                        runTeamSelect();
                    }
                    if (!loop.isRunning() && scene.is(7)) {
                        break;
                    }
                    if (scene.is(5)) {
                        runTournamentSetup();
                    }
                    if (!loop.isRunning() && scene.is(5)) {
                        break;
                    }
                    if (scene.is(15)) {
                        runLeagueTable();
                    }
                    if (!loop.isRunning() && scene.is(15)) {
                        break;
                    }
                    if (scene.is(18)) {
                        runFixtures();
                    }
                    if (!loop.isRunning() && scene.is(18)) {
                        break;
                    }
                    if (scene.is(16)) {
                        runResults();
                    }
                    if (!loop.isRunning() && scene.is(16)) {
                        break;
                    }
                    if (scene.is(17)) {
                        runStandings();
                    }
                    if (!loop.isRunning() && scene.is(17)) {
                        break;
                    }
                    if (scene.is(21)) {
                        runRecords();
                    }
                    if (!loop.isRunning() && scene.is(21)) {
                        break;
                    }
                    if (scene.is(25)) {
                        runHelp();
                    }
                    if (!loop.isRunning() && scene.is(25)) {
                        break;
                    }
                    if (scene.is(29)) {
                        runCredits();
                    }
                    if (!loop.isRunning() && scene.is(29)) {
                        break;
                    }
                    if (scene.is(20)) {
                        runHighlights();
                    }
                    if (!loop.isRunning() && scene.is(20)) {
                        break;
                    }
                    if (scene.is(19)) {
                        runPreMatch();
                    }
                    if (!loop.isRunning() && scene.is(19)) {
                        break;
                    }
                    if (scene.is(3)) {
                        runMatch();
                    }
                    if (!loop.isRunning() && scene.is(3)) {
                        break;
                    }
                    if (scene.is(4)) {
                        runHalfTime();
                    }
                    if (!loop.isRunning() && scene.is(4)) {
                        break;
                    }
                    if (scene.is(9)) {
                        runPenalties();
                    }
                    if (!loop.isRunning() && scene.is(9)) {
                        break;
                    }
                    if (scene.is(10)) {
                        runFullTime();
                    }
                    if (!loop.isRunning() && scene.is(10)) {
                        break;
                    }
                    if (scene.is(11)) {
                        runTrophy();
                    }
                    if (!loop.isRunning() && scene.is(11)) {
                        break;
                    }
                    if (scene.is(24)) {
                        runSaveGame();
                    }
                    if (!loop.isRunning() && scene.is(24)) {
                        break;
                    }
                    if (scene.is(13)) {
                        runLoadGame();
                    }
                    if (!loop.isRunning() && scene.is(13)) {
                        break;
                    }
                    if (scene.is(22)) {
                        runPause();
                    }
                    if (!loop.isRunning() && scene.is(22)) {
                        break;
                    }
                    if (scene.is(31)) {
                        runExit();
                    }
                } while (loop.isRunning() || !scene.is(31));
            } catch (GameException e) {
                // GameExceptions are reported and rethrown as they are. Anything else is wrapped
                // with code 1, so the reporter and the caller always get a GameException.
                adLoader.report(e);
                throw e;
            } catch (Throwable t) {
                GameException wrapped = new GameException(t, 1);
                adLoader.report(wrapped);
                throw wrapped;
            }
            // Returns true once the game loop has stopped.
            return !loop.isRunning();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}
