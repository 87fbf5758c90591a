package app.game;

import android.content.Intent;
import android.net.Uri;

import app.engine.BitmapImage;
import app.engine.FrameClock;
import app.engine.GameView;
import app.engine.Graphics;
import app.engine.HudOverlay;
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
import app.engine.Storage;
import app.game2.LivesBar;
import app.game2.ReleaseChecker;

/**
 * Shared game state, team data persistence and the ending sequence.
 */
public class GameConfig {
    public static int kickoffTimer;
    public static boolean halfTimeShown;
    public static Ball matchBall;
    public static boolean shortMatch;
    public static int keeperDiveX;
    public static int kickoffState;
    public static boolean extraTimeEnabled;
    public static MatchTimer clock;
    public static boolean penaltyShootout;
    public static int keeperDiveY;
    public static int halfTimeTimer;
    public static boolean penaltiesEnabled;
    public static Body[] goalPosts;
    public static int cameraTargetX;
    public static int keeperState;
    public static int matchState;
    public static boolean replayEnabled;
    public static Body ballShadow;
    public static int cameraTargetY;
    public static boolean resultSaved;
    public static int matchTimer;
    public static int homeScore;
    public static Racer ballOwner;
    public static int shakeTimer;
    public static boolean recordBroken;
    public static int stoppageTime;
    public static int awayScore;
    public static Racer lastToucher;
    public static int shakePower;
    public static boolean unlockShown;
    public static int lastScorer;
    public static int homeShots;
    public static HudOverlay input;
    public static int zoomLevel;
    public static int fadeCount;
    public static int awayShots;
    public static StatusPanel cameraPanel;
    public static int savedRunSpeed;
    public static int fadeTimer;
    public static boolean matchStarted;
    public static int selectedTeam;
    public static int endingState;
    public static Racer[] movers;
    public static int passCount;
    public static int possessionHome;
    public static int opponentTeam;
    public static int endingTimer;
    public static long[] bestTimes;
    public static int shotCount;
    public static int possessionAway;
    public static int selectedPlayer;
    public static int endingScore;
    public static int loadStep;
    public static Racer goalkeeper;
    public static int selectedFormation;
    public static int cameraStartX;
    public static boolean matchEnded;
    public static boolean isRotationLocked;
    public static int[] homeLineup;
    public static boolean goalScored;
    public static PickerModel overlaySprite;
    public static int[] awayLineup;
    public static int foulCount;
    public static int dragMask;
    public static int[] homeScores;
    public static int bonusCount;
    public static Scoreboard scoreboard;
    public static int[] awayScores;
    public static int cornerCount;
    public static Crowd crowd;
    public static int[] activeTeamIds;
    public static Racer markedPlayer;
    public static int menuRow;
    public static int tournamentRound;
    public static int freeKickCount;
    public static int menuColumn;
    public static int tournamentStage;
    public static int[][] pairTable;
    public static boolean offsideCalled;
    public static int menuPage;
    public static int groupIndex;
    public static Racer passTarget;
    public static float scrollFraction;
    public static int matchIndex;
    public static boolean foulCalled;
    public static float scrollDamping;
    public static int leagueWeek;
    public static Racer nearestPlayer;
    public static float scrollMomentum;
    public static int leagueSeason;
    public static Racer controlledPlayer;
    public static int touchX;
    public static boolean fadeOut;
    public static Racer opponentKeeper;
    public static int touchY;
    public static int dribbleTimer;
    public static boolean isStageClear;
    public static int touchState;
    public static int coins;
    public static Assets assets;
    public static int tackleTimer;
    public static int lastTouchX;
    public static boolean firstRound;
    public static int screenWidth = 240;
    public static int throwInSide;
    public static int lastTouchY;
    public static int coinsEarned;
    public static int gameMode;
    public static int cornerSide;
    public static int offsideCount;
    public static int swipeX;
    public static boolean ballInPlay;
    public static int difficulty;
    public static boolean vibrationOn;
    public static int swipeY;
    public static int rewardTimer;
    public static int speed = 1;
    public static int swipeTimer;
    public static int rewardAmount;
    public static boolean soundOn;
    public static int holdTimer;
    public static int rewardState;
    public static FrameClock soundPlayer;
    public static boolean dragging;
    public static Racer scorer;
    public static boolean restarted;
    public static int messageTimer;
    public static int tapCount;
    public static Racer assistPlayer;
    public static boolean running;
    public static byte[] saveData;
    public static float scrollY;
    public static boolean bonusTriggered;
    public static Engine board;
    public static int[][] damageTable;
    public static float dragStartY;
    public static int shootoutRound;
    public static ReleaseChecker storage;
    public static int[][] levelBonus;
    public static float dragOffset;
    public static int shootoutHomeGoals;
    public static LivesBar livesBar;
    public static boolean paused;
    public static int shootoutAwayGoals;
    public static ScreenSync screenSync;
    public static boolean menuOpen;
    public static int shootoutKicker;
    public static GameView gameView;
    public static boolean dirty;
    public static int shootoutKeeper;
    public static Music music;
    public static int shootoutTimer;
    public static SoundPlayer sfx;
    public static boolean autoPass;
    public static boolean loaded;
    public static int shootoutState;
    public static int menuCursor;
    public static int replayIndex;
    public static Replay replay;
    public static int aimX;
    public static boolean musicOn;
    public static Pitch pitch;
    public static int aimY;
    public static RecentValues timer;
    public static int[] pieceIndices;
    public static int aimPower;
    public static int replayLength;
    public static RosterStore[] rosters;
    public static int aimTimer;
    public static int frameSpeed;
    public static int goalTimer;
    public static Actor[] actors;
    public static int cameraMode;
    public static Racer[] benchPlayers;
    public static int frameDelta;
    public static boolean autoSwitch;
    public static Squad[] teams;
    public static float dragAnchorY;
    public static int[] homeTeamIds;
    public static int goalSide;
    public static Shooter[] shooters;
    public static float scale;
    public static int curveAmount;
    public static int pauseCursor;
    public static Racer ballTarget;
    public static float zoomScale;
    public static int kickPower;
    public static int pauseTimer;
    public static Racer activeUnit;
    public static boolean warningShown;
    public static int kickHeight;
    public static Racer focusPlayer;
    public static boolean isGameOverShown;
    public static int kickAngle;
    public static String[] labels = new String[2];
    public static final int[] speedSteps = {20, 30, 40};
    public static int cycles = 0;
    public static int delay = 0;
    public static int counterY = 0;
    public static Palette palette = null;
    /**
     * Multiplying before dividing keeps the 9/5 and 11/6 entries exact to the integer. A period of
     * 6000 gives 1000, 1200, 1200, 3000, 10800, 10800, 11000.
     */
    public static int[] eventTimes = {
            MatchTimer.period / 6,
            MatchTimer.period / 5,
            MatchTimer.period / 5,
            MatchTimer.period / 2,
            MatchTimer.period * 9 / 5,
            MatchTimer.period * 9 / 5,
            MatchTimer.period * 11 / 6};
    public static Sequencer[] sequencers = new Sequencer[2];
    public static int[][] lineupSlots = new int[8][4];
    public static int[][] lineupTargets = new int[8][4];
    public static int[][][] formationPoints = new int[8][6][2];
    public static int[][][] formationTargets = new int[8][6][2];
    public static int[] groupOrder = new int[32];
    public static int[][] groupResults = new int[32][7];
    public static int[] matchGoals = new int[2];
    public static int[] matchShots = new int[2];
    public static int[][] cellScores = new int[53][26];
    public static byte[][] levelTable = new byte[53][26];
    public static byte[][] actionMap = new byte[26][2];
    public static int conditionMode = 2;
    public static int[][] rankingTable = new int[30][3];
    public static byte[] dayResults = new byte[7];
    public static byte[][] teamDayResults = new byte[2][7];
    public static byte[] weekFlags = new byte[7];
    public static byte[] staminaPercent = new byte[26];
    public static int[][] formationTable = new int[2][26];
    public static int[] countA = new int[2];
    public static int[] countB = new int[2];
    public static int rowIndex = 0;
    public static int colIndex = 0;
    public static final int[] comboTable = {20, 15, 10};
    public static boolean hintShown = false;
    public static int selectedIndex = -1;
    public static final int[][] homeFormation = {
            {5, 0}, {28, 0}, {51, 0}, {5, 24}, {28, 24}, {51, 24}, {0, 41}, {56, 41}, {5, 66}, {51, 66}, {28, 73}};
    public static final int[][] awayFormation = {
            {8, 20}, {27, 20}, {46, 20}, {65, 20}, {84, 20}, {103, 20}, {17, 32}, {36, 32}, {55, 32}, {74, 32}, {93, 32}};
    public static PickerModel cursorSprite = new PickerModel(GameData.cursorImage, null, 0);
    public static PickerModel cheerSprite = new PickerModel(GameData.cheerImage, null, 0);
    public static PickerModel diveSprite = new PickerModel(GameData.diveImage, null, 0);
    public static PickerModel fontSmall = new PickerModel(GameData.smallFontImage, null, 0);
    public static PickerModel fontLarge = new PickerModel(GameData.largeFontImage, null, 0);
    public static PickerModel trophySprite = new PickerModel(GameData.trophyImage, null, 0);
    public static PickerModel medalSprite = new PickerModel(GameData.medalImage, null, 0);
    public static PickerModel whistleSprite = new PickerModel(GameData.whistleImage, null, 0);
    public static PickerModel flagSprite = new PickerModel(GameData.flagImage, null, 0);
    public static PickerModel prevButton = new PickerModel(GameData.prevButtonImage, null, 0);
    public static PickerModel activeButton = new PickerModel(GameData.activeButtonImage, null, 0);
    public static RatePicker ratePicker = new RatePicker();
    public static KeyBindings keyBindings = new KeyBindings(0);
    public static boolean introShown = false;
    public static boolean tutorialShown = false;
    public static int replayFrame = 0;
    public static Racer[] awayTeams = new Racer[11];
    public static final int[] rankWeights = {45, 40, 35, 30, 25, 15, 5, 3, 1, 1};
    public static int penaltyIndex = 0;
    /**
     * bonusCosts and bonusTiers are indexed by penaltyIndex, which nextRandom(2) keeps at 0 or 1.
     */
    public static final int[] bonusCosts = {3273, 1390};
    public static final int[] bonusTiers = {1, 2};

