package app.game;

import ads.AdControls;
import app.engine.ExecuteTask;
import app.engine.FrameClock;
import app.engine.Graphics;
import app.engine.HudOverlay;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Music;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.engine.ScreenSync;
import app.engine.SoundPlayer;
import app.engine.StatusPanel;
import app.game2.LivesBar;
import app.game2.ReleaseChecker;

public class SoccerGame {
    public static int cycles;
    public static boolean shortMatch;
    public static Ball ball;
    public static boolean skipHistory;
    public static int shooterIndex;
    public static int previousFirstTeam;
    public static boolean keepSides;
    public static Shooter activeMove;
    public static boolean skipResultScreen;
    public static int concedingTeam;
    public static int halfTimeTimer;
    public static boolean paused2;
    public static Body[] actors;
    public static int firstTeam;
    public static boolean landscape;
    public static int displayedRound;
    public static int scoringTeam;
    public static boolean fadeOut;
    public static Body activeActor;
    public static int resultPhase;
    public static boolean goalScored;
    public static int matchTimer;
    public static int aimTimer;
    public static int homeScore2;
    public static Racer activeUnit;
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
     * kick-off, and 18 is set once deathCounter is below 1000.
     */
    public static int difficulty;
    public static int firstShooter;
    public static HudOverlay input;
    public static int stageTimer;
    public static int fadeCount;
    public static int awayShots;
    public static StatusPanel promoButton;
    public static int secondShooter;
    public static int savedCursorColumn;
    public static boolean hasSelection;
    public static int homeLevel;
    public static int awayLevel;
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
    public static Racer goalkeeper;
    public static int selectedFormation;
    public static int cameraStartX;
    public static boolean canContinue;
    public static ChoiceDialog dialog;
    public static boolean menuEnabled;
    public static int[] matchPiece;
    public static boolean isStageClear;
    public static PickerModel titleMenu;
    public static int[] matchPiece1;
    public static int homeKit;
    public static TextCycler settingsMenu;
    public static TuningOption aiState;
    public static int cornerCount;
    public static int[] homeScore;
    public static int frameDelay;
    public static int[] awayScore;
    public static int setPieceTimer;
    public static int[] winnerPiece;
    public static int pieceIndex;
    public static int[] activeTeamIds;
    public static Racer shooter;
    public static int minuteCount;
    public static int tournamentRound;
    public static int extraTime;
    public static int menuColumn;
    public static int tournamentStage;
    public static int[][] kickResults;
    public static boolean penaltyActive;
    public static int menuPage;
    public static int groupIndex;
    public static Racer tackler;
    public static float scale;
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
    public static int score;
    public static int cursorRow;
    public static boolean soundOn;
    public static int cursorColumn;
    public static int coins;
    public static Assets assets;
    public static int deathCounter;
    public static int editMode;
    public static boolean firstRound;
    public static int baseSize = 240;
    public static int timeLeft;
    public static int formationSlot;
    public static int coinsEarned;
    public static int delay;
    public static int usedCount;
    public static int countdown;
    public static int gameMode;
    public static int usageLimit;
    public static int pendingSlot;
    public static int coinCount;
    public static int selectedRow;
    public static boolean whistleSounded;
    public static int cupStage;
    public static boolean vibrationOn;
    public static int swipeY;
    public static int rewardTimer;
    public static int speed = 1;
    public static int selectedColumn;
    public static int rewardAmount;
    public static boolean versionUpdated;
    public static int elapsedTime;
    public static int rewardState;
    public static FrameClock loop;
    public static boolean choosingKeeper;
    public static Racer scorer;
    public static boolean loaded;
    public static int averageSpeed;
    public static int pendingNotice;
    public static int tapCount;
    public static Racer assistPlayer;
    public static boolean running;
    public static byte[] championCounts;
    public static float scrollY;
    public static boolean ticketActive;
    public static Engine board;
    public static int[][] playerGoals;
    public static float prevScrollY;
    public static int kickingTeam;
    public static ReleaseChecker adLoader;
    public static int[][] colMap;
    public static float dragRefY;
    public static int activeSide;
    public static LivesBar overlay;
    public static boolean returnToMatch;
    public static int kickX;
    public static Palette saveStore;
    public static boolean inMatch;
    public static int kickY;
    public static ScreenSync textLoader;
    public static boolean overlayMode;
    public static int kickOffsetX;
    public static Music inputHandler;
    public static int kickerOffsetY;
    public static SoundPlayer sfx;
    public static boolean battleOver;
    public static boolean substitutionMade;
    public static int kickAngle;
    public static ChoiceItem activeStage;
    public static int counter;
    public static int ballType;
    public static int kickPower;
    public static boolean editingName;
    public static NameEditor nameEditor;
    public static int phase3;
    public static RecentValues scene;
    public static int homeControl;
    public static int[] savedFormation;
    public static int goalAngle;
    public static int offsetX2;
    public static Course[] balls;
    public static int shotDelay;
    public static int frameSpeed;
    public static int round;
    public static PlayerSprite[] awayTeams;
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
    public static int defaultLane;
    public static int wallSize;
    public static Racer ballTarget;
    public static float dragStartY;
    public static int shotType;
    public static int comboLevel;
    public static Racer fallingBlock;
    public static boolean won;
    public static int lastPitch;
    public static Racer ball2;
    public static boolean wonChampionship;
    public static int shootoutRound;
    public static String[] savedNames = new String[2];
    public static final int[] speedSteps = {20, 30, 40};
    public static int language = 0;
    public static int offsetY = 0;
    public static int counterY = 0;
    public static ExecuteTask serviceBridge = null;
    public static RosterStore[] rosters;
    /**
     * Multiplying before dividing keeps the 9/5 and 11/6 entries exact to the integer.
     */
    public static int[] heightTable = {
            Shooter.maxTurn / 6,
            Shooter.maxTurn / 5,
            Shooter.maxTurn / 5,
            Shooter.maxTurn / 2,
            Shooter.maxTurn * 9 / 5,
            Shooter.maxTurn * 9 / 5,
            Shooter.maxTurn * 11 / 6};
    public static int[][] formationSlots = new int[8][4];
    public static int[][] formationRoles = new int[8][4];
    public static int[][][] gridC = new int[8][6][2];
    public static int[][][] blocked = new int[8][6][2];
    public static int[] teamRatings = new int[32];
    public static int[][] colorTable = new int[32][7];
    public static int[] scratchPair = new int[2];
    public static int[] colTable = new int[2];
    public static int[][] goalCounts = new int[53][26];
    public static byte[][] levelTable = new byte[53][26];
    public static byte[][] actionMap = new byte[26][2];
    public static int conditionMode = 2;
    public static int[][] angleTable = new int[30][3];
    public static byte[] goalFlags = new byte[7];
    public static byte[][] attackBuffer = new byte[2][7];
    public static byte[] goalBuffer = new byte[7];
    public static byte[] staminaPercent = new byte[26];
    public static int[][] formationTable = new int[2][26];
    public static int[] countsA = new int[2];
    public static int[] countsB = new int[2];
    public static int activeTeamId = 0;
    public static int activeTarget = 0;
    public static final int[] comboTable = {20, 15, 10};
    public static boolean continuing = false;
    public static int selectedIndex = -1;
    public static final int[][] homeFormation = {
            {5, 0}, {28, 0}, {51, 0}, {5, 24}, {28, 24}, {51, 24}, {0, 41}, {56, 41}, {5, 66}, {51, 66}, {28, 73}};
    public static final int[][] awayFormation = {
            {8, 20}, {27, 20}, {46, 20}, {65, 20}, {84, 20}, {103, 20}, {17, 32}, {36, 32}, {55, 32}, {74, 32}, {93, 32}};
    public static PickerModel newGameMenu = new PickerModel(GameData.cursorImage, null, 0);
    public static PickerModel continueMenu = new PickerModel(GameData.cheerImage, null, 0);
    public static PickerModel liteNewGameMenu = new PickerModel(GameData.diveImage, null, 0);
    public static PickerModel liteContinueMenu = new PickerModel(GameData.smallFontImage, null, 0);
    public static PickerModel gameSelectMenu = new PickerModel(GameData.largeFontImage, null, 0);
    public static PickerModel yearMenu = new PickerModel(GameData.trophyImage, null, 0);
    public static PickerModel fontLarge = new PickerModel(GameData.medalImage, null, 0);
    public static PickerModel teamMenu = new PickerModel(GameData.whistleImage, null, 0);
    public static PickerModel confirmMenu = new PickerModel(GameData.flagImage, null, 0);
    public static PickerModel helpMenu = new PickerModel(GameData.prevButtonImage, null, 0);
    public static PickerModel recordMenu = new PickerModel(GameData.activeButtonImage, null, 0);
    public static GameState options = new GameState();
    public static KeyBindings messages = new KeyBindings(0);
    public static boolean restarted = false;
    public static boolean endingFlag = false;
    public static int replayFrame = 0;
    public static Racer[] awayTeams2 = new Racer[11];
    public static final int[] rankWeights = {45, 40, 35, 30, 25, 15, 5, 3, 1, 1};
    public static int penaltyIndex = 0;
    /**
     * bonusCosts and bonusTiers are indexed by penaltyIndex, which nextRandom(2) keeps at 0 or 1.
     */
    public static final int[] bonusCosts = {3273, 1390};
    public static final int[] bonusTiers = {1, 2};
    public static int moveCooldown;
    public static Racer ballReset;
    public static boolean skipFoulOwner;
    public static int autoMode;

