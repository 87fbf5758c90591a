package app.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ads.AdControls;
import app.engine.AppException;
import app.engine.AssetLoader;
import app.engine.BitmapImage;
import app.engine.DialogActivity;
import app.engine.DialogBuilder;
import app.engine.DialogTask;
import app.engine.ExecuteTask;
import app.engine.FrameClock;
import app.engine.GameView;
import app.engine.Graphics;
import app.engine.HudOverlay;
import app.engine.LoadingScreen;
import app.engine.LocalFiles;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Music;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.engine.RenderTarget;
import app.engine.ScreenSync;
import app.engine.SoundPlayer;
import app.engine.StatusPanel;
import app.game2.LivesBar;
import app.game2.ReleaseChecker;
import app.game2.TimerLabel;
import billing.Store;

/**
 * All match, menu and tournament state is held in static fields, so every instance of this class
 * reads and writes the same values.
 */
public class SoccerGame {
    public static int year;
    public static boolean halfTime;
    public static Ball ball;
    public static boolean skipHistory;
    public static int shooterIndex;
    public static int previousFirstTeam;
    public static boolean secondHalf;
    public static Shooter kickAim;
    public static boolean skipResultScreen;
    public static int concedingTeam;
    public static int halfTimeTimer;
    public static boolean halfTimeBreak;
    public static Body[] actors;
    public static int firstTeam;
    public static boolean landscape;
    public static int displayedRound;
    public static int scoringTeam;
    public static boolean offsideCalled;
    public static Body cameraTarget;
    public static int resultPhase;
    public static boolean goalScored;
    public static int matchTimer;
    public static int aimTimer;
    public static int homeScore2;
    public static Racer defendingKeeper;
    public static int shakeTimer;
    public static boolean ballCrossedLine;
    public static int kickPhase;
    public static int awayScore2;
    public static Racer receiver;
    public static int resultStep;
    public static boolean fadeStarted;
    /**
     * Restart code, read and set in updateState. 0 is open play. 2/3 is a throw-in left/right, 4–7
     * a corner, 8–11 a goal kick, 12 a free kick, 13/14 a goal and 15 a penalty. 1/17 is a
     * kick-off, and 18 is set once matchClock is below 1000.
     */
    public static int restartCode;
    public static int firstShooter;
    public static HudOverlay input;
    public static int stageTimer;
    public static int fadeCount;
    public static int awayShots;
    public static StatusPanel promoButton;
    public static int secondShooter;
    public static int savedListTop;
    public static boolean shootoutWon;
    public static int editSlot;
    public static int eventTimer;
    public static boolean setPieceActive;
    public static int endingState;
    public static Racer[] throwReceivers;
    public static int passCount;
    public static int spotlightTimer;
    public static int stoppageTime;
    public static int introVelocity;
    public static long[] throwInPoint;
    public static int throwerOffset;
    public static int possessionAway;
    public static int selectedPlayer;
    public static int endingScore;
    public static int loadStep;
    public static Racer nearestPlayer;
    public static int selectedFormation;
    public static int cameraStartX;
    public static boolean canContinue;
    public static ChoiceDialog dialog;
    public static boolean menuEnabled;
    public static int[] resultHomeTeams;
    public static boolean autoGame;
    public static PickerModel titleMenu;
    public static int[] resultAwayTeams;
    public static int homeKit;
    public static TextCycler settingsMenu;
    public static TuningOption tuningMenu;
    public static int cornerCount;
    public static int[] resultHomeGoals;
    public static int gridTopRow;
    public static int[] resultAwayGoals;
    public static int setPieceTimer;
    public static int[] resultWinners;
    public static int pieceIndex;
    public static int[] activeTeamIds;
    public static Racer shooter;
    public static int resultsX;
    public static int tournamentRound;
    public static int resultsY;
    public static int menuColumn;
    public static int tournamentStage;
    public static int[][] kickResults;
    public static boolean penaltyActive;
    public static int menuPage;
    public static int groupIndex;
    public static Racer lastScorer;
    public static float gridDragY;
    public static int rowIndex;
    public static boolean ownGoal;
    public static float dragOffset;
    public static int leagueWeek;
    public static Racer ballOwner;
    public static float dragAnchorY;
    public static int leagueSeason;
    public static Racer hoverSprite;
    public static int colIndex;
    public static boolean fadeOutStarted;
    public static Racer corner;
    public static int gameTime;
    public static int cursorRow;
    public static boolean guideOn;
    public static int listTop;
    public static int coins;
    public static Assets assets;
    public static int matchClock;
    public static int editMode;
    public static boolean firstRound;
    public static int baseSize = 240;
    public static int timeLeft;
    public static int formationSlot;
    public static int coinsEarned;
    public static int layoutWidth;
    public static int usedCount;
    public static int countdown;
    public static int gameMode;
    public static int usageLimit;
    public static int pendingSlot;
    public static int layoutHeight;
    public static int selectedRow;
    public static boolean whistleSounded;
    public static int cupStage;
    public static boolean vibrationOn;
    public static int swipeY;
    public static int rewardTimer;
    public static int speed = 1;
    public static int selectedListTop;
    public static int rewardAmount;
    public static boolean versionUpdated;
    public static int elapsedTime;
    public static int rewardState;
    public static FrameClock loop;
    public static boolean choosingKeeper;
    public static Racer scorer;
    public static boolean resumed;
    public static int averageSpeed;
    public static int pendingNotice;
    public static int tapCount;
    public static Racer assistPlayer;
    public static boolean activityChanged;
    public static byte[] championCounts;
    public static float scrollY;
    public static boolean ticketActive;
    public static Engine renderer;
    public static int[][] playerGoals;
    public static float prevScrollY;
    public static int kickingTeam;
    public static ReleaseChecker releaseChecker;
    public static int[][] playerCards;
    public static float dragRefY;
    public static int activeSide;
    public static LivesBar livesBar;
    public static boolean returnToMatch;
    public static int kickX;
    public static Palette saveStore;
    public static boolean inMatch;
    public static int kickY;
    public static ScreenSync screenSync;
    public static boolean overlayMode;
    public static int kickOffsetX;
    public static Music music;
    public static int kickerOffsetY;
    public static SoundPlayer sfx;
    public static boolean substitutionsOffered;
    public static boolean substitutionMade;
    public static int kickAngle;
    public static ChoiceItem teamDataMenu;
    public static int controlGuide;
    public static int ballType;
    public static int kickPower;
    public static boolean editingName;
    public static NameEditor nameEditor;
    public static int shootoutTurn;
    public static RecentValues scene;
    public static int homeControl;
    public static int[] savedFormation;
    public static int goalAngle;
    public static int offsetX2;
    public static Course[] goalFrames;
    public static int shotDelay;
    public static int frameSpeed;
    public static int round;
    public static PlayerSprite[] cornerFlags;
    public static int rankingSelection;
    public static Racer[] excludedPlayers;
    public static int frameDelta;
    public static boolean spectating;
    public static Squad[] teams;
    public static float scrollOffset;
    public static int[] wallIndices;
    public static int previousTeam;
    public static Shooter[] shooters;
    public static Board[] formations;
    public static float lastDragY;
    public static int gameLevel;
    public static int wallSize;
    public static Racer ballCarrier;
    public static float dragStartY;
    public static int shotType;
    public static int judgeLevel;
    public static Racer controlledPlayer;
    public static boolean won;
    public static int lastPitch;
    public static Racer kicker;
    public static boolean wonChampionship;
    public static int shootoutRound;
    public static String[] savedNames = new String[2];
    public static final int[] speedSteps = {20, 30, 40};
    public static int language = 0;
    public static int offsetY = 0;
    public static int bannerTime = 0;
    public static ExecuteTask rewardListener = null;
    public static RosterStore[] rosters;
    /**
     * Multiplying before dividing keeps the 9/5 and 11/6 entries exact to the integer.
     */
    public static int[] shotAngleOffsets = {
            Shooter.maxTurn / 6,
            Shooter.maxTurn / 5,
            Shooter.maxTurn / 5,
            Shooter.maxTurn / 2,
            Shooter.maxTurn * 9 / 5,
            Shooter.maxTurn * 9 / 5,
            Shooter.maxTurn * 11 / 6};
    public static int[][] groupTeams = new int[8][4];
    public static int[][] groupOrder = new int[8][4];
    public static int[][][] groupFixtures = new int[8][6][2];
    public static int[][][] groupGoals = new int[8][6][2];
    public static int[] teamRatings = new int[32];
    public static int[][] teamStats = new int[32][7];
    public static int[] matchScore = new int[2];
    public static int[] shootoutScore = new int[2];
    public static int[][] goalCounts = new int[53][26];
    public static byte[][] cardCounts = new byte[53][26];
    public static byte[][] conditions = new byte[26][2];
    public static int conditionMode = 2;
    public static int[][] bracket = new int[30][3];
    public static byte[] goalFlags = new byte[7];
    public static byte[][] attackBuffer = new byte[2][7];
    public static byte[] goalBuffer = new byte[7];
    public static byte[] staminaPercent = new byte[26];
    public static int[][] playerStatus = new int[2][26];
    public static int[] substitutionCounts = new int[2];
    public static int[] substitutionWindows = new int[2];
    public static int playerTeam = 0;
    public static int opponentTeam = 0;
    public static final int[] comboTable = {20, 15, 10};
    public static boolean continuing = false;
    public static int selectedIndex = -1;
    public static final int[][] homeFormation = {
            {5, 0}, {28, 0}, {51, 0}, {5, 24}, {28, 24}, {51, 24}, {0, 41}, {56, 41}, {5, 66}, {51, 66}, {28, 73}};
    public static final int[][] awayFormation = {
            {8, 20}, {27, 20}, {46, 20}, {65, 20}, {84, 20}, {103, 20}, {17, 32}, {36, 32}, {55, 32}, {74, 32}, {93, 32}};
    public static PickerModel newGameMenu = new PickerModel(GameTables.mainMenuItems, null, 0);
    public static PickerModel continueMenu = new PickerModel(GameTables.continueMenu, null, 0);
    public static PickerModel liteNewGameMenu = new PickerModel(GameTables.fullMenu, null, 0);
    public static PickerModel liteContinueMenu = new PickerModel(GameTables.continueFullMenu, null, 0);
    public static PickerModel gameSelectMenu = new PickerModel(GameTables.matchTypes, null, 0);
    public static PickerModel yearMenu = new PickerModel(GameTables.tournamentYears, null, 0);
    public static PickerModel settingMenu = new PickerModel(GameTables.settingMenu, null, 0);
    public static PickerModel kickOffMenu = new PickerModel(GameTables.kickOffMenu, null, 0);
    public static PickerModel resultsMenu = new PickerModel(GameTables.resultsMenu, null, 0);
    public static PickerModel pauseMenu = new PickerModel(GameTables.pauseOptions, null, 0);
    public static PickerModel substitutionMenu = new PickerModel(GameTables.substitutionMenu, null, 0);
    public static GameState options = new GameState();
    public static KeyBindings messages = new KeyBindings(0);
    public static boolean restarted = false;
    public static boolean endingFlag = false;
    public static int replayFrame = 0;
    public static Racer[] awayTeams2 = new Racer[11];
    public static final int[] rankWeights = {45, 40, 35, 30, 25, 15, 5, 3, 1, 1};
    public static int ambientChannel = 0;
    /**
     * ambientCooldowns and ambientFactors are indexed by ambientChannel, which nextRandom(2) keeps at 0 or 1.
     */
    public static final int[] ambientCooldowns = {3273, 1390};
    public static final int[] ambientFactors = {1, 2};
    public static int moveCooldown;
    public static Racer ballReset;
    public static boolean skipFoulOwner;
    public static int staminaMode;

    // A team lacks players when fewer than 11 of its 26 have at most one card.
    public boolean lacksPlayers(int team) {
        int available = 0;
        for (int player = 0; player < 26; player++) {
            if (cardCounts[team][player] <= 1) {
                available++;
            }
        }
        return available < 11;
    }

    public void setupMatchButtons() {
        input.setMode(0);
        input.resetAll();
        input.resetPending();
        if (spectating) {
            input.setFlags(544);
            input.positionSlot(512, 1, 0, 0, true);
        } else {
            input.setFlags(196655);
            input.positionSlot(2, 3, 1, 0, true);
            input.positionSlot(4, 3, 0, 0, true);
            input.positionSlot(8, 3, 0, 1, true);
        }
        // Auto play follows whether team 0 has control type 2.
        input.setAutoHide(teams[0].control == 2);
    }