    public static boolean isIdle() {
        return ReleaseChecker.state == 0;
    }

    /**
     * Stores the remaining stamina of the given player as a percentage.
     */
    public static void updateStaminaPercent(int player) {
        int slot = teams[0].indexOfPlayer(player);
        if (slot >= 0) {
            Racer racer = teams[0].slots[slot];
            // Integer division truncates, so 37 of 120 stores 30. A player not in team 0 leaves
            // the entry unchanged, and a maxStamina of 0 throws.
            staminaPercent[player] = (byte) (racer.stamina * 100 / racer.maxStamina);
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
                if (activeElements[i] == GameData.playerPermutations[0][value]) {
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
            if (array[i] == GameData.playerPermutations[0][value]) {
                break;
            }
            i++;
        }
        return i;
    }

    public static int findTeamSlot(int value) {
        int i = 0;
        while (i < GameData.playerPermutations[0].length) {
            // Maps through row 5 into a row 0 index; returns the row length when there is no
            // match.
            if (GameData.playerPermutations[0][i] == GameData.playerPermutations[5][value]) {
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
        if (Storage.exists(assets.activity, "wcteam.dat")) {
            try {
                // Row 5 is replaced before the file is read, so its old contents are gone even if
                // reading fails; any exception is swallowed, and the new array keeps zeros from
                // the first int that wasn't read.
                GameData.playerPermutations[5] = new int[32];
                byte[] data = Storage.read(assets.activity, "wcteam.dat");
                for (int i = 0; i < 32; i++) {
                    // Each entry is 4 bytes at offset i * 4, so the 32 entries need 128 bytes of
                    // data.
                    GameData.playerPermutations[5][i] = MiscUtils.readInt(data, i * 4);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the full version message.
     */
    public static void showUpgradeDialog(Engine o) {
        sfx.playSound(3);
        ChoiceDialog dialog;
        if (storage.isReleaseChecked()) {
            // cycles indexes every label table. The store page opens only when show returns true;
            // run follows in both branches.
            dialog = new ChoiceDialog(GameData.fullVersionMessage[cycles], GameData.upgradeLabel[cycles],
                    GameData.closeLabel[cycles], 1, 0, 80, 200, 100, true, frameDelta);
            dialog.setSoundPlayer(sfx);
            if (dialog.show(board, assets, input, soundPlayer)) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.app");
            }
        } else {
            dialog = new ChoiceDialog(GameData.fullVersionMessage[cycles], 0, 80, 200, 60, true, true, frameDelta);
            dialog.setSoundPlayer(sfx);
            dialog.show(board, assets, input, soundPlayer);
        }
        dialog.run(o);
    }

    public static void resetRecords() {
        // Only rows 0 to 31 of the 53-row tables are cleared; the rest keep their values.
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 26; j++) {
                cellScores[i][j] = 0;
                levelTable[i][j] = 0;
            }
        }
        resetRow(0);
        resetRow(1);
    }

    /**
     * Schedules timer.
     */
    public static void scheduleTimer() {
        sfx.playIfIdleRated(14, 1000, music.tempo);
    }

    /**
     * Schedules the background sounds whose cooldowns have run out.
     */
    public static void spawnBonuses() {
        // Channels 15 and 16 take turns through penaltyIndex, so nothing is scheduled on either
        // until both cooldowns have run out.
        if (sfx.cooldowns[15] <= 0 && sfx.cooldowns[16] <= 0) {
            int c = bonusTiers[penaltyIndex] * 3;
            int score;
            boolean go;
            // The long value comes with chance 1 in bonusTiers * 3, which is 1 in 3 for index 0
            // and 1 in 6 for index 1. For example, index 1 with a roll of 2 gives (4 + 2) * 2 =
            // 12, passed as 12 * 1390 = 16680.
            if (MiscUtils.nextRandom(c) != 0) {
                go = false;
                score = 1;
            } else {
                score = 4 + MiscUtils.nextRandom(4);
                score *= bonusTiers[penaltyIndex];
                go = true;
            }
            sfx.playIfIdleRated(penaltyIndex + 15, score * bonusCosts[penaltyIndex], music.tempo);
            // The channel changes only after a long value, so the short value 1 keeps repeating on
            // the same channel.
            if (go) {
                penaltyIndex = MiscUtils.nextRandom(2);
            }
        }
        if (sfx.cooldowns[17] <= 0) {
            // 700 * (3..17) gives 2100 to 11900, and the tempo is divided by 1, 2 or 3.
            sfx.playIfIdleRated(17, 700 * (3 + MiscUtils.nextRandom(15)), music.tempo / (1 + MiscUtils.nextRandom(3)));
        }
        if (sfx.cooldowns[18] <= 0) {
            // 2300 * (2..6) gives 4600 to 13800.
            sfx.playIfIdleRated(18, 2300 * (2 + MiscUtils.nextRandom(5)), music.tempo / (1 + MiscUtils.nextRandom(3)));
        }
    }

    /**
     * Opens URL.
     */
    public static void openUrl(String s) {
        Uri uri = Uri.parse(s);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // The intent is not checked first, so if no activity handles VIEW, the platform's
        // exception reaches the caller.
        assets.activity.startActivity(intent);
    }

    /**
     * Resets the sound cooldowns and reschedules the background sounds silently.
     */
    public static void pauseAndRefresh() {
        sfx.resetCooldowns();
        // The tempo is zeroed only around spawnBonuses, so every call it makes is given a rate of
        // 0, since 0 divided by 1 to 3 is still 0. It must be restored afterwards, or music keeps
        // a tempo of 0.
        int c = music.tempo;
        music.tempo = 0;
        spawnBonuses();
        music.tempo = c;
    }

    public static void resetRow(int i) {
        for (int j = 0; j < 26; j++) {
            updateCounter(i, j, -2);
        }
    }

    /**
     * Updates a condition value (0 to 2); -2 rolls a random value, -1 clears it.
     */
    public static void updateCounter(int i, int j, int m) {
        // With conditionMode 0 every condition is forced to 0 whatever m asks for.
        if (conditionMode == 0) {
            actionMap[j][i] = 0;
            return;
        }
        // The roll gives 0 with chance 3/4, 1 with chance 1/6 and 2 with chance 1/12.
        if (m == -2) {
            if (MiscUtils.nextRandom(4) == 0) {
                actionMap[j][i] = 1;
                if (MiscUtils.nextRandom(3) == 0) {
                    actionMap[j][i] = 2;
                }
            } else {
                actionMap[j][i] = 0;
            }
        } else if (m == -1) {
            actionMap[j][i] = 0;
        } else if (m == 0) {
            // m == 0 always raises by one. From 40 up it lowers, 30 to 39 leaves the value alone,
            // 20 to 29 raises with chance 1/6, and 10 to 19 with chance 1/4. Anything below 10
            // raises with chance 1/2, including negatives other than -1 and -2.
            actionMap[j][i]++;
        } else if (m >= 40) {
            actionMap[j][i]--;
        } else if (m >= 30) {
        } else if (m >= 20) {
            if (MiscUtils.nextRandom(6) == 0) {
                actionMap[j][i]++;
            }
        } else if (m >= 10) {
            if (MiscUtils.nextRandom(4) == 0) {
                actionMap[j][i]++;
            }
        } else {
            if (MiscUtils.nextRandom(2) == 0) {
                actionMap[j][i]++;
            }
        }
        // The clamp keeps every branch within 0 to 2.
        if (actionMap[j][i] < 0) {
            actionMap[j][i] = 0;
        }
        if (actionMap[j][i] > 2) {
            actionMap[j][i] = 2;
        }
    }

    /**
     * Saves team data.
     */
    public static void saveTeamData() {
        try {
            // Uses the same layout as loadTeamData, 4 bytes per entry at j * 4; loading reads back
            // exactly 32 entries, so this round-trips only while row 5 holds 32 values.
            byte[] data = new byte[GameData.playerPermutations[5].length * 4];
            for (int j = 0; j < GameData.playerPermutations[5].length; j++) {
                System.arraycopy(MiscUtils.intToBytes(GameData.playerPermutations[5][j]), 0, data, j * 4, 4);
            }
            Storage.write(assets.activity, data, "wcteam.dat");
        } catch (Exception e) {
        }
    }

    public static int getCellValue(int i, int j, boolean b) {
        // Only row 0 of levelBonus is added, whatever i is; the result is capped at 3 from above
        // only.
        int m = levelTable[i][j];
        if (b) {
            m += levelBonus[0][j];
        }
        if (m > 3) {
            m = 3;
        }
        return m;
    }

    public static boolean isValidCell(int i, int j) {
        // Only -3 and -4 are rejected; every other value, including other negatives, counts as
        // valid.
        if (formationTable[i][j] != -3 && formationTable[i][j] != -4) {
            return true;
        }
        return false;
    }

    public final void startRound() {
        board.updateFrame();
        board.drawScene();
        input.drawSimple(Engine.board.canvas);
        board.present(true);
    }

    /**
     * Checks whether an active player is close to and in front of the given one.
     */
    public boolean hasNearbyTarget(Racer o, Racer[] pa) {
        for (int i = 0; i < pa.length; i++) {
            if (pa[i].isOut || pa[i].routeState == 1) {
                continue;
            }
            int dist = (int) o.distanceTo(pa[i]);
            // Players that are out or have routeState 1 never count. Angles wrap at 1280000, so
            // the 40000 limit is 1/32 of that period on either side of the heading.
            if (dist < 60000) {
                int angleToObj = MathUtil.circularDistance(
                        MathUtil.directionAngle(o.posX, o.posY, pa[i].posX, pa[i].posY, 1280000), o.heading, 1280000);
                if (angleToObj < 40000) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSpeed() {
        int rateIndex = ratePicker.nextIndex(5, 1);
        frameSpeed = speedSteps[rateIndex];
        // Integer division: 20, 30 and 40 give 50, 33 and 25 ms. nextIndex must return 0 to 2, or
        // speedSteps overruns.
        frameDelta = 1000 / frameSpeed;
    }

    /**
     * Draws the blinking free coins banner.
     */
    public final void drawScore() {
        if (!isIdle() || livesBar.getStatus() != 0) {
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
        Graphics.drawImageRectsTo(Engine.board.canvas, img, 0, (int) (baseUnit * 1.0f), pad, size, 0, 0,
                img.getWidth(), img.getHeight());
        // The text shows for 1500 ms and hides for 500 ms in each 2000 ms cycle.
        if (counterY / 500 % 4 != 3) {
            float os = Engine.board.textPaint.textSize;
            Engine.board.textPaint.setTextSize(pad / 7);
            Engine.drawText(Engine.board.canvas, GameData.freeCoinsLabel[cycles], 0, (int) (baseUnit * 2.0f),
                    RenderTarget.WHITE, RenderTarget.BLACK, pad);
            Engine.drawText(Engine.board.canvas, GameData.tapHereLabel[cycles], 0, size, RenderTarget.WHITE,
                    RenderTarget.BLACK, pad);
            // The text size is put back so later text isn't drawn at the banner size.
            Engine.board.textPaint.setTextSize(os);
        }
        counterY += frameDelta;
        // This returns the counter to 0 if it overflows into negatives.
        if (counterY < 0) {
            counterY = 0;
        }
    }

    /**
     * Runs the ending sequence until the state changes or the frame clock stops.
     */
    public void initStage() {
        if (!restarted) {
            savedRunSpeed = 0;
            endingState = 0;
            endingTimer = 0;
            endingScore = 0;
            music.play(0, true, false);
            board.resetScene();
            board.setScene(8);
            resetPlayers();
            resetObjects();
            int a = 0;
            // homeFormation has 11 entries, so slots beyond 11 would overrun it. Offsets are
            // scaled by 1000, so {28, 24} puts a player at x = 328000, y = -86000.
            while (a < teams[0].slots.length) {
                Racer p = teams[0].slots[a];
                p.posX = 300000 + (homeFormation[a][0] * 1000);
                p.posY = 0 - 110000 + (homeFormation[a][1] * 1000);
                p.posZ = 0;
                p.speedLimit = 700;
                a++;
            }
            // The camera starts 40000 to the right of slot 2 and is centered there; the view and
            // the limits are set to the same start position.
            cameraStartX = teams[0].slots[2].posX + 40000 - Camera.viewWidth / 2;
            Camera.resetMode(1);
            Camera.setPosition(cameraStartX, 0);
            Camera.viewX = Camera.scrollX;
            Camera.viewY = Camera.scrollY;
            Camera.limitX = Camera.viewX;
            Camera.limitY = Camera.viewY;
            board.prepareView();
            syncView();
        }
        if (running) {
            // When re-entering with running set, only x is re-centered and the current scrollY is
            // kept.
            cameraStartX = teams[0].slots[2].posX + 40000 - Camera.viewWidth / 2;
            Camera.setPosition(cameraStartX, Camera.scrollY);
            syncView();
            board.prepareView();
        }
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
        // Both flags are cleared on every entry, so the next call does the full setup unless they
        // are set again.
        restarted = false;
        running = false;
        soundPlayer.start();
        while (timer.isCurrent(13) && soundPlayer.isRunning()) {
            music.update(frameDelta);
            sfx.update(frameDelta);
            Camera.update();
            board.updateFrame();
            // The states run in order within a single pass, so states 1 and 3 move on to 2 and 4
            // in the same frame they are entered, and those frames still draw.
            if (endingState == 0) {
                board.drawPlayers();
                board.drawOverlay();
                endingTimer = 0;
            }
            if (endingState == 1) {
                board.startEffect(4);
                endingState = 2;
            }
            if (endingState == 2) {
                board.drawPlayers();
                board.drawOverlay();
                endingTimer += frameDelta;
                // endingTimer is cleared here so state 4 counts its 2000 ms from zero.
                if (endingTimer > 3000) {
                    endingState = 3;
                    endingScore = 0;
                    endingTimer = 0;
                }
            }
            if (endingState == 3) {
                board.setScene(2);
                endingState = 4;
                music.stop(1);
            }
            if (endingState == 4) {
                board.drawTitle();
                Engine.board.flush();
                board.drawOverlay();
                endingTimer += frameDelta;
                if (endingTimer > 2000) {
                    endingState = 5;
                    music.play(2, true, false);
                }
            }
            if (endingState == 5) {
                board.drawCounter(endingScore);
                board.drawOverlay();
                endingScore += Engine.countStep;
                // The cap keeps the counter at nine digits, and it stays well below the int limit.
                if (endingScore > 999999999) {
                    endingScore = 999999999;
                }
            }
            Engine.board.flush();
            Engine.board.drawEffects();
            input.draw(Engine.board.canvas);
            board.present(true);
            int keys = input.computeFlags();
            if (assets.releaseCheck.isCheckDone()) {
                assets.releaseCheck.setChecked(false);
                showTitle();
            }
            if ((keys & 0x10000) != 0) {
                timer.push(16);
            }
            if ((keys & 0x40000000) != 0) {
                // runSpeed is read before reset so both slots get back slot 6's value afterwards.
                savedRunSpeed = teams[0].slots[6].runSpeed;
                teams[0].slots[6].reset();
                teams[0].slots[7].reset();
                teams[0].slots[6].runSpeed = savedRunSpeed;
                teams[0].slots[7].runSpeed = savedRunSpeed;
            }
            input.resetAll();
            int m = 0;
            while (m < teams[0].slots.length) {
                Racer p1 = teams[0].slots[m];
                p1.heading = 320000;
                p1.move();
                m++;
            }
            m = 0;
            while (m < teams[0].slots.length) {
                ballTarget = teams[0].slots[m];
                ballTarget.update();
                m++;
            }
            m = 0;
            while (m < actors.length) {
                actors[m].update();
                m++;
            }
            Camera.setTarget(cameraStartX + Camera.viewWidth / 2, 1416000);
            Camera.scrollToTargetX();
            board.drawBackground();
            Camera.scrollToTargetY();
            board.drawForeground();
            // The sequence leaves state 0 only once slot 0 walks past this y position.
            if (endingState == 0 && teams[0].slots[0].posY >= 1486000) {
                board.startEffect(4);
                endingState = 1;
            }
            soundPlayer.waitFrame(frameDelta);
        }
        // finishScene runs only when the loop ended because the timer state changed, not when the
        // frame clock stopped.
        if (soundPlayer.isRunning()) {
            board.finishScene();
        }
    }
}