    // A team lacks players when fewer than 11 of its 26 have at most one card.
    public boolean lacksPlayers(int team) {
        int available = 0;
        for (int player = 0; player < 26; player++) {
            if (levelTable[team][player] <= 1) {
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
        input.setAutoHide(teams[0].strengthB == 2);
    }

    public void runFormationEdit() {
        if (isIdle()) {
            AdControls.hideBanner(assets);
        }
        if (overlayMode) {
            board.prepareScreen(colIndex, true, 0);
        }
        // The snapshot is only retaken on a fresh entry or after restarted. A restored editor
        // keeps the earlier copy, so cancel still reverts to the state before the first entry. The
        // copy takes 81 cells, so the grid must hold at least 81.
        if (!loaded || restarted) {
            restarted = false;
            savedFormation = new int[81];
            int[] current = Squad.grids[GameTables.playerPermutations[cycles][rosters[0].teamIndex]];
            System.arraycopy(current, 0, savedFormation, 0, savedFormation.length);
        }
        input.setFlags(33312);
        input.setSlot(32768, 1, 0, 1);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
        if (!inMatch) {
            loaded = false;
            running = false;
        }
        int returnScene;
        if (overlayMode) {
            returnScene = 4;
        } else {
            returnScene = 17;
        }
        Graphics view = Engine.graphics;
        float width = view.scaleX * 144.0F;
        float height = view.scaleY * 189.0F;
        loop.start();
        int dragSlot = -1;
        int touchColumn = -1;
        int touchRow = -1;
        int dragCell = -1;
        while (scene.isCurrent(29) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            overlay.advance(frameDelta);
            board.beginFrame();
            board.drawFormationEditor(rosters[0], inMatch, dragSlot, touchColumn, touchRow, dragCell);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
            showPromo();
            int event = input.computeFlags();
            if (event != Integer.MIN_VALUE) {
                if (event != 4194304) {
                    // Touch inside the pitch grid: remember the cell and, if nothing is dragged yet, pick it up.
                    if (event == 1073741824 && MathUtil.rectsOverlap(board.toScreenX(49), board.toScreenY(29), width, height, input.getPivotX(), input.getPivotY(), 1.0F, 1.0F)) {
                        // touchColumn and touchRow keep absolute unit positions, which the release
                        // branch reuses. A touch at unit column 60 gives column 17, touchColumn 60
                        // and grid column 11.
                        int column = (int) ((input.getPivotX() - board.toScreenX(43)) / Engine.graphics.scaleX);
                        touchColumn = column + 43;
                        float offsetY = input.getPivotY() - board.toScreenY(7);
                        Graphics current = Engine.graphics;
                        float cellHeight = current.scaleY;
                        int row = (int) (offsetY / cellHeight);
                        touchRow = row + 7;
                        if (dragSlot < 0) {
                            column -= 6;
                            row -= 22;
                            // Subtracting 6 and 22 moves the pick-up cell's origin from (43, 7) to
                            // (49, 29), the corner of the hit rectangle. The release at 238
                            // subtracts from the same origin, so pick-up and drop index the same
                            // grid.
                            dragCell = gridIndex(column, row, (int) (width / current.scaleX), (int) (height / cellHeight));
                            dragSlot = slotAt(dragCell);
                        }
                    }
                } else {
                    sfx.playSound(1);
                    scene.push(returnScene);
                    if (inMatch) {
                        Squad team = teams[0];
                        team.engine.loadBoard(team.getGrid());
                    }
                }
            } else {
                // Release: drop the dragged player on the touched cell if it is free.
                if (dragSlot >= 0) {
                    touchColumn -= 49;
                    Graphics current = Engine.graphics;
                    int targetCell = gridIndex(touchColumn, touchRow - 29, (int) (width / current.scaleX), (int) (height / current.scaleY));
                    int targetSlot = slotAt(targetCell);
                    if (targetSlot >= 0 && targetSlot != dragSlot) {
                        sfx.playSound(3);
                    } else {
                        sfx.playSound(0);
                        int[][] grids = Squad.grids;
                        int[] slots = GameTables.playerPermutations[cycles];
                        RosterStore squad = rosters[0];
                        int formation = squad.teamIndex;
                        // The source cell is cleared before the target is written. Dropping a
                        // player on its own cell (targetSlot == dragSlot) therefore leaves it in
                        // place instead of erasing it.
                        grids[slots[formation]][dragCell] = 0;
                        Squad.grids[slots[formation]][targetCell] = squad.ids[dragSlot];
                    }
                }
                dragSlot = -1;
                touchColumn = -1;
                touchRow = -1;
                dragCell = -1;
            }
            // The back flag is cleared before onBack so one press is handled only once.
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                onBack();
            }
            // Cancel: restore the formation saved on entry.
            if ((0x10000 & event) != 0) {
                sfx.playSound(2);
                System.arraycopy(savedFormation, 0, Squad.grids[GameTables.playerPermutations[cycles][rosters[0].teamIndex]], 0, savedFormation.length);
                scene.push(returnScene);
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        // In a match the restore flags are only cleared when the editor exits to a scene other
        // than returnScene. Outside a match they were already cleared at 178.
        if (loop.isRunning() && inMatch && !scene.isCurrent(returnScene)) {
            loaded = false;
            running = false;
        }
        if (overlayMode) {
            board.closeScreen();
            board.applyLineup(scene.isCurrent(3), teams);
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
        if (Racer.focusTeam.direction == 0) {
            flipped = 1;
        } else {
            flipped = 0;
        }
        // Setup runs only on a fresh entry. After a restore, the kicker, wall and phase carry
        // over, and the flags are cleared at 433 so the next entry sets up again.
        if (!loaded) {
            if (landscape) {
                board.setScene(5);
            } else {
                board.setScene(4);
            }
            setSetPieceMode(true);
            Racer.resetFocus();
            eventTimer = 0;
            int team = Racer.focusTeam.strengthA;
            kickingTeam = team;
            activeSide = team == 0 ? 1 : 0;
            Squad attackers = teams[team];
            Board attackFormation = formations[team];
            int attackSide = attackers.direction;
            attackers.invokeAction(attackFormation, attackSide, 4, attackSide);
            Squad defenders = teams[activeSide];
            defenders.invokeAction(formations[activeSide], defenders.direction, 4, teams[kickingTeam].direction);
            kickX = Racer.focusX;
            int startY = Racer.focusY;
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
            int kickerIndex = !MapCamera.inTopZone(kickX, kickY, teams[kickingTeam].direction)
                    ? (flipped == 0 && kickY < 888000 || flipped != 0 && kickY > 528000 ? teams[kickingTeam].pickBestSlotFor(kickX, kickY, 5) : teams[kickingTeam].pickBestSlot())
                    : 0;
            Racer chosen = teams[kickingTeam].slots[kickerIndex];
            ball2 = chosen;
            chosen.isPaused = false;
            activeActor = chosen;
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
            int offsetY = kickerOffsetY = sin[goalAngle / 1000] * 40;
            ball2.moveTo(kickX - kickOffsetX, kickY - offsetY);
            // excludedPlayers holds only the kicker. keepAway then holds every other player of
            // both teams 120000 from the spot, and this repeats every frame at 643.
            Racer[] kickers = new Racer[1];
            excludedPlayers = kickers;
            kickers[0] = ball2;
            Board.moveTowardTargets(teams[0].slots, kickX, kickY, 120000, kickers, true, false);
            Board.moveTowardTargets(teams[1].slots, kickX, kickY, 120000, excludedPlayers, true, false);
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
                Racer[] wallTeam = teams[activeSide].slots;
                wallIndices = Board.nearestIndices(wallTeam, kickX + cos[goalAngle / 1000] * 120, kickY + sin[goalAngle / 1000] * 120, wallSize, false, true);
                int sideAngle = MathUtil.wrapSum(goalAngle, -320000, 1280000);
                int frontX = kickX + cos[goalAngle / 1000] * 120;
                int sideIndex = sideAngle / 1000;
                int sideCos = cos[sideIndex];
                int size = wallSize;
                // The wall is centred on a point 120 table steps in front of the ball toward goal.
                // It starts (size*20/2-10) steps to one side, a quarter turn (320000) off
                // goalAngle, and then steps 20 per player the opposite way. For 4 players the
                // offsets are 30, 10, -10 and -30.
                int posX = frontX + sideCos * (size * 20 / 2 - 10);
                int posY = kickY + sin[goalAngle / 1000] * 120 + sin[sideIndex] * (size * 20 / 2 - 10);
                int stepAngle = MathUtil.wrapSum(goalAngle, 320000, 1280000);
                for (int n = 0; n < wallSize; n++) {
                    teams[activeSide].slots[wallIndices[n]].moveTo(posX, posY);
                    int stepIndex = stepAngle / 1000;
                    posX += MathUtil.cosineTable[stepIndex] * 20;
                    posY += MathUtil.sineTable[stepIndex] * 20;
                }
            }
            int lineIndex = Board.secondLowestX(teams[activeSide].slots, true);
            int lineY = teams[activeSide].slots[lineIndex].targetB;
            // Keep attackers behind the defensive line.
            for (int index = 0; index < teams[kickingTeam].slots.length; index++) {
                Squad attacking = teams[kickingTeam];
                Racer player = attacking.slots[index];
                if (attacking.direction == 0) {
                    if (player.targetB < lineY) {
                        player.moveTo(player.targetA, lineY);
                    }
                } else {
                    if (player.targetB > lineY) {
                        player.moveTo(player.targetA, lineY);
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
            ballTarget = null;
            fallingBlock = null;
            prepareSetPieceView();
            Ball heldBall = ball;
            heldBall.controlled = true;
            heldBall.currentTarget = null;
            setPieceActive = true;
        }
        if (ball2.team.strengthA == 0) {
            setupSetPieceButtons();
        }
        loaded = false;
        running = false;
        loop.start();
        while (scene.isCurrent(3) && loop.isRunning()) {
            // Each frame handles phases in the order 2, 3, 0, 1. A switch from 2 to 3 therefore
            // kicks in the same frame, and a switch from 0 to 1 starts turning at once.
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
                    if ((keys & 0x100) != 0) {
                        if (flipped != 0) {
                            activeMove.rotateLeft();
                        } else {
                            activeMove.rotateRight();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (flipped != 0) {
                            activeMove.rotateRight();
                        } else {
                            activeMove.rotateLeft();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (flipped != 0) {
                            activeMove.growGauge();
                        } else {
                            activeMove.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (flipped != 0) {
                            activeMove.shrinkGauge();
                        } else {
                            activeMove.growGauge();
                        }
                    }
                    // An aimTimer of 0 counts as expiry, so a human who never presses a kick key
                    // still kicks when the countdown ends.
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
                        setSetPieceMode(false);
                    }
                }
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
                    setSetPieceMode(false);
                }
            }
            input.resetSome();
            Racer touched = hoverSprite;
            // Touching the kicker sends it back to walking to its spot and drops the current aim.
            if (touched != null) {
                if (touched.equals(ball2)) {
                    kickPhase = 0;
                    ballTarget = ball2;
                    fallingBlock = null;
                    activeMove = null;
                }
                int state = hoverSprite.moveState;
                if (state == 2 || state == 3 || state == 0) {
                    hoverSprite = null;
                }
            }
            // The wall jumps on a human key press, or for the computer once the kick is under way.
            wall: {
                if (kickPhase >= 2 && wallIndices != null) {
                    if (teams[activeSide].strengthB == 1) {
                        if ((keys & 0x107) == 0) {
                            break wall;
                        }
                    } else {
                        Body kickerEntity = ball2;
                        // Computer defenders jump only while the kicker is performing an action
                        // and is closer to the ball than shotDelay.
                        if (kickerEntity.state == 0 || kickerEntity.distanceTo(ball) >= shotDelay) {
                            break wall;
                        }
                    }
                    for (int n = 0; n < wallSize; n++) {
                        teams[activeSide].slots[wallIndices[n]].slowDown();
                    }
                }
            }
            if (kickPhase == 3) {
                // For a kicker attribute of 80 the base is (80-30)*20 = 1000, giving a power of
                // 10500. A human gauge lift below 20 adds 300 per step, so lift 12 adds 2400.
                int basePower = (ball2.dribbleStat - 30) * 20;
                int power = basePower + 9500;
                int kickType = MiscUtils.nextRandom(3);
                // A low driven shot (kickType 0) is only used when a wall exists. Without one it
                // becomes kickType 2, lift 35.
                if (kickType == 0 && wallIndices == null) {
                    kickType = 2;
                }
                int control = teams[kickingTeam].strengthB;
                int lift = 50;
                if (control == 1) {
                    lift = input.getTowerX(10, 50);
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
                    int side = ball2.team.direction;
                    // Past the centre line at 708000 in the kicking side's direction, the
                    // computer's lift is forced to 45 whatever kickType was drawn.
                    if (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000) {
                        lift = 45;
                    }
                }
                // Here kickPower is the aimed power used as a percentage, not the kicker's
                // kickPower attribute used at 538. Lift in degrees becomes angle units: 45 gives
                // 160000. If kick returns false, the phase stays 3 and the kick is retried next
                // frame.
                if (ball2.dispatch(kickAngle, lift * 1280000 / 360, power * kickPower / 100, true)) {
                    ball2.setState(11);
                    Racer shooter = ball2;
                    shooter.speedLimit = 0;
                    shooter.holdPosition();
                    ballTarget = null;
                    fallingBlock = null;
                    Racer.focusTeam = null;
                    Ball kicked = ball;
                    kicked.currentTarget = null;
                    kicked.controlled = false;
                    activeActor = kicked;
                    // Leaving with scene 3 still set lets the block at 673 reset difficulty and
                    // restore the match buttons.
                    break;
                }
            }
            if (kickPhase == 0) {
                Racer shooter = ball2;
                if (shooter.x == shooter.targetA && shooter.y == shooter.targetB) {
                    int action = shooter.state;
                    if (action == 0 || action == 1) {
                        int state = shooter.moveState;
                        if (state == 2 || state == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(ball2);
                            Racer taker = ball2;
                            taker.speedLimit = 0;
                            taker.moveState = 0;
                            taker.setState(0);
                            int angle = kickAngle = goalAngle;
                            ball2.setGoal(angle);
                            Racer ready = ball2;
                            ballTarget = ready;
                            // fallingBlock is only set for control type 1. The keyed branch and
                            // the control type 2 branch at 492 therefore never both fire for one
                            // kick.
                            if (ready.team.strengthB == 1) {
                                fallingBlock = ready;
                            }
                        }
                    }
                } else {
                    shooter.moveTo(kickX - kickOffsetX, kickY - kickerOffsetY);
                    int angle = kickAngle = goalAngle;
                    ball2.setGoal(angle);
                }
            }
            if (kickPhase == 1) {
                Racer shooter = ball2;
                if (shooter.moveState == 0) {
                    shooter.setGoal(kickAngle);
                    Racer turning = ball2;
                    if (turning.heading == turning.targetHeading) {
                        kickPhase = 2;
                        turning.setGoal(kickAngle = goalAngle);
                        aimTimer = 30000;
                        Body aimFrom = ball;
                        activeMove = new Shooter(3, aimFrom.x, aimFrom.y, kickAngle, ball2);
                        Squad kickerTeam = ball2.team;
                        // The computer picks its own target and power.
                        if (kickerTeam.strengthB == 2) {
                            if (kickerTeam.direction == 0) {
                                kickAngle = MathUtil.quadrantAngle(kickX, kickY, Course.leftLaneX, Course.startY, 1280) * 1000;
                            } else {
                                kickAngle = MathUtil.quadrantAngle(kickX, kickY, Course.rightLaneX, Course.maxY, 1280) * 1000;
                            }
                            int[] maxPower = Shooter.maxGauge;
                            int top = maxPower[activeMove.mode];
                            // The computer takes the top power minus a random part of half the
                            // power range. Past the centre line it always takes the top power.
                            int power = top - MiscUtils.nextRandom((top - Shooter.minGauge[activeMove.mode]) / 2);
                            int side = ball2.team.direction;
                            if (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000) {
                                power = maxPower[activeMove.mode];
                            }
                            activeMove.setTarget(power, kickAngle);
                            aimTimer = 2000;
                            if (wallIndices != null) {
                                aimTimer = 2000 + MiscUtils.nextRandom(1000) * 2;
                            }
                        }
                    }
                }
            }
            Board.moveTowardTargets(teams[0].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            Board.moveTowardTargets(teams[1].slots, kickX, kickY, 120000, excludedPlayers, true, false);
            releaseSprites();
            int action;
            // In phase 0 the camera only follows while the kicker's action is 13 or 14.
            if (kickPhase != 0 || (action = ball2.state) == 13 || action == 14) {
                moveUnits();
            }
            if (isKeeperFocused(true)) {
                scene.push(17);
                runPlayFrame();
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
            board.drawPitch();
            MapCamera.scrollToTargetY();
            board.drawPitch();
            loop.waitFrame(frameDelta);
            int remaining = aimTimer;
            // The countdown is clamped at 0 rather than going negative, because 0 is the expiry
            // signal tested at 479 and 492.
            if (remaining > 0 && (aimTimer = remaining - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        if (loop.isRunning() && scene.isCurrent(3)) {
            difficulty = 0;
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
        int screen = gameMode;
        // Screens 2 and 3 start with button 8192 pressed, and all others start with 16384.
        if (screen != 2 && screen != 3) {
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
                byte[] teamCards = levelTable[team];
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
}