    public void runFormationEdit() {
        if (isIdle()) {
            AdControls.hideBanner(assets);
        }
        if (overlayMode) {
            renderer.prepareScreen(colIndex, true, 0);
        }
        // The snapshot is only retaken on a fresh entry or after restarted. A restored editor
        // keeps the earlier copy, so cancel still reverts to the state before the first entry. The
        // copy takes 81 cells, so the grid must hold at least 81.
        if (!resumed || restarted) {
            restarted = false;
            savedFormation = new int[81];
            int[] current = Squad.grids[GameTables.yearTeams[year][rosters[0].teamIndex]];
            System.arraycopy(current, 0, savedFormation, 0, savedFormation.length);
        }
        input.setFlags(33312);
        input.setSlot(32768, 1, 0, 1);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
        if (!inMatch) {
            resumed = false;
            activityChanged = false;
        }
        int returnScene;
        if (overlayMode) {
            returnScene = 4;
        } else {
            returnScene = 17;
        }
        float width = Engine.graphics.scaleX * 144.0F;
        float height = Engine.graphics.scaleY * 189.0F;
        loop.start();
        int dragSlot = -1;
        int touchColumn = -1;
        int touchRow = -1;
        int dragCell = -1;
        while (scene.isCurrent(29) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawFormationEditor(rosters[0], inMatch, dragSlot, touchColumn, touchRow, dragCell);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int event = input.computeFlags();
            if (event != Integer.MIN_VALUE) {
                if (event != 4194304) {
                    // Touch inside the pitch grid: remember the cell and, if nothing is dragged yet, pick it up.
                    if (event == 1073741824 && MathUtil.rectsOverlap(renderer.toScreenX(49), renderer.toScreenY(29), width, height, input.getTouchX(), input.getTouchY(), 1.0F, 1.0F)) {
                        // touchColumn and touchRow keep absolute unit positions, which the release
                        // branch reuses. A touch at unit column 60 gives column 17, touchColumn 60
                        // and grid column 11.
                        int column = (int) ((input.getTouchX() - renderer.toScreenX(43)) / Engine.graphics.scaleX);
                        touchColumn = column + 43;
                        float offsetY = input.getTouchY() - renderer.toScreenY(7);
                        float cellHeight = Engine.graphics.scaleY;
                        int row = (int) (offsetY / cellHeight);
                        touchRow = row + 7;
                        if (dragSlot < 0) {
                            column -= 6;
                            row -= 22;
                            // Subtracting 6 and 22 moves the pick-up cell's origin from (43, 7) to
                            // (49, 29), the corner of the hit rectangle. The release branch below
                            // subtracts from the same origin, so pick-up and drop index the same
                            // grid.
                            dragCell = gridIndex(column, row, (int) (width / Engine.graphics.scaleX), (int) (height / cellHeight));
                            dragSlot = slotAt(dragCell);
                        }
                    }
                } else {
                    sfx.playSound(1);
                    scene.push(returnScene);
                    if (inMatch) {
                        Squad team = teams[0];
                        team.board.loadBoard(team.getGrid());
                    }
                }
            } else {
                // Release: drop the dragged player on the touched cell if it is free.
                if (dragSlot >= 0) {
                    touchColumn -= 49;
                    int targetCell = gridIndex(touchColumn, touchRow - 29, (int) (width / Engine.graphics.scaleX), (int) (height / Engine.graphics.scaleY));
                    int targetSlot = slotAt(targetCell);
                    if (targetSlot >= 0 && targetSlot != dragSlot) {
                        sfx.playSound(3);
                    } else {
                        sfx.playSound(0);
                        int[] slots = GameTables.yearTeams[year];
                        RosterStore squad = rosters[0];
                        int formation = squad.teamIndex;
                        // The source cell is cleared before the target is written. Dropping a
                        // player on its own cell (targetSlot == dragSlot) therefore leaves it in
                        // place instead of erasing it.
                        Squad.grids[slots[formation]][dragCell] = 0;
                        Squad.grids[slots[formation]][targetCell] = squad.ids[dragSlot];
                    }
                }
                dragSlot = -1;
                touchColumn = -1;
                touchRow = -1;
                dragCell = -1;
            }
            // The back flag is cleared before confirmQuit so one press is handled only once.
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            // Cancel: restore the formation saved on entry.
            if ((0x10000 & event) != 0) {
                sfx.playSound(2);
                System.arraycopy(savedFormation, 0, Squad.grids[GameTables.yearTeams[year][rosters[0].teamIndex]], 0, savedFormation.length);
                scene.push(returnScene);
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        // In a match the restore flags are only cleared when the editor exits to a scene other
        // than returnScene. Outside a match they were already cleared on entry.
        if (loop.isRunning() && inMatch && !scene.isCurrent(returnScene)) {
            resumed = false;
            activityChanged = false;
        }
        if (overlayMode) {
            renderer.closeScreen();
            renderer.applyLineup(scene.isCurrent(3), teams);
        }
    }

    // True when value lies in the 12-wide window starting at start * 4, wrapping past 32 for later windows.
    public boolean isInWindow(int value, int start) {
        if (start <= 5) {
            int bound = start * 4;
            if (value >= bound) {
                bound += 11;
                if (value <= bound) {
                    return true;
                }
            }
            return false;
        }
        int bound = start * 4;
        if (value < bound) {
            bound += 11;
            if (value > bound % 32) {
                return false;
            }
        }
        return true;
    }

    public void setupSetPieceButtons() {
        if (spectating) {
            return;
        }
        setupMatchButtons();
        input.addFlags(16);
        // The highlight shows while usedCount is below usageLimit.
        input.setHighlighted(usedCount < usageLimit);
    }

    public void playFreeKick() {
        // flipped reverses the aim keys and selects which goal (y 95000 or 1320000) the initial
        // aim points at.
        int flipped;
        if (Racer.freeKickTeam.direction == 0) {
            flipped = 1;
        } else {
            flipped = 0;
        }
        // Setup runs only on a fresh entry. After a restore, the kicker, wall and phase carry
        // over, and the flags are cleared below so the next entry sets up again.
        if (!resumed) {
            if (landscape) {
                renderer.setScene(5);
            } else {
                renderer.setScene(4);
            }
            setAlternateView(true);
            Racer.clearOffside();
            eventTimer = 0;
            int team = Racer.freeKickTeam.side;
            kickingTeam = team;
            activeSide = team == 0 ? 1 : 0;
            Squad attackers = teams[team];
            int attackSide = attackers.direction;
            attackers.arrange(formations[team], attackSide, 4, attackSide);
            Squad defenders = teams[activeSide];
            defenders.arrange(formations[activeSide], defenders.direction, 4, teams[kickingTeam].direction);
            kickX = Racer.freeKickX;
            int startY = Racer.freeKickY;
            kickY = startY;
            // The kick spot is kept no closer than 1284000 or 132000 along y, depending on
            // flipped.
            if (flipped != 0 && startY > 1284000) {
                kickY = 1284000;
            } else if (flipped == 0 && startY < 132000) {
                kickY = 132000;
            }
            // Player 0 takes kicks inside the penalty area. Otherwise the nearest player takes it
            // when kickY is on the far side of 888000 or 528000, depending on flipped, and the
            // team's pickKicker chooses in all other cases.
            int kickerIndex = !MapCamera.inPenaltyArea(kickX, kickY, teams[kickingTeam].direction)
                    ? (flipped == 0 && kickY < 888000 || flipped != 0 && kickY > 528000 ? teams[kickingTeam].pickBestSlotFor(kickX, kickY, 5) : teams[kickingTeam].pickBestSlot())
                    : 0;
            kicker = teams[kickingTeam].slots[kickerIndex];
            kicker.hasKicked = false;
            cameraTarget = kicker;
            if (flipped != 0) {
                goalAngle = MathUtil.quadrantAngle(kickX, kickY, 444000, 95000, 1280) * 1000;
            } else {
                goalAngle = MathUtil.quadrantAngle(kickX, kickY, 444000, 1320000, 1280) * 1000;
            }
            int[] cos = MathUtil.cosineTable;
            // The kicker starts 40 table steps behind the spot, on the side away from the goal
            // angle. Phase 0 keeps sending it back there until it arrives exactly.
            kickOffsetX = cos[goalAngle / 1000] * 40;
            int[] sin = MathUtil.sineTable;
            kickerOffsetY = sin[goalAngle / 1000] * 40;
            kicker.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
            // excludedPlayers holds only the kicker. pushOutOfRadius then holds every other player
            // of both teams 120000 from the spot, and this repeats every frame in the loop.
            excludedPlayers = new Racer[1];
            excludedPlayers[0] = kicker;
            Board.pushOutOfRadius(teams[0].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            Board.pushOutOfRadius(teams[1].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            wallSize = 0;
            wallIndices = null;
            int defendingSide = teams[activeSide].direction;
            // Free kick near the defenders' goal: line up a wall between ball and goal.
            if (defendingSide == 0 && kickY > 916666 || defendingSide == 1 && kickY < 499334) {
                int goalY;
                if (defendingSide == 0) {
                    goalY = 1356000;
                } else {
                    goalY = 82000;
                }
                // Angles run 1280000 to a full turn (angleTo gives 0..1279 and is scaled by 1000),
                // so the difference between the two post angles becomes degrees by *360/1280000. A
                // goal mouth seen across 21 degrees gives 21/7+1 = 4 players, capped at 5. The
                // product stays below 2^31 (1280000*360 = 460800000).
                if ((wallSize = MathUtil.circularDistance(MathUtil.quadrantAngle(kickX, kickY, 381000, goalY, 1280) * 1000,
                        MathUtil.quadrantAngle(kickX, kickY, 507000, goalY, 1280) * 1000, 1280000) * 360 / 1280000 / 7 + 1) > 5) {
                    wallSize = 5;
                }
                wallIndices = Board.nearestIndices(teams[activeSide].slots, kickX + cos[goalAngle / 1000] * 120, kickY + sin[goalAngle / 1000] * 120, wallSize, false, true);
                int sideAngle = MathUtil.wrapSum(goalAngle, -320000, 1280000);
                int frontX = kickX + cos[goalAngle / 1000] * 120;
                int sideIndex = sideAngle / 1000;
                // The wall is centred on a point 120 table steps in front of the ball toward goal.
                // It starts (wallSize*20/2-10) steps to one side, a quarter turn (320000) off
                // goalAngle, and then steps 20 per player the opposite way. For 4 players the
                // offsets are 30, 10, -10 and -30.
                int posX = frontX + cos[sideIndex] * (wallSize * 20 / 2 - 10);
                int posY = kickY + sin[goalAngle / 1000] * 120 + sin[sideIndex] * (wallSize * 20 / 2 - 10);
                int stepAngle = MathUtil.wrapSum(goalAngle, 320000, 1280000);
                for (int n = 0; n < wallSize; n++) {
                    teams[activeSide].slots[wallIndices[n]].moveTo(posX, posY);
                    int stepIndex = stepAngle / 1000;
                    posX += MathUtil.cosineTable[stepIndex] * 20;
                    posY += MathUtil.sineTable[stepIndex] * 20;
                }
            }
            int lineIndex = Board.secondLastDefender(teams[activeSide].slots, true);
            int lineY = teams[activeSide].slots[lineIndex].targetY;
            // Keep attackers behind the defensive line.
            for (int index = 0; index < teams[kickingTeam].slots.length; index++) {
                Squad attacking = teams[kickingTeam];
                Racer player = attacking.slots[index];
                if (attacking.direction == 0) {
                    if (player.targetY < lineY) {
                        player.moveTo(player.targetX, lineY);
                    }
                } else {
                    if (player.targetY > lineY) {
                        player.moveTo(player.targetX, lineY);
                    }
                }
            }
            // A 25 frameDelta maps to a timeScale of 1000, so a 40 frameDelta gives 1600.
            MapCamera.scrollSpeed = frameDelta * 1000 / 25;
            // A multiple of 5000, drawn once per set piece, so the computer wall jumps at a
            // varying distance from the kick.
            shotDelay = MiscUtils.nextRandom(7) * 5000;
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballCarrier = null;
            controlledPlayer = null;
            prepareSetPiece();
            ball.deadBall = true;
            ball.taker = null;
            setPieceActive = true;
        }
        if (kicker.team.side == 0) {
            setupSetPieceButtons();
        }
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(3) && loop.isRunning()) {
            // Each frame handles phases in the order 2, 3, 0, 1. A switch from 2 to 3 therefore
            // kicks in the same frame, and a switch from 0 to 1 starts turning at once.
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            if (!loop.isRunning()) {
                break;
            }
            updateCamera(keys);
            if (kickPhase == 2) {
                if (controlledPlayer != null) {
                    if ((keys & 0x100) != 0) {
                        if (flipped != 0) {
                            kickAim.rotateLeft();
                        } else {
                            kickAim.rotateRight();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (flipped != 0) {
                            kickAim.rotateRight();
                        } else {
                            kickAim.rotateLeft();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (flipped != 0) {
                            kickAim.growGauge();
                        } else {
                            kickAim.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (flipped != 0) {
                            kickAim.shrinkGauge();
                        } else {
                            kickAim.growGauge();
                        }
                    }
                    // An aimTimer of 0 counts as expiry, so a human who never presses a kick key
                    // still kicks when the countdown ends.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        kicker.resetPosition(kickX, kickY);
                        ball.taker = kicker;
                        kickAngle = kickAim.angle;
                        kickPower = kickAim.gauge;
                        kickPhase = 3;
                        kickAim = null;
                        ballCarrier = null;
                        controlledPlayer = null;
                        setAlternateView(false);
                    }
                }
                if (kicker.team.control == 2 && aimTimer == 0 && hoverSprite == null && corner == null && kickAim.trackTarget()) {
                    kicker.resetPosition(kickX, kickY);
                    ball.taker = kicker;
                    kickAngle = kickAim.angle;
                    kickPower = kickAim.gauge;
                    kickPhase = 3;
                    kickAim = null;
                    controlledPlayer = null;
                    ballCarrier = null;
                    setAlternateView(false);
                }
            }
            input.resetSome();
            // Touching the kicker sends it back to walking to its spot and drops the current aim.
            if (hoverSprite != null) {
                if (hoverSprite.equals(kicker)) {
                    kickPhase = 0;
                    ballCarrier = kicker;
                    controlledPlayer = null;
                    kickAim = null;
                }
                int state = hoverSprite.moveState;
                if (state == 2 || state == 3 || state == 0) {
                    hoverSprite = null;
                }
            }
            // The wall jumps on a human key press, or for the computer once the kick is under way.
            wall: {
                if (kickPhase >= 2 && wallIndices != null) {
                    if (teams[activeSide].control == 1) {
                        if ((keys & 0x107) == 0) {
                            break wall;
                        }
                    } else {
                        // Computer defenders jump only while the kicker is performing an action
                        // and is closer to the ball than shotDelay.
                        if (kicker.state == 0 || kicker.distanceTo(ball) >= shotDelay) {
                            break wall;
                        }
                    }
                    for (int n = 0; n < wallSize; n++) {
                        teams[activeSide].slots[wallIndices[n]].jump();
                    }
                }
            }
            if (kickPhase == 3) {
                // For a kicker attribute of 80 the base is (80-30)*20 = 1000, giving a power of
                // 10500. A human gauge lift below 20 adds 300 per step, so lift 12 adds 2400.
                int basePower = (kicker.dribbleStat - 30) * 20;
                int power = basePower + 9500;
                int kickType = MiscUtils.nextRandom(3);
                // A low driven shot (kickType 0) is only used when a wall exists. Without one it
                // becomes kickType 2, lift 35.
                if (kickType == 0 && wallIndices == null) {
                    kickType = 2;
                }
                int control = teams[kickingTeam].control;
                int lift = 50;
                if (control == 1) {
                    lift = input.getSliderValue(10, 50);
                    if (lift < 20) {
                        power += (20 - lift) * 300;
                    }
                } else {
                    if (kickType == 0) {
                        power = basePower + 12500;
                        lift = 10;
                    } else if (kickType != 1) {
                        lift = 35;
                    }
                    int side = kicker.team.direction;
                    // Past the centre line at 708000 in the kicking side's direction, the
                    // computer's lift is forced to 45 whatever kickType was drawn.
                    if (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000) {
                        lift = 45;
                    }
                }
                // Here kickPower is the aimed power used as a percentage, not the kicker's
                // dribbleStat used for basePower. Lift in degrees becomes angle units: 45 gives
                // 160000. If kick returns false, the phase stays 3 and the kick is retried next
                // frame.
                if (kicker.kickBall(kickAngle, lift * 1280000 / 360, power * kickPower / 100, true)) {
                    kicker.setState(11);
                    kicker.speed = 0;
                    kicker.holdPosition();
                    ballCarrier = null;
                    controlledPlayer = null;
                    Racer.freeKickTeam = null;
                    ball.taker = null;
                    ball.deadBall = false;
                    cameraTarget = ball;
                    // Leaving with scene 3 still set lets the block after the loop reset restartCode and
                    // restore the match buttons.
                    break;
                }
            }
            if (kickPhase == 0) {
                if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
                    int action = kicker.state;
                    if (action == 0 || action == 1) {
                        int state = kicker.moveState;
                        if (state == 2 || state == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(kicker);
                            kicker.speed = 0;
                            kicker.moveState = 0;
                            kicker.setState(0);
                            kicker.turnTo(kickAngle = goalAngle);
                            ballCarrier = kicker;
                            // controlledPlayer is only set for control type 1. The keyed branch and
                            // the control type 2 branch above therefore never both fire for one
                            // kick.
                            if (kicker.team.control == 1) {
                                controlledPlayer = kicker;
                            }
                        }
                    }
                } else {
                    kicker.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
                    kicker.turnTo(kickAngle = goalAngle);
                }
            }
            if (kickPhase == 1) {
                if (kicker.moveState == 0) {
                    kicker.turnTo(kickAngle);
                    if (kicker.heading == kicker.targetHeading) {
                        kickPhase = 2;
                        kicker.turnTo(kickAngle = goalAngle);
                        aimTimer = 30000;
                        kickAim = new Shooter(3, ball.x, ball.y, kickAngle, kicker);
                        Squad kickerTeam = kicker.team;
                        // The computer picks its own target and power.
                        if (kickerTeam.control == 2) {
                            if (kickerTeam.direction == 0) {
                                kickAngle = MathUtil.quadrantAngle(kickX, kickY, Course.topAimX, Course.topAimY, 1280) * 1000;
                            } else {
                                kickAngle = MathUtil.quadrantAngle(kickX, kickY, Course.bottomAimX, Course.bottomAimY, 1280) * 1000;
                            }
                            int[] maxPower = Shooter.maxGauge;
                            int top = maxPower[kickAim.mode];
                            // The computer takes the top power minus a random part of half the
                            // power range. Past the centre line it always takes the top power.
                            int power = top - MiscUtils.nextRandom((top - Shooter.minGauge[kickAim.mode]) / 2);
                            int side = kicker.team.direction;
                            if (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000) {
                                power = maxPower[kickAim.mode];
                            }
                            kickAim.setTarget(power, kickAngle);
                            aimTimer = 2000;
                            if (wallIndices != null) {
                                aimTimer = 2000 + MiscUtils.nextRandom(1000) * 2;
                            }
                        }
                    }
                }
            }
            Board.pushOutOfRadius(teams[0].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            Board.pushOutOfRadius(teams[1].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            tickBodies();
            int action;
            // In phase 0 the camera only follows while the kicker's action is 13 or 14.
            if (kickPhase != 0 || (action = kicker.state) == 13 || action == 14) {
                moveUnits();
            }
            if (isKeeperFocused(true)) {
                scene.push(17);
                runLineupEditor();
                // If the pause menu stopped the loop or changed the scene, the method returns at
                // once and skips the post-loop button setup.
                if (!loop.isRunning() || !scene.isCurrent(3)) {
                    return;
                }
                input.setMode(0);
            }
            if (teams[kickingTeam].direction == 0) {
                MapCamera.updateTarget(kickX + kickOffsetX * 2, kickY + kickerOffsetY * 2);
            } else {
                MapCamera.updateTarget(kickX + kickOffsetX, kickY + kickerOffsetY);
            }
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            loop.waitFrame(frameDelta);
            // The countdown is clamped at 0 rather than going negative, because 0 is the expiry
            // signal tested by the kick checks above.
            if (aimTimer > 0 && (aimTimer -= frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        if (loop.isRunning() && scene.isCurrent(3)) {
            restartCode = 0;
            setupMatchButtons();
        }
    }

    public void setupTabMenuButtons() {
        input.setMode(1);
        input.setFlags(608);
        input.setSlot(16384, 3, 0, 1);
        input.setSlot(8192, 3, 0, 1);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
        input.resetPending();
        // Screens 2 and 3 start with button 8192 pressed, and all others start with 16384.
        if (gameMode != 2 && gameMode != 3) {
            input.addFlags(16384);
            return;
        }
        input.addFlags(8192);
    }

    public void onIdle() {}

    public boolean checkKickInput(int keys) {
        boolean pressed;
        if ((keys & 7) != 0) {
            pressed = true;
        } else {
            pressed = false;
        }
        // cursorRow keeps the whole key mask only when one of the three low kick bits is set,
        // and 0 otherwise.
        cursorRow = !pressed ? 0 : keys;
        return pressed;
    }

    // Adds one match's stats and cards for both teams; cards are capped at 3.
    public void addMatchStats(int homeTeam, int awayTeam, int[][] stats, int[][] cards, int competition) {
        for (int player = 0; player < 26; player++) {
            // If homeTeam equals awayTeam, both sides accumulate into the same row.
            for (int side = 0; side <= 1; side++) {
                int team;
                if (side == 0) {
                    team = homeTeam;
                } else {
                    team = awayTeam;
                }
                goalCounts[team][player] += stats[side][player];
                byte[] teamCards = cardCounts[team];
                // A count of 2 or more is cleared before the match's cards are added, so 2 plus 1
                // gives 1, while 1 plus 1 gives 2. With lacksPlayers, counts of 2 and 3 mark a
                // player unavailable.
                if (teamCards[player] >= 2) {
                    teamCards[player] = 0;
                }
                if ((teamCards[player] += cards[side][player]) > 3) {
                    teamCards[player] = 3;
                }
                // In competition 4 a single card is dropped after adding.
                if (competition == 4 && teamCards[player] == 1) {
                    teamCards[player] = 0;
                }
            }
        }
    }

    public void runSplash() {
        input.setMode(1);
        // 288 is 256 plus 32.
        input.setFlags(288);
        input.setSlot(256, 3, 0, 0);
        input.resetAll();
        loop.start();
        boolean showing = true;
        while (showing && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            // The title music is restarted whenever it stops, so it keeps playing until the splash
            // ends.
            if (!music.isPlaying()) {
                music.play(1, true, false, 1);
            }
            renderer.beginFrame();
            renderer.drawTitle();
            renderer.drawTitlePrompt();
            input.draw(Engine.graphics.surfaceCanvas);
            renderer.endFrame(true);
            int pressed = input.computeFlags();
            // Either the back key or bit 0x8000 ends the splash, and the back flag is cleared so
            // it is not seen again.
            if (assets.input.isBackPressed() || (pressed & 0x8000) != 0) {
                assets.input.setBackPressed(false);
                showing = false;
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        setupMatchButtons();
    }

    public boolean isKeeperFocused(boolean strict) {
        if (corner != null && corner.role == 1) {
            if (!strict) {
                return true;
            }
            // Strict mode also needs effect type 2 at exactly time 500; any other time returns
            // false.
            if (Engine.effectType == 2 && Engine.effectTime == 500) {
                return true;
            }
        }
        return false;
    }

    public void chooseKits() {
        homeKit = 0;
        // Option 0 gives kit 0, option 1 gives kit 1 and option 2 picks 0 or 1 at random; any
        // other value keeps kit 0.
        int kitOption = options.getValue(2, 2);
        if (kitOption != 0) {
            if (kitOption != 1) {
                if (kitOption == 2) {
                    homeKit = MiscUtils.nextRandom(2);
                }
            } else {
                homeKit = 1;
            }
        } else {
            homeKit = 0;
        }
        // The opponent must be chosen first, because the clash check below reads opponentTeam.
        if (gameMode == 1 && !spectating) {
            opponentTeam = pickOpponent();
        }
        cornerCount = 0;
        int[][] colors = Squad.kits;
        int[] leagueTeams = GameTables.yearTeams[year];
        // the away side changes kit when its first kit matches the home kit
        if (colors[leagueTeams[playerTeam]][homeKit] == Squad.kits[leagueTeams[opponentTeam]][0]) {
            cornerCount = 1;
        }
    }

    public void handleDribble(int keys) {
        Racer holder = ball.holder;
        // Only a holder whose side has controlType 1 can dribble from the pad.
        if (holder != null && holder.team.control == 1) {
            // Turning applies only while the ball is above the limit for its heightIndex and its
            // speed is at most 195555.
            if (ball.z > Ball.sensitivity[ball.ballType] && ball.elevation <= 195555) {
                int direction;
                // Without any of the 0xf00 direction bits the direction is -1 and nothing happens.
                if ((keys & 0xf00) != 0) {
                    direction = input.getStickDirection();
                } else {
                    direction = -1;
                }
                if (direction >= 0) {
                    // pad directions are eighths of a full turn of 1280000 units
                    int diff = MathUtil.signedCircularOffset(ball.heading, direction * 160000, 1280000);
                    // Bands stop at 620000, short of the half turn of 640000. A difference within
                    // 20000 of straight ahead or straight behind dribbles without turning.
                    if (diff >= 20000 && diff <= 620000) {
                        pieceIndex = 2;
                        ball.applyCurl(2, ball.holder);
                    } else if (diff <= -20000 && diff >= -620000) {
                        pieceIndex = 1;
                        ball.applyCurl(1, ball.holder);
                    }
                    Racer dribbler = ball.holder;
                    dribbler.alertKeeperNear(ball, dribbler.team.direction);
                }
            }
        }
    }

    public boolean isLeadPlayerActive() {
        return !teams[0].slots[0].isOut;
    }

    public void setupMenuButtons() {
        input.setMode(1);
        // 608 is 512 plus 64 plus 32.
        input.setFlags(608);
        input.setSlot(64, 3, 0, 0);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
    }

    public void updateCamera(int keys) {
        if ((keys & 0xf00) != 0) {
            int touchX = input.getStickAngle();
            // Touch x from 320 up to 959 centres the view; anything else uses the edge view.
            if (touchX >= 320 && touchX < 960) {
                Course.moveCursorLeft();
            } else {
                Course.moveCursorRight();
            }
        }
        refreshControls();
    }

    public boolean hasFinalResult() {
        // Only round 7 is checked, and only bracket slots 28 and 29; either slot holding the
        // player's team with outcome 1 counts.
        if (round == 7) {
            int[] first = bracket[28];
            if (first[0] == playerTeam && first[2] == 1) {
                return true;
            }
            int[] second = bracket[29];
            if (second[0] == playerTeam && second[2] == 1) {
                return true;
            }
        }
        return false;
    }

    public void applyLanguage() {
        newGameMenu.setColumn(language);
        continueMenu.setColumn(language);
        liteNewGameMenu.setColumn(language);
        liteContinueMenu.setColumn(language);
        gameSelectMenu.setColumn(language);
        yearMenu.setColumn(language);
        settingMenu.setColumn(language);
        kickOffMenu.setColumn(language);
        resultsMenu.setColumn(language);
        pauseMenu.setColumn(language);
        substitutionMenu.setColumn(language);
        messages.setColumn(language);
        GameState.setLanguage(language);
        messages.setColumn(language);
    }

    public void handleMatchInput(int keys) {
        if (!spectating) {
            handleToggleKey(keys);
            // While phase 0 is active and any of bits 0xf07 are held, the pad is hidden; otherwise
            // it follows guideOn.
            if ((keys & 0xf07) != 0 && restartCode == 0) {
                showPad(false);
                input.setHighlighted(false);
            } else {
                showPad(guideOn);
                input.setHighlighted(guideOn);
            }
        }
        if (spectating) {
            if (assets.input.isBackPressed() || assets.input.isMenuPressed() || (keys & 0x10000) != 0) {
                assets.input.setBackPressed(false);
                assets.input.setMenuPressed(false);
                // playerTeam is put back from previousTeam before leaving spectating, so the
                // spectated team does not replace the player's own.
                playerTeam = previousTeam;
                scene.push(2);
                sfx.stopAll();
                return;
            }
        } else if ((keys & 0x1000000) != 0) {
            input.resetAll();
            scene.push(4);
            // The key 16 state is read before the pause runs, and it picks which button layout is
            // restored afterwards.
            boolean altLayout = input.hasFlag(16);
            runPauseMenu();
            if (altLayout) {
                setupSetPieceButtons();
                return;
            }
            setupMatchButtons();
        }
    }

    public boolean isTournamentOver(int team) {
        if (lacksPlayers(team)) {
            return true;
        }
        // Rounds 0 to 2 never end the tournament unless the team is already eliminated.
        if (round <= 2) {
            return false;
        }
        // When the first stored round result is set (0 or more), all 8 matches are simulated
        // before the player's status is checked.
        if (groupGoals[0][0][0] >= 0) {
            for (int match = 0; match < 8; match++) {
                sortGroup(match);
            }
        }
        int[] match = groupOrder[ownGroup()];
        // When the player's team is in neither side of the current match, the highest bracket slot
        // holding it decides. It is out only if that slot has a score and outcome 0. A team found
        // nowhere, or one in the current match, counts as over.
        if (match[2] != playerTeam && match[3] != playerTeam) {
            for (int slot = 29; slot >= 0; slot--) {
                int[] entry = bracket[slot];
                if (entry[0] == playerTeam) {
                    return entry[1] >= 0 && entry[2] == 0;
                }
            }
        }
        return true;
    }

    public void setupPadButtons(boolean addAction, boolean addPad) {
        // Key 32 is always enabled; 512 and 64 are added only on request, while both buttons are
        // configured either way.
        input.setFlags(32);
        if (addAction) {
            input.addFlags(512);
        }
        if (addPad) {
            input.addFlags(64);
        }
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
    }

    public void handleMoveInput(int keys) {
        if ((keys & 0xf00) != 0) {
            // Touch x is scaled by 1000, so x 400 becomes 400000; negative values are ignored.
            int target = input.getStickAngle() * 1000;
            if (target >= 0) {
                controlledPlayer.turnTo(target);
                updateCamera(keys);
            }
        }
    }

    public boolean isHomeKitTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = renderer.toScreenX(41);
        float top = renderer.toScreenY(53);
        // The touch counts as a 1 by 1 box tested against a 38 by 80 box at 41,53, scaled by the
        // Engine.graphics factors.
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, Engine.graphics.scaleX * 38.0F, Engine.graphics.scaleY * 80.0F);
    }

    public void setupPauseButtons() {
        // 544 is 512 plus 32.
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
    }

    public void startMatch() {
        if (isIdle()) {
            AdControls.hideBanner(assets);
        }
        // Resuming or continuing skips all team, kit and ticket setup and goes straight to
        // updateFrame and playMatch.
        if (!resumed && !continuing) {
            boolean ticketOn = true;
            if (spectating || gameMode == 1 || scene.matchesRecent(1, 5)) {
                setupMatch();
            }
            // League and cup modes go through team select (scene 19) first and return here. Kits
            // are copied to the teams only on the later call.
            if ((gameMode == 2 || gameMode == 3) && !scene.matchesRecent(1, 19)) {
                scene.push(19);
                return;
            }
            teams[0].kit = homeKit;
            teams[1].kit = cornerCount;
            renderer.setTeams(teams);
            renderer.fadeIn(16);
            Engine.fadeLevel = 0;
            Engine.effectTime = 0;
            // A skipped match changes to scene 9 after the kits are set, before the match sounds
            // and the tickets.
            if (autoGame) {
                scene.push(9);
                return;
            }
            if (gameMode == 3) {
                matchClock = 0;
                countdown = 0;
            }
            resetAmbientSounds();
            if (!spectating) {
                music.stop(1);
                music.currentTrack = -1;
            }
            if (spectating) {
                gameLevel = 3;
            }
            // Ticket count lives in save slot 0 key 48 and its flag in key 47. With the flag at 1,
            // a count of 3 becomes 2; reaching 0 also clears the flag and setting 6. With the flag
            // off, any positive count is zeroed. A count of 0 is left alone.
            if (!spectating) {
                int tickets = saveStore.getValue(0, 48);
                if (saveStore.getValue(0, 47) != 1) {
                    ticketOn = false;
                }
                ticketActive = ticketOn;
                if (tickets > 0) {
                    if (ticketOn) {
                        int remaining = tickets - 1;
                        saveStore.setValue(0, 48, remaining);
                        if (remaining == 0) {
                            GameState.systemPage.setIndex(6, 0);
                            saveStore.setValue(0, 47, 0);
                        }
                    } else {
                        saveStore.setValue(0, 48, 0);
                    }
                }
            }
        }
        continuing = false;
        updateFrame();
        playMatch();
    }

    public boolean isAwayKitTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = renderer.toScreenX(161);
        float top = renderer.toScreenY(53);
        // Same 38 by 80 box as the home kit, placed at x 161.
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, Engine.graphics.scaleX * 38.0F, Engine.graphics.scaleY * 80.0F);
    }

    public void setupResultButtons() {
        // 66080 is 65536 plus 512 plus 32.
        input.setFlags(66080);
        input.setSlot(512, 1, 0, 0);
    }

    public void playMatch() {
        // A restart clears resuming and suspended, so the match is set up fresh rather than
        // restored.
        if (skipResultScreen) {
            resumed = false;
            activityChanged = false;
        }
        skipResultScreen = false;
        if (!resumed) {
            fadeOutStarted = false;
        }
        setupMatchButtons();
        // Cup mode (3) and phase 16 skip play entirely and go straight to endMatch.
        if (gameMode != 3 && restartCode != 16) {
            // State is restored when resuming or when the clock is not running, and before
            // loop.start, so the loop begins from the restored frame.
            if (resumed || !loop.isRunning()) {
                resumeState();
            }
            skipResultScreen = false;
            resumed = false;
            activityChanged = false;
            loop.start();
            while (scene.isCurrent(3) && loop.isRunning()) {
                music.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                playAmbientSounds();
                MapCamera.updateOffsets();
                Body.sort(actors);
                drawMatchFrame();
                int keys = input.computeMaskFlags();
                handleMatchInput(keys);
                // handleMatchInput can switch scene (pause, leave spectating) or stop the clock,
                // so the loop must exit before player control runs on a stale scene.
                if (!scene.isCurrent(3) || !loop.isRunning()) {
                    break;
                }
                updateCamera(keys);
                if (controlledPlayer != null) {
                    if ((keys & 0xf00) != 0) {
                        controlledPlayer.accelerate();
                        handleMoveInput(keys);
                    } else {
                        controlledPlayer.decelerate();
                    }
                    if ((keys & 1) != 0) {
                        boolean done;
                        if (MapCamera.inOwnPenaltyArea(controlledPlayer)) {
                            // Inside the penalty area, a role 1 player passes during a set piece
                            // and clears otherwise. Outside it, the player shoots when in range
                            // and passes otherwise.
                            done = controlledPlayer.role == 1 && Racer.holdTimer > 0 ? controlledPlayer.startShot() : controlledPlayer.lobForward(true);
                        } else {
                            done = MapCamera.inAttackingWing(controlledPlayer.x, controlledPlayer.y, controlledPlayer.team.direction) ? controlledPlayer.startCross() : controlledPlayer.startShot();
                        }
                        // When the action fails, a ball above height 40000 is chased only if it is
                        // closer than 180000. A high ball farther away does nothing, and a low
                        // ball triggers a tackle attempt.
                        if (!done) {
                            if (ball.z > 40000) {
                                if (controlledPlayer.distanceTo(ball) < 180000L) {
                                    controlledPlayer.jump();
                                }
                            } else if (!controlledPlayer.startSlide()) {
                                Notice.show(messages.textAt(4));
                            }
                        } else {
                            controlledPlayer = null;
                            ballCarrier = null;
                            pieceIndex = 0;
                        }
                    } else if ((keys & 2) != 0) {
                        if (MapCamera.inOwnPenaltyArea(controlledPlayer) && controlledPlayer.role == 1 && Racer.holdTimer > 0) {
                            controlledPlayer.keeperKick();
                        } else {
                            // With no receiver the pending pass is dropped; message 5 shows only
                            // when a pass to a teammate is refused.
                            if (controlledPlayer.heldBall == null) {
                                Racer.lastReceiver = null;
                            } else if (!controlledPlayer.startPass(teams[controlledPlayer.team.side].slots)) {
                                Notice.show(messages.textAt(5));
                            }
                        }
                    } else if ((keys & 4) != 0) {
                        controlledPlayer.throughPass();
                    }
                }
                if (input.stick.isActive() || input.slider.isActive() || input.screenPanel.isActive()) {
                    handleDribble(keys);
                }
                input.resetSome();
                updateState();
                if (!scene.isCurrent(3) || !loop.isRunning()) {
                    break;
                }
                // Phase 18 skips this first team update. The second update below runs on every
                // frame.
                if (restartCode != 18) {
                    if (Racer.holdTimer == 0) {
                        teams[0].planMoves(ball, teams[1].slots, false, true);
                        teams[1].planMoves(ball, teams[0].slots, false, true);
                    } else {
                        // During a set piece each team rearranges using its own sideIndex to pick
                        // the team and tactics, and passes its current formation twice.
                        int firstSide = teams[0].side;
                        Squad first = teams[firstSide];
                        int firstFormation = first.direction;
                        first.arrange(formations[firstSide], firstFormation, 6, firstFormation);
                        int secondSide = teams[1].side;
                        Squad second = teams[secondSide];
                        int secondFormation = second.direction;
                        second.arrange(formations[secondSide], secondFormation, 6, secondFormation);
                    }
                }
                teams[0].planMoves(ball, teams[1].slots, true, true);
                teams[1].planMoves(ball, teams[0].slots, true, true);
                if (ballCarrier != null) {
                    Board.clearAroundHolder(ballCarrier);
                }
                tickBodies();
                moveUnits();
                if (teams[0].control == 1) {
                    controlledPlayer = selectPlayer(0, keys);
                }
                // A pass target with no receiver is dropped unless it is defendingKeeper. The camera
                // falls back to the ball only when it has no other target.
                if (ballCarrier != null && ballCarrier.heldBall == null && !ballCarrier.equals(defendingKeeper)) {
                    ballCarrier = null;
                    if (cameraTarget == null) {
                        cameraTarget = ball;
                    }
                }
                if (ballCarrier == null && !MapCamera.overlapsEntity(ball)) {
                    cameraTarget = ball;
                }
                updateUnits();
                MapCamera.followTarget(cameraTarget);
                MapCamera.scrollToTargetX();
                renderer.drawPitch();
                MapCamera.scrollToTargetY();
                renderer.drawPitch();
                loop.waitFrame(frameDelta);
                tickMatchClock();
                // A countdown of zero or less means no timer is running, so the frame ends here
                // and endMatch is never reached from this loop.
                if (countdown <= 0) {
                    continue;
                }
                // The whistle plays only once per timer. Sound 10 plays for 3000 in the second
                // half of regular time; in every other case sound 9 plays for 4000.
                if (countdown <= 4000 && !whistleSounded) {
                    whistleSounded = true;
                    if (halfTime && !secondHalf) {
                        sfx.playIfIdle(10, 3000);
                    } else {
                        sfx.playIfIdle(9, 4000);
                    }
                }
                // The countdown drops by frameDelta each frame and the fade starts once 500 or less
                // remains; with frameDelta 33, a countdown of 520 becomes 487 and starts the fade
                // on that frame.
                countdown -= frameDelta;
                if (!fadeOutStarted && countdown <= 500) {
                    fadeOutStarted = true;
                    renderer.fadeOut(16);
                }
                if (countdown > 0) {
                    continue;
                }
                endMatch();
                resumed = false;
                activityChanged = false;
                if (!loop.isRunning() || !scene.isCurrent(3)) {
                    break;
                }
            }
            return;
        }
        endMatch();
        resumed = false;
        activityChanged = false;
    }

    // match

    public void endMatch() {
        // With HALF TIME on, the first period ends in the half-time break: the second period is
        // set up, then the pause menu, which now offers substitutions.
        if (halfTime && !secondHalf && gameMode != 3 && restartCode != 16) {
            startNextPeriod();
            fadeOutStarted = false;
            substitutionsOffered = true;
            halfTimeBreak = true;
            scene.push(4);
            runPauseMenu();
            halfTimeBreak = false;
            if (loop.isRunning() && scene.isCurrent(3)) {
                setupMatchButtons();
            }
            return;
        }
        // A penalty game, and a drawn knockout match of the tournament, go to the shootout; a
        // shootout won counts as a win.
        if (gameMode == 3 || restartCode == 16 || gameMode == 1 && round >= 3 && matchScore[0] == matchScore[1]) {
            runShootout(false);
            if (!loop.isRunning() || !scene.isCurrent(3)) {
                return;
            }
            shootoutWon = shootoutScore[0] > shootoutScore[1];
        }
        if (spectating) {
            playerTeam = previousTeam;
            scene.push(2);
            return;
        }
        scene.push(9);
    }

    public Racer selectPlayer(int side, int keys) {
        // The side's player on the ball is the one controlled; otherwise the current one while
        // the pad is held, else the outfield player nearest the ball.
        Racer holder = ball.holder;
        if (holder != null && holder.heldBall != null && holder.team.side == side) {
            return holder;
        }
        if (controlledPlayer != null && !controlledPlayer.isOut && controlledPlayer.team.side == side && (keys & 0xf00) != 0) {
            return controlledPlayer;
        }
        Racer[] slots = teams[side].slots;
        return slots[Board.nearestIndices(slots, ball.x, ball.y, 1, false, false)[0]];
    }

    public void showPad(boolean hidden) {
        // The pad flag is kept in the options (system row 6), which the next match starts from.
        GameState.systemPage.setIndex(6, hidden ? 1 : 0);
    }

    public void refreshControls() {
        // In AUTO MODE the computer plays side 0 while none of its controls is touched.
        if (homeControl == 2 && !spectating) {
            setHeld(!(input.stick.isActive() || input.slider.isActive() || input.leftSlot.isActive()
                    || input.midSlot.isActive() || input.rightSlot.isActive()));
        }
    }

    public void startKickOff() {
        if (!resumed) {
            Racer.clearOffside();
            // After a goal (17) the side that conceded kicks off; at the start of a period the
            // side setupTeams drew.
            kickingTeam = restartCode == 17 ? concedingTeam : firstTeam;
            activeSide = kickingTeam == 0 ? 1 : 0;
            Squad kicking = teams[kickingTeam];
            int side = kicking.direction;
            kicking.arrange(formations[kickingTeam], side, 1, side);
            Squad defending = teams[activeSide];
            defending.arrange(formations[activeSide], defending.direction, 1, side);
            kickX = 444000;
            kickY = 708000;
            // The kicking side's player sent nearest the centre spot takes the kick-off.
            kicker = kicking.slots[Board.nearestIndices(kicking.slots, kickX, kickY, 1, false, true)[0]];
            kicker.hasKicked = false;
            cameraTarget = kicker;
            kickPhase = 0;
            ballCarrier = null;
            controlledPlayer = null;
            prepareSetPiece();
            ball.reset(true);
            ball.reset(kickX, kickY, 0);
        }
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(3) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            if (!scene.isCurrent(3) || !loop.isRunning()) {
                break;
            }
            input.resetSome();
            // Phase 0 waits for the taker at its kick-off point, phase 1 walks it onto the ball.
            if (kickPhase == 0 && kicker.x == kicker.targetX && kicker.y == kicker.targetY && (kicker.moveState == 2 || kicker.moveState == 0)) {
                kickPhase = 1;
                ball.taker = kicker;
            }
            if (kickPhase == 1) {
                // Once the taker has the ball, play goes on from it.
                if (kicker.heldBall != null) {
                    ballCarrier = kicker;
                    ball.taker = null;
                    ball.deadBall = false;
                    kicker = null;
                    setAlternateView(false);
                    break;
                }
                kicker.moveTo(kickX, kickY);
            }
            tickBodies();
            if (kickPhase != 0) {
                moveUnits();
            }
            MapCamera.updateTarget(kickX, kickY);
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            loop.waitFrame(frameDelta);
        }
        if (loop.isRunning() && scene.isCurrent(3)) {
            restartCode = 0;
        }
    }

    public void prepareSetPiece() {
        // No player keeps a ball from open play: the placed ball is the taker's alone, and a
        // keeper's hold ends with it.
        for (int i = 0; i < teams[0].slots.length; i++) {
            teams[0].slots[i].releaseBall();
            teams[1].slots[i].releaseBall();
        }
    }

    public void resetObjects() {
        // Clears the ball play between players: keeper hold, pending free kick, last toucher,
        // kicker and pass receiver.
        Racer.holdTimer = 0;
        Racer.freeKickTeam = null;
        Racer.lastToucher = null;
        Racer.lastKicker = null;
        Racer.lastReceiver = null;
    }

    public int pickShooter(int team, int round) {
        // The outfield players still on the pitch kick in turn, the best kickers (kick power plus
        // accuracy) first; with none left the keeper kicks.
        Racer[] slots = teams[team].slots;
        int[] order = new int[slots.length];
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            Racer player = slots[i];
            if (!player.isOut && player.role != 1) {
                int k = count++;
                while (k > 0 && slots[order[k - 1]].dribbleStat + slots[order[k - 1]].staminaStat < player.dribbleStat + player.staminaStat) {
                    order[k] = order[k - 1];
                    k--;
                }
                order[k] = i;
            }
        }
        if (count == 0) {
            return 0;
        }
        return order[round % count];
    }

    public void randomizeFlags() {
        // The corner flags wave out of step.
        for (int i = 0; i < cornerFlags.length; i++) {
            cornerFlags[i].animTime = MiscUtils.nextRandom(400);
        }
    }

    public void initTeamBuffers() {
        // Both sides' records; the player's tournament side takes its own lineup and formation
        // from record 0.
        rosters[0] = new RosterStore(playerTeam);
        rosters[0].decodeAll(saveStore, gameMode == 1 && !spectating);
        rosters[1] = new RosterStore(opponentTeam);
        rosters[1].decodeAll(saveStore, false);
    }

    public void initTeamSnapshots() {
        // Each side plays its formation grid through a Board of its own. Side 0's end is YOUR
        // END (0 down, 1 up, 2 random), and the next period swaps the ends.
        int end = options.getValue(0, 4);
        if (secondHalf) {
            end = teams[0].direction == 0 ? 1 : 0;
        } else if (end == 2) {
            end = MiscUtils.nextRandom(2);
        }
        formations = new Board[2];
        for (int i = 0; i <= 1; i++) {
            formations[i] = new Board(teams[i].getGrid());
            teams[i].board = formations[i];
            teams[i].direction = i == 0 ? end : 1 - end;
        }
    }

    public int countActive(Racer[] units, boolean withKeeper) {
        // Sent-off players never count; the keeper only when asked for.
        int count = 0;
        for (int i = 0; i < units.length; i++) {
            if (!units[i].isOut && (withKeeper || units[i].role != 1)) {
                count++;
            }
        }
        return count;
    }

    public boolean isFieldTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = renderer.toScreenX(0);
        float top = renderer.toScreenY(38);
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, Engine.graphics.scaleX * 240.0F, Engine.graphics.scaleY * 190.0F);
    }

    public void setAlternateView(boolean enabled) {
        // The view is refreshed only when the flag changes, but the highlight is cleared on every
        // call.
        if (substitutionMade != enabled) {
            substitutionMade = enabled;
            renderer.refresh();
        }
        ballOwner = null;
    }

    public void runGameSelect() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        int choice = showMenu(gameSelectMenu, "GAME SELECT", 60);
        if (choice != -1) {
            if (choice == 0) {
                scene.push(31);
                round = 0;
                gameMode = 1;
                return;
            }
            if (choice == 1) {
                scene.push(5);
                round = 0;
                gameMode = 2;
                year = 0;
                return;
            }
            // Choice 2 does nothing unless the cup is available, so the menu stays on game select.
            if (choice == 2 && ensureUnlocked(renderer)) {
                scene.push(5);
                round = 0;
                gameMode = 3;
                year = 0;
                return;
            }
        } else if (!scene.isCurrent(1) && loop.isRunning()) {
            scene.push(2);
        }
    }

    public boolean isCornerTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = renderer.toScreenX(4);
        float top = renderer.toScreenY(0);
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, Engine.graphics.scaleX * 58.0F, Engine.graphics.scaleY * 18.0F);
    }

    public void resolveBracketScore() {
        // Slots are scanned from 29 down, and slots holding the team with a negative score are
        // passed over. Only the first scored slot is used.
        for (int slot = 29; slot >= 0; slot--) {
            int[] entry = bracket[slot];
            if (entry[0] == playerTeam) {
                int score = entry[1];
                if (score >= 0) {
                    matchScore[0] = score;
                    // the opponent sits in the neighbouring slot of the same pair
                    if (slot % 2 == 1) {
                        matchScore[1] = bracket[slot - 1][1];
                    } else {
                        matchScore[1] = bracket[slot + 1][1];
                    }
                    // Only a tied pair is resolved. A simulated shootout supplies shootoutScore, which is
                    // then ordered so that outcome 1 leaves shootoutScore[0] at least shootoutScore[1], and
                    // any other outcome leaves it at most.
                    if (score == matchScore[1]) {
                        runShootout(true);
                        int outcome = bracket[slot][2];
                        boolean swap;
                        if (outcome == 1) {
                            swap = shootoutScore[0] < shootoutScore[1];
                        } else {
                            swap = shootoutScore[0] > shootoutScore[1];
                        }
                        if (swap) {
                            int first = shootoutScore[0];
                            shootoutScore[0] = shootoutScore[1];
                            shootoutScore[1] = first;
                        }
                        shootoutWon = shootoutScore[0] > shootoutScore[1];
                        return;
                    }
                    // Untied scores leave shootoutScore and shootoutWon unchanged.
                    return;
                }
            }
        }
    }

    public void runTeamSelect() {
        if (!resumed) {
            if (gameMode == 1) {
                opponentTeam = pickOpponent();
                if (isTournamentOver(playerTeam) || hasFinalResult()) {
                    scene.push(9);
                    return;
                }
            }
            renderer.prepareScreen(playerTeam, opponentTeam, homeKit, cornerCount);
        }
        setupTabMenuButtons();
        resumed = false;
        activityChanged = false;
        continuing = false;
        loop.start();
        while (scene.isCurrent(19) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawTeamSelect(playerTeam, opponentTeam, homeKit, cornerCount);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int pressed = input.computeFlags();
            // The kit boxes are hit-tested only when poll returns Integer.MIN_VALUE. Each toggle
            // wraps, so kit 1 becomes 0.
            if (pressed == Integer.MIN_VALUE) {
                if (isHomeKitTouched()) {
                    homeKit = (homeKit + 1) % 2;
                    sfx.playSound(0);
                }
                if (isAwayKitTouched()) {
                    cornerCount = (cornerCount + 1) % 2;
                    sfx.playSound(0);
                }
            }
            if ((pressed & 0x2000) != 0) {
                if (livesBar.regainLife()) {
                    sfx.playSound(1);
                    autoGame = false;
                    scene.push(3);
                } else {
                    sfx.playSound(3);
                    ChoiceDialog dialog = new TimerLabel(livesBar, GameTables.noCoinsMessage[language], GameTables.upgradeLabel[language], GameTables.closeLabel[language], 1, 0, 70, 220, 110, true, frameDelta);
                    dialog.setSounds(sfx);
                    // The store page opens only when the dialog returns true.
                    if (dialog.run(renderer, assets, input, loop)) {
                        openUrl("https://play.google.com/store/apps/details?id=com.example.fullgame");
                    }
                    // A clock stopped during the dialog returns here, so unloadTeamSelect is
                    // skipped.
                    if (!loop.isRunning()) {
                        return;
                    }
                }
            }
            if ((0x100000 & pressed) != 0) {
                if (gameMode == 2 || gameMode == 3) {
                    // Both scene changes are made, 23 first and then 17.
                    scene.push(23);
                    scene.push(17);
                    sfx.playSound(1);
                }
            }
            if ((0x200000 & pressed) != 0 && gameMode == 1) {
                sfx.playSound(1);
                ChoiceDialog dialog = new ChoiceDialog(GameTables.autoGameConfirm[language], GameTables.yesOption[language], GameTables.noOption[language], 0, 0, 80, 180, 60, true, frameDelta);
                dialog.setSounds(sfx);
                if (dialog.run(renderer, assets, input, loop)) {
                    autoGame = true;
                    scene.push(3);
                } else {
                    dialog.drawHint(renderer);
                }
            }
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            if ((0x10000 & pressed) != 0) {
                if (gameMode != 1) {
                    if (gameMode == 2 || gameMode == 3) {
                        scene.push(5);
                    }
                } else if (round >= 3) {
                    scene.push(18);
                } else {
                    scene.push(16);
                }
                sfx.playSound(2);
            }
            if ((pressed & 0x400) != 0) {
                homeKit = (homeKit + 1) % 2;
            }
            if ((pressed & 0x800) != 0) {
                cornerCount = (cornerCount + 1) % 2;
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        // Team select assets are unloaded only when the loop ended with the clock still running.
        if (loop.isRunning()) {
            renderer.closeScreen();
        }
    }

    public boolean isCenterTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = renderer.toScreenX(0);
        float top = renderer.toScreenY(40);
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, Engine.graphics.scaleX * 160.0F, Engine.graphics.scaleY * 80.0F);
    }

    public void resetPlayers() {
        // Both teams are walked using the home team's length, so the away team needs at least as
        // many players.
        for (int index = 0; index < teams[0].slots.length; index++) {
            Racer home = teams[0].slots[index];
            home.speed = 0;
            home.turnRate = 0;
            home.moveState = 0;
            home.setState(0);
            Racer away = teams[1].slots[index];
            away.speed = 0;
            away.turnRate = 0;
            away.moveState = 0;
            away.setState(0);
        }
        // The hold timer is cleared only on the first player of each team.
        teams[0].slots[0].saveTimer = 0;
        teams[1].slots[0].saveTimer = 0;
    }

