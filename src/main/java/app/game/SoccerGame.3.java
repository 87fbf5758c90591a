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
    public static int halfLength;
    public static Ball ball;
    public static int difficulty;
    public static boolean serviceReady;
    public static KickAim kickAim;
    public static int concedingTeam;
    public static Entity[] entities;
    public static int scoringTeam;
    public static Entity cameraTarget;
    public static int matchMode;
    public static int aimTimer;
    public static int kickPhase;
    public static int matchEvent;
    public static InputController input;
    public static TouchPad touchPad;
    public static int introX;
    public static int homeTeam;
    public static int introY;
    public static int introFade;
    public static int introVelocity;
    public static boolean hudShown;
    public static int[] kitColors;
    public static int[] kitStyles;
    public static int awayTeam;
    public static int[] kitPatterns;
    public static Tournament tournament;
    public static int[] kitNumbers;
    public static int setPieceTimer;
    public static Scoreboard scoreboard;
    public static int[] kitSelections;
    public static int setupCursor;
    public static int setupHue;
    public static int setupShade;
    public static Player scorer;
    public static float zoom;
    public static int setupPage;
    public static boolean ownGoal;
    public static Player passTarget;
    public static Player touchedPlayer;
    public static Player draggedPlayer;
    public static int matchClock;
    public static GameActivity activity;
    public static int periodTime;
    public static int injuryTime;
    public static boolean extraTime;
    public static int viewHeight = 240;
    public static int attackDirection;
    public static int cursor;
    public static int menuIndex;
    public static int selectedTeam;
    public static int selectedPlayer;
    public static int round;
    public static boolean paused;
    public static int substitutions;
    public static int speedSetting = 1;
    public static int replayFrame;
    public static boolean soundEnabled;
    public static int replayLength;
    public static GameLoop loop;
    public static boolean replayActive;
    public static boolean resumed;
    public static boolean activityChanged;
    public static Screen screen;
    public static int[][] playerGoals;
    public static int kickingTeam;
    public static ErrorReporter errorReporter;
    public static int lastTouchTeam;
    public static ScheduledService scheduledService;
    public static boolean penaltyShootout;
    public static int setPieceX;
    public static ServiceConfig serviceConfig;
    public static int setPieceY;
    public static TextLoader textLoader;
    public static boolean tournamentActive;
    public static int kickerOffsetX;
    public static MusicPlayer music;
    public static int kickerOffsetY;
    public static SoundPlayer sounds;
    public static int kickAngle;
    public static int lastKey;
    public static int kickPower;
    public static SceneState scene;
    public static int frameTime;
    public static Team[] teams;
    public static int ballSpin;
    public static Formation[] formations;
    public static Player activePlayer;
    public static Player aimingPlayer;
    public static Player kicker;
    public static String[] teamNames = new String[2];
    public static int viewOffset = 0;
    public static int viewX = 0;
    public static int viewY = 0;
    public static ServiceBridge serviceBridge = null;
    public static Fixture[] fixtures;
    public static int[][] groupTeams;
    public static int[][] groupOrder;
    public static int[][][] fixtureTable;
    public static int[][][] resultTable;
    public static int[] teamRatings;
    public static int[][] teamStats;
    public static int[] score;
    public static byte[][] saveSlots;
    public static byte[] saveData;
    public static byte[][] backupSlots;
    public static int saveVersion;
    public static boolean saveDirty;
    public static int activeSlot;
    public static final int[][] kickoffPositions;
    public static final int[][] restartPositions;
    public static Font titleFont;
    public static Font menuFont;
    public static Font textFont;
    public static Font smallFont;
    public static Font scoreFont;
    public static Font hudFont;
    public static Font labelFont;
    public static Font numberFont;
    public static Font buttonFont;
    public static Preferences preferences;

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
        screen.setMode(7);
        setHudVisible(true);
        sounds.play(13, music.volume);
        // Event 13 and any other goal event credit opposite teams. The side of team 0 decides
        // which team that is.
        if (matchEvent == 13) {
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
        score[scoringTeam]++;
        // counts as an own goal unless the last touch came from the scoring team
        ownGoal = true;
        Player lastTouch = Player.lastTouch;
        if (lastTouch != null && lastTouch.team.equals(teams[scoringTeam])) {
            // The scorer's number is used as a column index, so it must fall within the team's
            // row. Only the scoring team's own players are credited. An own goal adds to the score
            // but to no player.
            playerGoals[scoringTeam][lastTouch.number]++;
            scorer = lastTouch;
            ownGoal = false;
        }
        matchEvent = 17;
        activePlayer = null;
        aimingPlayer = null;
    }

    public void runIntro() {
        // A resumed intro keeps its position, fade and velocity and continues where it stopped.
        if (!resumed) {
            screen.loadIntro();
            introX = 108000;
            introY = 240000;
            introFade = 0;
            introVelocity = -1000000;
        }
        input.setKeyMask(262176);
        input.bindKey(262144, 3, 0, 0);
        input.clear();
        input.setLayout(1);
        resumed = false;
        activityChanged = false;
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
            screen.beginFrame();
            int fade = introFade;
            // The fade level is copied into all three colour bytes, giving a grey from 0x000000 to
            // 0xFFFFFF.
            screen.drawIntro(introX / 1000, introY / 1000, frame, fade | (fade << 16 | fade << 8), phase);
            Screen.surface.prepare();
            Screen.surface.finish();
            input.drawOverlay(Screen.surface.image);
            screen.endFrame(true);
            if ((input.getKeys() & 0x2000000) != 0) {
                handleKey(-1);
            }
            // Back goes straight to scene 1, which makes the scene loop in run stop.
            if (activity.backButton.isPressed()) {
                activity.backButton.setPressed(false);
                scene.set(1);
                return;
            }
            input.endFrame();
            if (phase != 0) {
                if (phase == 1) {
                    // fade in once the logo has landed
                    introVelocity = 0;
                    // With frameTime 20 the fade grows by 5 per frame, so it passes 255 after 52
                    // frames. The clamp keeps the level within one colour byte.
                    if ((introFade += frameTime * 255 / 1000) > 255) {
                        introFade = 255;
                        animating = false;
                    }
                }
            } else {
                // accelerate the logo until it reaches its resting height
                introVelocity = introVelocity + frameTime * 72 / 25 * 1000;
                introY += frameTime * introVelocity / 1000;
                // The rising logo also crosses 108000 on its way up, so landing only counts once
                // the velocity has turned positive and the logo is falling.
                if (introVelocity > 0 && introY >= 108000) {
                    introY = 108000;
                    introVelocity = 0;
                    phase = 1;
                }
            }
            loop.waitFrame(frameTime);
        }
        // If the game loop stopped during the intro, the scene stays 27 and run breaks out instead
        // of moving on.
        if (loop.isRunning()) {
            screen.releaseIntro();
            scene.set(2);
        }
    }

    public void sortGroup(int group) {
        // bubble sort: points, goal difference, goals scored, head-to-head, rating
        for (int pass = 0; pass < 3; pass++) {
            for (int pos = 3; pos > pass; pos--) {
                int prevTeam = groupOrder[group][pos - 1];
                int team = groupOrder[group][pos];
                int[] prevStats = teamStats[prevTeam];
                int[] stats = teamStats[team];
                boolean swap;
                if (prevStats[0] != stats[0]) {
                    swap = prevStats[0] < stats[0];
                } else if (prevStats[6] != stats[6]) {
                    swap = prevStats[6] < stats[6];
                } else if (prevStats[4] != stats[4]) {
                    swap = prevStats[4] < stats[4];
                } else {
                    int prevHeadToHead = headToHeadPoints(group, prevTeam, team, 0);
                    int headToHead = headToHeadPoints(group, groupOrder[group][pos - 1], groupOrder[group][pos], 1);
                    if (prevHeadToHead != headToHead) {
                        swap = prevHeadToHead < headToHead;
                    } else {
                        swap = teamRatings[groupOrder[group][pos - 1]] < teamRatings[groupOrder[group][pos]];
                    }
                }
                if (swap) {
                    int[] order = groupOrder[group];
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
        if (!resumed) {
            if (!returning) {
                music.play(0, true, false);
                screen.loadSetup();
            }
            kitColors = new int[16];
            kitStyles = new int[16];
            kitPatterns = new int[16];
            kitNumbers = new int[16];
            kitSelections = new int[16];
            for (int index = 0; index < kitSelections.length; index++) {
                kitSelections[index] = -1;
            }
            setupCursor = 0;
            setupHue = 66;
            setupShade = 33;
            setupPage = 0;
        }
        input.setLayout(1);
        input.setKeyMask(32);
        // each page continues with the next one until the loop stops or the game exits
        switch (setupPage) {
            case 0:
                runKitSelection(returning);
                // Returning here leaves setupPage unchanged, so a resumed setup reopens the same
                // page.
                if (!loop.isRunning() || scene.is(1)) {
                    return;
                }
                setupPage++;
                // fall through
            case 1:
                runColorSelection(returning);
                if (!loop.isRunning() || scene.is(1)) {
                    return;
                }
                setupPage++;
                // fall through
            case 2:
                runSetupConfirm(returning);
                if (loop.isRunning() && !scene.is(1)) {
                    setupPage++;
                }
                break;
            // setupPage reaches 3 after the confirm page, and a call made at that page does
            // nothing.
            default:
                return;
        }
    }

    public void runSetPiece() {
        int event = matchEvent;
        // Events 8 and 9 are taken at setPieceY 156000, and 10 and 11 at 1260000. topEnd chooses
        // the taker offset, the aim key directions and the starting angle.
        boolean topEnd = event == 8 || event == 9;
        if (!resumed) {
            screen.setMode(2);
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
            lastTouchTeam = ownerIndex;
            Team takers = teams[takingIndex];
            Formation takerFormation = formations[takingIndex];
            int takerSide = takers.side;
            takers.arrange(takerFormation, takerSide, 3, takerSide);
            Team others = teams[lastTouchTeam];
            others.arrange(formations[lastTouchTeam], others.side, 3, teams[kickingTeam].side);
            setPieceX = 0;
            setPieceY = 0;
            switch (matchEvent) {
                case 8:
                    setPieceX = 340000;
                    setPieceY = 156000;
                    break;
                case 9:
                    setPieceX = 547000;
                    setPieceY = 156000;
                    break;
                case 10:
                    setPieceX = 340000;
                    setPieceY = 1260000;
                    break;
                case 11:
                    setPieceX = 547000;
                    setPieceY = 1260000;
                    break;
                default:
                    break;
            }
            // The first player of the kicking team always takes the set piece.
            Player taker = teams[kickingTeam].players[0];
            kicker = taker;
            taker.selectable = false;
            cameraTarget = taker;
            kickerOffsetX = 0;
            if (topEnd) {
                kickerOffsetY = -50000;
            } else {
                kickerOffsetY = 50000;
            }
            // The taker starts 50000 off the spot, on opposite sides at the two ends, and walks in
            // from there.
            taker.walkTo(setPieceX, setPieceY + kickerOffsetY);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            activePlayer = null;
            aimingPlayer = null;
            resetCamera();
            Ball placedBall = ball;
            placedBall.placed = true;
            placedBall.kicker = null;
        }
        // Kick controls are only set up when team 0 takes the kick.
        if (kicker.team.index == 0) {
            initKickControls();
        }
        resumed = false;
        activityChanged = false;
        loop.reset();
        while (scene.is(3) && loop.isRunning()) {
            music.update(frameTime);
            sounds.update(frameTime);
            updateAi();
            Camera.update();
            Entity.updateAll(entities);
            updateMatch();
            int keys = input.readKeys();
            processInput(keys);
            if (!loop.isRunning()) {
                break;
            }
            processActions(keys);
            if (kickPhase == 2) {
                if (aimingPlayer != null) {
                    // Turn and power keys act in mirrored directions at the two ends, following
                    // topEnd.
                    if ((keys & 0x100) != 0) {
                        if (topEnd) {
                            kickAim.turnLeft();
                        } else {
                            kickAim.turnRight();
                        }
                        aimingPlayer.face(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (topEnd) {
                            kickAim.turnRight();
                        } else {
                            kickAim.turnLeft();
                        }
                        aimingPlayer.face(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (topEnd) {
                            kickAim.increasePower();
                        } else {
                            kickAim.decreasePower();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (topEnd) {
                            kickAim.decreasePower();
                        } else {
                            kickAim.increasePower();
                        }
                    }
                    // A human shot fires on the shoot key or as soon as the aim timer has run out.
                    if (aimTimer == 0 || isShootPressed(keys)) {
                        kicker.placeAt(setPieceX, setPieceY);
                        ball.kicker = kicker;
                        KickAim aim = kickAim;
                        kickAngle = aim.angle;
                        kickPower = aim.power;
                        kickPhase = 3;
                        kickAim = null;
                        activePlayer = null;
                        aimingPlayer = null;
                        setHudVisible(false);
                    }
                }
                // computer-controlled takers shoot once their aim has settled
                if (kicker.team.controller == 2 && aimTimer == 0 && touchedPlayer == null && draggedPlayer == null && kickAim.isDone()) {
                    kicker.placeAt(setPieceX, setPieceY);
                    ball.kicker = kicker;
                    KickAim aim = kickAim;
                    kickAngle = aim.angle;
                    kickPower = aim.power;
                    kickPhase = 3;
                    kickAim = null;
                    aimingPlayer = null;
                    activePlayer = null;
                    setHudVisible(false);
                }
            }
            input.update();
            Player touched = touchedPlayer;
            if (touched != null) {
                // Touching the kicker drops any aim and puts the set piece back to phase 0, which
                // walks the taker to the spot again.
                if (touched.equals(kicker)) {
                    kickPhase = 0;
                    activePlayer = kicker;
                    aimingPlayer = null;
                    kickAim = null;
                }
                int action = touchedPlayer.action;
                // The touch is released once the touched player's action is back at 0, 2 or 3.
                if (action == 2 || action == 3 || action == 0) {
                    touchedPlayer = null;
                }
            }
            if (kickPhase == 3) {
                int strength = (kicker.kickStrength - 30) * 20 + 10500;
                int lift = teams[kickingTeam].controller == 1 ? input.readRange(10, 50) : RandomUtil.nextInt(11) + 55;
                // Lift is in degrees and is scaled to the 1280000-per-turn angle units, so a lift
                // of 45 becomes 160000. Power is a percentage of strength: a kickStrength of 80
                // gives 11500, and at power 50 the kick gets 5750.
                if (kicker.kick(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    kicker.setAnimation(10);
                    Player taker = kicker;
                    taker.speed = 0;
                    taker.release();
                    activePlayer = null;
                    aimingPlayer = null;
                    Ball kickedBall = ball;
                    kickedBall.kicker = null;
                    kickedBall.placed = false;
                    cameraTarget = kickedBall;
                    // Leaving the loop here with the scene still 3 makes the code after it reset
                    // matchEvent and resume play. If kick returns false, the same kick is tried
                    // again on the next frame.
                    break;
                }
            }
            // Phase 0 walks the taker to the offset spot while it keeps facing the ball. Once it
            // stands still there, the ball is placed on the spot and attached, and the taker
            // becomes active. Only human-controlled takers get an aimingPlayer.
            if (kickPhase == 0) {
                Player taker = kicker;
                if (taker.x == taker.targetX && taker.y == taker.targetY) {
                    int state = taker.state;
                    if (state == 0 || state == 1) {
                        int action = taker.action;
                        if (action == 2 || action == 0) {
                            kickPhase = 1;
                            ball.setVisible(true);
                            ball.setPosition(setPieceX, setPieceY, 0);
                            ball.attach(kicker);
                            Player placedTaker = kicker;
                            placedTaker.speed = 0;
                            placedTaker.action = 0;
                            placedTaker.setAnimation(0);
                            Entity takerEntity = kicker;
                            Entity ballEntity = ball;
                            kickAngle = MathUtil.angleTo(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                            kicker.face(kickAngle);
                            Player ready = kicker;
                            activePlayer = ready;
                            if (ready.team.controller == 1) {
                                aimingPlayer = ready;
                            }
                        }
                    }
                } else {
                    taker.walkTo(setPieceX + kickerOffsetX, setPieceY + kickerOffsetY);
                    Entity takerEntity = kicker;
                    Entity ballEntity = ball;
                    kickAngle = MathUtil.angleTo(takerEntity.x, takerEntity.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                    kicker.face(kickAngle);
                }
            }
            // Phase 1 waits for the taker to finish turning before the aim is created and phase 2
            // begins.
            if (kickPhase == 1) {
                Player taker = kicker;
                if (taker.action == 0) {
                    taker.face(kickAngle);
                    Player turning = kicker;
                    if (turning.angle == turning.targetAngle) {
                        kickPhase = 2;
                        Entity ballEntity = ball;
                        kickAngle = MathUtil.angleTo(turning.x, turning.y, ballEntity.x, ballEntity.y, 1280) * 1000;
                        kicker.face(kickAngle);
                        // Human takers get 30000 to aim before the shot is forced, and computer
                        // takers are cut to 2000 below. The timer drops by frameTime at the end of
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
                        kickAim = new KickAim(2, aimOrigin.x, aimOrigin.y, kickAngle, kicker);
                        if (kicker.team.controller == 2) {
                            // Computer takers shift the base angle by a random offset, so their
                            // kicks vary between attempts.
                            kickAngle = kickAngle + 80000 - RandomUtil.nextInt(160) * 1000;
                            int[] powers = KickAim.levelPowers;
                            KickAim aim = kickAim;
                            aim.setTarget(powers[aim.level], kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            updateEntities();
            // Kick updates keep running while the kicker is in state 13 or 14, even with the phase
            // back at 0.
            if (kickPhase != 0 || kicker.state == 13 || kicker.state == 14) {
                updateKick();
            }
            Camera.focus(setPieceX, setPieceY);
            Camera.beginPitch();
            screen.drawPitch();
            Camera.endPitch();
            screen.drawOverlay();
            loop.waitFrame(frameTime);
            int timer = aimTimer;
            if (timer > 0 && (aimTimer = timer - frameTime) < 0) {
                aimTimer = 0;
            }
        }
        // The loop also ends when the scene changes or the game loop stops. Only a finished kick
        // in scene 3 returns to open play.
        if (loop.isRunning() && scene.is(3)) {
            matchEvent = 0;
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
                // and the scene are kept and initialize is skipped. activityChanged marks a
                // different activity instance.
                resumed = false;
                activityChanged = false;
                GameActivity previous = activity;
                if (previous != null) {
                    resumed = true;
                    if (!previous.equals(newActivity)) {
                        activityChanged = true;
                    }
                }
                activity = newActivity;
                input = newActivity.input;
                music = AppGlobals.music;
                sounds = AppGlobals.sounds;
                if (!resumed) {
                    (scene = new SceneState()).set(28);
                    initialize(newActivity);
                }
                // The scheduled service is created once and reused, but it is started on every
                // run.
                if (scheduledService == null) {
                    scheduledService = new ScheduledService(activity, serviceConfig, 5, 1200000L);
                }
                scheduledService.start();
                if (isServiceAvailable()) {
                    ServiceBridge bridge = serviceBridge = new ServiceBridge(activity, scheduledService);
                    PlatformHooks.install(activity, bridge);
                    BaseActivity base = activity;
                    float width = base.width;
                    float height = base.height;
                    // The touch pad is sized from the shorter screen side. At 1280 by 720, unit is
                    // 36 and the pad is 180 by 144.
                    float unit = (width > height ? height : width) / 20.0F;
                    touchPad = new TouchPad(base.view, 0, 0.0F, 0.0F, unit * 5.0F, unit * 4.0F, frameTime);
                }
                textLoader = new TextLoader(AppGlobals.assets);
                loadResources(false);
                input.leftHanded = preferences.getOption(1, 2) == 1;
                input.setSensitivity(Preferences.current.getLevel(3));
                InputController controller = input;
                controller.setScale(screen.scale * 20.0F / controller.width);
                applySettings();
                loop.attach(activity);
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
                errorReporter.report(e);
                throw e;
            } catch (Throwable t) {
                GameException wrapped = new GameException(t, 1);
                errorReporter.report(wrapped);
                throw wrapped;
            }
            // Returns true once the game loop has stopped.
            return !loop.isRunning();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}