    public void onGoal() {
        renderer.setScene(7);
        setAlternateView(true);
        sfx.playAtVolume(13, music.volume);
        // Event 13 and any other goal event credit opposite teams. The side of team 0 decides
        // which team that is.
        if (restartCode == 13) {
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
        matchScore[scoringTeam]++;
        // counts as an own goal unless the last touch came from the scoring team
        ownGoal = true;
        Racer lastTouch = Racer.lastToucher;
        if (lastTouch != null && lastTouch.team.equals(teams[scoringTeam])) {
            // The scorer's number is used as a column index, so it must fall within the team's
            // row. Only the scoring team's own players are credited. An own goal adds to the score
            // but to no player.
            playerGoals[scoringTeam][lastTouch.slot]++;
            lastScorer = lastTouch;
            ownGoal = false;
        }
        restartCode = 17;
        ballCarrier = null;
        controlledPlayer = null;
    }

    public void runIntro() {
        // A resumed intro keeps its position, fade and velocity and continues where it stopped.
        if (!resumed) {
            renderer.prepareScreen();
            secondShooter = 108000;
            endingState = 240000;
            spotlightTimer = 0;
            introVelocity = -1000000;
        }
        input.setFlags(262176);
        input.setSlot(262144, 3, 0, 0);
        input.resetPending();
        input.setMode(1);
        resumed = false;
        activityChanged = false;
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
            renderer.beginFrame();
            int fade = spotlightTimer;
            // The fade level is copied into all three colour bytes, giving a grey from 0x000000 to
            // 0xFFFFFF.
            renderer.drawIntro(secondShooter / 1000, endingState / 1000, frame, fade | (fade << 16 | fade << 8), phase);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            renderer.endFrame(true);
            if ((input.computeFlags() & 0x2000000) != 0) {
                toggleSound(-1);
            }
            // Back goes straight to scene 1, which makes the scene loop in run stop.
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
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
            renderer.closeScreen();
            scene.push(2);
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
        // Resuming keeps the round's result slots and the current page. Only a fresh start clears
        // them and sets every winner to -1.
        if (!resumed) {
            if (!returning) {
                music.play(0, true, false);
                renderer.prepareScreen();
            }
            resultHomeTeams = new int[16];
            resultAwayTeams = new int[16];
            resultHomeGoals = new int[16];
            resultAwayGoals = new int[16];
            resultWinners = new int[16];
            for (int index = 0; index < resultWinners.length; index++) {
                resultWinners[index] = -1;
            }
            pieceIndex = 0;
            resultsX = 66;
            resultsY = 33;
            rowIndex = 0;
        }
        input.setMode(1);
        input.setFlags(32);
        // each page continues with the next one until the loop stops or the game exits
        switch (rowIndex) {
            case 0:
                showLogo(returning);
                // Returning here leaves rowIndex unchanged, so a resumed setup reopens the same
                // page.
                if (!loop.isRunning() || scene.isCurrent(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 1:
                runTurn(returning);
                if (!loop.isRunning() || scene.isCurrent(1)) {
                    return;
                }
                rowIndex++;
                // fall through
            case 2:
                showSplash(returning);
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
        // Events 8 and 9 are taken at kickY 156000, and 10 and 11 at 1260000. topEnd chooses
        // the taker offset, the aim key directions and the starting angle.
        boolean topEnd = restartCode == 8 || restartCode == 9;
        if (!resumed) {
            renderer.setScene(2);
            setAlternateView(true);
            Racer.clearOffside();
            setPieceTimer = 0;
            // The team of the ball owner concedes the restart and the other team takes it, so
            // ball.holder must be set when this runs.
            int ownerIndex = ball.holder.team.side;
            int takingIndex;
            if (ownerIndex == 0) {
                takingIndex = 1;
            } else {
                takingIndex = 0;
            }
            kickingTeam = takingIndex;
            activeSide = ownerIndex;
            Squad takers = teams[takingIndex];
            int takerSide = takers.direction;
            takers.arrange(formations[takingIndex], takerSide, 3, takerSide);
            Squad others = teams[activeSide];
            others.arrange(formations[activeSide], others.direction, 3, teams[kickingTeam].direction);
            kickX = 0;
            kickY = 0;
            switch (restartCode) {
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
            kicker = teams[kickingTeam].slots[0];
            kicker.hasKicked = false;
            cameraTarget = kicker;
            kickOffsetX = 0;
            if (topEnd) {
                kickerOffsetY = -50000;
            } else {
                kickerOffsetY = 50000;
            }
            // The taker starts 50000 off the spot, on opposite sides at the two ends, and walks in
            // from there.
            kicker.moveTo(kickX, kickY + kickerOffsetY);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballCarrier = null;
            controlledPlayer = null;
            prepareSetPiece();
            ball.deadBall = true;
            ball.taker = null;
        }
        // Kick controls are only set up when team 0 takes the kick.
        if (kicker.team.side == 0) {
            setupSetPieceButtons();
        }
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(3) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            if (!loop.isRunning()) {
                break;
            }
            updateCamera(keys);
            if (kickPhase == 2) {
                if (controlledPlayer != null) {
                    // Turn and power keys act in mirrored directions at the two ends, following
                    // topEnd.
                    if ((keys & 0x100) != 0) {
                        if (topEnd) {
                            kickAim.rotateLeft();
                        } else {
                            kickAim.rotateRight();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (topEnd) {
                            kickAim.rotateRight();
                        } else {
                            kickAim.rotateLeft();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (topEnd) {
                            kickAim.growGauge();
                        } else {
                            kickAim.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (topEnd) {
                            kickAim.shrinkGauge();
                        } else {
                            kickAim.growGauge();
                        }
                    }
                    // A human shot fires on the shoot key or as soon as the aim timer has run out.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        kicker.resetPosition(kickX, kickY);
                        ball.taker = kicker;
                        kickAngle = kickAim.angle;
                        kickPower = kickAim.gauge;
                        kickPhase = 3;
                        kickAim = null;
                        ballCarrier = null;
                        controlledPlayer = null;
                        setAlternateView(false);
                    }
                }
                // computer-controlled takers shoot once their aim has settled
                if (kicker.team.control == 2 && aimTimer == 0 && hoverSprite == null && corner == null && kickAim.trackTarget()) {
                    kicker.resetPosition(kickX, kickY);
                    ball.taker = kicker;
                    kickAngle = kickAim.angle;
                    kickPower = kickAim.gauge;
                    kickPhase = 3;
                    kickAim = null;
                    controlledPlayer = null;
                    ballCarrier = null;
                    setAlternateView(false);
                }
            }
            input.resetSome();
            if (hoverSprite != null) {
                // Touching the kicker drops any aim and puts the set piece back to phase 0, which
                // walks the taker to the spot again.
                if (hoverSprite.equals(kicker)) {
                    kickPhase = 0;
                    ballCarrier = kicker;
                    controlledPlayer = null;
                    kickAim = null;
                }
                int action = hoverSprite.moveState;
                // The touch is released once the touched player's action is back at 0, 2 or 3.
                if (action == 2 || action == 3 || action == 0) {
                    hoverSprite = null;
                }
            }
            if (kickPhase == 3) {
                int strength = (kicker.dribbleStat - 30) * 20 + 10500;
                int lift = teams[kickingTeam].control == 1 ? input.getSliderValue(10, 50) : MiscUtils.nextRandom(11) + 55;
                // Lift is in degrees and is scaled to the 1280000-per-turn angle units, so a lift
                // of 45 becomes 160000. Power is a percentage of strength: a dribbleStat of 80
                // gives 11500, and at power 50 the kick gets 5750.
                if (kicker.kickBall(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    kicker.setState(10);
                    kicker.speed = 0;
                    kicker.holdPosition();
                    ballCarrier = null;
                    controlledPlayer = null;
                    ball.taker = null;
                    ball.deadBall = false;
                    cameraTarget = ball;
                    // Leaving the loop here with the scene still 3 makes the code after it reset
                    // restartCode and resume play. If kick returns false, the same kick is tried
                    // again on the next frame.
                    break;
                }
            }
            // Phase 0 walks the taker to the offset spot while it keeps facing the ball. Once it
            // stands still there, the ball is placed on the spot and attached, and the taker
            // becomes active. Only human-controlled takers get a controlledPlayer.
            if (kickPhase == 0) {
                if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
                    int state = kicker.state;
                    if (state == 0 || state == 1) {
                        int action = kicker.moveState;
                        if (action == 2 || action == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(kicker);
                            kicker.speed = 0;
                            kicker.moveState = 0;
                            kicker.setState(0);
                            kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                            kicker.turnTo(kickAngle);
                            ballCarrier = kicker;
                            if (kicker.team.control == 1) {
                                controlledPlayer = kicker;
                            }
                        }
                    }
                } else {
                    kicker.moveTo(kickX + kickOffsetX, kickY + kickerOffsetY);
                    kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                    kicker.turnTo(kickAngle);
                }
            }
            // Phase 1 waits for the taker to finish turning before the aim is created and phase 2
            // begins.
            if (kickPhase == 1) {
                if (kicker.moveState == 0) {
                    kicker.turnTo(kickAngle);
                    if (kicker.heading == kicker.targetHeading) {
                        kickPhase = 2;
                        kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                        kicker.turnTo(kickAngle);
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
                        kickAim = new Shooter(2, ball.x, ball.y, kickAngle, kicker);
                        if (kicker.team.control == 2) {
                            // Computer takers shift the base angle by a random offset, so their
                            // kicks vary between attempts.
                            kickAngle = kickAngle + 80000 - MiscUtils.nextRandom(160) * 1000;
                            kickAim.setTarget(Shooter.maxGauge[kickAim.mode], kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            tickBodies();
            // Kick updates keep running while the kicker is in state 13 or 14, even with the phase
            // back at 0.
            if (kickPhase != 0 || kicker.state == 13 || kicker.state == 14) {
                moveUnits();
            }
            MapCamera.updateTarget(kickX, kickY);
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            loop.waitFrame(frameDelta);
            if (aimTimer > 0 && (aimTimer -= frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // The loop also ends when the scene changes or the game loop stops. Only a finished kick
        // in scene 3 returns to open play.
        if (loop.isRunning() && scene.isCurrent(3)) {
            restartCode = 0;
            setupMatchButtons();
        }
    }

    public int showMenu(PickerModel menu, String title, int y) {
        return showDialog(menu, title, y, true, false, null, 0, 0, 0);
    }

    public boolean runSession(Assets newActivity) throws AppException {
        AppException.loadVersion(newActivity.context);
        try {
            // A call made while an activity is already stored counts as a resume. The statics
            // and the scene are kept and initialize is skipped. activityChanged marks a
            // different activity instance.
            resumed = false;
            activityChanged = false;
            Assets previous = assets;
            if (previous != null) {
                resumed = true;
                if (!previous.equals(newActivity)) {
                    activityChanged = true;
                }
            }
            assets = newActivity;
            input = newActivity.hud;
            music = DialogActivity.music;
            sfx = DialogActivity.sounds;
            // The screen comes first: everything after it draws on renderer.
            setupScreen(newActivity);
            if (!resumed) {
                (scene = new RecentValues()).push(28);
                initialize(newActivity);
            }
            // The lives bar is created once and reused, but its state is loaded on every
            // run.
            if (livesBar == null) {
                livesBar = new LivesBar(assets, saveStore, 5, 1200000L);
            }
            livesBar.loadState();
            if (isIdle()) {
                rewardListener = new ExecuteTask(assets, livesBar);
                AdControls.setRewardedListener(assets, rewardListener);
                float width = assets.screenWidth;
                float height = assets.screenHeight;
                // The touch pad is sized from the shorter screen side. At 1280 by 720, unit is
                // 36 and the pad is 180 by 144.
                float unit = (width > height ? height : width) / 20.0F;
                promoButton = new StatusPanel(assets.input, 0, 0.0F, 0.0F, unit * 5.0F, unit * 4.0F, frameDelta);
            }
            screenSync = new ScreenSync(DialogActivity.display);
            loadResources(false);
            input.vibrateEnabled = options.getValue(1, 2) == 1;
            input.setZoomLevel(GameState.controlPage.getIndex(3));
            input.setSpacing(renderer.xScale * 20.0F / input.scaleY);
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
                    runTeamScreen();
                }
                if (!loop.isRunning() && scene.isCurrent(15)) {
                    break;
                }
                if (scene.isCurrent(18)) {
                    runKnockoutHub();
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
                    runLineupEditor();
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
                    runTeamDataMenu();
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
                    runPauseMenu();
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
                    runSettingMenu();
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
                    runEnding();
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
        } catch (Throwable t) {
            // Nothing in the loop throws an AppException, so anything thrown is wrapped with
            // code 1, and the reporter and the caller always get an AppException.
            AppException wrapped = new AppException(t, 1);
            releaseChecker.reportError(wrapped);
            throw wrapped;
        }
        // Returns true once the game loop has stopped.
        return !loop.isRunning();
    }

    public void showSplash(boolean skip) {
        if (!skip) {
            input.setMode(1);
            input.setFlags(96);
            input.setSlot(64, 3, 0, 0);
            resumed = false;
            activityChanged = false;
            renderer.prepareLogo(Engine.baseWidth, Engine.baseHeight);
            loop.start();
            while (loop.isRunning()) {
                music.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                renderer.beginFrame();
                renderer.drawMatchResults(resultHomeTeams, resultAwayTeams, resultHomeGoals, resultAwayGoals, resultWinners, pieceIndex, resultsX, resultsY, false);
                Engine.graphics.drawToBackBuffer();
                Engine.graphics.present();
                input.draw(Engine.graphics.surfaceCanvas);
                renderer.endFrame(true);
                // a tap (0x2000) or the back key leaves the results
                if ((input.computeFlags() & 0x2000) != 0 || assets.input.isBackPressed()) {
                    assets.input.setBackPressed(false);
                    sfx.playSound(1);
                    input.resetAll();
                    return;
                }
                input.resetAll();
                loop.waitFrame(frameDelta);
            }
        }
    }

    public void showRanking() {
        int count = 0;
        for (int team = 0; team < 32; team++) {
            for (int player = 0; player < 26; player++) {
                if (goalCounts[team][player] > 0) {
                    count++;
                }
            }
        }
        // entries holds one {team, player, rank} row for each player with at least one goal in the
        // 32 x 26 goal table. Both arrays stay null when nobody has scored, and the renderer
        // receives them as null.
        int[][] entries;
        String[] names;
        if (count > 0) {
            // Slot 2 is filled with the rank below.
            entries = new int[count][3];
            names = new String[count];
            int next = 0;
            for (int team = 0; team < 32; team++) {
                for (int player = 0; player < 26; player++) {
                    if (goalCounts[team][player] > 0) {
                        int[] entry = entries[next];
                        entry[0] = team;
                        entry[1] = player;
                        next++;
                    }
                }
            }
            // sort entries by goal count, highest first
            for (int i = 0; i < entries.length - 1; i++) {
                for (int k = entries.length - 1; k > i; k--) {
                    int[] upper = entries[k - 1];
                    int upperTeam = upper[0];
                    int[] upperRow = goalCounts[upperTeam];
                    int upperPlayer = upper[1];
                    int upperGoals = upperRow[upperPlayer];
                    int[] lower = entries[k];
                    int lowerTeam = lower[0];
                    int[] lowerRow = goalCounts[lowerTeam];
                    int lowerPlayer = lower[1];
                    // The strict comparison keeps equal counts in scan order, team first and then
                    // player. Only team and player are swapped because the rank is not set yet.
                    if (upperGoals < lowerRow[lowerPlayer]) {
                        upper[0] = lowerTeam;
                        lower[0] = upperTeam;
                        upper[1] = lowerPlayer;
                        lower[1] = upperPlayer;
                    }
                }
            }
            // assign ranks; equal goal counts share a rank
            // Index 0 exists because this branch only runs when count > 0.
            int[] first = entries[0];
            int previous = goalCounts[first[0]][first[1]];
            int rank = 1;
            int tied = 0;
            for (int i = 0; i < entries.length; i++) {
                int[] entry = entries[i];
                int value = goalCounts[entry[0]][entry[1]];
                // Competition ranking: goals 5, 5, 3 give ranks 1, 1, 3, because rank advances by
                // the number of entries tied at the previous count.
                if (previous > value) {
                    rank += tied;
                    previous = value;
                    tied = 0;
                }
                tied++;
                entry[2] = rank;
            }
            for (int i = 0; i < count; i++) {
                int[] ids = GameTables.yearTeams[year];
                int[] entry = entries[i];
                names[i] = RosterStore.readField(saveStore, ids[entry[0]], entry[1], language);
            }
        } else {
            entries = null;
            names = null;
        }
        // This is the index of the last page of ten, so 25 entries give 2. With no entries, (count
        // - 1) / 10 truncates to 0 in Java.
        int pages = (count - 1) / 10;
        int lastPage = pages < 0 ? 0 : pages;
        if (!resumed) {
            rankingSelection = 0;
            lastDragY = -1.0F;
            dragStartY = -1.0F;
            scrollOffset = 0.0F;
            // The remembered scroll is clamped to at most 19 per entry beyond the first ten, then
            // to at least 0. The lower clamp runs second, so fewer than ten entries end at 0.
            float limit = (count - 10) * 19;
            if (scrollY > limit) {
                scrollY = limit;
            }
            if (scrollY < 0.0F) {
                scrollY = 0.0F;
            }
            renderer.prepareScreen();
        }
        count -= 10;
        // The scroll range is 19 per entry beyond ten, e.g. 25 entries give 15 * 19 = 285, and ten
        // or fewer give 0. From here on count no longer holds the entry count.
        int maxScroll = count * 19;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(21) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawRanking(playerTeam, entries, names, rankingSelection, lastPage, scrollOffset);
            Engine.graphics.drawToBackBuffer();
            renderer.drawRankingOverlay(entries, names, rankingSelection, scrollOffset);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int events = input.computeFlags();
            // Integer.MIN_VALUE marks a release, 0x40000000 a drag
            if (events != Integer.MIN_VALUE) {
                // This is exact equality, so only a pure drag event scrolls. A drag must begin
                // inside the list, but once it has begun (dragStartY is set) it keeps scrolling
                // outside.
                if (events == 1073741824 && (isFieldTouched() || !(dragStartY < 0.0F))) {
                    float y = input.getTouchY();
                    if (dragStartY < 0.0F) {
                        dragStartY = y;
                    }
                    float last = lastDragY;
                    // Screen pixels divided by scaleY give logical units. The first frame of a
                    // drag moves nothing because lastDragY is still -1.
                    float delta = last >= 0.0F ? (last - y) / Engine.graphics.scaleY : 0.0F;
                    lastDragY = y;
                    // During a drag the list may overshoot either end by 8. The release branch
                    // snaps it back into 0..maxScroll.
                    if ((scrollOffset += delta) < -8.0F) {
                        scrollOffset = -8.0F;
                    }
                    float bottom = maxScroll + 8;
                    if (scrollOffset > bottom) {
                        scrollOffset = bottom;
                    }
                }
            } else {
                // On release the drag state is cleared, so the next drag must again begin inside
                // the list.
                lastDragY = -1.0F;
                if (scrollOffset < 0.0F) {
                    scrollOffset = 0.0F;
                }
                float bottom = maxScroll;
                if (scrollOffset > bottom) {
                    scrollOffset = bottom;
                }
                dragStartY = -1.0F;
            }
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            // The back button leaves for scene 16, the scene showMainMenu loops in.
            if ((events & 0x10000) != 0) {
                scene.push(16);
                sfx.playSound(2);
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
    }

    public int showDialog(PickerModel menu, String title, int y, boolean wide, boolean framed, String message, int messageX, int messageY, int messageStyle) {
        // A resumed flag set by the caller preserves the previous dialog setup. It is cleared below
        // so that the next call initializes again.
        if (!resumed) {
            renderer.initDialog(wide, framed);
        }
        int x = renderer.toScreenX(95);
        int top = renderer.toScreenY(y);
        menu.configure(Engine.graphics, x, top, (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F), Engine.images[13], 8, 11, true, menu instanceof TextCycler, true, true,
                assets.getWidth());
        setupMenuButtons();
        resumed = false;
        activityChanged = false;
        loop.start();
        int bannerShown = 0;
        // This stays -1 when the dialog closes through the back event, through a back key that
        // reaches scene 1, or when the frame loop stops.
        int result = -1;
        int open = 1;
        while (loop.isRunning() && open != 0) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            // lay the dialog out again once the banner has appeared
            if (bannerShown == 0 && AdControls.getBannerHeight(assets) > 0) {
                setupMenuButtons();
                bannerShown = 1;
            }
            Engine.graphics.relockCanvas();
            renderer.drawMenu(title);
            Engine.graphics.drawToBackBuffer();
            renderer.drawList(menu, y, message, messageX, messageY, messageStyle);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            Engine.graphics.unlockCanvas(true);
            showPromo();
            int events = input.computeFlags();
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
                if (scene.isCurrent(1)) {
                    // Leaves at once and skips this frame's event handling. result stays -1 and
                    // the input.resetAll after the loop still runs.
                    break;
                }
            }
            if (events != Integer.MIN_VALUE) {
                if (events != 65536) {
                    if (events == 1073741824 && menu.handleTap(input.getTouchX(), input.getTouchY())) {
                        sfx.playSound(0);
                        Engine.idleTime = 0;
                    }
                } else {
                    sfx.playSound(2);
                    scene.push(2);
                    open = 0;
                }
            } else {
                // A release on an item becomes the 8192 select event, so taps and selection share
                // the handling below.
                menu.resetTouch(input.getTouchX(), input.getTouchY());
                if (menu.containsPoint(input.getTouchX(), input.getTouchY())) {
                    events = 8192;
                }
            }
            if (events == 8192) {
                sfx.playSound(1);
                result = menu.currentRow;
                open = 0;
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        input.resetAll();
        return result;
    }

    public void assignPlayer(int number, int rosterIndex) {
        int slot = teams[0].indexOfSlot(number);
        Racer player = teams[0].slots[slot];
        RosterStore roster = rosters[0];
        player.loadStats(roster.names[rosterIndex][language], roster.shirtNumbers[rosterIndex], roster.levels[rosterIndex], rosterIndex, roster.ratings[rosterIndex]);
        setupPlayer(slot, false);
    }

    public void showLogo(boolean skip) {
        if (!skip) {
            loop.start();
            int elapsed = 0;
            // This draws at least one frame and continues until 200 ms have elapsed, e.g. at
            // frameDelta 33 that is 7 frames (231 ms).
            do {
                if (!loop.isRunning()) {
                    break;
                }
                music.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                renderer.beginFrame();
                renderer.drawMatchResults(null, null, null, null, null, -1, 0, 0, true);
                Engine.graphics.drawToBackBuffer();
                Engine.graphics.present();
                input.draw(Engine.graphics.surfaceCanvas);
                renderer.endFrame(true);
                loop.waitFrame(frameDelta);
                elapsed += frameDelta;
            } while (elapsed < 200);
        }
        // These flags are cleared even when the logo is skipped, so the next screen initializes
        // itself.
        resumed = false;
        activityChanged = false;
    }

    public void showMainMenu() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        music.play(0, true, false);
        if (!resumed) {
            renderer.prepareScreen(playerTeam);
        }
        int team = ownGroup();
        // Schedules are refreshed only when the first schedule entry is non-negative.
        if (groupFixtures[0][0][0] >= 0) {
            for (int i = 0; i < 8; i++) {
                sortGroup(i);
            }
        }
        boolean saved = isTournamentOver(playerTeam);
        boolean suspended = hasFinalResult();
        // The results menu replaces the kick-off menu once the team is out or champion.
        PickerModel menu = !saved && !suspended ? kickOffMenu : resultsMenu;
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        input.resetPending();
        resumed = false;
        activityChanged = false;
        int x = renderer.toScreenX(0);
        int y = renderer.toScreenY(131);
        menu.configure(Engine.graphics, x, y, (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 5.0F), Engine.images[13], 8, 11, true, false, false, false, assets.getWidth());
        loop.start();
        boolean nextHeld = false;
        boolean prevHeld = false;
        boolean infoHeld = false;
        boolean startHeld = false;
        boolean continueHeld = false;
        while (scene.isCurrent(16) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawMainMenu(menu, playerTeam, team, saved, nextHeld, prevHeld, infoHeld, startHeld, continueHeld);
            Engine.graphics.drawToBackBuffer();
            renderer.drawMainMenuOverlay(menu, playerTeam, team, saved);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int events = input.computeFlags();
            if (events != Integer.MIN_VALUE) {
                // The held flags record which button is under a drag so it can be drawn pressed.
                // Any other event clears them all.
                if (events != 1073741824) {
                    nextHeld = false;
                    prevHeld = false;
                    infoHeld = false;
                    startHeld = false;
                    continueHeld = false;
                } else {
                    if (menu.handleTap(input.getTouchX(), input.getTouchY())) {
                        sfx.playSound(0);
                        Engine.idleTime = 0;
                    }
                    nextHeld = isNextPressed();
                    prevHeld = isPrevPressed();
                    infoHeld = isInfoPressed();
                    startHeld = isStartPressed();
                    if (!isContinuePressed()) {
                        continueHeld = false;
                    } else {
                        continueHeld = true;
                    }
                }
            } else {
                menu.resetTouch(input.getTouchX(), input.getTouchY());
                if (menu.containsPoint(input.getTouchX(), input.getTouchY())) {
                    events = 8192;
                }
                // These checks run in order and each overwrites events, so a start or continue
                // press beats a tap or a team step, and continue, checked last, beats start.
                nextHeld = isNextPressed();
                if (nextHeld) {
                    events = 262144;
                }
                prevHeld = isPrevPressed();
                if (prevHeld) {
                    events = 524288;
                }
                if (isInfoPressed()) {
                    sfx.playSound(1);
                    scene.push(15);
                    infoHeld = true;
                } else {
                    infoHeld = false;
                }
                if (isStartPressed()) {
                    menu.currentRow = 0;
                    events = 8192;
                    startHeld = true;
                } else {
                    startHeld = false;
                }
                if (!isContinuePressed()) {
                    continueHeld = false;
                } else {
                    menu.currentRow = 1;
                    events = 8192;
                    continueHeld = true;
                }
            }
            // 8192 selects the menu item, 262144 and 524288 step through the teams
            if (events != 8192) {
                if (events != 262144) {
                    if (events == 524288) {
                        // Adding 7 mod 8 steps back one team without a negative remainder, so 0
                        // becomes 7.
                        team += 7;
                        team %= 8;
                        Engine.idleTime = 0;
                        sfx.playSound(0);
                    }
                } else {
                    team++;
                    team %= 8;
                    Engine.idleTime = 0;
                    sfx.playSound(0);
                }
            } else {
                int selected = menu.currentRow;
                if (selected != 0) {
                    if (selected != 1) {
                        if (selected != 2) {
                            if (selected != 3) {
                                if (selected == 4) {
                                    openUrl("http://manual.example/soccer/android/manual.php?lang=" + language);
                                }
                            } else {
                                scene.push(10);
                                sfx.playSound(1);
                            }
                        } else {
                            scene.push(21);
                            sfx.playSound(1);
                        }
                    } else {
                        scene.push(17);
                        sfx.playSound(1);
                    }
                } else {
                    // While a starter is suspended and the team is still in, a notice is shown
                    // first and the player goes to scene 17, the same as item 1.
                    if (!allPlayersReady() && !isTournamentOver(playerTeam) && !hasFinalResult()) {
                        sfx.playSound(3);
                        input.resetAll();
                        new ChoiceDialog(GameTables.suspendedMessage[language], 0, 100, 190, language == 0 ? 80 : 50, true, true, frameDelta).run(renderer, assets, input, loop);
                        scene.push(17);
                    } else {
                        autoGame = false;
                        // Progress 3 or more goes to scene 18, otherwise to scene 19 with a new
                        // game.
                        if (round >= 3) {
                            scene.push(18);
                        } else {
                            scene.push(19);
                            chooseKits();
                        }
                    }
                    sfx.playSound(1);
                }
            }
            if ((events & 0x10000) != 0) {
                handleBackButton();
            }
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        // closeScreen runs only when the loop ended through a scene change, not when the frame
        // loop stopped.
        if (loop.isRunning()) {
            renderer.closeScreen();
        }
    }

    // tournament

    // Knockout hub (scene 18): the knockout results so far. Start goes on to the pre-match screen,
    // the info button to the team view and back to the hub.
    public void runKnockoutHub() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        music.play(0, true, false);
        if (!resumed) {
            renderer.prepareScreen(playerTeam);
        }
        // Bracket rows 2k and 2k+1 are one match; those with both teams drawn are listed, unplayed
        // ones with scores and winner -1.
        int[] home = new int[15];
        int[] away = new int[15];
        int[] homeGoals = new int[15];
        int[] awayGoals = new int[15];
        int[] winners = new int[15];
        int last = -1;
        for (int row = 0; row < 30; row += 2) {
            if (bracket[row][0] >= 0 && bracket[row + 1][0] >= 0) {
                last++;
                home[last] = bracket[row][0];
                away[last] = bracket[row + 1][0];
                homeGoals[last] = bracket[row][1];
                awayGoals[last] = bracket[row + 1][1];
                winners[last] = bracket[row][2] == 1 ? home[last] : bracket[row + 1][2] == 1 ? away[last] : -1;
            }
        }
        input.setMode(1);
        input.setFlags(608);
        input.addFlags(8192);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
        input.setSlot(8192, 3, 0, 1);
        input.resetAll();
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(18) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawMatchResults(home, away, homeGoals, awayGoals, winners, last, 8, 24, false);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int events = input.computeFlags();
            if ((events & 0x2000) != 0) {
                sfx.playSound(1);
                scene.push(19);
                chooseKits();
            }
            if ((events & 0x100000) != 0) {
                sfx.playSound(1);
                scene.push(15);
            }
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            if ((events & 0x10000) != 0) {
                sfx.playSound(2);
                scene.push(16);
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        if (loop.isRunning()) {
            renderer.closeScreen();
        }
    }

    // The group (0 to 7) the player's team was drawn into.
    public int ownGroup() {
        for (int group = 0; group < 8; group++) {
            for (int k = 0; k < 4; k++) {
                if (groupTeams[group][k] == playerTeam) {
                    return group;
                }
            }
        }
        return 0;
    }

    // The player's opponent in the current round: the other side of its group fixture in rounds 0
    // to 2, of its bracket pair in rounds 3 to 6 (rows 0-15, 16-23, 24-27, 28-29). A team with no
    // match left keeps the last opponent.
    public int pickOpponent() {
        int team = playerTeam;
        if (round <= 2) {
            for (int group = 0; group < 8; group++) {
                for (int match = 2 * round; match <= 2 * round + 1; match++) {
                    int[] pair = groupFixtures[group][match];
                    if (pair[0] == team) {
                        return pair[1];
                    }
                    if (pair[1] == team) {
                        return pair[0];
                    }
                }
            }
        } else if (round <= 6) {
            for (int row = 32 - (32 >> (round - 3)); row < 32 - (16 >> (round - 3)); row++) {
                if (bracket[row][0] == team) {
                    return bracket[row ^ 1][0];
                }
            }
        }
        return opponentTeam;
    }

    // Points (3 win, 1 draw) that first (side 0) or second (side 1) took from their match in the
    // group; 0 while it is unplayed.
    public int headToHeadPoints(int group, int first, int second, int side) {
        for (int match = 0; match < 6; match++) {
            int[] pair = groupFixtures[group][match];
            int[] goals = groupGoals[group][match];
            int own;
            int other;
            if (pair[0] == first && pair[1] == second) {
                own = goals[side];
                other = goals[1 - side];
            } else if (pair[0] == second && pair[1] == first) {
                own = goals[1 - side];
                other = goals[side];
            } else {
                continue;
            }
            if (own < 0) {
                return 0;
            }
            return own > other ? 3 : own == other ? 1 : 0;
        }
        return 0;
    }

    // A simulated match. Each side's goals (0 to 9) are drawn with the weights of rankWeights; a
    // side of higher level (Squad.ranks) draws once more per level ahead and keeps its best draw.
    public int[] runBattle(int home, int away) {
        int[] set = GameTables.yearTeams[year];
        int[] ids = {set[home], set[away]};
        int[] goals = new int[2];
        for (int side = 0; side <= 1; side++) {
            int draws = 1 + Math.max(0, Squad.ranks[ids[side]] - Squad.ranks[ids[1 - side]]);
            for (int d = 0; d < draws; d++) {
                // the weights add up to 200
                int roll = MiscUtils.nextRandom(200);
                int g = 0;
                while (roll >= rankWeights[g]) {
                    roll -= rankWeights[g];
                    g++;
                }
                goals[side] = Math.max(goals[side], g);
            }
        }
        return goals;
    }

    // Adds the match just played (round has already moved on) to the tournament's goal and card
    // tables. A skipped match adds no goals or cards but still counts for suspensions.
    public void recordHistory() {
        int[][] none = new int[2][26];
        addMatchStats(playerTeam, opponentTeam, autoGame ? none : playerGoals, autoGame ? none : playerCards, round - 1);
    }

    // The hub's buttons, hit-tested at the layout boxes Engine.drawMainMenu draws them in.
    public boolean isPrevPressed() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(4), renderer.toScreenY(32), Engine.graphics.scaleX * 24.0F, Engine.graphics.scaleY * 16.0F);
    }

    public boolean isNextPressed() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(212), renderer.toScreenY(32), Engine.graphics.scaleX * 24.0F, Engine.graphics.scaleY * 16.0F);
    }

    public boolean isInfoPressed() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(4), renderer.toScreenY(56), Engine.graphics.scaleX * 56.0F, Engine.graphics.scaleY * 20.0F);
    }

    public boolean isStartPressed() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(92), renderer.toScreenY(56), Engine.graphics.scaleX * 56.0F, Engine.graphics.scaleY * 20.0F);
    }

    public boolean isContinuePressed() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(180), renderer.toScreenY(56), Engine.graphics.scaleX * 56.0F, Engine.graphics.scaleY * 20.0F);
    }

    // Team grid: the cursor cell is the player's team while that is picked (phase 0) and the
    // opponent while that is (phase 1).
    public void setGridTeam(int phase, int cell) {
        if (phase == 0) {
            playerTeam = cell;
        } else if (phase == 1) {
            opponentTeam = cell;
        }
    }

    // Lineup buttons: back, select and the touch panel; in the team editor (mode 4, outside a
    // match) also the name button (0x100000).
    public void setupLineupButtons(boolean inMatch) {
        input.setMode(1);
        input.setFlags(608);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
        if (!inMatch && gameMode == 4) {
            input.addFlags(8192);
            input.setSlot(8192, 3, 0, 1);
        }
        input.resetAll();
    }

    // True when the touch is on the lineup list: rows of 18 from layout y 24, 208 high.
    public boolean isLineupListTouched() {
        return MathUtil.rectsOverlap(input.getTouchX(), input.getTouchY(), 1.0F, 1.0F, renderer.toScreenX(0), renderer.toScreenY(24), Engine.graphics.scaleX * 240.0F, Engine.graphics.scaleY * 208.0F);
    }

    // True when the lineup row is among the twelve shown from the first visible row top.
    public boolean inRange(int row, int top) {
        return row >= top && row < top + 12;
    }

    // After a lineup change in a match: the racer now in the slot of side 0 stops, and a new keeper
    // goes onto its goal line (y 1324000 for the side attacking towards low y, else 92000).
    public void setupPlayer(int slot, boolean keeper) {
        Racer player = teams[0].slots[slot];
        player.resetState();
        if (keeper) {
            player.resetPosition(444000, teams[0].direction == 0 ? 1324000 : 92000);
        }
    }

    // The cell (row * 9 + column) of the 9 x 9 formation grid under a point of the width x height
    // editor area.
    public int gridIndex(int x, int y, int width, int height) {
        int column = Math.min(8, Math.max(0, x * 9 / width));
        int row = Math.min(8, Math.max(0, y * 9 / height));
        return row * 9 + column;
    }

    // The roster row whose lineup place stands in the cell of the edited formation; -1 when empty.
    public int slotAt(int cell) {
        int id = Squad.grids[GameTables.yearTeams[year][rosters[0].teamIndex]][cell];
        if (id <= 0) {
            return -1;
        }
        return rosters[0].findIndexById(id);
    }

    // Brings the pitch layer up to the camera position just set.
    public void syncView() {
        MapCamera.updateOffsets();
        renderer.refresh();
    }

    public void updateUnits() {
        // The cooldown is clamped at 0, because the moveCooldown == 0 check further down needs an
        // exact zero to fire.
        moveCooldown -= frameDelta;
        if (moveCooldown < 0) {
            moveCooldown = 0;
        }
        if (ballCarrier != null) {
            // index of the opposing team
            int side = ballCarrier.team.side == 0 ? 1 : 0;
            // The steal check is skipped only when the carrier's team has control 2 and the
            // opponent has control 1.
            if (ballCarrier.team.control != 2 || teams[side].control != 1) {
                // This is the index of the opponent slot nearest to the ball.
                int i = Board.nearestIndices(teams[side].slots, ball.x, ball.y, 1, false, false)[0];
                if ((int) ball.distanceTo(teams[side].slots[i]) < 40000L) {   // there is an enemy near to the ball
                    // Headings are stored scaled by 1000, so dividing by 1000 brings them into the
                    // same 1280-units-per-turn scale as quadrantAngle and circularDistance.
                    int yaw = teams[side].slots[i].heading / 1000;
                    int angle = MathUtil.quadrantAngle(teams[side].slots[i].x, teams[side].slots[i].y, ballCarrier.x, ballCarrier.y, 1280);
                    if (106 > MathUtil.circularDistance(yaw, angle, 1280)) {  // target in front of the enemy within 30 degrees
                        int steal = MathUtil.circularDistance(ballCarrier.heading / 1000, teams[side].slots[i].heading / 1000, 1280);
                        // Angles here use 1280 units per full turn, so 213 is about 60 degrees and
                        // 426 about 120. The enemy only tries a steal when its heading differs
                        // from the target's by more than about 60 degrees.
                        if (steal > 213) {
                            int rate = 1;
                            if ((teams[side].direction == 0 && MapCamera.inPenaltyArea(ballCarrier.x, ballCarrier.y, 1))
                                    || (teams[side].direction == 1 && MapCamera.inPenaltyArea(ballCarrier.x, ballCarrier.y, 0))) {
                                if (steal < 426) {
                                    rate = 10;
                                }
                            }
                            if (rate == 1 && playerCards[side][teams[side].slots[i].slot] >= 1) {
                                rate = 5;
                            }
                            if (rate == 1 && teams[side].slots[i].role == 1) {
                                rate = 5;
                            }
                            if (rate == 1 && teams[side].slots[i].crossWait > 0) {
                                rate = 5;
                            }
                            // below 10% energy the enemy does not try
                            if (rate == 1 && (teams[side].slots[i].energy < teams[side].slots[i].maxEnergy * 10 / 100)) {
                                rate = 0;
                            }
                            int rank = Squad.ranks[GameTables.yearTeams[year][teams[side].teamIndex]];
                            int tableRow = gameLevel;
                            int v;
                            if (teams[side].control == 2) {
                                v = teams[side].slots[i].tackleStat * rank / 100;
                                // With control 2 the stealOdds row comes from rank/3 instead
                                // of gameLevel. Both must lie within the table.
                                tableRow = rank / 3;
                            } else {
                                // For example, skill 5 gives -1, which is raised to 0 below so it
                                // stays a valid stealOdds column.
                                v = teams[side].slots[i].tackleStat / 10 - 1;
                            }
                            if (v < 0) {
                                v = 0;
                            }
                            int prob = GameTables.stealOdds[tableRow][v];
                            if (prob <= 7) {
                                prob = 7;
                            }
                            if (rate == 1 && prob >= 3 && teams[side].slots[i].kind <= 1) {
                                prob /= 3;
                            }
                            // The rate multiplies the bound passed to nextRandom, so a larger rate
                            // makes a steal attempt rarer. A rate of 10 is ten times rarer than a
                            // rate of 1.
                            prob *= rate;
                            if (prob <= 0) {
                                prob = 1;
                            }
                            if (rate != 0 && MiscUtils.nextRandom(prob) == 0) {
                                teams[side].slots[i].startSlide();
                            }
                        }
                    }
                }
                // For a control-1 carrier only the steal check runs; the decision logic below is
                // skipped.
                if (ballCarrier.team.control == 1) {
                    return;
                }
            }
            if (ballCarrier.heldBall != null) {
                if (ballCarrier.passBack) {
                    if (ballCarrier.team.direction == 0) {
                        ballCarrier.turnTo(80000);
                    } else {
                        ballCarrier.turnTo(720000);
                    }
                    // passBack is cleared only when startPass succeeds, so the goal is reset and
                    // the choice retried on every call until then.
                    if (ballCarrier.startPass(ballCarrier.team.slots)) {
                        ballCarrier.passBack = false;
                    }
                } else {
                    // While holdTimer is positive, a role-1 target never reaches the logic
                    // below. It only acts once holdTimer is 2500 or less.
                    if (ballCarrier.role == 1 && Racer.holdTimer > 0) {
                        if (Racer.holdTimer <= 2500) {
                            if (ballCarrier.team.direction == 0) {
                                // The heading becomes 880000 plus a random offset below 160000, a
                                // 45-degree spread centred on 960000 (270 degrees). The other
                                // branch centres on 320000 (90 degrees).
                                ballCarrier.heading = MiscUtils.nextRandom(80000 * 2) + 440000 * 2;
                            } else {
                                ballCarrier.heading = MiscUtils.nextRandom(80000 * 2) + 120000 * 2;
                            }
                            ballCarrier.startShot();
                        }
                        return;
                    } else {
                        int enemyIndex = Board.nearestIndices(teams[side].slots, ballCarrier.x, ballCarrier.y, 1, false, false)[0];
                        int distToEnemy = (int) ballCarrier.distanceTo(teams[side].slots[enemyIndex]);
                        // Slot 0 of the opposing team is the reference point for the distance to
                        // goal.
                        int distToGoal = (int) ballCarrier.distanceTo(teams[side].slots[0]);
                        int unguarded = 1;
                        for (int tmp = 0; tmp < ballCarrier.team.slots.length; tmp++) {
                            // another teammate on the far side of the target along the team's direction
                            Racer mate = ballCarrier.team.slots[tmp];
                            if (ballCarrier.index != mate.index
                                    && (ballCarrier.team.direction == 0 ? ballCarrier.y > mate.y : ballCarrier.y < mate.y)) {
                                unguarded = 0;
                                break;
                            }
                        }
                        // The && binds tighter than ||. This branch runs when the target is within
                        // 140000 of the goal, or within 340000 with nerveStat of at least 80 and a
                        // teammate ahead.
                        if (ballCarrier.role != 1
                                && (140000 > distToGoal || 340000 > distToGoal && ballCarrier.nerveStat >= 80 && unguarded == 0)) {
                            boolean inBottom = MapCamera.inGoalArea(ballCarrier.x, ballCarrier.y, teams[ballCarrier.team.side].direction);
                            if (MiscUtils.nextRandom(4) == 0 || inBottom) {
                                if (MapCamera.inAttackingWing(ballCarrier.x, ballCarrier.y, teams[ballCarrier.team.side].direction)) {
                                    if (MiscUtils.nextRandom(3) == 0) {
                                        if (ballCarrier.nerveStat >= 80 && MiscUtils.nextRandom(2) == 0) {
                                            ballCarrier.startCross();
                                        } else {
                                            ballCarrier.startPass(teams[ballCarrier.team.side].slots);
                                        }
                                    }
                                } else if (distToGoal > 200000 && ballCarrier.dribbleStat >= 80 && MiscUtils.nextRandom(6) == 0) {
                                    // A long shot requires that hasNearbyTarget finds nothing and
                                    // that at least two opposing slots are active.
                                    if (!hasNearbyTarget(ballCarrier, teams[side].slots)
                                            && countActive(teams[side].slots, false) >= 2) {
                                        if (ballCarrier.turnRate == 0) {
                                            ballCarrier.startShot();
                                        }
                                    }
                                } else if (inBottom || distToGoal < 140000) {
                                    if (ballCarrier.turnRate == 0) {
                                        ballCarrier.startShot();
                                    }
                                }
                            }
                        } else if (100000 > distToEnemy) {
                            boolean hasMarkingEnemy;
                            if (60000 > distToEnemy && ballCarrier.role != 1) {
                                int direction = ballCarrier.team.direction;
                                if (direction == 0 && ballCarrier.y > 1021000
                                        || direction == 1 && ballCarrier.y < 395000) {
                                    if (direction == 0) {
                                        ballCarrier.turnTo(960000);
                                        // This is a window of plus or minus 160000 around the goal
                                        // heading 960000, which is 45 degrees either side at 1000
                                        // units per 1/1280 turn.
                                        hasMarkingEnemy = ballCarrier.heading >= 800000 && ballCarrier.heading <= 1120000;
                                    } else {
                                        ballCarrier.turnTo(320000);
                                        hasMarkingEnemy = ballCarrier.heading >= 160000 && ballCarrier.heading <= 480000;
                                    }
                                    // Deep in the final stretch, with an enemy within 30000 and
                                    // the heading on the goal's half, marking is forced on even
                                    // outside the 45-degree window.
                                    if ((ballCarrier.team.direction == 0 && ballCarrier.y > 1177500
                                            || ballCarrier.team.direction == 1 && ballCarrier.y < 238500)
                                            && 30000 > distToEnemy
                                            && (ballCarrier.team.direction == 0 ? ballCarrier.heading >= 640000 : ballCarrier.heading <= 640000)) {
                                        hasMarkingEnemy = true;
                                    }
                                    // When no marking condition holds, the call ends here and the
                                    // fallback moveTo at the end is skipped.
                                    if (!hasMarkingEnemy) {
                                        return;
                                    }
                                } else {
                                    hasMarkingEnemy = false;
                                }
                            } else {
                                hasMarkingEnemy = false;
                            }
                            if (hasMarkingEnemy) {
                                if (ballCarrier.state == 13 || ballCarrier.state == 14) {
                                    return;
                                }
                            }
                            // In the bottom zone, a heading on the wrong half resets the goal and
                            // clears marking, so the pass check below is skipped.
                            if (MapCamera.inGoalArea(ballCarrier.x, ballCarrier.y, ballCarrier.team.direction)) {
                                if (ballCarrier.team.direction == 0) {
                                    if (ballCarrier.heading <= 640000) {
                                        ballCarrier.turnTo(960000);
                                        hasMarkingEnemy = false;
                                    }
                                } else if (ballCarrier.heading >= 640000) {
                                    ballCarrier.turnTo(320000);
                                    hasMarkingEnemy = false;
                                }
                            }
                            if (hasMarkingEnemy) {
                                int idx = ballCarrier.scoreCandidates(ballCarrier.team.slots);
                                // A negative index means scoreCandidates found no receiver, so the
                                // carrier dashes instead of passing.
                                if (idx < 0) {
                                    ballCarrier.lobForward(ballCarrier.team.control != 2);
                                    return;
                                }
                                int[] ii = Board.nearestIndices(teams[side].slots, ballCarrier.team.slots[idx].x, ballCarrier.team.slots[idx].y, 1, false, false);
                                // If the chosen receiver has an enemy within 80000, the carrier
                                // dashes rather than passing.
                                if (teams[side].slots[ii[0]].distanceTo(ballCarrier.team.slots[idx]) < 80000L) {
                                    ballCarrier.lobForward(ballCarrier.team.control != 2);
                                    return;
                                }
                            }
                            if (moveCooldown == 0) {
                                int targetIndex;
                                if (ballCarrier.team.direction == 0) {
                                    targetIndex = 960;
                                } else {
                                    targetIndex = 320;
                                }
                                // enemyAngle is the angular gap between the goal direction (960 or
                                // 320 units, i.e. 270 or 90 degrees) and the direction to the
                                // nearest enemy.
                                int enemyAngle = MathUtil.circularDistance(targetIndex,
                                        MathUtil.quadrantAngle(ballCarrier.x, ballCarrier.y,
                                                teams[side].slots[enemyIndex].x, teams[side].slots[enemyIndex].y, 1280), 1280);
                                // targetIndex is reused for a random draw after it has served as
                                // the goal direction for enemyAngle. The order matters: enemyAngle
                                // must be computed first.
                                targetIndex = MiscUtils.nextRandom(4);
                                long newHeading;
                                if (ballCarrier.team.direction == 0) {
                                    // Draws 0 and 1 aim at one diagonal and 2 and 3 at the other.
                                    // For direction 0 these are 225 and 315 degrees around the
                                    // 270-degree goal heading.
                                    if (targetIndex / 2 == 0) {
                                        newHeading = 800000;
                                    } else {
                                        newHeading = 1120000;
                                    }
                                } else {
                                    if (targetIndex / 2 == 0) {
                                        newHeading = 480000;
                                    } else {
                                        newHeading = 160000;
                                    }
                                }
                                if (unguarded == 0 || MiscUtils.nextRandom(8) == 0) {
                                    boolean checkedAngle = false;
                                    ballCarrier.turnTo((int) newHeading);

                                    if (ballCarrier.kind <= 2 || MiscUtils.nextRandom(3) == 0) {
                                        if (ballCarrier.dribbleStat < 80
                                                || MiscUtils.nextRandom(ballCarrier.dribbleStat / 10 - 6) == 0
                                                || MapCamera.inOwnHalf(ballCarrier)
                                                || MapCamera.inOwnPenaltyArea(ballCarrier)) {
                                            checkedAngle = true;
                                            // Higher focus gives a lower row index. For example,
                                            // focus 80 gives 2, focus 100 or more gives 0, and
                                            // focus below 10 gives 10, which is clamped to 9 so it
                                            // stays a valid passTable index.
                                            int level = 10 - ballCarrier.dribbleStat / 10;
                                            if (level < 0) {
                                                level = 0;
                                            }
                                            if (level > 9) {
                                                level = 9;
                                            }
                                            if (GameTables.passTable[gameLevel][level] <= enemyAngle
                                                    && distToEnemy >= GameTables.shootTable[gameLevel][Squad.ranks[GameTables.yearTeams[year][ballCarrier.team.teamIndex]]]) {
                                                if (MiscUtils.nextRandom(4) == 0) {
                                                    if (MapCamera.inAttackingWing(ballCarrier.x, ballCarrier.y, ballCarrier.team.direction)) {
                                                        ballCarrier.startCross();
                                                    }
                                                }
                                            } else {
                                                ballCarrier.startPass(teams[ballCarrier.team.side].slots);
                                            }
                                        }
                                    }
                                    // When the focus-based angle check did not run, a plain 1-in-4
                                    // draw can still plan a route inside the zone.
                                    if (!checkedAngle) {
                                        if (MiscUtils.nextRandom(4) == 0) {
                                            if (MapCamera.inAttackingWing(ballCarrier.x, ballCarrier.y, ballCarrier.team.direction)) {
                                                ballCarrier.startCross();
                                            }
                                        }
                                    }
                                }
                                // The cooldown is counted down by frameDelta each call. If
                                // nextRandom(4) yields 0 to 3, it is 200, 320, 440 or 560.
                                moveCooldown = (3 * MiscUtils.nextRandom(4) + 5) * 40;
                            }
                        }
                        // This fallback runs only when no branch above returned, and only while
                        // turnRate is 0.
                        if (ballCarrier.team.direction == 0) {
                            if (ballCarrier.turnRate == 0) {
                                // A saved point with either coordinate equal to 0 counts as unset
                                // and is never used. The saved point is used only while the target
                                // has not yet passed it in its direction.
                                if (0 != ballCarrier.homeX && 0 != ballCarrier.homeY && ballCarrier.y > ballCarrier.homeY) {
                                    ballCarrier.moveTo(ballCarrier.homeX, ballCarrier.homeY);
                                    return;
                                }
                                ballCarrier.moveTo(444000, 95000);
                            }
                        } else {
                            if (ballCarrier.turnRate == 0) {
                                if (0 != ballCarrier.homeX && 0 != ballCarrier.homeY && ballCarrier.y < ballCarrier.homeY) {
                                    ballCarrier.moveTo(ballCarrier.homeX, ballCarrier.homeY);
                                    return;
                                }
                                ballCarrier.moveTo(444000, 1320000);
                            }
                        }
                    }
                }
            } else {
                ballCarrier = null;
            }
        }
    }

    /**
     * Switches teams[0] between control 1 and 2. Each direction acts only from the opposite
     * state, so repeating the same call changes nothing.
     */
    public final void setHeld(boolean s) {
        if (s) {
            if (teams[0].control == 1) {
                teams[0].control = 2;
                teams[0].level = gameLevel;
                // When holding starts, phase 2 is stepped back to 1 only if kicker belongs to team
                // 0.
                if ((kicker != null) && (kicker.team.side == 0) && kickPhase == 2) {
                    kickPhase = 1;
                }
                controlledPlayer = null;
            }
        } else {
            if (teams[0].control == 2) {
                teams[0].control = 1;
                if ((kicker != null) && (kicker.team.side == 0)) {
                    // controlledPlayer and the 30000 cooldown are set only when kicker is on team 0 and
                    // its moveState is 0.
                    if (kicker.moveState == 0) {
                        controlledPlayer = kicker;
                        aimTimer = 30000;
                    }
                }
                teams[0].level = 3;
            }
        }
    }

    /**
     * Plays through one stage of the cup: runs every match of the current group-stage
     * round or knockout round and shows each result as it comes in.
     */
    public void runTurn(boolean lastRound) {
        loop.start();
        // In the final, finalRow also does the job of ownRow. It stays -1 when the final is
        // simulated, so a drawn simulated final is settled by the coin flip rather than by
        // shootoutWon.
        int finalRow = -1;
        switch (round) {

        case 0:
        case 1:
        case 2: {
            if (!resumed) {
                rowIndex = 0;
                // Each group-stage round plays columns 2 * round and 2 * round + 1 in
                // every one of the eight groups. When resumed is set, the stored indices are kept
                // and play continues from them.
                colIndex = 2 * round;
            }
            while (rowIndex < 8) {
                while (colIndex <= 2 * round + 1) {
                    // If the clock stops, resumed and activityChanged are cleared and nothing more is
                    // recorded. The next call starts from row 0 unless resumed is set again first.
                    if (!loop.isRunning()) {
                        resumed = false;
                        activityChanged = false;
                        return;
                    }
                    int[] goals = new int[2];
                    // The active team's match takes the stored matchScore unless fastSim
                    // holds. In the knockout rounds below, only autoGame forces that match to
                    // be simulated.
                    boolean fastSim = lacksPlayers(playerTeam) || autoGame;
                    if (playerTeam == groupFixtures[rowIndex][colIndex][0] && !fastSim) {
                        goals[0] = matchScore[0];
                        goals[1] = matchScore[1];
                    } else if (playerTeam == groupFixtures[rowIndex][colIndex][1] && !fastSim) {
                        goals[0] = matchScore[1];
                        goals[1] = matchScore[0];
                    } else {
                        goals = runBattle(groupFixtures[rowIndex][colIndex][0], groupFixtures[rowIndex][colIndex][1]);

                        // keep the active team's stored result in step with the simulated one
                        if (autoGame) {
                            if (playerTeam == groupFixtures[rowIndex][colIndex][0]) {
                                matchScore[0] = goals[0];
                                matchScore[1] = goals[1];
                            } else if (playerTeam == groupFixtures[rowIndex][colIndex][1]) {
                                matchScore[0] = goals[1];
                                matchScore[1] = goals[0];
                            }
                        }
                    }
                    groupGoals[rowIndex][colIndex][0] = goals[0];
                    groupGoals[rowIndex][colIndex][1] = goals[1];
                    for (int i = 0; i <= 1; i++) {
                        int j;
                        if (i == 0)
                            j = 1;
                        else
                            j = 0;
                        teamStats[groupFixtures[rowIndex][colIndex][i]][4] += groupGoals[rowIndex][colIndex][i];
                        teamStats[groupFixtures[rowIndex][colIndex][i]][5] += groupGoals[rowIndex][colIndex][j];
                        teamStats[groupFixtures[rowIndex][colIndex][i]][6] = teamStats[groupFixtures[rowIndex][colIndex][i]][4]
                                - teamStats[groupFixtures[rowIndex][colIndex][i]][5];
                        if (groupGoals[rowIndex][colIndex][i] > groupGoals[rowIndex][colIndex][j]) {
                            // A win is worth three points and a draw one. A loss adds no points.
                            teamStats[groupFixtures[rowIndex][colIndex][i]][0] += 3;
                            teamStats[groupFixtures[rowIndex][colIndex][i]][1]++;
                        } else if (groupGoals[rowIndex][colIndex][i] < groupGoals[rowIndex][colIndex][j]) {
                            teamStats[groupFixtures[rowIndex][colIndex][i]][3]++;
                        } else {
                            teamStats[groupFixtures[rowIndex][colIndex][i]][0]++;
                            teamStats[groupFixtures[rowIndex][colIndex][i]][2]++;
                        }
                    }

                    // Numbers the result slots 0–15 across the round. For example, row 3, column 5
                    // with round 2 gives 3 * 2 + (5 - 4) = 7.
                    pieceIndex = rowIndex * 2 + (colIndex - 2 * round);
                    resultHomeTeams[pieceIndex] = groupFixtures[rowIndex][colIndex][0];
                    resultAwayTeams[pieceIndex] = groupFixtures[rowIndex][colIndex][1];
                    resultHomeGoals[pieceIndex] = groupGoals[rowIndex][colIndex][0];
                    resultAwayGoals[pieceIndex] = groupGoals[rowIndex][colIndex][1];
                    resultsX = 2;
                    resultsY = 33;
                    loop.start();
                    int total = 0;
                    // Each result stays on screen until frameDelta adds up to at least 100 or the
                    // clock stops. A stop ends the stage at the next match's check.
                    while (loop.isRunning()) {
                        music.update(frameDelta);
                        sfx.tickCooldowns(frameDelta);
                        renderer.beginFrame();
                        // The winners array is null here because a group match may end drawn.
                        renderer.drawMatchResults(resultHomeTeams, resultAwayTeams, resultHomeGoals,
                                 resultAwayGoals, null, pieceIndex, resultsX, resultsY, true);

                        Engine.graphics.drawToBackBuffer();
                        Engine.graphics.present();
                        input.draw(Engine.graphics.surfaceCanvas);
                        renderer.endFrame(true);
                        loop.waitFrame(frameDelta);
                        total += frameDelta;
                        if (total >= 100)
                            break;
                    }
                    colIndex++;
                }
                colIndex = 2 * round;
                rowIndex++;
            }

            for (int column = 0; column < 8; column++)
                sortGroup(column);

            if (round == 2) {   // seed each group's first two into the knockout slots
                // The pairing crosses neighbouring groups, winner against runner-up, and the two
                // teams from any one group land in opposite halves (rows 0–7 and 8–15). Each half
                // feeds only its own later rows, so those two can meet again only in the final.
                bracket[0][0] = groupOrder[0][0];
                bracket[1][0] = groupOrder[1][1];
                bracket[2][0] = groupOrder[2][0];
                bracket[3][0] = groupOrder[3][1];
                bracket[4][0] = groupOrder[4][0];
                bracket[5][0] = groupOrder[5][1];
                bracket[6][0] = groupOrder[6][0];
                bracket[7][0] = groupOrder[7][1];
                bracket[8][0] = groupOrder[1][0];
                bracket[9][0] = groupOrder[0][1];
                bracket[10][0] = groupOrder[3][0];
                bracket[11][0] = groupOrder[2][1];
                bracket[12][0] = groupOrder[5][0];
                bracket[13][0] = groupOrder[4][1];
                bracket[14][0] = groupOrder[7][0];
                bracket[15][0] = groupOrder[6][1];
            }
            break;
        }
        case 3: {
            if (!resumed)
                rowIndex = 0;
            while (rowIndex < 16) {
                if (!loop.isRunning()) {
                    resumed = false;
                    activityChanged = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (playerTeam == bracket[rowIndex][0] && !autoGame) {
                    goals[0] = matchScore[0];
                    goals[1] = matchScore[1];
                    ownRow = rowIndex;
                    otherRow = rowIndex + 1;
                } else if (playerTeam == bracket[rowIndex + 1][0] && !autoGame) {
                    goals[0] = matchScore[1];
                    goals[1] = matchScore[0];
                    ownRow = rowIndex + 1;
                    otherRow = rowIndex;
                } else {
                    goals = runBattle(bracket[rowIndex][0], bracket[rowIndex + 1][0]);
                    if (autoGame) {
                        if (playerTeam == bracket[rowIndex][0]) {
                            matchScore[0] = goals[0];
                            matchScore[1] = goals[1];
                        } else if (playerTeam == bracket[rowIndex + 1][0]) {
                            matchScore[0] = goals[1];
                            matchScore[1] = goals[0];
                        }
                    }
                    // -1 marks a simulated match, so a draw goes to the coin flip below instead of
                    // to shootoutWon.
                    otherRow = -1;
                    ownRow = -1;
                }
                bracket[rowIndex][1] = goals[0];
                bracket[rowIndex + 1][1] = goals[1];
                int winnerRow;
                // Draws without a stored score are split by nextRandom(2), where 0 sends the
                // second team through.
                if (goals[0] < goals[1]) {
                    winnerRow = rowIndex + 1;
                }  else if (goals[0] == goals[1]) {
                    // a draw of the active team goes its way only when shootoutWon is set
                    if (ownRow >= 0) {
                        if (!shootoutWon)
                            ownRow = otherRow;
                        winnerRow = ownRow;
                    } else if (MiscUtils.nextRandom(2) == 0)  winnerRow = rowIndex + 1;
                    else  winnerRow =  rowIndex;
                } else {
                    winnerRow = rowIndex;
                }

                bracket[winnerRow][2] = 1;
                // The winner moves to row winnerRow / 2 + 16, so either team of rows 4 and 5 lands
                // at row 18 and meets the winner of rows 6 and 7 at row 19.
                bracket[winnerRow / 2 + 16][0] = bracket[winnerRow][0];
                // Rows 0, 2, … 14 fill result slots 0–7.
                pieceIndex = rowIndex / 2;
                resultHomeTeams[pieceIndex] = bracket[rowIndex][0];
                resultAwayTeams[pieceIndex] = bracket[rowIndex + 1][0];
                resultHomeGoals[pieceIndex] = goals[0];
                resultAwayGoals[pieceIndex] = goals[1];
                resultWinners[pieceIndex] = bracket[winnerRow][0];
                resultsY = 33;
                resultsX = 66;
                loop.start();
                int total = 0;
                while (loop.isRunning()) {
                    music.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    renderer.beginFrame();
                    renderer.drawMatchResults(resultHomeTeams, resultAwayTeams, resultHomeGoals,
                             resultAwayGoals, resultWinners, pieceIndex,
                             resultsX, resultsY, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    renderer.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 4: {
            if (!resumed)
                rowIndex = 0;
            while (rowIndex < 8) {
                if (!loop.isRunning()) {
                    resumed = false;
                    activityChanged = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (playerTeam == bracket[rowIndex + 16][0] && !autoGame) {
                    goals[0] = matchScore[0];
                    goals[1] = matchScore[1];
                    ownRow = rowIndex + 16;
                    otherRow = rowIndex + 17;
                } else if (playerTeam == bracket[rowIndex + 1 + 16][0] && !autoGame) {
                    goals[0] = matchScore[1];
                    goals[1] = matchScore[0];
                    ownRow = rowIndex + 17;
                    otherRow = rowIndex + 16;
                } else {
                    goals = runBattle(bracket[rowIndex + 16][0], bracket[rowIndex + 1 + 16][0]);
                    if (autoGame) {
                        if (playerTeam == bracket[rowIndex + 16][0]) {
                            matchScore[0] = goals[0];
                            matchScore[1] = goals[1];
                        } else if (playerTeam == bracket[rowIndex + 1 + 16][0]) {
                            matchScore[0] = goals[1];
                            matchScore[1] = goals[0];
                        }
                    }
                    ownRow = -1;
                    otherRow = -1;
                }
                bracket[rowIndex + 16][1] = goals[0];
                bracket[rowIndex + 1 + 16][1] = goals[1];
                int winnerRow;
                if (goals[0] < goals[1]) {
                    winnerRow = rowIndex + 1 + 16;
                } else if (goals[0] == goals[1]) {
                    if (ownRow >= 0) {
                        if (!shootoutWon)
                            ownRow = otherRow;
                        winnerRow = ownRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0)  winnerRow = rowIndex + 1 + 16;
                        else  winnerRow = rowIndex + 16;
                    }
                } else {
                    winnerRow = rowIndex + 16;
                }

                bracket[winnerRow][2] = 1;
                // Either team of rows 18 and 19 moves to (19 - 16) / 2 + 24 = 25.
                bracket[(winnerRow - 16) / 2 + 24][0] = bracket[winnerRow][0];
                pieceIndex = rowIndex / 2;
                resultHomeTeams[pieceIndex] = bracket[16 + rowIndex][0];
                resultAwayTeams[pieceIndex] = bracket[16 + rowIndex + 1][0];
                resultHomeGoals[pieceIndex] = goals[0];
                resultAwayGoals[pieceIndex] = goals[1];
                resultWinners[pieceIndex] = bracket[winnerRow][0];
                resultsX = 66;
                resultsY = 82;
                loop.start();
                int total = 0;
                while (loop.isRunning()) {
                    music.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    renderer.beginFrame();
                    renderer.drawMatchResults(resultHomeTeams, resultAwayTeams, resultHomeGoals,
                             resultAwayGoals, resultWinners, pieceIndex,
                             resultsX, resultsY, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    renderer.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 5: {
            if (!resumed)
                rowIndex = 0;
            while (rowIndex < 4) {
                if (!loop.isRunning()) {
                    resumed = false;
                    activityChanged = false;
                    return;
                }
                int[] goals = new int[2];
                int ownRow;
                int otherRow;
                if (playerTeam == bracket[24 + rowIndex][0] && !autoGame) {
                    goals[0] = matchScore[0];
                    goals[1] = matchScore[1];
                    ownRow = rowIndex + 24;
                    otherRow = rowIndex + 25;
                } else if (playerTeam == bracket[25 + rowIndex][0] && !autoGame) {
                    goals[0] = matchScore[1];
                    goals[1] = matchScore[0];
                    ownRow = rowIndex + 25;
                    otherRow = rowIndex + 24;
                } else {
                    goals = runBattle(
                        bracket[rowIndex + 24][0], bracket[rowIndex + 1 + 24][0]);
                    if (autoGame) {
                        if (playerTeam == bracket[rowIndex + 24][0]) {
                            matchScore[0] = goals[0];
                            matchScore[1] = goals[1];
                        } else if (playerTeam == bracket[rowIndex + 1 + 24][0]) {
                            matchScore[0] = goals[1];
                            matchScore[1] = goals[0];
                        }
                    }
                    ownRow = -1;
                    otherRow = -1;
                }
                bracket[rowIndex + 24][1] = goals[0];
                bracket[rowIndex + 1 + 24][1] = goals[1];
                int winnerRow;
                if (goals[0] < goals[1]) {
                    winnerRow = rowIndex + 1 + 24;
                } else if (goals[0] == goals[1]) {
                    if (ownRow >= 0) {
                        if (!shootoutWon)
                            ownRow = otherRow;
                        winnerRow = ownRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0)
                            winnerRow = rowIndex + 1 + 24;
                        else
                            winnerRow = rowIndex + 24;
                    }
                } else {
                    winnerRow = rowIndex + 24;
                }

                bracket[winnerRow][2] = 1;
                // Either team of rows 26 and 27 moves to 28 + (27 - 24) / 2 = 29.
                bracket[28 + (winnerRow - 24) / 2][0] = bracket[winnerRow][0];
                pieceIndex = rowIndex / 2;
                resultHomeTeams[pieceIndex] = bracket[24 + rowIndex][0];
                resultAwayTeams[pieceIndex] = bracket[24 + rowIndex + 1][0];
                resultHomeGoals[pieceIndex] = goals[0];
                resultAwayGoals[pieceIndex] = goals[1];
                resultWinners[pieceIndex] = bracket[winnerRow][0];
                resultsX = 66;
                resultsY = 100;
                loop.start();
                int total = 0;
                while (loop.isRunning()) {
                    music.update(frameDelta);
                    sfx.tickCooldowns(frameDelta);
                    renderer.beginFrame();
                    renderer.drawMatchResults(resultHomeTeams, resultAwayTeams, resultHomeGoals,
                             resultAwayGoals, resultWinners, pieceIndex,
                             resultsX, resultsY, true);

                    Engine.graphics.drawToBackBuffer();
                    Engine.graphics.present();
                    input.draw(Engine.graphics.surfaceCanvas);
                    renderer.endFrame(true);
                    loop.waitFrame(frameDelta);
                    total += frameDelta;
                    if (total >= 100)
                        break;
                }

                rowIndex += 2;
            }
            break;
        }
        case 6: {   // cup final
            // The final is played only when resumed is clear. With resumed set it is skipped and
            // only the flags below are reset. Unlike earlier rounds, the result is only stored in
            // slot 0 and not shown in a loop here.
            if (!resumed) {
                int[] goals = new int[2];
                int otherRow;
                if (playerTeam == bracket[28][0] && !autoGame) {
                    goals[0] = matchScore[0];
                    goals[1] = matchScore[1];
                    otherRow = 29;
                    finalRow = 28;
                } else if (playerTeam == bracket[29][0] && !autoGame) {
                    goals[0] = matchScore[1];
                    goals[1] = matchScore[0];
                    otherRow = 28;
                    finalRow = 29;
                } else {
                    goals = runBattle(
                        bracket[28][0], bracket[29][0]);
                    if (autoGame) {
                        if (playerTeam == bracket[28][0]) {
                            matchScore[0] = goals[0];
                            matchScore[1] = goals[1];
                        } else if (playerTeam == bracket[29][0]) {
                            matchScore[0] = goals[1];
                            matchScore[1] = goals[0];
                        }
                    }
                    otherRow = -1;
                }

                bracket[28][1] = goals[0];
                bracket[29][1] = goals[1];

                if (goals[0] < goals[1]) {
                    finalRow = 29;
                }  else if (goals[0] == goals[1]) {
                    if (finalRow >= 0) {
                        if (!shootoutWon)
                            finalRow = otherRow;
                    } else {
                        if (MiscUtils.nextRandom(2) == 0) {
                            finalRow = 29;
                        } else {
                            finalRow = 28;
                        }
                    }
                } else {
                    finalRow = 28;
                }
                // The winner is marked but copied nowhere, since no row follows the final.
                bracket[finalRow][2] = 1;

                pieceIndex = 0;
                resultHomeTeams[pieceIndex] = bracket[0 + 28][0];
                resultAwayTeams[pieceIndex] = bracket[0 + 28 + 1][0];
                resultHomeGoals[pieceIndex] = goals[0];
                resultAwayGoals[pieceIndex] = goals[1];
                resultWinners[pieceIndex] = bracket[finalRow][0];
                resultsX = 66;
                resultsY = 100;
            }
            break;
        }
        default:
            break;
        }
        // Every finished stage clears resumed and activityChanged, so stored positions are used at most
        // once.
        resumed = false;
        activityChanged = false;
    }

    /**
     * Runs the team screen loop while state 15 is current and reacts to the two
     * action keys according to the state that led here.
     */
    public void runTeamScreen() {
        int mode;
        // mode records which earlier state led here. The checks run in order, so a match for 5
        // takes precedence over one for 16.
        if (scene.matchesRecent(1, 5))  mode = 0;
        else if (scene.matchesRecent(1, 16)) mode = 1;
        else   mode = 2;

        if (!resumed)   renderer.prepareScreen();

        input.setMode(1);
        input.setFlags(544);
        if (mode == 0)   input.addFlags(64);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(64, 3, 0, 0);
        input.resetPending();
        // Both flags are cleared before the loop, so a later call prepares the team view again.
        resumed = false;
        activityChanged = false;
        loop.start();

        int keys;
        // The loop ends once a key pushes a state other than 15 or the clock stops.
        while (scene.isCurrent(15) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            renderer.beginFrame();
            renderer.drawTeamView(playerTeam);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();

            keys = input.computeFlags();

            if ((keys & 0x2000) != 0) {
                switch (mode) {
                case 0:
                    // rosters[0] is rebuilt and decoded from saveStore only after reloadAndSave has
                    // run on it for the same team.
                    RosterStore.reloadAndSave(saveStore, playerTeam);
                    rosters[0] = new RosterStore(playerTeam);
                    rosters[0].decodeAll(saveStore, true);
                    saveSettings();
                    saveToggle(true);
                    saveTeamData();
                    scene.push(16);
                    break;
                case 1:
                    scene.push(16);
                    break;
                case 2:
                    scene.push(18);
                    break;
                }
                sfx.playSound(1);
            }

           if (assets.input.isBackPressed()) {
               // The request is cleared before confirmQuit, so it is handled once even if control
               // comes back to this loop.
               assets.input.setBackPressed(false);
               confirmQuit();
           }

            if ((keys & 0x10000) != 0) {
                switch (mode) {
                case 0:
                    // Only when year has reached 5 is it reset and playerTeam replaced by
                    // findTeamSlot's result. State 5 is pushed either way.
                    if (year == 5) {
                        year = 0;
                        playerTeam = findTeamSlot(playerTeam);
                    }
                    scene.push(5);
                    break;
                case 1:
                case 2:
                    scene.push(16);
                    break;
                }
                sfx.playSound(2);
            }
            // Pending keys are cleared every frame, so one press is acted on only once.
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
    }

        /**
         * Steps to the next (or previous) slot of the store that holds an entry,
         * moving the first visible row along with it.
         */
        public int[] nextCell(int slot, int top, RosterStore store, boolean forward, boolean skipUnavailable) {
            // store.count must be above zero and at least one slot must pass the tests below,
            // since the loop stops only on such a slot. The result is {slot, first visible row}.
            boolean advanced = true;
            while (advanced) {
                advanced = false;
                if (forward) {
                    // Moving forward scrolls once the slot is 12 past the first visible row, with
                    // the first row capped at 10. For example, slot 12 with row 0 becomes slot 13
                    // with row 1.
                    if (slot >= (top + 12) && top < 10) {
                        top++;
                    }

                    slot++;
                    slot %= store.count;
                    // Wrapping past the last slot resets the view to the top.
                    if (slot == 0) {
                        top = 0;
                    }
                } else {
                    // Moving back scrolls up when the slot is at the first visible row. Stepping
                    // back from slot 0 wraps to the last slot and the first row jumps to 10.
                    if (slot == top && top > 0) {
                        top--;
                    }

                    // Adding count before the modulo keeps the result non-negative. With count 20,
                    // slot 0 goes to 19.
                    slot = (slot + store.count - 1) % store.count;
                    if (slot == store.count - 1) {
                        top = 10;
                    }
                }

                // Slots with a negative id are skipped. When skipUnavailable is set, so are slots whose
                // playerStatus[0] entry is -3 or -4.
                if (store.ids[slot] < 0) {
                    advanced = true;
                } else if (skipUnavailable && 
                           (playerStatus[0][slot] == -3 || 
                            playerStatus[0][slot] == -4)){
                    advanced = true;
                }
            }

            return new int[] { slot, top };
        }

	/**
	 * Lineup screen loop: moving, swapping and substituting players,
	 * before or during a match.
	 */
	public void runLineupEditor()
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
		boolean editRequested = fromState4 || fromState3;
		boolean inMatch = scene.matchesRecent(1, 29) ? SoccerGame.inMatch : editRequested;

		if (inMatch)
		{
			continuing = true;
		}

		if (halfTimeBreak)
		{
			music.play(0, true, false);
		}

		// Cursor, selection, scroll and keeper state are reset only on first entry or after a
		// restart. Later entries keep them.
		if ((!resumed) || (restarted))
		{
			restarted = false;

			colIndex = playerTeam;
			cursorRow = 0;
			listTop = 0;
			editMode = 0;
			formationSlot = -1;
			pendingSlot = -1;
			selectedRow = -1;
			selectedListTop = -1;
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
				listTop = savedListTop;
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
				int[] cell = nextCell(cursorRow, listTop, rosters[0], true, inMatch);
				cursorRow = cell[0];
				listTop = cell[1];
			}

			// The saved list offset is reused only in a match or when returning from state 23.
			// Otherwise the list starts at 0.
			int listOffset = !inMatch && !scene.matchesRecent(1, 23) ? 0 : homeKit;
			renderer.prepareScreen(colIndex, inMatch, listOffset);
		}

		setupLineupButtons(inMatch);

		// Clearing resumed makes the next entry rerun the setup block. This happens outside a match
		// or while halfTimeBreak is set.
		if ((!inMatch) || (halfTimeBreak))
		{
			resumed = false;
			activityChanged = false;
		}

		loop.start();
		boolean dragging = false;

		while ((scene.isCurrent(17)) && (loop.isRunning()))
		{
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			livesBar.advance(frameDelta);

			elapsedTime += frameDelta;
			music.update(frameDelta);

			renderer.beginFrame();

			renderer.drawLineupBack(
					rosters[0],
					cursorRow,
					listTop,
					editMode,
					selectedRow,
					inMatch,
					(int) scrollY,
					dragging);

			Engine.graphics.drawToBackBuffer();

			renderer.drawLineupFront(
					rosters[0],
					cursorRow,
					listTop,
					editMode,
					selectedRow,
					inMatch,
					(int) scrollY);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);

			livesBar.draw(Engine.graphics.surfaceCanvas);

			drawFreeCoinsBanner();

			renderer.endFrame(true);
			showPromo();

			if (pendingNotice == 1)
			{
				ChoiceDialog dialog = new ChoiceDialog(GameTables.goalKeeperMessage[language], 0, 80, 160, 50, true, true, frameDelta);

				dialog.setSounds(sfx);
				dialog.run(renderer, assets, input, loop);
				dialog.drawHint(renderer);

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
						if (isCornerTouched())
						{
							dragging = true;
						}
						else
						{
							if (isLineupListTouched())
							{
								float pointerY = input.getTouchY();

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
					if (isCornerTouched())
					{
						scene.push(29);

						SoccerGame.inMatch = inMatch;

						sfx.playSound(1);
						secondShooter = cursorRow;
						savedListTop = listTop;

						overlayMode = false;

						runFormationEdit();

						if (!loop.isRunning())
						{
							dragging = false;
							break handleEvent;
						}

						setupLineupButtons(inMatch);
					}

					if (isLineupListTouched())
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
						if ((Math.abs(dragRefY - input.getTouchY()) <= 30.0F) && (isLineupListTouched()))
						{
							float scale = Engine.graphics.scaleY;
							int pointerCell = (int) ((input.getTouchY() - renderer.toScreenY(24) + scrollY * scale) / (scale * 18.0F));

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

			// In entry mode 4, event 0x100000 saves the roster and goes to state 20 (the player under
			// the cursor). The cursor is stored so the setup block can restore it on return.
			if (((0x100000 & event) != 0) && (gameMode == 4))
			{
				scene.push(20);
				sfx.playSound(1);
				editSlot = cursorRow;
				secondShooter = cursorRow;
				savedListTop = listTop;
				rosters[0].encodeTo(saveStore, false);
			}

			if (editMode != 0)
			{
				if (editMode == 2)
				{
					if ((event & 0x2000) != 0)
					{
						if ((cursorRow != selectedRow) && ((!inMatch) || (isAvailable(0, cursorRow))))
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
							boolean allowed = (cardCount(roster.teamIndex, inRow, inMatch) <= 1) & crossing;

							boolean confirmed;
							if ((inMatch) && (allowed))
							{
								sfx.playSound(1);

								String title = GameTables.substitutionConfirm[language] + "\n";
								String outLine = "  OUT : " + MiscUtils.padNumber(rosters[0].shirtNumbers[outRow], 2, false) + "  " + rosters[0].names[outRow][language] + "\n";
								String inLine = "  IN  : " + MiscUtils.padNumber(rosters[0].shirtNumbers[inRow], 2, false) + "  " + rosters[0].names[inRow][language] + "\n";

								// Half-width text is sized at 7 units per character plus 1, so a
								// 20-character line gives 141. Other text is measured in pixels
								// and divided by density. The dialog adds 25 to this width.
								float width = MiscUtils.isHalfWidth(outLine) && MiscUtils.isHalfWidth(inLine)
										? (outLine.length() > inLine.length() ? outLine.length() : inLine.length()) * 7 + 1
										: (Engine.graphics.textPaint.measureText(outLine) > Engine.graphics.textPaint.measureText(inLine) ? Engine.graphics.textPaint.measureText(outLine) : Engine.graphics.textPaint.measureText(inLine)) / Engine.graphics.scaleX;

								ChoiceDialog dialog = new ChoiceDialog(title + outLine + inLine, GameTables.yesOption[language], GameTables.noOption[language], 1, 0, 80, (int) (width + 25.0F), 85, true, frameDelta);

								dialog.setSounds(sfx);
								confirmed = dialog.run(renderer, assets, input, loop);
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
								// outgoing one, and substitutionCounts[0] counts the substitution.
								byte[] current = rosters[0].ids;
								current[inRow] = current[outRow];
								current[outRow] = incoming;

								if (inMatch)
								{
									int[] marks = playerStatus[0];
									marks[inRow] = -2;
									marks[outRow] = -3;

									substitutionCounts[0]++;
									substitutionMade = true;

									updateStaminaPercent(outRow);
									assignPlayer(outRow, inRow);
								}

								editMode = 0;
								// The cursor follows the player who came in. The selected column
								// is restored if the current one is not valid on the new row.
								cursorRow = inRow;

								if (!inRange(inRow, listTop))
								{
									listTop = selectedListTop;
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
							renderer.setEditMode(editMode, inMatch);
						}
						else
						{
							sfx.playSound(2);
							editMode = 0;
							selectedRow = -1;
							renderer.setEditMode(0, inMatch);
						}
					}
					else if ((assets.input.isBackPressed()) || ((event & 0x10000) != 0))
					{
						assets.input.setBackPressed(false);
						sfx.playSound(2);
						editMode = 0;
						cursorRow = selectedRow;

						if (!inRange(cursorRow, listTop))
						{
							listTop = selectedListTop;
						}
						selectedRow = -1;
						renderer.setEditMode(editMode, inMatch);
					}
				}
			}
			else if ((event & 0x2000) != 0)
			{
				int cellValue = cardCount(playerTeam, cursorRow, inMatch);
				byte[] positions = rosters[0].ids;
				int row = cursorRow;

				// Only field rows can start a move here. In a match, this also needs fewer than 5
				// substitutions in substitutionCounts[0], and fewer than 3 in substitutionWindows[0] unless halfTimeBreak is
				// set.
				if ((positions[row] >= 0) && ((substitutionCounts[0] < 5) || (!inMatch)) && ((substitutionWindows[0] < 3) || (!halfTimeBreak) || (!inMatch)))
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
							slots[0].role = 1;
							slots[slot] = previous;
							previous.index = slot;
							previous.role = 0;
							previous.isOut = true;
							previous.x = -100000;

							setupPlayer(0, true);

							int keeperRow = rosters[0].findIndexById(0);

							byte[] current = rosters[0].ids;
							current[keeperRow] = current[row];
							current[row] = 0;

							int[] marks = playerStatus[0];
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
					else if ((inMatch) && (!isAvailable(0, row)))
					{
						sfx.playSound(3);
					}
					else
					{
						// A position with no grid cell (-1) cannot be moved, so it only plays the
						// error sound.
						int slot = Squad.findGridCell(playerTeam, rosters[0].ids[cursorRow]);
						formationSlot = slot;

						if (slot != -1)
						{
							editMode = 2;
							selectedRow = cursorRow;
							selectedListTop = listTop;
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
						|| ((inMatch) && (substitutionCounts[0] < 5) && ((substitutionWindows[0] < 3) || (halfTimeBreak)) && (cellValue <= 1) && (isAvailable(0, row))))
				{
					editMode = 2;
					selectedRow = cursorRow;
					selectedListTop = listTop;
					sfx.playSound(1);
				}
				else
				{
					sfx.playSound(3);

					// Explains the limits only when a count limit, not the cell value, caused the
					// refusal.
					if ((inMatch) && ((substitutionCounts[0] >= 5) || ((!halfTimeBreak) && (substitutionWindows[0] >= 3))))
					{
						input.resetAll();

						new ChoiceDialog(GameTables.substitutionRules[language], 0, 80, 180, 75, true, true, frameDelta).run(renderer, assets, input, loop);
					}
				}

				renderer.setEditMode(editMode, inMatch);
			}
			else if (assets.input.isBackPressed())
			{
				assets.input.setBackPressed(false);
				confirmQuit();
			}
			else if ((event & 0x10000) != 0)
			{

				if ((gameMode != 1) && (gameMode != 2) && (gameMode != 3))
				{
					if (gameMode == 4)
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
							setupMatchButtons();
						}

						Squad team = teams[0];
						team.board.loadBoard(team.getGrid());
					}
					else
					{
						pendingNotice = 1;
					}
					sfx.playSound(1);
				}
				else
				{
					if (gameMode != 1)
					{
						if ((gameMode == 2) || (gameMode == 3))
						{
							scene.push(19);
							prepareMatch();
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
				renderer.applyLineup(scene.isCurrent(3), teams);

				if ((!scene.isCurrent(3)) && (!scene.isCurrent(4)))
				{
					resumed = false;
					activityChanged = false;
				}

				// substitutionWindows[0] goes up at most once per visit to this screen in which a substitution
				// was made, and not while halfTimeBreak is set.
				if ((substitutionMade) && (!halfTimeBreak))
				{
					substitutionWindows[0]++;
				}
			}

			SoccerGame.inMatch = false;

			renderer.closeScreen();
		}
	}

	/**
	 * Options screen loop.
	 */
	public void runTuningMenu()
	{
		if (!resumed)
		{
			(tuningMenu = new TuningOption(language)).loadFromTuning();

			renderer.prepareScreen();
		}

		input.setMode(1);

		input.setFlags(6688);

		input.setSlot(512, 1, 0, 0);

		input.setSlot(2048, 3, 0, 0);
		input.setSlot(4096, 3, 1, 0);

		resumed = false;
		activityChanged = false;

		settingsMenu.configure(
				Engine.graphics,
				renderer.toScreenX(95),
				renderer.toScreenY(30),
				(int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
				Engine.images[13],
				8,
				11,
				false,
				false,
				false,
				true,
				assets.getWidth());

		tuningMenu.configure(
				Engine.graphics,
				renderer.toScreenX(32),
				renderer.toScreenY(91),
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
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			livesBar.advance(frameDelta);
			renderer.beginFrame();
			renderer.drawMenu(
					GameState.currentPage,
					tuningMenu,
					gameMode != 0,
					true);

			Engine.graphics.drawToBackBuffer();
			renderer.drawList(settingsMenu,
					gameMode != 0, false, tuningMenu);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			livesBar.draw(Engine.graphics.surfaceCanvas);

			drawFreeCoinsBanner();

			renderer.endFrame(true);
			showPromo();

			int n = input.computeFlags();

			if (assets.input.isBackPressed())
			{
				assets.input.setBackPressed(false);
				confirmQuit();
			}

			// Options are committed and written to storage before the move to state 11.
			if ((0x10000 & n) != 0)
			{
				sfx.playSound(0);
				tuningMenu.saveToTuning();

				Ball.saveToStorage(saveStore);

				scene.push(11);
			}

			switch (n)
			{
				case 1073741824:
					if (tuningMenu.handleTap(input.getTouchX(),
							input.getTouchY()))
					{
						sfx.playSound(0);
						Engine.idleTime = 0;
					}
					break;
				case Integer.MIN_VALUE:
					tuningMenu.resetTouch(input.getTouchX(),
							input.getTouchY());
					break;
				// For option 3 the two directions are swapped, so that row steps the other way
				// from the rest.
				case 262144:
					if (tuningMenu.currentRow == 3)
					{
						tuningMenu.previousOption();
					}
					else
					{
						tuningMenu.nextOption();
					}
					sfx.playSound(0);
					Engine.idleTime = 0;
					break;
				case 524288:
					if (tuningMenu.currentRow == 3)
					{
						tuningMenu.nextOption();
					}
					else
					{
						tuningMenu.previousOption();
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

		if (!resumed)
		{
			renderer.prepareScreen();
		}

		setupMenuButtons();

		resumed = false;
		activityChanged = false;

		loop.start();

		while ((scene.isCurrent(8)) && (loop.isRunning()))
		{
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			renderer.beginFrame();
			renderer.drawHelpBack();
			Engine.graphics.drawToBackBuffer();
			renderer.drawHelpFront();
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			renderer.endFrame(true);

			int n = input.computeFlags();

			if (assets.input.isBackPressed())
			{
				assets.input.setBackPressed(false);
				confirmQuit();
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
	public void runSettingMenu()
	{
		if (isIdle())
		{
			AdControls.showBanner(assets);
		}

		if (!resumed)
		{
			renderer.prepareScreen();
		}

		setupMenuButtons();

		resumed = false;
		activityChanged = false;

		settingMenu.configure(
				Engine.graphics,
				renderer.toScreenX(95),
				renderer.toScreenY(40),
				(int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
				Engine.images[13],
				8,
				11,
				true,
				settingMenu instanceof TextCycler,
				true,
				true,
				assets.getWidth());

		loop.start();

		int bannerShown = 0;

		while ((scene.isCurrent(10)) && (loop.isRunning()))
		{
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			livesBar.advance(frameDelta);

			// Re-layout once after the banner has appeared
			if ((bannerShown == 0) && (AdControls.getBannerHeight(assets) > 0))
			{
				setupMenuButtons();

				bannerShown = 1;
			}
			renderer.beginFrame();
			renderer.drawMenu(settingMenu, gameMode != 0);

			Engine.graphics.drawToBackBuffer();
			renderer.drawList(settingMenu, gameMode != 0, true, null);

			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			livesBar.draw(Engine.graphics.surfaceCanvas);

			drawFreeCoinsBanner();

			renderer.endFrame(true);
			showPromo();

			int n = input.computeFlags();

			if (assets.input.isBackPressed())
			{
				assets.input.setBackPressed(false);
				confirmQuit();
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
					if (settingMenu.handleTap(
							input.getTouchX(),
							input.getTouchY()))
					{
						sfx.playSound(0);
						Engine.idleTime = 0;

						GameState.currentIndex = (settingMenu.currentRow);
						GameState.currentPage = (GameState.pages[GameState.currentIndex]);
					}
					break;
				case Integer.MIN_VALUE:
					settingMenu.resetTouch(
							input.getTouchX(),
							input.getTouchY());

					// A drag that ends on the selected item is turned into the select event, so it
					// takes the same confirm path as a key press.
					if (settingMenu.containsPoint(
							input.getTouchX(),
							input.getTouchY()))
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

				GameState.currentIndex = (settingMenu.currentRow);
				GameState.currentPage = (GameState.pages[GameState.currentIndex]);
			}
			input.resetAll();

			loop.waitFrame(frameDelta);
		}
	}

	public void toggleSound(int sound) {
		boolean soundEnabled = !saveStore.isSet(0, 3);
		setSoundState(soundEnabled, sound);
	}

	public void runTeamDataMenu() {
		if (!resumed) {
			teamDataMenu = new ChoiceItem(language);
			teamDataMenu.readLevel(saveStore, playerTeam);
			renderer.prepareScreen();
		}
		teamDataMenu.configure (
				Engine.graphics, 
				renderer.toScreenX(10),
				renderer.toScreenY(80),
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
		
		// Clearing resumed makes the next call rebuild the stage and reload the options screen.
		activityChanged  = resumed = false;
		loop.start();
		// The menu runs while screen 25 is current and the clock runs; any scene.push ends it at
		// the next check.
		while ((scene.isCurrent (25)) && loop.isRunning()){

			music.update (frameDelta);
			sfx.tickCooldowns(frameDelta);
			// Present the control bar according to the current selection.
			switch (teamDataMenu.currentRow) {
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
			renderer.beginFrame();
			renderer.drawMenu(playerTeam, teamDataMenu);
			Engine.graphics.drawToBackBuffer(); // draw back buffer to ...
			renderer.drawList(playerTeam, teamDataMenu);
			Engine.graphics.present(); // ... present on-screen buffer
			input.draw(Engine.graphics.surfaceCanvas);
			renderer.endFrame(true);
			int event = input.computeFlags();
			switch (event) {
				case Integer.MIN_VALUE:
	        		teamDataMenu.resetTouch(input.getTouchX(), input.getTouchY());
	        		if (teamDataMenu.containsPoint(input.getTouchX(), input.getTouchY())) {
	                    // Treat a tap on the selection as the confirm action.
	                    event = 8192;
	            }
					break;
				case 262144:
					// Previous and next change the value only on row 1, which matches the slots
					// shown there.
					if (teamDataMenu.currentRow == 1) {
						teamDataMenu.previous();
						sfx.playSound(0);
					}
					break;
				case 524288:
					if (teamDataMenu.currentRow == 1) {
						teamDataMenu.next();
						sfx.playSound(0);
					}
					break;
				case 1073741824:
					if (teamDataMenu.handleTap(input.getTouchX(), input.getTouchY())) {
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
				switch (teamDataMenu.currentRow) {
					case 0:
						sfx.playSound(1);
						scene.push(17);
						break;
					case 2:
						assets.input.setBackPressed(false);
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
						dialog.setSounds(sfx);

						// The reset runs only when both the first and the second dialog answer
						// yes.
						if(dialog.run (renderer, assets, input, loop)){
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
							dialog2.setSounds(sfx);
							if (dialog2.run (renderer, assets, input, loop)) {
								// The order matters: the block is reset first, then the squad
								// record is reloaded, and the stage reads its values last, so the
								// menu shows the reset data.
								rosters[0].resetFromAsset(assets.context, saveStore);
								Squad.loadRecord(saveStore, playerTeam);
								teamDataMenu.readLevel(saveStore, playerTeam);
							}
						}
						dialog.drawHint(renderer);					
						break;
				}
			}
			
			if (assets.input.isBackPressed()) {
					assets.input.setBackPressed(false);
					confirmQuit();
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
			LoadingScreen loader = new LoadingScreen(assets, renderer, frameDelta, "NOW LOADING");
			loader.start();
						teamDataMenu.writeLevel(saveStore, playerTeam);
						// Row 1's chosen value becomes the block's mode before the record is
						// reloaded.
						rosters[0].rank = teamDataMenu.getIndex(1);
						Squad.loadRecord(saveStore, playerTeam);
						loader.finish();
		}
	} 
	
	public final void tickMatchClock() {
		// Counts down by the frame time and stops at 0, so 10 with a delta of 16 gives 0, not -6.
		if ((matchClock -= frameDelta) < 0) {
			matchClock = 0;
		}
		// introVelocity advances only while the clock is positive and side 0 holds the ball. A
		// null ball or holder skips it.
		if (matchClock > 0 && ball != null && ball.holder != null && ball.holder.team.side == 0) {
			introVelocity += frameDelta;
		}
	}
	
	public void loadStageData() {
		LoadingScreen loader = new LoadingScreen(assets, renderer, frameDelta, "NOW LOADING");
		loader.start();

		// Stores the 53 numbered CN assets named by the current year row under their numbers.
		// year is reset only after the loop, because the loop indexes by it.
		for (int i=0;i<53;i++) {
			byte[] temp = AssetLoader.readNumberedAsset(assets.context, "CN", GameTables.yearTeams[year][i]);
			saveStore.writeBlock(1, GameTables.yearTeams[year][i], temp);
		}
		year = 0;
		Squad.loadTables(saveStore);
		
		// done loading.
		loader.finish();
		}

	public void runPauseMenu(){

        if( isIdle() ){
        	AdControls.showBanner(assets);
        }
		updateFrame();
		PickerModel buttonSet = substitutionsOffered ? substitutionMenu : pauseMenu;
	buttonSet.configure
			(Engine.graphics, 
			0,
			renderer.toScreenY(80),
			(int)((Engine.graphics.textStyle.textSize / Engine.graphics.scaleX) + 8.0F),
			Engine.images[13],
			8,
			11,
			true,
			false,
			true,
			true,
			assets.getWidth());
		setupResultButtons();
		music.pause();
		sfx.pausePool();
		
		if (!resumed) {
			sfx.playSound(1);
		}

		// After a battle an extra option sits at row 1, which moves play to row 2 and the result
		// menu to row 3.
		int extraRow = substitutionsOffered?1:0;
		renderer.prepareScreen();
		loop.start();
			while ((scene.isCurrent(4)) && loop.isRunning()){
				music.update (frameDelta);
				sfx.tickCooldowns(frameDelta);
				music.update (frameDelta);
				renderer.beginFrame();
				renderer.drawMenu();
				Engine.graphics.drawToBackBuffer();
				renderer.drawList(buttonSet);
				Engine.graphics.present(); // push to the display
				input.draw(Engine.graphics.surfaceCanvas);
				renderer.endFrame(true);
				int event = input.computeFlags();
				switch (event) {
					case Integer.MIN_VALUE:
				        buttonSet.resetTouch(input.getTouchX(), input.getTouchY());
				        if (buttonSet.containsPoint(input.getTouchX(), input.getTouchY())) {
				            // Give tap-to-confirm the same behavior as the confirm action.
				            event = 8192;
				        }
						break;
					case 65536:
						sfx.playSound(2);
						scene.push(3);
						break;
					case 1073741824:
						if (buttonSet.handleTap(input.getTouchX(), input.getTouchY())) {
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
					
					if (substitutionsOffered && buttonSet.currentRow == 1) {
						sfx.playSound(1);
						scene.push(17);
						restarted = true;
						runLineupEditor ();
						if (loop.isRunning() && scene.isCurrent(4)){
							setupResultButtons();
							if (isIdle()) {
				            	AdControls.showBanner(assets);
				            }
						} else {
							// Ends the menu loop when, after the sub-screen, the clock has stopped
							// or screen 4 is no longer current.
							break;
						}
					}

					if(buttonSet.currentRow == 1 + extraRow) {
						sfx.playSound(1);
						scene.push (29);
						inMatch = true;
						overlayMode = true;
						endingFlag = true;
						
						runFormationEdit();

						if (loop.isRunning() && scene.isCurrent(4)){
							overlayMode = false;
							setupResultButtons();
							if (isIdle()) {
				            	AdControls.showBanner(assets);
				            }
						} else {
							break;
						}
					}
					
					if(buttonSet.currentRow == 2 + extraRow) {
						handleBackButton();
					}
				}
			
			if (assets.input.isBackPressed()) {
				assets.input.setBackPressed(false);
				confirmQuit();
			}

			if ((0x800000 & event) != 0) {
				handleToggleKey(event);
			}

			input.resetAll();
			loop.waitFrame (frameDelta);
			} // end loop for menu

			// Screen 3 starts the game; any other screen clears the resumed, activityChanged and dirty
			// flags.
			if (loop.isRunning()) {
				if (scene.isCurrent(3)) {
					renderer.closeScreen();
				} else {
					activityChanged  = resumed = false;
					continuing = false;
				}

				music.resume();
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
		
		int teamCount = GameTables.yearTeams[year].length;
		
		if (!resumed) {
			LoadingScreen loader = new LoadingScreen(assets, renderer, frameDelta, "NOW LOADING");
			loader.start();
			
				renderer.prepareScreen();

			loader.finish();

			homeKit = 0;
			
			// Set cursor (+scroll) to the selected stage
			if (playerTeam >= teamCount)
				playerTeam = 0;
			cornerCount = playerTeam;
			// One less than the cursor's row, wrapped to 0..7: cell 9 is row 2 and gives 1, and
			// cell 0 gives 7.
			gridTopRow = ((cornerCount /4) +7) % 8;
			gridDragY = -1;
			dragAnchorY = -1;
			// Scrolls so the cursor's row sits at the top; cell 9 gives 2 * 58 = 116.
			dragOffset = (cornerCount /4) * 58;
			opponentTeam = -1;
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

		activityChanged  = resumed = false;
		loop.start();
		while ((scene.isCurrent(5)) && loop.isRunning()){

			music.update (frameDelta);
			sfx.tickCooldowns(frameDelta);
			livesBar.advance(frameDelta);
			setGridTeam(homeKit, cornerCount);
			renderer.beginFrame();

			renderer.drawStageBackground(playerTeam,opponentTeam, cornerCount, (int)dragOffset, 58);
			Engine.graphics.drawToBackBuffer(); // draw back buffer to ...
			renderer.drawStageCursor(playerTeam, opponentTeam);
			Engine.graphics.present(); // ... present on-screen buffer
			input.draw(Engine.graphics.surfaceCanvas);
			livesBar.draw(Engine.graphics.surfaceCanvas);
			drawFreeCoinsBanner();
			renderer.endFrame(true);
			showPromo();
			int event = input.computeFlags();
			float dragDelta = 0.0F;

			if(event == Integer.MIN_VALUE) {
				// The last drag position is dropped so the next drag does not jump by the gap. The
				// overscroll allowed while dragging is pulled back into 0..maxOffset here.
				gridDragY = -1;
				if(dragOffset<0)
					dragOffset = 0;
				if (dragOffset > maxOffset)
					dragOffset = maxOffset;
				// only a touch that has not been dragged far selects a cell
				if(Math.abs(dragAnchorY - input.getTouchY()) <= 30) {
					if (MathUtil.rectsOverlap(
							renderer.toScreenX(0), //float aX, 
							renderer.toScreenY(27), //float aY, 
							(Engine.graphics.scaleX * 240f), //float aWidth, 
							(Engine.graphics.scaleY * 193f), //float aHeight, 
							input.getTouchX(), //float bX, 
							input.getTouchY(), //float bY, 
							1f, //float bWidth, 
							1f //float bHeight
					)) {
						// The column is the touch x divided by a quarter of the 240-unit list
						// width, so it is 0 to 3.
						int cell = (int) ((input.getTouchX() - renderer.toScreenX(0)) / ((Engine.graphics.scaleX * 240f)/4));
						
						// Adds the row under the touch, counting the scrolled-off part: with
						// scaleY 1, dragOffset 116 and a touch 30 below the list top, (116 + 30) /
						// 58 = 2, so 2 * 4 is added to the column.
						cell += ((int) (((dragOffset * Engine.graphics.scaleY) + input.getTouchY() - renderer.toScreenY(27)) / (58 * Engine.graphics.scaleY)))*4;

						// if finger touch panel, tap on cursor => enter selection
						if (cornerCount == cell) {
							event = 8192;
						}
						
						// While the paired cell is being chosen, a tap on the chosen stage itself
						// leaves the cursor where it is.
						if(homeKit == 0 || playerTeam != cell) {
							// Cells past the end of the list, such as the empty tail of the last
							// row, are ignored.
							if(cell < GameTables.yearTeams[year].length) {
								cornerCount = cell;
								//check boundaries
								if(cornerCount<0)
									cornerCount = 0;
								if(cornerCount > GameTables.yearTeams[year].length-1)
									cornerCount = GameTables.yearTeams[year].length-1;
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
						renderer.toScreenX(0), //float aX, 
						renderer.toScreenY(27), //float aY, 
						(Engine.graphics.scaleX * 240f), //float aWidth, 
						(Engine.graphics.scaleY * 193f), //float aHeight, 
						input.getTouchX(), //float bX, 
						input.getTouchY(), //float bY, 
						1f, //float bWidth, 
						1f //float bHeight
				) || !(dragAnchorY < 0.0F)) {
					float touchY = input.getTouchY();
					if (dragAnchorY < 0.0F) {
						dragAnchorY = touchY;
					}
					if (gridDragY >= 0.0F) {
						// gridDragY holds the previous touch y, or -1 before the first move. The delta
						// is in unscaled units and is positive when the touch moves up.
						dragDelta = (gridDragY - touchY) / Engine.graphics.scaleY;
					}
					gridDragY = touchY;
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

				setGridTeam(homeKit, cornerCount);
				
				switch (gameMode) {
				case 1:
				homeKit = 2;
				boolean value = options.getValue(0, 7) == 1;
				initFormation (value);
				kickOffMenu.currentRow = 0;
				resultsMenu.currentRow = 0;
				scene.push(15);
				break;
				case 2:
				case 3:
					// A stage not flagged as enabled goes on only if ensureUnlocked returns true.
					if (GameTables.enabledFlags[cornerCount] || ensureUnlocked(renderer)) {
						switch (homeKit) {
						case 0:
							homeKit = 1;

						// Moves to the paired cell in the same row. Columns 0 and 1 step right and
						// columns 2 and 3 step left, so cells 4 and 6 both give 5. A step past the
						// last cell goes back two instead, so 52 of 53 becomes 51.
						if(cornerCount%4<=1) {
							cornerCount++;
							if ((cornerCount >= GameTables.yearTeams[year].length)) {
								cornerCount-=2;
							}
						}else {
							cornerCount--;
						}
						opponentTeam = cornerCount;
						
						break;
						case 1:
							homeKit = 2;
							scene.push(3);
							continuing = false;
							resetRecords();
							chooseKits();
						break;
					}
				}
					break;
				case 4:
					homeKit = 2;
					rosters[0] = new RosterStore(playerTeam);
					rosters[0].decodeAll(saveStore, false);
					scene.push(25);
			}
			sfx.playSound(1);
			}
			
			if (assets.input.isBackPressed()) {
				assets.input.setBackPressed(false);
				confirmQuit();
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
					cornerCount = playerTeam;
					opponentTeam = -1;
					// When isInWindow rejects the restored cursor, gridTopRow becomes its row mod
					// 8; cell 9 gives 2.
					if (!isInWindow(cornerCount, gridTopRow)) {
						gridTopRow = cornerCount / 4 % 8;
					}
					break;
				}
				sfx.playSound(2);
			}

			input.resetAll();
			loop.waitFrame (frameDelta);
		} // end loop for menu
		
		if (loop.isRunning()) {
			renderer.closeScreen();
		}
	}

	public void playPenalty() {
		// matchSide is 1 when the focused team is on side 0. It mirrors the gauge and rotation
		// keys and picks the penalty spot and facing.
		int matchSide = Racer.freeKickTeam.direction == 0 ? 1 : 0;

		if (!resumed) {
			renderer.setScene(6);// game screen
			setAlternateView(true);
			Racer.clearOffside();
			homeKit = 0;

			kickingTeam = Racer.freeKickTeam.side;
			activeSide = kickingTeam == 0 ? 1 : 0;

			Squad team = teams[kickingTeam];
			int direction = team.direction;
			team.arrange(formations[kickingTeam], direction, 4, direction);

			team = teams[activeSide];
			team.arrange(formations[activeSide], team.direction, 4, teams[kickingTeam].direction);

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
			kicker = teams[kickingTeam].slots[slot];
			kicker.hasKicked = false;
			cameraTarget = kicker;

			if (matchSide != 0) {
				goalAngle = 960000;
			} else {
				goalAngle = 320000;
			}

			// goalAngle is held in thousandths of a table index, so 960000 reads entry 960. The
			// shooter stands 50 table units back from the spot along that facing.
			kickOffsetX = MathUtil.cosineTable[goalAngle / 1000] * 50;
			kickerOffsetY = MathUtil.sineTable[goalAngle / 1000] * 50;

			kicker.moveToSmooth(kickX - kickOffsetX, kickY - kickerOffsetY);
			pushAwayPlayers(teams[kickingTeam], teams[activeSide].direction, kicker);
			pushAwayPlayers(teams[activeSide], teams[activeSide].direction, teams[activeSide].slots[0]);
			Racer keeper = teams[activeSide].slots[0];
			Racer[] ignore = { kicker, keeper };
			Board.pushOutOfRadius(teams[0].slots, kickX, kickY, 120000, ignore, true, false);
			Board.pushOutOfRadius(teams[1].slots, kickX, kickY, 120000, ignore, true, false);
			Course.topAimX = 444000;
			Course.bottomAimX = 444000;

			// Distance at which a computer keeper reacts; 30000 plus 0, 5000 or 10000.
			shotDelay = MiscUtils.nextRandom(3) * 5000 + 30000;

			kickAngle = 0;
			kickPower = 0;
			shotType = 2;
			kickPhase = 0;
			aimTimer = 0;
			lastPitch = MapCamera.mode;

			ballCarrier = null;
			controlledPlayer = null;
			prepareSetPiece();

			ball.deadBall = true;
			ball.taker = null;
		}

		if (kicker.team.side == 0)
			setupSetPieceButtons();

		// Cleared so the next call runs the setup block again.
		resumed = false;
		activityChanged = false;
		loop.start();

		while (scene.isCurrent(3) && loop.isRunning()) {
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);
			playAmbientSounds();

			MapCamera.updateOffsets();
			Body.sort(actors);
			drawMatchFrame();
			int mask = input.computeMaskFlags();

			handleMatchInput(mask);

			if (!loop.isRunning())
				break;

			// aiming: direction and power of the penalty shot
			if (kickPhase == 2) {
				if (controlledPlayer != null) {
					if ((mask & 0x100) != 0) {
						if (matchSide != 0)
							kickAim.rotateLeft();
						else
							kickAim.rotateRight();

						controlledPlayer.turnTo(kickAim.angle);
					} else if ((mask & 0x200) != 0) {
						if (matchSide != 0)
							kickAim.rotateRight();
						else
							kickAim.rotateLeft();

						controlledPlayer.turnTo(kickAim.angle);
					}

					if ((mask & 0x800) != 0) {
						if (matchSide != 0)
							kickAim.growGauge();
						else
							kickAim.shrinkGauge();
					} else if ((mask & 0x400) != 0) {
						if (matchSide != 0)
							kickAim.shrinkGauge();
						else
							kickAim.growGauge();
					}

					// The shot fires either when the 30000 cooldown has counted down or when the
					// player presses a shot input, whichever comes first.
					if (aimTimer == 0 || checkKickInput(mask)) {
						kicker.moveTo(kickX, kickY);
						ball.taker = kicker;
						kickAngle = kickAim.angle;
						kickPower = kickAim.gauge;
						shotType = MiscUtils.nextRandom(3);
						kickPhase = 3;

						kickAim = null;
						ballCarrier = null;
						controlledPlayer = null;
						setAlternateView(false);
					}
				}

				// For a control 2 shooter, the shot is released automatically once trackTarget
				// reports the aim has reached the target set on entering phase 2. kickAim is
				// always set by then.
				if (kicker.team.control == 2 && aimTimer == 0 && hoverSprite == null && corner == null) {
					if (kickAim.trackTarget()) {
						kicker.moveTo(kickX, kickY);
						ball.taker = kicker;
						kickAngle = kickAim.angle;
						kickPower = kickAim.gauge;
						shotType = MiscUtils.nextRandom(3);
						kickPhase = 3;

						kickAim = null;
						controlledPlayer = null;
						ballCarrier = null;
						setAlternateView(false);
					}
				}
			}

			input.resetSome();
			// Selecting the shooter again cancels aiming and restarts the walk-up in phase 0.
			if (hoverSprite != null) {
				if (hoverSprite.equals(kicker)) {
					ballCarrier = kicker;
					controlledPlayer = null;
					kickAim = null;
					kickPhase = 0;
				}

				if (hoverSprite.moveState == 2 || hoverSprite.moveState == 3 || hoverSprite.moveState == 0)
					hoverSprite = null;
			}

			// shot taken: goalkeeper reacts, ball is kicked
			if (kickPhase == 3) {
				kicker.moveTo(kickX, kickY);
				Squad activeTeam_ = teams[activeSide];

				if (activeTeam_.control == 1) {
					Racer activePlayer = activeTeam_.slots[0];

					// Human keeper: the dive is chosen once, while saveTimer is still 0. No
					// direction input selects dive 0.
					if (activePlayer.saveTimer == 0) {
						if ((mask & 0x400) != 0) {
							activePlayer.dive(1);
						} else if ((mask & 0x800) != 0) {
							activePlayer.dive(2);
						} else {
							activePlayer.dive(0);
						}
					}
				} else if (kicker.state != 0 && kicker.distanceTo(ball) < shotDelay) {
					Racer activePlayer = teams[activeSide].slots[0];

					if (shotType == 0 && activePlayer.saveTimer == 0) {
						activePlayer.dive(1);
					} else if (shotType == 1 && activePlayer.saveTimer == 0) {
						activePlayer.dive(2);
					} else if (shotType == 2 && activePlayer.saveTimer == 0) {
						activePlayer.dive(0);
					}
				}

				// Base kick strength from the shooter. Strength 50 gives 0 + 500 + 10000 = 10500;
				// every point above or below 50 adds or removes 20.
				int expY = (kicker.dribbleStat - 50) * 20 + 500 + 10000;
				int dia = MiscUtils.nextRandom(3);
				int ang;

				if (teams[kickingTeam].control == 1) {
					// Human-controlled shooter: lift comes from the input position between 10 and
					// 30, converted with the 1280000 / 360 step.
					ang = input.getSliderValue(10, 30) * 1280000 / 360;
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
				boolean goaL = kicker.kickBall(kickAngle, ang, expY * (kickPower * 3 / 2 - 50) / 100, true);

				if (goaL) {
					if (teams[activeSide].control == 2 && teams[activeSide].slots[0].saveTimer == 0)
						teams[activeSide].slots[0].alertKeeper(ball, teams[kickingTeam].direction);

					kicker.setState(11);
					kicker.speed = 0;
					kicker.holdPosition();
					ballCarrier = null;
					controlledPlayer = null;
					Racer.freeKickTeam = null;
					ball.taker = null;
					ball.deadBall = false;
					defendingKeeper = teams[activeSide].slots[0];
					cameraTarget = ball;
					break;
				}
			}

			// shooter walks up to the ball
			if (kickPhase == 0) {
				if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
					if (kicker.state == 0 || kicker.state == 1) {
						if (kicker.moveState == 2 || kicker.moveState == 0) {
							ball.reset(true);
							ball.reset(kickX, kickY, 0);
							ball.setHolder(kicker);
							kicker.speed = 0;
							kicker.moveState = 0;
							kicker.setState(0);
							kicker.turnTo(goalAngle);
							ballCarrier = kicker;

							if (kicker.team.control == 1)
								controlledPlayer = kicker;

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
					kicker.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
					kicker.turnTo(goalAngle);
				}
			}

			if (kickPhase == 1 && kicker.moveState == 0) {
				Racer keeper = teams[activeSide].slots[0];

				if (keeper.x == keeper.targetX && keeper.y == keeper.targetY) {
					kicker.turnTo(goalAngle);

					// Aiming starts only after the keeper is set and the shooter has finished
					// turning. Otherwise the Shooter would start from a stale heading.
					if (kicker.heading == kicker.targetHeading) {
						kickPhase = 2;
						kickAngle = goalAngle;
						kicker.turnTo(kickAngle);
						aimTimer = 1000 * 30;
						kickAim = new Shooter(4, ball.x, ball.y, kickAngle, kicker);

						if (kicker.team.control == 2) {
							int di = MiscUtils.nextRandom(shotAngleOffsets.length);
							kickAngle = kickAngle - Shooter.maxTurn + shotAngleOffsets[di];

							int lim = Shooter.maxGauge[kickAim.mode];
							kickAim.setTarget(lim - MiscUtils.nextRandom(lim - Shooter.minGauge[kickAim.mode]) / 2, kickAngle);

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
				teams[0].planMoves(ball, teams[1].slots, false, false);
				teams[1].planMoves(ball, teams[0].slots, false, false);
			}

			// Until the shot is aimed, the keeper is walked back to its goal line if it was moved
			// off it.
			if (kickPhase <= 1 && defendingKeeper == null) {
				Squad team = teams[activeSide];
				Racer keeper = team.slots[0];

				if (keeper.x != keeper.targetX || keeper.y != keeper.targetY) {
					if (team.direction == 0)
						keeper.moveToSmooth(444000, 1324000);
					else
						keeper.moveToSmooth(444000, 92000);
				}
			}

			tickBodies();

			if (kickPhase != 0 || kicker.state == 13 || kicker.state == 14)
				moveUnits();

			if (isKeeperFocused(true)) {
				scene.push(17);
				runLineupEditor();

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
			renderer.drawPitch();
			MapCamera.scrollToTargetY();
			renderer.drawPitch();
			loop.waitFrame(frameDelta);

			// Clamped so the zero tests above still fire when frameDelta overshoots.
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

			restartCode = 0;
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

		resumed = false;
		activityChanged = false;
		scene.push(27);
	}

	public final void tickBodies() {
		int r = 0;

		// Indexes teams[1] with teams[0]'s slot count, so teams[1] needs at least as many slots.
		for (int f = 0; f < teams[r].slots.length; f++) {
			teams[r].slots[f].tick();
			teams[1].slots[f].tick();
		}

		ball.update();

		for (int f = 0; f < cornerFlags.length; f++)
			cornerFlags[f].advanceFrame();

		Course.updateAim();
	}

	public void setupMatch() {
		if (spectating) {
			offsetX2 = 2;
			round = 0;
			halfTime = false;
			resetRecords();
			rollConditions(0);
			rollConditions(1);
			menuEnabled = false;
		} else {
			offsetX2 = 1;

			// With gameMode equal to 1, row 0 is kept and a pass target is picked instead.
			if (gameMode == 1)
				opponentTeam = pickOpponent();

			halfTime = options.getValue(0, 2) == 1;

			if (gameMode != 1)
				rollConditions(0);

			rollConditions(1);
		}

		loadSettings(false);
		judgeLevel = options.getValue(0, 6);

		// A roll of 5 is replaced by 2 plus nextRandom(3).
		if (judgeLevel == 5) {
			judgeLevel = 2 + MiscUtils.nextRandom(3);
		}

		secondHalf = halfTimeBreak = false;

		MapCamera.loadMap(assets.context);
		goalFrames = Course.createAll();

		cornerFlags = PlayerSprite.createAll();
		restartCode = 1;

		ball = new Ball();
		ball.reset(444000, 708000, 0);
		ball.setBallType(ballType);
		randomizeFlags();
		initTeamBuffers();
		createTeams();
		initTeamSnapshots();
		setupTeams();
		buildSpriteList();
		MapCamera.spacings[0] = MapCamera.defaultSpacing;
		MapCamera.spacings[1] = MapCamera.defaultSpacing;
		guideOn = controlGuide == 1;

		playerGoals = new int[2][26];
		playerCards = new int[2][26];

		// flags needs at least 26 entries. -1 marks every entry unset.
		for (int f = 0; f < 26; f++) {
			staminaPercent[f] = -1;
		}

		resetAvailability();

		setAlternateView(true);
		Racer.freeKickTeam = null;

		kicker = null;
		hoverSprite = null;
		kickAim = null;
		defendingKeeper = null;
		ballCarrier = null;
		shooter = null;
		resultsX = 0;
		penaltyActive = true;
		ownGoal = false;
		receiver = null;
		lastScorer = null;
		ballOwner = null;
		corner = null;
		nearestPlayer = null;
		shootoutWon = false;
		matchScore[0] = matchScore[1] = 0;
		// Match length is (gameTime + 1) * 60000. For example, gameTime 2 gives 180000, or 90000 for a
		// short match.
		matchClock = (gameTime + 1) * 60000;

		if (halfTime)
			matchClock = matchClock / 2;

		timeLeft = matchClock;
		countdown = 0;
		introVelocity = 0;
		whistleSounded = false;

		MapCamera.centerOn(ball);
		Course.resetAim();

		System.gc();
	}

	public void runShootout(boolean simOnly) {

		if (!resumed) {
			if (!simOnly) {
				renderer.setScene(6);// game screen
				restartCode = 16;
			}

			firstShooter = 0;
			secondShooter = 1;

			if (MiscUtils.nextRandom(2) == 0) {
				firstShooter = 1;
				secondShooter = 0;
			}

			// shootoutScore holds each side's shootout goals, and both start at 0.
			shootoutScore[firstShooter] = shootoutScore[secondShooter] = 0;
			kickResults = new int[2][10 + 9];
			shootoutRound = 0;
			shootoutTurn = 0;
		}

		// A simulated shootout ignores the clock and timer state and runs until a break decides
		// it.
		while ((scene.isCurrent(3) && loop.isRunning()) || simOnly) {
			if (shootoutTurn == 0) {
				teams[firstShooter].direction = 0;
				teams[secondShooter].direction = 1;

				if (simOnly) {
					// Simulated kick: it scores when the draw reaches 100, and the draw's range is
					// set by the keeper's skill.
					int rnd = MiscUtils.nextRandom(teams[secondShooter].slots[0].nerveStat * 3 + 1);

					if (rnd >= 100) {
						shootoutScore[firstShooter]++;
					}
				} else {
					playPenalty(firstShooter, secondShooter, shootoutRound);
					if (!loop.isRunning() || !scene.isCurrent(3))
						break;
				}

				// stop early once one side can no longer catch up
				if (shootoutRound < 5 && shootoutScore[firstShooter] + 4 - shootoutRound < shootoutScore[secondShooter]) {
					break;
				}

				// The second side has not kicked this round yet, so it still has 5 - shootoutRound
				// kicks. For example, round 3 with 4 to 0 gives 0 + 2 < 4, and the shootout stops.
				if (shootoutRound < 5 && shootoutScore[secondShooter] + 5 - shootoutRound < shootoutScore[firstShooter]) {
					break;
				}

				shootoutTurn = 1;
			}

			if (shootoutTurn == 1) {
				teams[firstShooter].direction = 1;
				teams[secondShooter].direction = 0;

				if (simOnly) {
					int rnd = MiscUtils.nextRandom(teams[firstShooter].slots[0].nerveStat * 3 + 1);

					if (rnd >= 100) {
						shootoutScore[secondShooter]++;
					}
				} else {
					playPenalty(secondShooter, firstShooter, shootoutRound);
					if (!loop.isRunning() || !scene.isCurrent(3))
						break;
				}

				shootoutRound++;

				// After both kicks and the increment, each side has 5 - shootoutRound kicks left,
				// so the same unreachable test applies symmetrically.
				if (shootoutRound <= 5 && shootoutScore[secondShooter] + 5 - shootoutRound < shootoutScore[firstShooter])
					break;

				if (shootoutRound <= 5 && shootoutScore[firstShooter] + 5 - shootoutRound < shootoutScore[secondShooter])
					break;

				// sudden death after five rounds each
				if (shootoutRound >= 5 && shootoutScore[firstShooter] != shootoutScore[secondShooter])
					break;

				shootoutTurn = 0;
			}
		}

		// Frame and screen handling apply only when the shootout was played, not simulated.
		if (!simOnly) {
			if (loop.isRunning() && scene.isCurrent(3)) {
				restartCode = 0;

				setupMatchButtons();
			}
		}
	}

	public void startNextPeriod() {
		// Set before setupTeams so the sides are swapped against previousFirstTeam rather than
		// redrawn.
		secondHalf = true;
		setAlternateView(true);
		restartCode = 1;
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
		renderer.fadeIn(16);

		// References into the previous match are cleared so no player object from it stays the
		// holder, target or marker.
		Racer.freeKickTeam = null;
		kicker = null;
		hoverSprite = null;
		kickAim = null;
		defendingKeeper = null;
		ballCarrier = null;
		shooter = null;
		resultsX = 0;
		penaltyActive = true;
		ownGoal = false;
		receiver = null;
		lastScorer = null;
		ballOwner = null;
		corner = null;
		nearestPlayer = null;

		// gameTime counts from zero in minutes, so 2 gives 3 minutes = 180000 ms, and short
		// matches halve that to 90000.
		int fullTime = matchClock = (gameTime + 1) * 60000;
		if (halfTime) {
			matchClock = fullTime / 2;
		}
		timeLeft = matchClock;
		countdown = 0;
		whistleSounded = false;

		MapCamera.centerOn(ball);
		Course.resetAim();
		Engine.fadeLevel = 0;
		Engine.effectTime = 0;
		renderer.refresh();
	}

	public void runNameEditor() {
		if (!resumed) {
			(nameEditor = new NameEditor(language)).load(saveStore, playerTeam, editSlot);
			editingName = false;
			renderer.prepareScreen();
		}
		input.setFlags(33312);
		input.setSlot(8192, 3, 0, 0);
		input.setSlot(32768, 1, 0, 1);
		input.setSlot(512, 1, 0, 0);
		input.setSlot(2048, 3, 0, 0);
		input.setSlot(4096, 3, 1, 0);
		input.resetAll();

		resumed = false;
		activityChanged = false;

		nameEditor.configure(Engine.graphics, renderer.toScreenX(27), renderer.toScreenY(15), 20, Engine.images[13], 8, 11, true, false,
		    false, true, assets.getWidth());

		loop.start();

		while (scene.isCurrent(20) && loop.isRunning()) {
			music.update(frameDelta);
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

			renderer.beginFrame();
			renderer.drawEditorBackground(nameEditor);
			Engine.graphics.drawToBackBuffer();
			renderer.drawEditorForeground(nameEditor);
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			renderer.endFrame(true);

			int event = input.computeFlags();

			switch (event) {
				case Integer.MIN_VALUE:
					nameEditor.resetTouch(input.getTouchX(), input.getTouchY());
					break;

				case 1073741824:
					if (nameEditor.handleTap(input.getTouchX(), input.getTouchY())) {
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

			if (assets.input.isBackPressed()) {
				assets.input.setBackPressed(false);
				confirmQuit();
			}

			if ((0x10000 & event) != 0) {
				sfx.playSound(2);
				scene.push(17);
			}

			if ((0x400000 & event) != 0) {
				sfx.playSound(1);
				// The roster is synced from the store right after saving, so it reflects the
				// edited name on return to state 17.
				nameEditor.save(saveStore, playerTeam, editSlot);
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
					nameEditor.names[language] = MiscUtils.fitText(trimmed, (int) (renderer.xScale * 90.0F),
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
		if (!resumed) {
			menuEnabled = false;

			// The menu starts disabled, so the first tap only enables it, when the 1 to 27
			// transition is active or a forced menu was requested.
			if (!scene.matchesRecent(1, 27) && !spectating) {
				menuEnabled = true;
			}
			music.play(0, true, false);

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
			int[] yearTeams;

			if (canContinue && (yearTeams = GameTables.yearTeams[row]) != null) {
				opponentTeam = yearTeams[slot];
			} else {
				opponentTeam = MiscUtils.nextRandom(53);
			}

			renderer.prepareScreen();
		}

		// without a saved game the "continue" entry is missing and later entries move up
		int offset = !canContinue ? 1 : 0;

		layoutMenu();
		input.resetPending();
		input.setMode(1);

		resumed = false;
		activityChanged = false;

		titleMenu.configure(Engine.graphics, 0, renderer.toScreenY(isIdle() ? 70 : 90),
		    (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F),
		    Engine.images[13], 8, 11, true, false, true, true, assets.getWidth());

		loop.start();

		boolean bannerChecked = false;
		int bannerHeight = 0;

		while (scene.isCurrent(2) && loop.isRunning()) {
			music.update(frameDelta);
			sfx.tickCooldowns(frameDelta);

			// The banner height is polled every frame until the ad reports a positive height, and
			// the menu is laid out again once to make room for it.
			if (!bannerChecked) {
				int adHeight = AdControls.getBannerHeight(assets);

				if (adHeight > 0) {
					// Converts the banner height from view pixels to logical rows; 100 px on a
					// 1080 px view with 240 logical rows gives 100*240/1080 = 22.
					bannerHeight = (int) (adHeight * renderer.getHeight() / assets.screenHeight);
					layoutMenu();
					bannerChecked = true;
				} else {
					bannerHeight = 0;
				}
			}

			livesBar.advance(frameDelta);

			renderer.beginFrame();
			renderer.drawTitle(titleMenu, menuEnabled, bannerHeight);
			Engine.graphics.drawToBackBuffer();
			renderer.drawList(titleMenu, menuEnabled);
			Engine.graphics.present();
			input.draw(Engine.graphics.surfaceCanvas);
			livesBar.draw(Engine.graphics.surfaceCanvas);
			drawFreeCoinsBanner();
			renderer.endFrame(true);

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
						titleMenu.resetTouch(input.getTouchX(), input.getTouchY());

						if (titleMenu.containsPoint(input.getTouchX(), input.getTouchY())) {
							// A tap on an item is turned into the confirm event, so it is handled
							// by the same selection code as the confirm button.
							event = 8192;
						}
					}
					break;

				case 33554432:
					toggleSound(0);
					break;

				case 1073741824:
					if (menuEnabled && titleMenu.handleTap(input.getTouchX(), input.getTouchY())) {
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

					if (year == 5) {
						loadTeamData();
					}
					rosters[0] = new RosterStore(playerTeam);
					rosters[0].decodeAll(saveStore, true);

					gameMode = 1;
					scene.push(16);
				} else if (selected == 2 - offset) {
					if (ensureUnlocked(renderer)) {
						sfx.playSound(1);
						gameMode = 4;
						year = 0;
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

			if (assets.input.isBackPressed() || (0x8000 & event) != 0) {
				assets.input.setBackPressed(false);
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
		switch (restartCode) {
			case 1, 17 -> startKickOff();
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

		if (!secondHalf) {
			switch (draw) {
				case 0 -> firstTeam = 0;
				case 1 -> firstTeam = 1;
				case 2 -> {
					firstTeam = MiscUtils.nextRandom(2);
					// Maps any result of nextRandom(2) to exactly 0 or 1.
					firstTeam = (firstTeam == 0) ? 0 : 1;
				}
			}

			// The first team is remembered so a following call with secondHalf set can swap the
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
			first.board.spreadFormation(first.slots, side, 44000, 768000, 800000, 320000, false, true);

			Squad second = teams[scoringTeam];
			second.board.spreadFormation(second.slots, second.direction, 844000, 648000, 800000, 320000, false, true);
			return;
		}

		first.board.spreadFormation(first.slots, side, 844000, 648000, 800000, 320000, false, true);

		Squad second = teams[scoringTeam];
		second.board.spreadFormation(second.slots, second.direction, 44000, 768000, 800000, 320000, false, true);
	}

	public void releaseResources() {
		// Either object may be null when release happens before setup.
		if (renderer != null) {
			renderer.releaseBitmap();
		}
		if (livesBar != null) {
			livesBar.releaseBitmap();
		}
		assets = null;
	}

	public void updateFrame() {
		if (activityChanged) {
			// 444000 is the x the ball is placed at for kickoff; in state 16 the camera centres on
			// it horizontally at a fixed y.
			if (restartCode == 16) {
				MapCamera.setPosition(444000 - MapCamera.viewWidth / 2, 28000);
			} else {
				MapCamera.centerOn(ball);
			}

			MapCamera.updateOffsets();
			renderer.refresh();
			activityChanged = false;
			return;
		}

		renderer.refresh();
	}

	public void runYearSelect() {
		if (isIdle()) {
			AdControls.showBanner(assets);
		}
		int choice = showMenu(yearMenu, "SELECT YEAR", 60);

		// -1 means the selection was cancelled; only entries 0 to 4 start a season, and entry 3
		// also needs ensureUnlocked.
		if (choice != -1) {
			if ((choice == 0 || choice == 1 || choice == 2 || choice == 3 || choice == 4)
			    && (choice != 3 || ensureUnlocked(renderer))) {
				scene.push(5);
				year = GameTables.reverseIndices[choice];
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

				if (MapCamera.inAttackingWing(other.homeX, other.homeY, side) || MapCamera.inAttackingWing(other.x, other.y, side)) {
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
		resetAvailability();
	}

	public final void showPromo() {
		// Promotion is only offered in the lite version and only while the livesBar is in state 0.
		if (isIdle() && livesBar.getLives() == 0) {
			if (promoButton.contains(assets.input.x, assets.input.y) && promoButton.isReleased()) {
				ChoiceDialog dialog = new ChoiceDialog(GameTables.watchVideoMessage[language], GameTables.watchLabel[language],
				    GameTables.cancelWatchLabel[language], 1, 0, 30, 180, 100, true, frameDelta);
				dialog.setSounds(sfx);

				if (dialog.run(renderer, assets, input, loop)) {
					sfx.stopAll();
					AdControls.showRewarded(assets);
				}
			}
		}
	}

	public void runResult() {
		sfx.stopAll();

		if (!resumed) {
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
				if (autoGame && round <= 6) {
					runSetup(false);

					if (!loop.isRunning()) {
						return;
					}
					if (round >= 3) {
						resolveBracketScore();
					}
				}
				resultStep++;

			case 1:
				if ((isTournamentOver(playerTeam) || hasFinalResult()) && !autoGame && gameMode != 2 && gameMode != 3) {
					resumed = false;
					activityChanged = false;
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
					resumed = false;
					activityChanged = false;
				}
				resultStep++;

			case 2:
				if (!autoGame) {
					runSetup(wonChampionship);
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
			int index = GameTables.yearTeams[year][playerTeam];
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
			if (roster.ids[i] >= 0 && cardCounts[roster.teamIndex][i] >= 2) {
				return false;
			}
		}
		return true;
	}

	public void setupScreen(GameView gameView) {
		int base = baseSize;
		layoutWidth = base;
		layoutHeight = base;

		float viewWidth = assets.screenWidth;
		float viewHeight = assets.screenHeight;
		int scaled;

		// the longer side is stretched and snapped to a multiple of 24
		if (viewWidth >= viewHeight) {
			// The longer side keeps the aspect ratio against a 240 base and is snapped down to a
			// multiple of 24; a 1920x1080 view gives 240*1920/1080 = 426, and 426 - 18 = 408 for
			// layoutWidth.
			scaled = (int) (base * viewWidth / viewHeight);
			layoutWidth = scaled - scaled % 24;
		} else {
			scaled = (int) (base * viewHeight / viewWidth);
			layoutHeight = scaled - scaled % 24;
		}

		// A resume without a pending layout keeps the existing screen, but layoutWidth and
		// layoutHeight have still been recomputed above.
		if (resumed && !activityChanged) {
			return;
		}

		int height;
		float scaleY;
		float scaleX;

		if (viewWidth >= viewHeight) {
			// The scale uses the unsnapped 426, so the logical screen fills the view exactly; only
			// layoutWidth and layoutHeight carry the snapped size.
			scaleX = viewWidth / scaled;
			height = layoutHeight;
			scaleY = viewHeight / height;
		} else {
			int width = layoutWidth;
			scaleX = viewWidth / width;
			scaleY = viewHeight / scaled;
			height = scaled;
			// After this swap, scaled and height hold the width and height in both branches, so
			// the Engine call below takes its arguments in the same order.
			scaled = width;
		}

		if (renderer == null) {
			renderer = new Engine(gameView.holder, scaled, height, scaleX, scaleY);
		} else {
			renderer.resize(gameView.holder, scaled, height, scaleX, scaleY);
		}

		renderer.attach(Engine.graphics);
		renderer.attach(Graphics.backGraphics);
	}

	public final void showResult() {
		if (!resumed) {
			// A draw counts as a loss unless shootoutWon is set; in play mode 1 a loss in rounds up
			// to 2 skips the result screen.
			if (matchScore[0] <= matchScore[1] && !shootoutWon) {
				if (gameMode == 1 && round <= 2) {
					skipResultScreen = true;
					stageTimer = 16;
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
				kickPhase = 0;
			}

			input.setMode(1);
			input.setFlags(96);
			input.setSlot(64, 3, 0, 0);

			resumed = false;
			activityChanged = false;

			renderer.prepareResult(!won, wonChampionship);
			loop.start();

			// The loop runs until a choice moves stageTimer off 9 or the frame timer stops.
			while (stageTimer == 9 && loop.isRunning()) {
				music.update(frameDelta);
				sfx.tickCooldowns(frameDelta);

				int event = input.computeFlags();

				renderer.beginFrame();
				renderer.drawResult(won, displayedRound, event);
				renderer.drawEffects();
				Engine.graphics.drawToBackBuffer();
				Engine.graphics.present();
				input.draw(Engine.graphics.surfaceCanvas);
				renderer.endFrame(true);

				if (resultPhase == 0 && ((event & 0x2000) != 0 || assets.input.isBackPressed())) {
					assets.input.setBackPressed(false);
					sfx.playSound(1);

					if (wonChampionship && !autoGame) {
						resultPhase = 1;
						// kickPhase counts frames; after 128 loop passes stageTimer becomes 13.
						kickPhase = 128;
						renderer.fadeOut(2);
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
					music.update(frameDelta);

					if (--kickPhase <= 0) {
						stageTimer = 13;
					}
				}

				loop.waitFrame(frameDelta);
			}

			if (loop.isRunning()) {
				renderer.closeScreen();
			}
		}

		resumed = false;
		activityChanged = false;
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
				LocalFiles.saveWithMode(assets.context, Context.MODE_PRIVATE, data, "sp.data");
			} catch (Exception exception) {
			}

			saveStore.commit();
		}

		// Stored after the reset so the next run returns at the hasVersion check.
		saveStore.writeString(0, 0, "4.0.2");

		versionUpdated = true;
	}

    public final void buildSpriteList() {
        // One entry is reserved for each camera, away sprite and squad slot, plus one for the
        // ball. The loop below fills both squads using teams[0]'s slot count, so the squads must
        // have equal slot counts or the array is overrun or left with null entries.
        actors = new Body[goalFrames.length + cornerFlags.length + teams[0].slots.length + teams[1].slots.length + 1];
        int index = 0;
        for (int i = 0; i < goalFrames.length; ++i) {
            actors[index++] = goalFrames[i];
        }
        for (int i = 0; i < cornerFlags.length; ++i) {
            actors[index++] = cornerFlags[i];
        }
        // players of both squads are interleaved
        for (int i = 0; i < teams[0].slots.length; ++i) {
            actors[index++] = teams[0].slots[i];
            actors[index++] = teams[1].slots[i];
        }
        actors[index] = ball;
        Body.sort(actors);
    }

    /**
     * Everything goes to record 0 under fixed slot numbers. Loading must use the same slots and
     * the same table shapes.
     */
    public void saveSettings() {
        saveStore.setValue(0, 15, playerTeam);
        saveStore.setValue(0, 16, round);
        saveStore.setValue(0, 17, averageSpeed);

        saveStore.writeBlock(0, 19, goalFlags);
        saveStore.writeBlock(0, 20, attackBuffer[0]);
        saveStore.writeBlock(0, 21, attackBuffer[1]);
        saveStore.writeBlock(0, 22, goalBuffer);

        // The stored value is one less than year. When year is 0, slot 57 keeps whatever it
        // held.
        if (year > 0) {
            saveStore.setValue(0, 57, year - 1);
        }

        // Each table is flattened row-major into one byte array per slot. Every value is narrowed
        // to its low 8 bits, so values outside -128..127 do not survive a round trip.
        byte[] groupData = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Read as 8 rows of 4, so i = 13 maps to groupTeams[3][1].
            groupData[i] = (byte) groupTeams[i / 4][i % 4];
        }
        saveStore.writeBlock(0, 23, groupData);

        byte[] ratingData = new byte[32];
        for (int i = 0; i < 32; i++) {
            ratingData[i] = (byte) teamRatings[i];
        }
        saveStore.writeBlock(0, 24, ratingData);

        byte[] fixtureData = new byte[96];
        for (int i = 0; i < 96; i++) {
            // Read as 8 blocks of 6 pairs, so i = 25 maps to groupFixtures[2][0][1] (25 / 12 = 2, 12 % 6 =
            // 0, 25 % 2 = 1).
            fixtureData[i] = (byte) groupFixtures[i / 12][(i / 2) % 6][i % 2];
        }
        saveStore.writeBlock(0, 25, fixtureData);

        byte[] resultData = new byte[96];
        for (int i = 0; i < 96; i++) {
            resultData[i] = (byte) groupGoals[i / 12][(i / 2) % 6][i % 2];
        }
        saveStore.writeBlock(0, 26, resultData);

        byte[] statData = new byte[224];
        for (int i = 0; i < 224; i++) {
            // Read as 32 rows of 7, so i = 15 maps to teamStats[2][1].
            statData[i] = (byte) teamStats[i / 7][i % 7];
        }
        saveStore.writeBlock(0, 27, statData);

        byte[] bracketData = new byte[90];
        for (int i = 0; i < 90; i++) {
            bracketData[i] = (byte) bracket[i / 3][i % 3];
        }
        saveStore.writeBlock(0, 28, bracketData);

        // This table goes under slot 18, out of order with the others. It is read as 32 rows of
        // 26, so i = 53 maps to goalCounts[2][1].
        byte[] goalData = new byte[832];
        for (int i = 0; i < 832; i++) {
            goalData[i] = (byte) goalCounts[i / 26][i % 26];
        }
        saveStore.writeBlock(0, 18, goalData);

        byte[] cardData = new byte[832];
        for (int i = 0; i < 832; i++) {
            cardData[i] = cardCounts[i / 26][i % 26];
        }
        saveStore.writeBlock(0, 29, cardData);

        byte[] conditionData = new byte[26];
        for (int i = 0; i < 26; i++) {
            // Only the first column of each of the 26 conditions rows is stored.
            conditionData[i] = conditions[i][0];
        }
        saveStore.writeBlock(0, 30, conditionData);

        // This is only a hint; the runtime decides whether to collect.
        System.gc();
    }

    public void runMenu() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        // A resumed menu reuses the existing settingsMenu instead of building a new one.
        if (!resumed) {
            settingsMenu = options.getCurrentPage();
            renderer.setMenu(settingsMenu);
        }
        refreshMenu();
        resumed = false;
        activityChanged = false;
        settingsMenu.configure(Engine.graphics, renderer.toScreenX(95), renderer.toScreenY(30),
                (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F), Engine.images[13], 8, 11, true,
                settingMenu instanceof TextCycler, true, true, assets.getWidth());
        loop.start();
        boolean storeChecked = false;
        while (scene.isCurrent(11) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            livesBar.advance(frameDelta);
            // The menu is refreshed once, on the first frame the banner has a height.
            if (!storeChecked && AdControls.getBannerHeight(assets) > 0) {
                refreshMenu();
                storeChecked = true;
            }
            int mode = GameState.currentIndex;
            // This is the same condition that lets event 1048576 switch to state 24 below. Flag
            // 8192 is set only while it holds.
            boolean showsButton = mode == 4 && GameState.currentPage.currentRow == 0
                    && GameState.currentPage.getCurrentIndex() == 6;
            boolean volumeMode = mode == 3;
            input.clearFlags(64);
            if (showsButton) {
                input.addFlags(8192);
            } else {
                input.clearFlags(8192);
            }
            if (volumeMode) {
                input.addFlags(262144);
            } else {
                input.clearFlags(262144);
            }
            renderer.beginFrame();
            renderer.drawMenu(settingsMenu, gameMode != 0);
            Engine.graphics.drawToBackBuffer();
            renderer.drawList(settingsMenu, gameMode != 0, true, null);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            livesBar.draw(Engine.graphics.surfaceCanvas);
            drawFreeCoinsBanner();
            renderer.endFrame(true);
            showPromo();
            int event = input.computeFlags();
            // The press is cleared before handling, so one press is acted on once.
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            // Switching the timer to state 10 ends this loop after the current frame, because the
            // loop runs only while the state is 11.
            if (event == 65536) {
                sfx.playSound(0);
                options.save(saveStore);
                loadSettings(false);
                applyLanguage();
                scene.push(10);
                if (GameState.currentIndex == 2) {
                    applySettings();
                }
                if (GameState.currentIndex == 1) {
                    input.setZoomLevel(GameState.currentPage.getIndex(3));
                }
            }
            if (event == Integer.MIN_VALUE) {
                settingsMenu.resetTouch(input.getTouchX(), input.getTouchY());
                settingsMenu.containsPoint(input.getTouchX(), input.getTouchY());
            } else if (event == 262144) {
                sfx.playSound(0);
                settingsMenu.previousValue();
            } else if (event == 524288) {
                sfx.playSound(0);
                settingsMenu.nextValue();
            } else if (event == 33554432) {
                toggleSound(0);
            } else if (event == 1073741824 && settingsMenu.handleTap(input.getTouchX(), input.getTouchY())) {
                sfx.playSound(0);
                Engine.idleTime = 0;
            }
            if (event == 1048576 && GameState.currentIndex == 4) {
                PickerModel selected = GameState.currentPage;
                if (selected.currentRow == 0 && selected.getCurrentIndex() == 6 && ensureUnlocked(renderer)) {
                    scene.push(24);
                    sfx.playSound(1);
                }
            }
            if (event == 262144 || event == 524288) {
                if (GameState.currentIndex == 1) {
                    PickerModel selected = GameState.currentPage;
                    if (selected.currentRow == 3) {
                        input.setZoomLevel(selected.getIndex(3));
                        refreshMenu();
                    }
                }
                if (GameState.currentIndex == 3) {
                    PickerModel selected = GameState.currentPage;
                    int cursor = selected.currentRow;
                    if (cursor == 0) {
                        // Menu values are scaled by 10, so a value of 7 sets volume 70.
                        music.setVolume(selected.getIndex(0) * 10);
                    } else if (cursor == 1) {
                        sfx.setVolume(selected.getIndex(1) * 10);
                    }
                }
                if (GameState.currentPage.currentRow == 0) {
                    renderer.setMenu(settingsMenu);
                }
                Engine.idleTime = 0;
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
    }

    public void initialize(Assets current) {
        loop = new FrameClock(scene, current);
        // The store and the ad loader are created once and kept across later calls.
        if (saveStore == null) {
            (saveStore = new Palette(current.context)).open();
            saveStore.load();
        }
        if (releaseChecker == null) {
            releaseChecker = new ReleaseChecker(System.getProperty("release.base", "http://soccer.example/soccer/android/"), false);
        }
        if (!resumed) {
            loadResources(true);
            try {
                if (LocalFiles.exists(assets.context, "championnum.dat")) {
                    byte[] data = LocalFiles.read(assets.context, "championnum.dat");
                    championCounts = data;
                    // older files are padded to the current size
                    if (data.length < 53) {
                        byte[] padded = new byte[53];
                        System.arraycopy(data, 0, padded, 0, data.length);
                        byte[] copy = new byte[53];
                        championCounts = copy;
                        System.arraycopy(padded, 0, copy, 0, copy.length);
                    }
                } else {
                    // With no file, 53 zero bytes are kept and written out.
                    byte[] data = championCounts = new byte[53];
                    LocalFiles.write(assets.context, data, "championnum.dat");
                }
            } catch (Exception ignored) {}
            releaseChecker.checkForUpdate(assets, input, loop, saveStore, renderer);
            sfx.loadAll();
            options.load(saveStore);
            loadSettings(true);
            Ball.loadFromStorage(saveStore);
            year = 0;
            Squad.loadTables(saveStore);
            continuing = false;
        }
    }

    public void saveToggle(boolean enabled) {
        saveStore.putBoolean(0, 14, enabled);
    }

    public void playCornerKick() {
        if (!resumed) {
            renderer.setScene(3);
            setAlternateView(true);
            Racer.clearOffside();
            cornerCount = 0;
            // The side opposite the ball's owner takes the set piece, and the owner's side
            // defends.
            int ownerSide = ball.holder.team.side;
            int side;
            if (ownerSide == 0) {
                side = 1;
            } else {
                side = 0;
            }
            kickingTeam = side;
            activeSide = ownerSide;
            Squad kicking = teams[side];
            int goal = kicking.direction;
            kicking.arrange(formations[side], goal, 2, goal);
            Squad defending = teams[activeSide];
            defending.arrange(formations[activeSide], defending.direction, 2, teams[kickingTeam].direction);
            kickX = 0;
            kickY = 0;
            // Types 4 to 7 pick one of four combinations of two x values and two y values. Any
            // other type leaves the spot at 0,0.
            if (restartCode == 4) {
                kickX = 48000;
                kickY = 96000;
            } else if (restartCode == 5) {
                kickX = 839000;
                kickY = 96000;
            } else if (restartCode == 6) {
                kickX = 48000;
                kickY = 1319000;
            } else if (restartCode == 7) {
                kickX = 839000;
                kickY = 1319000;
            }
            int slot = teams[kickingTeam].pickBestSlotFor(kickX, kickY, 4);
            kicker = teams[kickingTeam].slots[slot];
            kicker.hasKicked = false;
            cameraTarget = kicker;
            // The taker starts 20000 from the spot on each axis. Types 4 and 6 put it on the
            // negative x side and types 4 and 5 on the negative y side; every other case uses the
            // positive side.
            int offsetY = -20000;
            int offsetX;
            if (restartCode != 4 && restartCode != 6) {
                offsetX = 20000;
            } else {
                offsetX = -20000;
            }
            kickOffsetX = offsetX;
            if (restartCode != 4 && restartCode != 5) {
                offsetY = 20000;
            }
            kickerOffsetY = offsetY;
            kicker.moveTo(kickX + offsetX, kickY + offsetY);
            Racer[] excluded = {kicker};
            // Both squads are cleared from a 120000 radius around the spot, leaving only the
            // kicker inside.
            Board.pushOutOfRadius(teams[0].slots, kickX, kickY, 120000, excluded, true, false);
            Board.pushOutOfRadius(teams[1].slots, kickX, kickY, 120000, excluded, true, false);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballCarrier = null;
            controlledPlayer = null;
            prepareSetPiece();
            ball.deadBall = true;
            ball.taker = null;
        }
        // controls are swapped for these spots
        boolean mirrored;
        if (restartCode != 4 && restartCode != 6) {
            mirrored = false;
        } else {
            mirrored = true;
        }
        // Only side 0 is shown the kick guide.
        if (kicker.team.side == 0) {
            setupSetPieceButtons();
        }
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(3) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            // handleMatchInput can stop the clock; leaving here skips input and drawing for that
            // frame.
            if (!loop.isRunning()) {
                break;
            }
            updateCamera(keys);
            if (kickPhase == 2) {
                if (controlledPlayer != null) {
                    if ((keys & 0x100) != 0) {
                        if (mirrored) {
                            kickAim.rotateLeft();
                        } else {
                            kickAim.rotateRight();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (mirrored) {
                            kickAim.rotateRight();
                        } else {
                            kickAim.rotateLeft();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (mirrored) {
                            kickAim.growGauge();
                        } else {
                            kickAim.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (mirrored) {
                            kickAim.shrinkGauge();
                        } else {
                            kickAim.growGauge();
                        }
                    }
                    // A human kick fires when the aim timer has run out or checkKickInput accepts
                    // the keys. It takes the angle and power the aim holds at that moment.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        kicker.resetPosition(kickX, kickY);
                        ball.taker = kicker;
                        kickAngle = kickAim.angle;
                        kickPower = kickAim.gauge;
                        kickPhase = 3;
                        kickAim = null;
                        controlledPlayer = null;
                        ballCarrier = null;
                        setAlternateView(false);
                    }
                }
                // The computer kicks only once its timer has run out, no player is in contact and
                // the aim reports ready.
                if (kicker.team.control == 2 && aimTimer == 0 && hoverSprite == null
                        && corner == null && kickAim.trackTarget()) {
                    kicker.resetPosition(kickX, kickY);
                    ball.taker = kicker;
                    kickAngle = kickAim.angle;
                    kickPower = kickAim.gauge;
                    kickPhase = 3;
                    kickAim = null;
                    controlledPlayer = null;
                    ballCarrier = null;
                    setAlternateView(false);
                }
            }
            input.resetSome();
            if (hoverSprite != null) {
                // Contact with the kicker sends the sequence back to the approach and drops any
                // aim in progress.
                if (hoverSprite.equals(kicker)) {
                    kickPhase = 0;
                    ballCarrier = kicker;
                    controlledPlayer = null;
                    kickAim = null;
                }
                int state = hoverSprite.moveState;
                // The contact is forgotten once that player's moveState is 0, 2 or 3.
                if (state == 2 || state == 3 || state == 0) {
                    hoverSprite = null;
                }
            }
            if (kickPhase == 3) {
                // Each point of dribbleStat above 50 adds 20 to a base of 9500. So dribbleStat 70
                // gives 9900, and at kickPower 80 the kick uses 9900 * 80 / 100 = 7920.
                int strength = (kicker.dribbleStat - 50) * 20 + 9500;
                int lift = teams[kickingTeam].control == 1 ? input.getSliderValue(10, 50) : 45;
                // Lift is taken in degrees and converted to the 1280000-per-turn angle scale, so
                // the fixed 45 becomes 45 * 1280000 / 360 = 160000. If kick returns false the
                // phase stays 3 and the kick is tried again next frame.
                if (kicker.kickBall(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    kicker.setState(9);
                    kicker.speed = 0;
                    kicker.holdPosition();
                    kicker.contactCooldown = frameDelta * 40;
                    kicker.hasKicked = true;
                    ballCarrier = null;
                    controlledPlayer = null;
                    ball.taker = null;
                    ball.deadBall = false;
                    cameraTarget = ball;
                    break;
                }
            }
            if (kickPhase == 0) {
                // The taker must stand exactly on its target point and be idle (action 0 or 1,
                // moveState 0 or 2) before the ball is placed. Until then it keeps walking toward
                // the approach point.
                if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
                    int action = kicker.state;
                    if (action == 0 || action == 1) {
                        int state = kicker.moveState;
                        if (state == 2 || state == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(kicker);
                            kicker.speed = 0;
                            kicker.moveState = 0;
                            kicker.setState(0);
                            // MathUtil.quadrantAngle is asked for a 1280-step circle and scaled by 1000,
                            // which puts the result on the same 1280000-per-turn scale that
                            // kickAngle uses.
                            kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                            kicker.turnTo(kickAngle);
                            ballCarrier = kicker;
                            if (kicker.team.control == 1) {
                                controlledPlayer = kicker;
                            }
                        }
                    }
                } else {
                    kicker.moveTo(kickX + kickOffsetX, kickY + kickerOffsetY);
                    kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                    kicker.turnTo(kickAngle);
                }
            }
            if (kickPhase == 1) {
                // Phase 2 starts only once the facing reaches the target facing, so the aim is
                // never created mid-turn.
                if (kicker.moveState == 0) {
                    kicker.turnTo(kickAngle);
                    if (kicker.heading == kicker.targetHeading) {
                        kickPhase = 2;
                        kickAngle = MathUtil.quadrantAngle(kicker.x, kicker.y, ball.x, ball.y, 1280) * 1000;
                        kicker.turnTo(kickAngle);
                        // A human gets 30000 to aim, while the computer's path below cuts this to
                        // 2000. Both are counted down by frameDelta each frame.
                        aimTimer = 30000;
                        // The angle toward the ball set just above only turns the body. kickAngle
                        // is then replaced by a preset for this spot, and the aim starts from that
                        // preset.
                        if (restartCode == 4) {
                            kickAngle = 80000;
                        } else if (restartCode == 5) {
                            kickAngle = 560000;
                        } else if (restartCode == 6) {
                            kickAngle = 1200000;
                        } else {
                            kickAngle = 720000;
                        }
                        // The aim starts at the ball's position with the preset angle.
                        kickAim = new Shooter(1, ball.x, ball.y, kickAngle, kicker);
                        // the computer picks its own angle and power
                        if (kicker.team.control == 2) {
                            int aimAngle = 640000;
                            if (restartCode == 4) {
                                kickAngle = 0;
                            } else if (restartCode == 5) {
                                kickAngle = 560000;
                            } else if (restartCode == 6) {
                                kickAngle = 1200000;
                            } else {
                                kickAngle = 640000;
                            }
                            // Adds MiscUtils.nextRandom(80000) to the preset, then a full turn
                            // before the modulo, so the result stays within 0..1279999. With a
                            // preset of 1200000 and a draw of 79000 this gives 2559000 % 1280000 =
                            // 1279000.
                            kickAngle = (kickAngle + MiscUtils.nextRandom(80000) + 1280000) % 1280000;
                            if (mirrored) {
                                aimAngle = 0;
                            }
                            kickAim.angle = aimAngle;
                            int[] maxPower = Shooter.maxGauge;
                            int top = maxPower[kickAim.mode];
                            int[] minPower = Shooter.minGauge;
                            // Power is drawn down from the type's maximum by at most the span to
                            // its minimum. Unless nextRandom(4) returns 0, the drop is divided by
                            // 3, which keeps the kick nearer full power.
                            int power = top - MiscUtils.nextRandom(top - minPower[kickAim.mode]);
                            if (MiscUtils.nextRandom(4) != 0) {
                                int aimType = kickAim.mode;
                                int strongest = maxPower[aimType];
                                power = strongest - MiscUtils.nextRandom(strongest - minPower[aimType]) / 3;
                            }
                            kickAim.setTarget(power, kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            tickBodies();
            int action;
            // The assignment to action only happens when kickPhase is 0. So during the approach,
            // moveUnits runs only while the kicker's action is 13 or 14.
            if (kickPhase != 0 || (action = kicker.state) == 13 || action == 14) {
                moveUnits();
            }
            MapCamera.updateTarget(kickX, kickY);
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            loop.waitFrame(frameDelta);
            // The timer counts down only while it is positive and is clamped at 0, the value the
            // phase 2 checks wait for.
            if (aimTimer > 0 && (aimTimer -= frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // Play resumes only when the loop ended through the kick's break. A stopped clock or a
        // state change away from 3 skips this.
        if (loop.isRunning() && scene.isCurrent(3)) {
            restartCode = 0;
            setupMatchButtons();
        }
    }

    public void resetAvailability() {
        for (int i = 0; i <= 1; ++i) {
            for (int j = 0; j < 26; ++j) {
                // Side 0 reads the record of playerTeam and side 1 that of opponentTeam.
                int teamIndex = i == 0 ? playerTeam : opponentTeam;
                // -2: in the lineup, -4: blocked by the team record, -1: free
                if (rosters[i].ids[j] >= 0) {
                    playerStatus[i][j] = -2;
                } else if (cardCounts[teamIndex][j] >= 2) {
                    playerStatus[i][j] = -4;
                } else {
                    playerStatus[i][j] = -1;
                }
            }
            substitutionCounts[i] = 0;
            substitutionWindows[i] = 0;
        }
        substitutionsOffered = false;
    }

    public void createTeams() {
        Squad[] squads = new Squad[2];
        teams = squads;
        int control = homeControl;
        // Only a home side with control 1 uses homeKit with a fixed 3. Any other control builds
        // side 0 with kit 0 and gameLevel.
        if (control == 1) {
            squads[0] = new Squad(playerTeam, 0, control, homeKit, 3);
            teams[0].initSlots(rosters[0]);
        } else if (spectating) {
            squads[0] = new Squad(playerTeam, 0, control, 0, gameLevel);
            teams[0].initSlots(rosters[0]);
        } else {
            squads[0] = new Squad(playerTeam, 0, control, 0, gameLevel);
            teams[0].initSlots(rosters[0]);
        }
        // The away side is always built with control 2, the value the set-piece code treats as the
        // computer.
        teams[1] = new Squad(opponentTeam, 1, 2, cornerCount, gameLevel);
        teams[1].initSlots(rosters[1]);
    }

    /**
     * Plays one penalty kick in three stages tracked by endingState: 0 run-up and kick, 1 ball
     * flight, 2 result display. When resumed is set, setup is skipped and play continues in
     * the stage already stored. Each stage returns early if the clock stops or scene leaves
     * state 3.
     */
    public final void playPenalty(int shootingTeam, int keepingTeam, int round) {
        if (!resumed) {
            endingState = 0;
            setAlternateView(false);
            renderer.fadeIn(16);
            homeKit = 0;
            shooterIndex = pickShooter(shootingTeam, round);
            Board.placeRow(teams[0].slots, teams[1].slots, 1);
            // The keeper stands on the goal centre x of 444000, 10000 in front of the goal line at
            // y 82000.
            teams[keepingTeam].slots[0].resetPosition(444000, 92000);
            teams[keepingTeam].slots[0].saveTimer = 0;
            kickX = 444000;
            kickY = 228000;
            ball.reset(true);
            ball.reset(kickX, kickY, 0);
            (kicker = teams[shootingTeam].slots[shooterIndex]).hasKicked = false;
            // The angle is kept multiplied by 1000 so that goalAngle / 1000 indexes the trig
            // tables. The full turn is then 1280000, matching the elevation units.
            goalAngle = MathUtil.quadrantAngle(kickX, kickY, 444000, 95000, 1280) * 1000;
            kickOffsetX = MathUtil.cosineTable[goalAngle / 1000] * 50;
            int sine = MathUtil.sineTable[goalAngle / 1000];
            kickerOffsetY = sine * 50;
            // The shooter starts two aim offsets behind the spot (sine * 100 equals twice
            // kickerOffsetY). The run-up in phase 0 stops one offset behind it.
            kicker.reset(kickX - kickOffsetX * 2, kickY - sine * 100, 0);
            kicker.faceTowards(kickX - kickOffsetX, kickY - kickerOffsetY);
            ball.setHolder(kicker);
            Course.topAimX = 444000;
            Course.bottomAimX = 444000;
            // concedingTeam is 40000 plus a multiple of 2000 from nextRandom(4), so the computer
            // keeper's trigger distance varies between kicks.
            concedingTeam = MiscUtils.nextRandom(4) * 2000 + 40000;
            kickAngle = 0;
            kickPower = 0;
            firstTeam = 2;
            kickPhase = 0;
            aimTimer = 0;
            resetObjects();
            cameraTarget = null;
            if (MapCamera.mode == 0) {
                MapCamera.mode = 1;
            }
            penaltyActive = true;
            ballCarrier = null;
            controlledPlayer = null;
            shooter = null;
            prepareSetPiece();
            ball.deadBall = true;
            ball.taker = null;
        }
        if (kicker.team.side == 0) {
            setupSetPieceButtons();
        } else {
            setupMatchButtons();
        }
        MapCamera.setPosition(444000 - MapCamera.viewWidth / 2, 28000);
        renderer.refresh();
        loop.start();
        // Stage 0: run-up, aiming and the kick itself
        while (endingState == 0 && scene.isCurrent(3) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            if (gameMode == 3 && (!music.isPlaying() || music.currentTrack != 1)) {
                if (music.currentTrack != 1) {
                    music.play(1, true, false, 1);
                } else {
                    music.resume(1, true, false);
                }
            }
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            // handleMatchInput can stop the clock. Leaving here keeps that frame's keys from
            // aiming or shooting.
            if (!loop.isRunning()) {
                break;
            }
            if (kickPhase == 2) {
                if (controlledPlayer != null) {
                    if ((keys & 0x100) != 0) {
                        kickAim.rotateLeft();
                        controlledPlayer.turnTo(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        kickAim.rotateRight();
                        controlledPlayer.turnTo(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        kickAim.growGauge();
                    } else if ((keys & 0x400) != 0) {
                        kickAim.shrinkGauge();
                    }
                    // aimTimer reaching 0 forces the shot, so a human shooter cannot aim longer
                    // than the 30000 set when aiming starts.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        kicker.moveTo(kickX, kickY);
                        ball.taker = kicker;
                        kickAngle = kickAim.angle;
                        kickPower = kickAim.gauge;
                        firstTeam = MiscUtils.nextRandom(3);
                        kickPhase = 3;
                        kickAim = null;
                        ballCarrier = null;
                        controlledPlayer = null;
                        setAlternateView(false);
                    }
                }
                // This branch and the one above never both fire on one frame. controlledPlayer is
                // only set for kind 1, and kickAim is null once a shot is taken.
                if (kicker.team.control == 2 && aimTimer == 0 && kickAim.trackTarget()) {
                    kicker.moveTo(kickX, kickY);
                    ball.taker = kicker;
                    kickAngle = kickAim.angle;
                    kickPower = kickAim.gauge;
                    firstTeam = MiscUtils.nextRandom(3);
                    kickPhase = 3;
                    kickAim = null;
                    controlledPlayer = null;
                    ballCarrier = null;
                    setAlternateView(false);
                }
            }
            input.resetSome();
            if (kickPhase == 3) {
                Squad keepers = teams[keepingTeam];
                if (keepers.control == 1) {
                    Racer keeper = keepers.slots[0];
                    int dive = keeper.saveTimer;
                    if (dive == 0) {
                        // The first phase-3 frame always commits a dive, so a human keeper must
                        // already be holding a direction key on that frame. Otherwise the dive is
                        // 0.
                        if ((keys & 0x400) != 0 && dive == 0) {
                            keeper.dive(1);
                        } else if ((keys & 0x800) != 0 && dive == 0) {
                            keeper.dive(2);
                        } else if (dive == 0) {
                            keeper.dive(0);
                        }
                    }
                } else {
                    // The computer keeper waits until the kicker has left state 0 and is within
                    // concedingTeam of the ball, then commits to the dive rolled when the shot was
                    // taken.
                    if (kicker.state != 0 && kicker.distanceTo(ball) < concedingTeam) {
                        Racer keeper;
                        if (firstTeam == 0 && (keeper = teams[keepingTeam].slots[0]).saveTimer == 0) {
                            keeper.dive(1);
                        } else {
                            Racer rightKeeper;
                            if (firstTeam == 1 && (rightKeeper = teams[keepingTeam].slots[0]).saveTimer == 0) {
                                rightKeeper.dive(2);
                            } else if (firstTeam == 2) {
                                Racer centreKeeper = teams[keepingTeam].slots[0];
                                if (centreKeeper.saveTimer == 0) {
                                    centreKeeper.dive(0);
                                }
                            }
                        }
                    }
                }
                // Strength 50 gives 10500; each point above or below adds or removes 20, so
                // strength 80 gives 11100.
                int kickSpeed = (kicker.dribbleStat - 50) * 20 + 10500;
                int elevationRoll = MiscUtils.nextRandom(3);
                int elevation;
                // 1280000 angle units make a full turn
                if (teams[shootingTeam].control == 1) {
                    // Converts degrees to angle units: 10 degrees is about 35555 and 15 degrees
                    // about 53333, the two values used for other control types.
                    elevation = input.getSliderValue(10, 30) * 1280000 / 360;
                } else if (elevationRoll == 0) {
                    elevation = 35555;
                } else {
                    elevation = 53333;
                }
                int spread = MiscUtils.nextRandom(3) - 1;
                int[] minPower = Shooter.minGauge;
                int lowest = minPower[4];
                int[] maxPower = Shooter.maxGauge;
                // Integer division makes the deviation zero unless spread times (power - lowest)
                // reaches the full range, which is only at maximum power. There the angle shifts
                // by ±5332, about 1.5 degrees of 1280000. maxPower[4] must differ from
                // minPower[4].
                kickAngle += spread * (kickPower - lowest) / (maxPower[4] - lowest) * 5332;
                if (teams[shootingTeam].control == 1) {
                    int drift = MiscUtils.nextRandom(2);
                    int floor = minPower[4];
                    // Same truncation: elevation gains 1280000 / 360 * 3 = 10665, about 3 degrees,
                    // only when drift is 1 and power is at maximum.
                    elevation += drift * (kickPower - floor) / (maxPower[4] - floor) * 1280000 / 360 * 3;
                }
                // Speed is scaled by a percentage of 1.5 * power - 50: power 100 gives 100%, power
                // 60 gives 40%. If kick returns false, phase 3 repeats next frame and the dive and
                // random rolls run again.
                if (kicker.kickBall(kickAngle, elevation, kickSpeed * (kickPower * 3 / 2 - 50) / 100, true)) {
                    if (teams[shootingTeam].control == 2) {
                        Racer keeper = teams[keepingTeam].slots[0];
                        if (keeper.saveTimer == 0) {
                            keeper.alertKeeper(ball, 0);
                        }
                    }
                    Racer keeper = teams[keepingTeam].slots[0];
                    keeper.saveHeight = ball.predictHeight(ball.estimateTimeTo(teams[shootingTeam]));
                    kicker.setState(11);
                    kicker.speed = 0;
                    kicker.holdPosition();
                    ballCarrier = null;
                    controlledPlayer = null;
                    Racer.freeKickTeam = null;
                    ball.taker = null;
                    ball.deadBall = false;
                    defendingKeeper = teams[keepingTeam].slots[0];
                    // Leaves stage 0 with endingState still 0. Code below treats that as a fresh
                    // finish and clears the resume flags.
                    break;
                }
            }
            if (kickPhase == 0) {
                // Aiming starts only once the run-up target is reached and the shooter is in state
                // 0 or 1 with move state 0 or 2.
                if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
                    int state = kicker.state;
                    if (state == 0 || state == 1) {
                        int move = kicker.moveState;
                        if (move == 2 || move == 0) {
                            ball.setHolder(kicker);
                            kicker.speed = 0;
                            kicker.moveState = 0;
                            kicker.setState(0);
                            // 960000 is three quarters of the 1280000 full turn.
                            kicker.turnTo(960000);
                            ballCarrier = kicker;
                            if (kicker.team.control == 1) {
                                controlledPlayer = kicker;
                            }
                            sfx.playIfIdle(8, 1000);
                            kickPhase = 1;
                        }
                    }
                } else {
                    kicker.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
                    kicker.turnTo(960000);
                }
            }
            if (kickPhase == 1) {
                if (kicker.moveState == 0) {
                    kicker.turnTo(960000);
                    if (kicker.heading == kicker.targetHeading) {
                        kickPhase = 2;
                        // A human shooter gets 30000 to aim. A computer shooter instead gets a
                        // random angle offset, a power near the top of the gauge, and a timer from
                        // 2000 upward in steps of 2.
                        aimTimer = 30000;
                        kickAngle = goalAngle;
                        kickAim = new Shooter(4, ball.x, ball.y, kickAngle, kicker);
                        if (kicker.team.control == 2) {
                            int base = kickAngle - Shooter.maxTurn;
                            kickAngle = base + shotAngleOffsets[MiscUtils.nextRandom(shotAngleOffsets.length)];
                            int top = Shooter.maxGauge[kickAim.mode];
                            kickAim.setTarget(top - MiscUtils.nextRandom(top - Shooter.minGauge[kickAim.mode] - 10) / 2, kickAngle);
                            aimTimer = MiscUtils.nextRandom(1000) * 2 + 2000;
                        }
                    }
                }
            }
            Squad keepers = teams[keepingTeam];
            Racer[] keeperSlots = keepers.slots;
            // Keeper tactics run only after the keeper has started a dive.
            if (keeperSlots[0].saveTimer > 0) {
                keepers.board.planMoves(keeperSlots, teams[shootingTeam].slots, ball, 1, true, false);
            }
            tickBodies();
            int state;
            // During the run-up, units move only while the shooter is in state 13 or 14.
            if (kickPhase != 0 || (state = kicker.state) == 13 || state == 14) {
                moveUnits();
            }
            loop.waitFrame(frameDelta);
            // Clamped to exactly 0 because the shot triggers test aimTimer == 0.
            if (aimTimer > 0 && (aimTimer -= frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        if (loop.isRunning() && scene.isCurrent(3)) {
            if (endingState == 0) {
                resumed = false;
                activityChanged = false;
            }
            penaltyActive = false;
            if (!resumed) {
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
                stageTimer -= frameDelta;
                if ((spotlightTimer -= frameDelta) <= 0) {
                    spotlightTimer = 0;
                    defendingKeeper = null;
                }
                music.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                playAmbientSounds();
                MapCamera.updateOffsets();
                Body.sort(actors);
                drawMatchFrame();
                int keys = input.computeMaskFlags();
                handleMatchInput(keys);
                if (!loop.isRunning()) {
                    break;
                }
                updateCamera(keys);
                input.resetSome();
                // The line is tested once per kick, and only while Racer.holdTimer is 0.
                // ballCrossedLine blocks a second count.
                if (!goalScored && !ballCrossedLine && ball.y < 82000 && Racer.holdTimer == 0) {
                    // The goal line runs along y 82000 from x 34000 to 854000. The ball's segment
                    // from its previous to its current position must cross it.
                    if (MathUtil.lineIntersection(34000L, 82000L, 854000L, 82000L, ball.prevX, ball.prevY, ball.x, ball.y) != null) {
                        ballCrossedLine = true;
                        int crossX = ball.x;
                        // The goal mouth is x 381000 to 507000, 63000 either side of the 444000
                        // centre, and below height 46000.
                        if (crossX >= 381000 && crossX <= 507000 && ball.z < 46000) {
                            goalScored = true;
                            renderer.setScene(10);
                            sfx.playAtVolume(13, music.volume);
                        }
                    }
                }
                Squad keepers = teams[keepingTeam];
                keepers.board.planMoves(keepers.slots, teams[shootingTeam].slots, ball, 1, true, false);
                updateUnits();
                tickBodies();
                moveUnits();
                loop.waitFrame(frameDelta);
            }
            if (!loop.isRunning() || !scene.isCurrent(3)) {
                return;
            }
            if (endingState == 1) {
                resumed = false;
                activityChanged = false;
            }
            // Guarded by resumed so a resumed kick does not add the goal or result twice.
            // kickResults stores 1 for a goal and 2 for a miss, only for rounds that fit the
            // array.
            if (!resumed) {
                if (goalScored) {
                    shootoutScore[shootingTeam]++;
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
                    renderer.fadeOut(16);
                    fadeStarted = true;
                }
                if (stageTimer < 0) {
                    stageTimer = 0;
                    break;
                }
                if ((spotlightTimer -= frameDelta) <= 0) {
                    spotlightTimer = 0;
                    defendingKeeper = null;
                }
                music.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                playAmbientSounds();
                MapCamera.updateOffsets();
                Body.sort(actors);
                drawMatchFrame();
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
                Squad keepers = teams[keepingTeam];
                keepers.board.planMoves(keepers.slots, teams[shootingTeam].slots, ball, 1, true, false);
                updateUnits();
                tickBodies();
                moveUnits();
                loop.waitFrame(frameDelta);
            }
            // Resume flags are cleared only after stage 2 has run to its end.
            if (!loop.isRunning() || !scene.isCurrent(3) || endingState != 2) {
                return;
            }
            resumed = false;
            activityChanged = false;
            return;
        }
    }

    public final void updateScrollSpeed() {
        // A frameDelta of 25 gives a scroll speed of 550.
        MapCamera.scrollSpeed = frameDelta * 550 / 25;
        MapCamera.scrollLimit = 320000;
    }

    public static boolean isIdle() {
        return Store.state == 0;
    }

    /**
     * Stores the remaining stamina of the given player as a percentage.
     */
    public static void updateStaminaPercent(int player) {
        int slot = teams[0].indexOfSlot(player);
        if (slot >= 0) {
            Racer racer = teams[0].slots[slot];
            // Integer division truncates, so 37 of 120 stores 30. A player not in team 0 leaves
            // the entry unchanged, and a maxEnergy of 0 throws.
            staminaPercent[player] = (byte) (racer.energy * 100 / racer.maxEnergy);
        }
    }

    /**
     * Returns false after showing the dialog, so callers should stop on false.
     */
    public static boolean ensureUnlocked(Engine engine) {
        if (isIdle()) {
            showUpgradeDialog(engine);
            return false;
        }
        return true;
    }

    /**
     * Shuffles until the given team lands among the first 32 entries and returns those entries.
     */
    public static int[] findTeamRow(int value) {
        int[] activeElements = null;
        boolean rep = true;
        while (rep) {
            // The loop exits only once the mapped team shows up in the first 32 entries, so a
            // value that never appears in a 53-entry shuffle would loop forever; each retry
            // reshuffles from scratch.
            activeElements = MiscUtils.shuffledRange(53, 0);
            for (int i = 0; i < 32; i++) {
                if (activeElements[i] == GameTables.yearTeams[0][value]) {
                    rep = false;
                    break;
                }
            }
        }
        int[] tiles = new int[32];
        for (int i = 0; i < 32; i++) {
            tiles[i] = activeElements[i];
        }
        return tiles;
    }

    public static int indexOfValue(int value, int[] array) {
        int i = 0;
        while (i < array.length) {
            // The match is against the mapped value from row 0, not value itself; when nothing
            // matches this returns array.length, which callers must check.
            if (array[i] == GameTables.yearTeams[0][value]) {
                break;
            }
            i++;
        }
        return i;
    }

    public static int findTeamSlot(int value) {
        int i = 0;
        while (i < GameTables.yearTeams[0].length) {
            // Maps through row 5 into a row 0 index; returns the row length when there is no
            // match.
            if (GameTables.yearTeams[0][i] == GameTables.yearTeams[5][value]) {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Loads team data.
     */
    public static void loadTeamData() {
        if (LocalFiles.exists(assets.context, "wcteam.dat")) {
            try {
                // Row 5 is replaced before the file is read, so its old contents are gone even if
                // reading fails; any exception is swallowed, and the new array keeps zeros from
                // the first int that wasn't read.
                GameTables.yearTeams[5] = new int[32];
                byte[] data = LocalFiles.read(assets.context, "wcteam.dat");
                for (int i = 0; i < 32; i++) {
                    // Each entry is 4 bytes at offset i * 4, so the 32 entries need 128 bytes of
                    // data.
                    GameTables.yearTeams[5][i] = MiscUtils.readInt(data, i * 4);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the full version message.
     */
    public static void showUpgradeDialog(Engine screen) {
        sfx.playSound(3);
        ChoiceDialog dialog;
        if (releaseChecker.isCheckDone()) {
            // language indexes every label table. The store page opens only when run returns true;
            // drawHint follows in both branches.
            dialog = new ChoiceDialog(GameTables.fullVersionMessage[language], GameTables.upgradeLabel[language],
                    GameTables.closeLabel[language], 1, 0, 80, 200, 100, true, frameDelta);
            dialog.setSounds(sfx);
            if (dialog.run(renderer, assets, input, loop)) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.app");
            }
        } else {
            dialog = new ChoiceDialog(GameTables.fullVersionMessage[language], 0, 80, 200, 60, true, true, frameDelta);
            dialog.setSounds(sfx);
            dialog.run(renderer, assets, input, loop);
        }
        dialog.drawHint(screen);
    }

    public static void resetRecords() {
        // Only rows 0 to 31 of the 53-row tables are cleared; the rest keep their values.
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 26; j++) {
                goalCounts[i][j] = 0;
                cardCounts[i][j] = 0;
            }
        }
        rollConditions(0);
        rollConditions(1);
    }

    /**
     * Schedules timer.
     */
    public static void scheduleTimer() {
        sfx.playIfIdleAtVolume(14, 1000, music.volume);
    }

    /**
     * Schedules the background sounds whose cooldowns have run out.
     */
    public static void playAmbientSounds() {
        // Channels 15 and 16 take turns through ambientChannel, so nothing is scheduled on either
        // until both cooldowns have run out.
        if (sfx.cooldowns[15] <= 0 && sfx.cooldowns[16] <= 0) {
            int chance = ambientFactors[ambientChannel] * 3;
            int score;
            boolean go;
            // The long value comes with chance 1 in ambientFactors * 3, which is 1 in 3 for index 0
            // and 1 in 6 for index 1. For example, index 1 with a roll of 2 gives (4 + 2) * 2 =
            // 12, passed as 12 * 1390 = 16680.
            if (MiscUtils.nextRandom(chance) != 0) {
                go = false;
                score = 1;
            } else {
                score = 4 + MiscUtils.nextRandom(4);
                score *= ambientFactors[ambientChannel];
                go = true;
            }
            sfx.playIfIdleAtVolume(ambientChannel + 15, score * ambientCooldowns[ambientChannel], music.volume);
            // The channel changes only after a long value, so the short value 1 keeps repeating on
            // the same channel.
            if (go) {
                ambientChannel = MiscUtils.nextRandom(2);
            }
        }
        if (sfx.cooldowns[17] <= 0) {
            // 700 * (3..17) gives 2100 to 11900, and the volume is divided by 1, 2 or 3.
            sfx.playIfIdleAtVolume(17, 700 * (3 + MiscUtils.nextRandom(15)), music.volume / (1 + MiscUtils.nextRandom(3)));
        }
        if (sfx.cooldowns[18] <= 0) {
            // 2300 * (2..6) gives 4600 to 13800.
            sfx.playIfIdleAtVolume(18, 2300 * (2 + MiscUtils.nextRandom(5)), music.volume / (1 + MiscUtils.nextRandom(3)));
        }
    }

    /**
     * Opens URL.
     */
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is not checked first, so if no activity handles VIEW, the platform's
        // exception reaches the caller.
        assets.context.startActivity(intent);
    }

    /**
     * Resets the sound cooldowns and reschedules the background sounds silently.
     */
    public static void resetAmbientSounds() {
        sfx.resetCooldowns();
        // The volume is zeroed only around playAmbientSounds, so every call it makes is given a rate of
        // 0, since 0 divided by 1 to 3 is still 0. It must be restored afterwards, or music keeps
        // a volume of 0.
        int volume = music.volume;
        music.volume = 0;
        playAmbientSounds();
        music.volume = volume;
    }

    public static void rollConditions(int side) {
        for (int player = 0; player < 26; player++) {
            updateCondition(side, player, -2);
        }
    }

    /**
     * Updates a condition value (0 to 2); -2 rolls a random value, -1 clears it.
     */
    public static void updateCondition(int side, int player, int value) {
        // With conditionMode 0 every condition is forced to 0 whatever value asks for.
        if (conditionMode == 0) {
            conditions[player][side] = 0;
            return;
        }
        // The roll gives 0 with chance 3/4, 1 with chance 1/6 and 2 with chance 1/12.
        if (value == -2) {
            if (MiscUtils.nextRandom(4) == 0) {
                conditions[player][side] = 1;
                if (MiscUtils.nextRandom(3) == 0) {
                    conditions[player][side] = 2;
                }
            } else {
                conditions[player][side] = 0;
            }
        } else if (value == -1) {
            conditions[player][side] = 0;
        } else if (value == 0) {
            // value == 0 always raises by one. From 40 up it lowers, 30 to 39 leaves the value alone,
            // 20 to 29 raises with chance 1/6, and 10 to 19 with chance 1/4. Anything below 10
            // raises with chance 1/2, including negatives other than -1 and -2.
            conditions[player][side]++;
        } else if (value >= 40) {
            conditions[player][side]--;
        } else if (value >= 30) {
        } else if (value >= 20) {
            if (MiscUtils.nextRandom(6) == 0) {
                conditions[player][side]++;
            }
        } else if (value >= 10) {
            if (MiscUtils.nextRandom(4) == 0) {
                conditions[player][side]++;
            }
        } else {
            if (MiscUtils.nextRandom(2) == 0) {
                conditions[player][side]++;
            }
        }
        // The clamp keeps every branch within 0 to 2.
        if (conditions[player][side] < 0) {
            conditions[player][side] = 0;
        }
        if (conditions[player][side] > 2) {
            conditions[player][side] = 2;
        }
    }

    /**
     * Saves team data.
     */
    public static void saveTeamData() {
        try {
            // Uses the same layout as loadTeamData, 4 bytes per entry at j * 4; loading reads back
            // exactly 32 entries, so this round-trips only while row 5 holds 32 values.
            byte[] data = new byte[GameTables.yearTeams[5].length * 4];
            for (int j = 0; j < GameTables.yearTeams[5].length; j++) {
                System.arraycopy(MiscUtils.intToBytes(GameTables.yearTeams[5][j]), 0, data, j * 4, 4);
            }
            LocalFiles.write(assets.context, data, "wcteam.dat");
        } catch (Exception e) {
        }
    }

    public static int cardCount(int team, int player, boolean inMatch) {
        // Only row 0 of playerCards is added, whatever team is; the result is capped at 3 from above
        // only.
        int count = cardCounts[team][player];
        if (inMatch) {
            count += playerCards[0][player];
        }
        if (count > 3) {
            count = 3;
        }
        return count;
    }

    public static boolean isAvailable(int side, int player) {
        // Only -3 and -4 are rejected; every other value, including other negatives, counts as
        // valid.
        if (playerStatus[side][player] != -3 && playerStatus[side][player] != -4) {
            return true;
        }
        return false;
    }

    public final void drawMatchFrame() {
        renderer.beginFrame();
        renderer.drawScene();
        input.drawSimple(Engine.graphics.surfaceCanvas);
        renderer.endFrame(true);
    }

    /**
     * Checks whether an active player is close to and in front of the given one.
     */
    public boolean hasNearbyTarget(Racer player, Racer[] others) {
        for (int i = 0; i < others.length; i++) {
            if (others[i].isOut || others[i].role == 1) {
                continue;
            }
            int dist = (int) player.distanceTo(others[i]);
            // Players that are out or have role 1 never count. Angles wrap at 1280000, so
            // the 40000 limit is 1/32 of that period on either side of the heading.
            if (dist < 60000) {
                int angleToObj = MathUtil.circularDistance(
                        MathUtil.directionAngle(player.x, player.y, others[i].x, others[i].y, 1280000), player.heading, 1280000);
                if (angleToObj < 40000) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSpeed() {
        int rateIndex = options.getValue(5, 1);
        frameSpeed = speedSteps[rateIndex];
        // Integer division: 20, 30 and 40 give 50, 33 and 25 ms. getValue must return 0 to 2, or
        // speedSteps overruns.
        frameDelta = 1000 / frameSpeed;
    }

    /**
     * Draws the blinking free coins banner.
     */
    public final void drawFreeCoinsBanner() {
        if (!isIdle() || livesBar.getLives() != 0) {
            return;
        }
        // Sizes follow the shorter screen side. With 480 x 800, baseUnit is 24, the image is 72
        // high and 120 wide, and the text size is 120 / 7 = 17.
        float baseUnit = assets.screenWidth > assets.screenHeight ? assets.screenHeight : assets.screenWidth;
        BitmapImage img = Engine.images[34];
        baseUnit = baseUnit / 20.0f;
        img.setAlpha(224);
        int size = (int) (baseUnit * 3.0f);
        int pad = (int) (baseUnit * 5.0f);
        Graphics.drawImageRectsTo(Engine.graphics.surfaceCanvas, img, 0, (int) (baseUnit * 1.0f), pad, size, 0, 0,
                img.getWidth(), img.getHeight());
        // The text shows for 1500 ms and hides for 500 ms in each 2000 ms cycle.
        if (bannerTime / 500 % 4 != 3) {
            float os = Engine.graphics.textStyle.textSize;
            Engine.graphics.textStyle.setTextSize(pad / 7);
            Engine.drawText(Engine.graphics.surfaceCanvas, GameTables.freeCoinsLabel[language], 0, (int) (baseUnit * 2.0f),
                    RenderTarget.WHITE, RenderTarget.BLACK, pad);
            Engine.drawText(Engine.graphics.surfaceCanvas, GameTables.tapHereLabel[language], 0, size, RenderTarget.WHITE,
                    RenderTarget.BLACK, pad);
            // The text size is put back so later text isn't drawn at the banner size.
            Engine.graphics.textStyle.setTextSize(os);
        }
        bannerTime += frameDelta;
        // This returns the counter to 0 if it overflows into negatives.
        if (bannerTime < 0) {
            bannerTime = 0;
        }
    }

    /**
     * Runs the ending sequence until the state changes or the frame clock stops.
     */
    public void runEnding() {
        if (!resumed) {
            secondShooter = 0;
            endingState = 0;
            introVelocity = 0;
            endingScore = 0;
            music.play(0, true, false);
            renderer.resetScene();
            renderer.setScene(8);
            resetPlayers();
            resetObjects();
            int a = 0;
            // homeFormation has 11 entries, so slots beyond 11 would overrun it. Offsets are
            // scaled by 1000, so {28, 24} puts a player at x = 328000, y = -86000.
            while (a < teams[0].slots.length) {
                Racer p = teams[0].slots[a];
                p.x = 300000 + (homeFormation[a][0] * 1000);
                p.y = 0 - 110000 + (homeFormation[a][1] * 1000);
                p.z = 0;
                p.speed = 700;
                a++;
            }
            // The camera starts 40000 to the right of slot 2 and is centered there; the view and
            // the limits are set to the same start position.
            cameraStartX = teams[0].slots[2].x + 40000 - MapCamera.viewWidth / 2;
            MapCamera.resetMode(1);
            MapCamera.setPosition(cameraStartX, 0);
            MapCamera.viewX = MapCamera.scrollX;
            MapCamera.viewY = MapCamera.scrollY;
            MapCamera.viewTargetX = MapCamera.viewX;
            MapCamera.viewTargetY = MapCamera.viewY;
            renderer.prepareScreen();
            syncView();
        }
        if (activityChanged) {
            // When re-entering with activityChanged set, only x is re-centered and the current scrollY is
            // kept.
            cameraStartX = teams[0].slots[2].x + 40000 - MapCamera.viewWidth / 2;
            MapCamera.setPosition(cameraStartX, MapCamera.scrollY);
            syncView();
            renderer.prepareScreen();
        }
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
        // Both flags are cleared on every entry, so the next call does the full setup unless they
        // are set again.
        resumed = false;
        activityChanged = false;
        loop.start();
        while (scene.isCurrent(13) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            MapCamera.updateOffsets();
            renderer.beginFrame();
            // The states run in order within a single pass, so states 1 and 3 move on to 2 and 4
            // in the same frame they are entered, and those frames still draw.
            if (endingState == 0) {
                renderer.drawPlayers();
                renderer.drawEffects();
                introVelocity = 0;
            }
            if (endingState == 1) {
                renderer.fadeOut(4);
                endingState = 2;
            }
            if (endingState == 2) {
                renderer.drawPlayers();
                renderer.drawEffects();
                introVelocity += frameDelta;
                // introVelocity is cleared here so state 4 counts its 2000 ms from zero.
                if (introVelocity > 3000) {
                    endingState = 3;
                    endingScore = 0;
                    introVelocity = 0;
                }
            }
            if (endingState == 3) {
                renderer.setScene(2);
                endingState = 4;
                music.stop(1);
            }
            if (endingState == 4) {
                renderer.drawTitle();
                Engine.graphics.drawToBackBuffer();
                renderer.drawEffects();
                introVelocity += frameDelta;
                if (introVelocity > 2000) {
                    endingState = 5;
                    music.play(2, true, false);
                }
            }
            if (endingState == 5) {
                renderer.drawCounter(endingScore);
                renderer.drawEffects();
                endingScore += Engine.countStep;
                // The cap keeps the counter at nine digits, and it stays well below the int limit.
                if (endingScore > 999999999) {
                    endingScore = 999999999;
                }
            }
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            renderer.endFrame(true);
            int keys = input.computeFlags();
            if (assets.input.isBackPressed()) {
                assets.input.setBackPressed(false);
                confirmQuit();
            }
            if ((keys & 0x10000) != 0) {
                scene.push(16);
            }
            if ((keys & 0x40000000) != 0) {
                // cruiseSpeed is read before resetState so both slots get back slot 6's value
                // afterwards.
                secondShooter = teams[0].slots[6].cruiseSpeed;
                teams[0].slots[6].resetState();
                teams[0].slots[7].resetState();
                teams[0].slots[6].cruiseSpeed = secondShooter;
                teams[0].slots[7].cruiseSpeed = secondShooter;
            }
            input.resetAll();
            int m = 0;
            while (m < teams[0].slots.length) {
                Racer player = teams[0].slots[m];
                player.heading = 320000;
                player.accelerate();
                m++;
            }
            m = 0;
            while (m < teams[0].slots.length) {
                ballCarrier = teams[0].slots[m];
                ballCarrier.tick();
                m++;
            }
            m = 0;
            while (m < cornerFlags.length) {
                cornerFlags[m].advanceFrame();
                m++;
            }
            MapCamera.updateTarget(cameraStartX + MapCamera.viewWidth / 2, 1416000);
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            // The sequence leaves state 0 only once slot 0 walks past this y position.
            if (endingState == 0 && teams[0].slots[0].y >= 1486000) {
                renderer.fadeOut(4);
                endingState = 1;
            }
            loop.waitFrame(frameDelta);
        }
        // closeScreen runs only when the loop ended because the timer state changed, not when the
        // frame clock stopped.
        if (loop.isRunning()) {
            renderer.closeScreen();
        }
    }

    // Runs the throw-in set piece until the thrower has released the ball or the match screen is left.
    public void playThrowIn() {
        if (!resumed) {
            renderer.setScene(1);
            setAlternateView(true);
            Racer.clearOffside();
            homeKit = 0;
            if (restartCode == 2) {
                // Coordinates are in thousandths. A throw-in at code 2 is on the left touchline (x
                // = 34000, y from 82000 to 1334000). The spot is where the ball's last step, from
                // prev to current position, crossed that line.
                throwInPoint = MathUtil.lineIntersection(34000L, 82000L, 34000L, 1334000L, ball.prevX, ball.prevY, ball.x, ball.y);
            } else {
                throwInPoint = MathUtil.lineIntersection(854000L, 82000L, 854000L, 1334000L, ball.prevX, ball.prevY, ball.x, ball.y);
            }
            int teamIndex;
            // The team that did not last touch the ball takes the throw, so the other squad's
            // index is used.
            if (ball.holder.team.side == 0) {
                teamIndex = 1;
            } else {
                teamIndex = 0;
            }
            Racer[] candidates = teams[teamIndex].slots;
            // Asks for four players: the nearest one takes the throw and the next three become the
            // first three receivers.
            int[] nearest = Board.nearestIndices(candidates, (int) throwInPoint[0], (int) throwInPoint[1], 4, false, false);
            kicker = teams[teamIndex].slots[nearest[0]];
            kicker.hasKicked = false;
            cameraTarget = kicker;
            int offset;
            // This puts the taker 2000 units outside the line it throws from: 32000 on the left,
            // 856000 on the right.
            if (restartCode == 2) {
                offset = -2000;
            } else {
                offset = 2000;
            }
            throwerOffset = offset;
            kicker.moveTo((int) throwInPoint[0] + offset, (int) throwInPoint[1]);
            Racer[] receivers = new Racer[6];
            throwReceivers = receivers;
            receivers[0] = teams[teamIndex].slots[nearest[1]];
            receivers[1] = teams[teamIndex].slots[nearest[2]];
            receivers[2] = teams[teamIndex].slots[nearest[3]];
            Racer[] opponents = teams[ball.holder.team.side].slots;
            // The holder's three players nearest the spot fill receiver slots 3 to 5, so the array
            // mixes both teams.
            int[] nearestOpponents = Board.nearestIndices(opponents, (int) throwInPoint[0], (int) throwInPoint[1], 3, false, false);
            int holderIndex = ball.holder.team.side;
            throwReceivers[3] = teams[holderIndex].slots[nearestOpponents[0]];
            throwReceivers[4] = teams[holderIndex].slots[nearestOpponents[1]];
            throwReceivers[5] = teams[holderIndex].slots[nearestOpponents[2]];
            // Each receiver gets a distinct random rank from 0 to 5. It sets how far from the spot
            // that receiver stands.
            int[] order = MiscUtils.shuffledRange(throwReceivers.length, 0);
            int k = 0;
            while (true) {
                if (k >= throwReceivers.length) {
                    break;
                }
                Body body = throwReceivers[k];
                int bodyX = body.x;
                int bodyY = body.y;
                // Angles use a circle of 1280 steps scaled by 1000, so dividing by 1000 below
                // gives back the table index.
                int direction = MathUtil.quadrantAngle(bodyX, bodyY, (int) throwInPoint[0], (int) throwInPoint[1], 1280) * 1000;
                int baseX = (int) throwInPoint[0];
                int[] cosTable = MathUtil.cosineTable;
                int tableIndex = direction / 1000;
                int stepX = cosTable[tableIndex];
                int rank = order[k];
                // The x distance factor is rank*30+150 and the y factor is rank*30+50. For rank 2
                // that is 210 and 110.
                int newX = baseX + stepX * (rank * 30 + 150);
                int newY = (int) throwInPoint[1] + MathUtil.sineTable[tableIndex] * (rank * 30 + 50);
                // mirror positions that would land outside the touchline
                if (restartCode == 2 && newX < 34000 || restartCode == 3 && newX > 854000) {
                    newX = (int) throwInPoint[0] * 2 - newX;
                    newY = (int) throwInPoint[1] * 2 - newY;
                }
                throwReceivers[k].moveTo(newX, newY);
                k++;
            }
            Squad home = teams[0];
            // Slot 0 of each team is sent to the middle of its goal line. x = 444000 is halfway
            // between the two touchlines, and the team direction decides which end each team
            // takes.
            if (home.direction == 0) {
                home.slots[0].moveTo(444000, 1320000);
                teams[1].slots[0].moveTo(444000, 95000);
            } else {
                home.slots[0].moveTo(444000, 95000);
                teams[1].slots[0].moveTo(444000, 1320000);
            }
            ballCarrier = null;
            controlledPlayer = null;
            aimTimer = 0;
            kickPhase = 0;
            prepareSetPiece();
            ball.deadBall = true;
            ball.taker = null;
        }
        // Set-up is skipped only on the one call that follows resumed being set, because
        // the flag is cleared here every time.
        resumed = false;
        activityChanged = false;
        loop.start();
        // Screen 3 must stay current. This is the screen pushed by startQuickMatch. The loop also
        // ends when the clock stops.
        while (scene.isCurrent(3) && loop.isRunning()) {
            music.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            playAmbientSounds();
            MapCamera.updateOffsets();
            Body.sort(actors);
            drawMatchFrame();
            int keys = input.computeMaskFlags();
            handleMatchInput(keys);
            // handleMatchInput may leave the screen or stop the clock. Checking again here keeps the
            // rest of the frame from running on a dead match.
            if (!scene.isCurrent(3) || !loop.isRunning()) {
                break;
            }
            // kickPhase: 0 = taker walking to the spot, 1 = turning to face the pitch, 2 or more
            // = aiming.
            if (kickPhase >= 2) {
                // controlledPlayer is set only when the thrower's squad has control mode 1, so only
                // that squad reads the keys.
                if (controlledPlayer != null) {
                    if ((keys & 0x100) != 0) {
                        // Turn and power keys are swapped on the left touchline, so the same key
                        // moves the aim the same way on screen from both sides.
                        if (restartCode == 2) {
                            kickAim.rotateLeft();
                        } else {
                            kickAim.rotateRight();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (restartCode == 2) {
                            kickAim.rotateRight();
                        } else {
                            kickAim.rotateLeft();
                        }
                        controlledPlayer.turnTo(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (restartCode == 2) {
                            kickAim.growGauge();
                        } else {
                            kickAim.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (restartCode == 2) {
                            kickAim.shrinkGauge();
                        } else {
                            kickAim.growGauge();
                        }
                    }
                    // The throw goes when the aim timer has run out or the action key is pressed.
                    // Clearing kickAim before the break means later code must not rely on it.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        releaseThrow(kickAim, throwReceivers);
                        kickAim = null;
                        ball.taker = null;
                        ball.deadBall = false;
                        input.resetSome();
                        setAlternateView(false);
                        cameraTarget = ball;
                        break;
                    }
                }
                // Control mode 2 throws by itself. It waits until no player is being touched, then
                // goes once the shot is ready or the timer runs out.
                if (kicker.team.control == 2) {
                    kicker.turnTo(kickAim.angle);
                    if (hoverSprite == null && corner == null && (kickAim.trackTarget() || aimTimer == 0)) {
                        releaseThrow(kickAim, throwReceivers);
                        kickAim = null;
                        ball.taker = null;
                        ball.deadBall = false;
                        setAlternateView(false);
                        cameraTarget = ball;
                        break;
                    }
                }
            }
            input.resetSome();
            if (hoverSprite != null) {
                // Touching the thrower restarts the set piece from the walking phase. The ball is
                // put back 1000 units below the taker only if its state is 0.
                if (hoverSprite.equals(kicker)) {
                    kickPhase = 0;
                    ballCarrier = kicker;
                    controlledPlayer = null;
                    kickAim = null;
                    if (ball.state == 0) {
                        ball.reset(kicker.targetX, kicker.targetY + 1000, 0);
                    }
                }
                int moveState = hoverSprite.moveState;
                // The touch is dropped once the touched player's move state is 0, 2 or 3. In other
                // states it is kept for the next frame.
                if (moveState == 2 || moveState == 3 || moveState == 0) {
                    hoverSprite = null;
                }
            }
            // 640000 is half of the 1280-step circle, scaled by 1000. A right-side taker faces the
            // opposite way to a left-side taker, which faces 0.
            int facing = 640000;
            if (kickPhase == 0) {
                // The taker is re-sent to the spot every frame until it stands exactly on its
                // target. This moves it again if something pushed it off.
                if (kicker.x == kicker.targetX && kicker.y == kicker.targetY) {
                    int moveState = kicker.moveState;
                    if (moveState == 2 || moveState == 0) {
                        kickPhase = 1;
                        kicker.speed = 0;
                        kicker.moveState = 0;
                        kicker.setState(7);
                        kicker.turnTo(restartCode == 2 ? 0 : 640000);
                        ball.reset(true);
                        ball.reset(kicker.x, kicker.y + 1000, kicker.getHeight() * 1000 - 2000);
                        ball.setHolder(kicker);
                        Racer.lastToucher = kicker;
                        Racer.lastKicker = kicker;
                        ballCarrier = kicker;
                        if (kicker.team.control == 1) {
                            controlledPlayer = kicker;
                        }
                        ball.taker = kicker;
                    }
                } else {
                    kicker.moveTo((int) throwInPoint[0] + throwerOffset, (int) throwInPoint[1]);
                }
            }
            if (kickPhase == 1) {
                if (kicker.moveState == 0) {
                    if (restartCode == 2) {
                        facing = 0;
                    }
                    kicker.turnTo(facing);
                    // Aiming starts only after the turn is complete. aimTimer gets 30000
                    // frame-time units before the throw goes on its own.
                    if (kicker.heading == kicker.targetHeading) {
                        kickPhase = 2;
                        aimTimer = 30000;
                        kickAim = new Shooter(0, kicker.x, kicker.y, kicker.heading, kicker);
                        if (kicker.team.control == 2) {
                            Racer receiver = throwReceivers[1];
                            int power;
                            int direction;
                            if (!receiver.isOut) {
                                // Power grows with distance. It reaches full power at 320 units
                                // (320000 in raw coordinates). For example, distance 160000 with
                                // maxGauge 100 gives 160 * 100 / 320 = 50.
                                power = (int) (kicker.distanceTo(receiver) / 1000L * Shooter.maxGauge[kickAim.mode] / 320L);
                                direction = MathUtil.quadrantAngle(kicker.x, kicker.y, receiver.x, receiver.y, 1280) * 1000;
                            } else {
                                power = Shooter.maxGauge[kickAim.mode];
                                direction = kicker.heading;
                            }
                            kickAim.setTarget(power, direction);
                            // A short timer, so a control-mode-2 throw goes about 2000 units of
                            // frame time after aiming.
                            aimTimer = 2000;
                        }
                    }
                }
            }
            tickBodies();
            if (kickPhase >= 2) {
                MapCamera.followTarget(cameraTarget);
            } else {
                MapCamera.updateTarget((int) throwInPoint[0] + throwerOffset, (int) throwInPoint[1]);
            }
            MapCamera.scrollToTargetX();
            renderer.drawPitch();
            MapCamera.scrollToTargetY();
            renderer.drawPitch();
            loop.waitFrame(frameDelta);
            // The value is clamped to 0 because the release checks above test aimTimer == 0
            // exactly.
            if (aimTimer > 0 && (aimTimer -= frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // A normal exit returns to open play, code 0. If the screen changed or the clock stopped,
        // the throw-in code is kept.
        if (loop.isRunning() && scene.isCurrent(3)) {
            restartCode = 0;
        }
    }

    // Keeps players inside the pitch, lets the ball hit players and resolves tackles on the ball carrier.
    public final void moveUnits() {
        int slot = 0;
        int k = 0;
        while (true) {
            // Both teams are indexed with the home team's slot count, so the two squads must have
            // the same number of slots.
            Racer[] homeSlots = teams[0].slots;
            if (k >= homeSlots.length) {
                break;
            }
            Course.clampPosition(homeSlots[k]);
            Course.clampPosition(teams[1].slots[k]);
            k++;
        }
        if (Racer.holdTimer == 0) {
            Course.collideWithWalls(ball);
        }
        if (Racer.holdTimer == 0) {
            int[] ranks = Squad.ranks;
            int[] permutation = GameTables.yearTeams[year];
            int first;
            // the stronger team tends to get the first collision check
            if (MiscUtils.nextRandom(ranks[permutation[teams[0].teamIndex]] + Squad.ranks[permutation[teams[1].teamIndex]]) <= Squad.ranks[GameTables.yearTeams[year][teams[0].teamIndex]]) {
                first = 1;
            } else {
                first = 0;
            }
            int m = 0;
            while (true) {
                if (m >= teams[0].slots.length) {
                    break;
                }
                Racer racer = teams[first].slots[m];
                if (!racer.isOut) {
                    ball.handleCollision(racer);
                }
                Racer other = teams[(first + 1) % 2].slots[m];
                if (!other.isOut) {
                    ball.handleCollision(other);
                }
                m++;
            }
        }
        Racer carrier = ballCarrier;
        if (carrier != null) {
            int opponent;
            if (carrier.team.side == 0) {
                opponent = 1;
            } else {
                opponent = 0;
            }
            // This loop only leaves by return, so the controlledPlayer tackle check below runs only
            // when the opponent has control mode 1.
            if (teams[opponent].control != 1) {
                while (true) {
                    Racer[] slots = teams[opponent].slots;
                    if (slot >= slots.length) {
                        return;
                    }
                    Body body = slots[slot];
                    // A tackle needs body state 13, an overlap with the carrier, and matchClock
                    // at 2000 or more. Below that, tackles are ignored.
                    if (body.state == 13 && matchClock >= 2000 && body.overlaps(ballCarrier)) {
                        ballCarrier.takeTackle(teams[opponent].slots[slot]);
                        Ball held = ballCarrier.heldBall;
                        if (held != null) {
                            teams[opponent].slots[slot].tryCatch(held);
                            ballCarrier.releaseBall();
                            // The tackler takes the ball and gets its control locked. ballCarrier
                            // is cleared so no second tackle is tried in this frame.
                            teams[opponent].slots[slot].kickForward(5000, 40000, true);
                            ballCarrier = null;
                            return;
                        }
                    }
                    slot++;
                }
            }
            if (controlledPlayer != null && controlledPlayer.state == 13 && matchClock >= 2000 && carrier.overlaps(controlledPlayer)) {
                ballCarrier.takeTackle(controlledPlayer);
                Ball held = ballCarrier.heldBall;
                if (held != null) {
                    controlledPlayer.tryCatch(held);
                    ballCarrier.releaseBall();
                    controlledPlayer.kickForward(5000, 40000, true);
                    ballCarrier = null;
                    return;
                }
            }
        }
    }

    public void centerCamera(Assets gameHost) {
        // When a set piece is resumed at the same screen size, the camera is left where it was.
        if (resumed && !activityChanged) {
            return;
        }
        MapCamera.viewWidth = layoutWidth * 1000;
        MapCamera.viewHeight = layoutHeight * 1000;
        // Both bound entries on each axis are set to the origin, scaled by 1000 like the camera
        // position.
        int[] boundsX = MapCamera.viewSizeX;
        boundsX[0] = layoutWidth * 1000;
        boundsX[1] = layoutWidth * 1000;
        int[] boundsY = MapCamera.viewSizeY;
        boundsY[0] = layoutHeight * 1000;
        boundsY[1] = layoutHeight * 1000;
    }

    public final void releaseThrow(Shooter shooter, Racer[] receivers) {
        // Power is scaled by 8000/120, so 120 becomes 8000 and 60 becomes 4000.
        ball.kick(shooter.angle, 124444, shooter.gauge * 8000 / 120);
        // This must run before ballCarrier is cleared below.
        ballCarrier.setState(8);
        for (int k = 0; k < receivers.length; k++) {
            receivers[k].faceBall();
        }
        cameraTarget = ball;
        ballCarrier = null;
        controlledPlayer = null;
    }

    // Detects fouls, goals and balls crossing the lines, then runs the matching restart.
    public final void updateState() {
        // spotlightTimer counts down by frame time. At zero or below it is clamped to 0 and the active
        // unit is released.
        int remaining = spotlightTimer -= frameDelta;
        long[] topCrossing = null;
        int fallback = 0;
        if (remaining <= 0) {
            spotlightTimer = 0;
            defendingKeeper = null;
        }
        if (matchClock / 1000 == 0) {
            restartCode = 18;
        }
        nearestPlayer = Board.pickNearest(teams[0], teams[1], ball);
        if (restartCode == 0) {
            if (Racer.freeKickTeam == null && !offsideCalled) {
                offsideCalled = Racer.checkOffside();
            }
            long[] bottomCrossing;
            // Lines only count in open play with no set piece active. The top line is y = 82000
            // and the bottom line is y = 1334000, both from x = 34000 to 854000.
            if (ball.y < 82000 && Racer.holdTimer == 0) {
                topCrossing = MathUtil.lineIntersection(34000L, 82000L, 854000L, 82000L, ball.prevX, ball.prevY, ball.x, ball.y);
                bottomCrossing = null;
            } else if (ball.y > 1334000 && Racer.holdTimer == 0) {
                bottomCrossing = MathUtil.lineIntersection(34000L, 1334000L, 854000L, 1334000L, ball.prevX, ball.prevY, ball.x, ball.y);
            } else {
                bottomCrossing = null;
            }
            Squad foulTeam = Racer.freeKickTeam;
            if (foulTeam != null) {
                // fallback is never changed from 0, so side is 1 for direction 0 and 0 otherwise.
                int side = foulTeam.direction == 0 ? 1 : fallback;
                if (MapCamera.inPenaltyArea(Racer.freeKickX, Racer.freeKickY, side)) {
                    restartCode = 15;
                } else {
                    restartCode = 12;
                }
            } else if (topCrossing != null) {
                int ballX = ball.x;
                // A goal is scored between x = 381000 and 507000 (444000 ± 63000) and below height
                // 46000. Anything else over the line is a goal kick or a corner.
                if (ballX >= 381000 && ballX <= 507000 && ball.z < 46000) {
                    restartCode = 13;
                } else {
                    // scheduleTimer (sound 14) also plays for a miss within the wider band
                    // 323000–565000 (444000 ± 121000).
                    if (ballX >= 323000 && ballX <= 565000) {
                        scheduleTimer();
                    }
                    // The last toucher's direction picks a goal kick (8–11) or a corner (4–7). The
                    // ball's side of x = 444000 picks which of the pair.
                    if (ball.holder.team.direction == 0) {
                        if (ball.x < 444000) {
                            restartCode = 8;
                        } else {
                            restartCode = 9;
                        }
                    } else if (ball.x < 444000) {
                        restartCode = 4;
                    } else {
                        restartCode = 5;
                    }
                }
            } else if (bottomCrossing != null) {
                int ballX = ball.x;
                if (ballX >= 381000 && ballX <= 507000 && ball.z < 46000) {
                    restartCode = 14;
                } else {
                    if (ballX >= 323000 && ballX <= 565000) {
                        scheduleTimer();
                    }
                    if (ball.holder.team.direction == 1) {
                        if (ball.x < 444000) {
                            restartCode = 10;
                        } else {
                            restartCode = 11;
                        }
                    } else if (ball.x < 444000) {
                        restartCode = 6;
                    } else {
                        restartCode = 7;
                    }
                }
            } else {
                int ballX = ball.x;
                // crossesLine is called with the ball's last step against the touchline before it
                // counts as a throw-in.
                if (ballX < 34000 && MathUtil.crossesLine(34000L, 82000L, 34000L, 1334000L, ball.prevX, ball.prevY, ballX, ball.y)) {
                    restartCode = 2;
                } else {
                    int otherX = ball.x;
                    if (otherX > 854000 && MathUtil.crossesLine(854000L, 82000L, 854000L, 1334000L, ball.prevX, ball.prevY, otherX, ball.y)) {
                        restartCode = 3;
                    }
                }
            }
        }
        // Each set piece runs with the code still set. playThrowIn sets it back to 0 only on a
        // normal exit.
        switch (restartCode) {
            case 1:
            case 17:
                startKickOff();
                return;
            case 2:
            case 3:
                sfx.playIfIdle(8, 2000);
                playThrowIn();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
                sfx.playIfIdle(8, 2000);
                playCornerKick();
                return;
            case 8:
            case 9:
            case 10:
            case 11:
                sfx.playIfIdle(8, 2000);
                playGoalKick();
                return;
            case 12:
                sfx.playIfIdle(8, 2000);
                playFreeKick();
                return;
            case 13:
            case 14:
                onGoal();
                return;
            case 15:
                sfx.playIfIdle(8, 2000);
                scheduleTimer();
                playPenalty();
                return;
            case 18:
                if (halfTime && !secondHalf) {
                    renderer.setScene(9);
                } else {
                    renderer.setScene(8);
                }
                // The bonus is only given the first time, because a non-zero bonus is left as it
                // is.
                if (countdown == 0) {
                    countdown = 4000;
                }
                break;
            default:
                break;
        }
    }

    public void initFormation(boolean useTable) {
        // This random 32-entry layout is kept unless a table is used. Year 0 has no table, so it
        // always gets the random layout.
        int[] layout = MiscUtils.shuffledRange(32, 0);
        if (useTable) {
            int set = year;
            if (set != 1) {
                if (set != 2) {
                    if (set != 3) {
                        if (set == 4) {
                            layout = GameTables.permutationD;
                        }
                    } else {
                        layout = GameTables.permutationC;
                    }
                } else {
                    layout = GameTables.permutationB;
                }
            } else {
                layout = GameTables.permutationA;
            }
        }
        if (year == 0) {
            year = 5;
            // Year 0 becomes year 5. Slot 5 gets a permutation built for the home team, and
            // playerTeam is moved to its remapped index.
            GameTables.yearTeams[5] = findTeamRow(playerTeam);
            playerTeam = indexOfValue(playerTeam, GameTables.yearTeams[5]);
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 4; col++) {
                // 8 rows of 4 use exactly 32 entries, so every layout table needs at least 32
                // values.
                int value = groupTeams[row][col] = layout[row * 4 + col];
                groupOrder[row][col] = value;
            }
        }
        teamRatings = MiscUtils.shuffledRange(32, 0);
        for (int row = 0; row < 8; row++) {
            // These six pairs, (0,1) (2,3) (0,2) (1,3) (0,3) (1,2), are every pairing within a row
            // of four.
            int[][] rowPairs = groupFixtures[row];
            int[] slots = groupTeams[row];
            rowPairs[0][0] = slots[0];
            rowPairs[0][1] = slots[1];
            rowPairs[1][0] = slots[2];
            rowPairs[1][1] = slots[3];
            rowPairs[2][0] = slots[0];
            rowPairs[2][1] = slots[2];
            rowPairs[3][0] = slots[1];
            rowPairs[3][1] = slots[3];
            rowPairs[4][0] = slots[0];
            rowPairs[4][1] = slots[3];
            rowPairs[5][0] = slots[1];
            rowPairs[5][1] = slots[2];
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 6; col++) {
                int[] result = groupGoals[row][col];
                // Every pairing result starts at -1 on both sides.
                result[0] = -1;
                result[1] = -1;
            }
        }
        for (int row = 0; row < 32; row++) {
            for (int col = 0; col < 7; col++) {
                teamStats[row][col] = 0;
            }
        }
        for (int row = 0; row < 30; row++) {
            int[] entry = bracket[row];
            entry[0] = -1;
            entry[1] = -1;
            entry[2] = 0;
        }
        goalAngle = 0;
        pendingNotice = 0;
        goalFlags = new byte[7];
        // One row of seven flags per team.
        attackBuffer = new byte[2][7];
        goalBuffer = new byte[7];
        resetRecords();
    }

    // Picks two random teams (only enabled ones in the limited version) and opens the match screen.
    public void startQuickMatch() {
        if (isIdle()) {
            AdControls.hideBanner(assets);
        }
        spectating = true;
        year = 0;
        // previousTeam keeps the old home team before it is overwritten.
        previousTeam = playerTeam;
        int[] order = MiscUtils.shuffledRange(GameTables.yearTeams[0].length, 0);
        int picked = 0;
        // The first two eligible entries of a random order become home and away. With fewer than
        // two eligible teams, opponentTeam keeps its old value.
        for (int k = 0; k < order.length; k++) {
            if (!isIdle() || GameTables.enabledFlags[order[k]]) {
                if (picked != 0) {
                    opponentTeam = order[k];
                    break;
                }
                playerTeam = order[k];
                picked = 1;
            }
        }
        continuing = false;
        // Screen 3 is the one playThrowIn requires to stay current.
        scene.push(3);
        music.stop(1);
    }

    public void handleToggleKey(int keys) {
        if ((keys & 0x800000) != 0) {
            // The flag is flipped first and the new value is applied and shown.
            showPad(guideOn ^= true);
            input.setHighlighted(guideOn);
            sfx.playSound(0);
        }
    }

    // session and scenes

    /**
     * Scene 28, the start of a fresh session: a blank screen, then the save data migration, whose
     * flag the update notice of scene 32 reads.
     */
    public void runLoading() {
        showLogo(resumed);
        if (loop.isRunning()) {
            checkVersion();
            scene.push(32);
        }
    }

    /**
     * On the first load of a start the two roster slots are made, and the team records are
     * copied from the assets into the store when it holds none, before anything reads them: a new
     * install, which gets the current version so that checkVersion finds nothing to migrate.
     * Every session the camera's view follows the logical screen setupScreen made.
     */
    public void loadResources(boolean first) {
        if (first) {
            rosters = new RosterStore[2];
            if (saveStore.readBlock(1, 0) == null) {
                loadStageData();
                saveStore.writeString(0, 0, "4.0.2");
            }
        }
        centerCamera(assets);
    }

    /**
     * Applies the screen options: FULLSCREEN (row 0) and ORIENTATION (row 1; 0 auto, 1 portrait,
     * 2 landscape, the codes ScreenSync takes).
     */
    public void applySettings() {
        screenSync.requestFullscreen(assets, options.getValue(2, 0) == 1);
        screenSync.requestOrientation(assets, options.getValue(2, 1), false);
    }

    /**
     * Applies the options to the game. initial also sets the language of the menus, which the
     * settings menu does itself after a change.
     */
    public void loadSettings(boolean initial) {
        language = options.getValue(5, 0);
        setSpeed();
        updateScrollSpeed();
        gameTime = options.getValue(0, 1);
        gameLevel = options.getValue(0, 0);
        // AUTO MODE lets the computer move the player's side (control 2); a watched match always
        // does.
        homeControl = options.getValue(1, 0) == 1 || spectating ? 2 : 1;
        controlGuide = options.getValue(2, 6);
        ballType = options.getValue(4, 0);
        // Record 0 key 3 is set while the sound is off.
        SoundPlayer.muted = saveStore.isSet(0, 3);
        music.setVolume(SoundPlayer.muted ? 0 : options.getValue(3, 0) * 10);
        sfx.setVolume(options.getValue(3, 1) * 10);
        if (initial) {
            applyLanguage();
        }
    }

    /**
     * The sound button: sound that is on goes off, and off comes back at the option volume.
     * sound is the effect played when it comes back, -1 for none.
     */
    public void setSoundState(boolean mute, int sound) {
        saveStore.putBoolean(0, 3, mute);
        SoundPlayer.muted = mute;
        music.setVolume(mute ? 0 : options.getValue(3, 0) * 10);
        if (!mute && sound >= 0) {
            sfx.playSound(sound);
        }
    }

    /**
     * The back key: the Activity's dialog asks before quitting, and OK moves to scene 1, which
     * ends the session.
     */
    public void confirmQuit() {
        DialogTask dialog = new DialogTask(((DialogActivity) assets.context).dialogBuilder);
        if (dialog.showOptions(android.R.drawable.ic_dialog_alert, null, GameTables.quitConfirm[language],
                GameTables.okLabel[language], GameTables.cancelLabel[language]) == 0) {
            scene.push(1);
        }
    }

    /**
     * The hub's back button: YES leaves the tournament for the title.
     */
    public void handleBackButton() {
        ChoiceDialog dialog = new ChoiceDialog(GameTables.exitConfirm[language], GameTables.yesOption[language],
                GameTables.noOption[language], 1, 0, 80, 180, 60, true, frameDelta);
        dialog.setSounds(sfx);
        if (dialog.run(renderer, assets, input, loop)) {
            scene.push(2);
        } else {
            dialog.drawHint(renderer);
        }
    }

    // True when the touch is on the ranking list panel (layout 8, 36, 224 by 196).
    public boolean isInListArea() {
        return MathUtil.rectsOverlap(renderer.toScreenX(8), renderer.toScreenY(36), Engine.graphics.scaleX * 224.0F,
                Engine.graphics.scaleY * 196.0F, input.getTouchX(), input.getTouchY(), 1.0F, 1.0F);
    }

    /**
     * Title buttons: touch (32) and sound (262144); once the menu is enabled also quit (256) and
     * help (1024).
     */
    public void layoutMenu() {
        input.setFlags(menuEnabled ? 263456 : 262176);
        input.setSlot(256, 1, 0, 0);
        input.setSlot(1024, 1, 1, 0);
        input.setSlot(262144, 3, 0, 0);
    }

    /**
     * Settings buttons: touch (32), back (512), previous (2048) and next (4096). The loop switches
     * edit (8192) and sound (262144) on for the pages that have them.
     */
    public void refreshMenu() {
        input.setMode(1);
        // 6688 is 4096 plus 2048 plus 512 plus 32.
        input.setFlags(6688);
        input.setSlot(512, 1, 0, 0);
        input.setSlot(2048, 3, 0, 0);
        input.setSlot(4096, 3, 1, 0);
        input.setSlot(8192, 3, 0, 1);
        input.setSlot(262144, 3, 0, 1);
    }

    // saveSettings writes the tournament tables to record 0; the goal table is one of them.
    public boolean hasSavedGame() {
        return saveStore.readBlock(0, 18) != null;
    }

    /**
     * Reads back what saveSettings wrote, slot for slot. Bytes come back signed, so -1 entries
     * survive.
     */
    public void loadTables() {
        playerTeam = saveStore.getValue(0, 15);
        round = saveStore.getValue(0, 16);
        averageSpeed = saveStore.getValue(0, 17);
        goalFlags = saveStore.readBlock(0, 19);
        attackBuffer[0] = saveStore.readBlock(0, 20);
        attackBuffer[1] = saveStore.readBlock(0, 21);
        goalBuffer = saveStore.readBlock(0, 22);
        year = saveStore.getValue(0, 57) + 1;

        byte[] groupData = saveStore.readBlock(0, 23);
        // the standings order starts from the draw; the hub sorts it by the loaded tables
        for (int i = 0; i < 32; i++) {
            groupTeams[i / 4][i % 4] = groupOrder[i / 4][i % 4] = groupData[i];
        }
        byte[] ratingData = saveStore.readBlock(0, 24);
        for (int i = 0; i < 32; i++) {
            teamRatings[i] = ratingData[i];
        }
        byte[] fixtureData = saveStore.readBlock(0, 25);
        byte[] resultData = saveStore.readBlock(0, 26);
        for (int i = 0; i < 96; i++) {
            groupFixtures[i / 12][(i / 2) % 6][i % 2] = fixtureData[i];
            groupGoals[i / 12][(i / 2) % 6][i % 2] = resultData[i];
        }
        byte[] statData = saveStore.readBlock(0, 27);
        for (int i = 0; i < 224; i++) {
            teamStats[i / 7][i % 7] = statData[i];
        }
        byte[] bracketData = saveStore.readBlock(0, 28);
        for (int i = 0; i < 90; i++) {
            bracket[i / 3][i % 3] = bracketData[i];
        }
        byte[] goalData = saveStore.readBlock(0, 18);
        byte[] cardData = saveStore.readBlock(0, 29);
        for (int i = 0; i < 832; i++) {
            goalCounts[i / 26][i % 26] = goalData[i];
            cardCounts[i / 26][i % 26] = cardData[i];
        }
        byte[] conditionData = saveStore.readBlock(0, 30);
        for (int i = 0; i < 26; i++) {
            conditions[i][0] = conditionData[i];
        }
    }
}
