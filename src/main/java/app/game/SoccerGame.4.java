package app.game;

import app.ads.AdBanner;
import app.engine.FrameLoop;
import app.engine.GraphicsContext;
import app.engine.Menu;
import app.engine.MusicPlayer;
import app.engine.SceneManager;
import app.engine.SoundPlayer;
import app.engine.TextResources;
import app.engine.TouchInput;
import app.fx.ParticleLayer;

import java.lang.reflect.Array;

public class SoccerGame {
    public static int leagueIndex;
    public static int gameMode;
    public static boolean vibrationOn;
    public static int difficulty;
    public static int saveSlot;
    public static TouchInput input;
    public static boolean tutorialShown;
    public static int coins;
    public static int stageIndex;
    public static boolean soundOn;
    public static int[] splashXs;
    public static boolean pendingStart;
    public static int[] splashYs;
    public static int opponentIndex;
    public static int[] splashWidths;
    public static int selectedTeam;
    public static int[] splashHeights;
    public static int round;
    public static int[] splashFrames;
    public static Player selectedPlayer;
    public static int splashIndex;
    public static int cursor;
    public static int splashTimer;
    public static int splashAlpha;
    public static boolean demoMode;
    public static int cameraX;
    public static int cameraY;
    public static GameView view;
    public static int frameCount;
    public static int logicalWidth = 240;
    public static int menuIndex;
    public static int matchCount;
    public static int turn;
    public static int period;
    public static int half;
    public static boolean replaying;
    public static int speed = 1;
    public static boolean autoPlay;
    public static FrameLoop loop;
    public static boolean keepState;
    public static boolean keepLayout;
    public static float savedScroll;
    public static boolean online;
    public static Renderer renderer;
    public static int[][] fixtures;
    public static int[][] results;
    public static ParticleLayer effects;
    public static TextResources texts;
    public static boolean muted;
    public static MusicPlayer music;
    public static SoundPlayer sound;
    public static int timer;
    public static boolean running;
    public static SceneManager scenes;
    public static int progress;
    public static int rankingSelection;
    public static int frameMillis;
    public static Team[] teams;
    public static float scrollOffset;
    public static Marker[] markers;
    public static float lastDragY;
    public static float dragStartY;
    public static String[] labels = new String[2];
    public static int language = 0;
    public static int soundVolume = 0;
    public static int musicVolume = 0;
    public static Roster[] rosters;
    public static int[][][] schedule;
    public static int[] standings;
    public static int[][] goalCounts;
    public static byte[][] saveData;
    public static byte[][] backupData;
    public static int playerTeam;
    public static int bestScore;
    public static final int[][] formationTable;
    public static Menu pauseMenu;
    public static Menu resultMenu;
    public static Menu optionMenu;
    public static Menu mainMenu;
    public static Menu continueMenu;
    public static MatchState matchState;
    public static Records records;

    public void showSplash(boolean skip) {
        if (!skip) {
            input.setMode(1);
            input.setHeight(96);
            input.setArea(64, 3, 0, 0);
            keepState = false;
            keepLayout = false;
            renderer.prepareLogo(Renderer.baseWidth, Renderer.baseHeight);
            loop.start();
            while (loop.isRunning()) {
                music.update(frameMillis);
                sound.update(frameMillis);
                renderer.beginFrame();
                renderer.drawLogo(splashXs, splashYs, splashWidths, splashHeights, splashFrames, splashIndex, splashTimer, splashAlpha, false);
                Renderer.gfx.beginOverlay();
                Renderer.gfx.endOverlay();
                input.update(Renderer.gfx.target);
                renderer.endFrame(true);
                // a tap (0x2000) or the back key skips the splash
                if ((input.getEvents() & 0x2000) != 0 || view.backKey.isPressed()) {
                    view.backKey.setPressed(false);
                    sound.play(1);
                    input.clear();
                    return;
                }
                input.clear();
                loop.sync(frameMillis);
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
            int[] dims = new int[2];
            dims[1] = 3;
            dims[0] = count;
            // This builds an int[count][3], and slot 2 is filled with the rank below.
            entries = (int[][]) Array.newInstance(int.class, dims);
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
                    int[][] table = goalCounts;
                    int[] upper = entries[k - 1];
                    int upperTeam = upper[0];
                    int[] upperRow = table[upperTeam];
                    int upperPlayer = upper[1];
                    int upperGoals = upperRow[upperPlayer];
                    int[] lower = entries[k];
                    int lowerTeam = lower[0];
                    int[] lowerRow = table[lowerTeam];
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
            int[][] table = goalCounts;
            // Index 0 exists because this branch only runs when count > 0.
            int[] first = entries[0];
            int previous = table[first[0]][first[1]];
            int rank = 1;
            int tied = 0;
            for (int i = 0; i < entries.length; i++) {
                int[][] goals = goalCounts;
                int[] entry = entries[i];
                int value = goals[entry[0]][entry[1]];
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
                TextResources texts = SoccerGame.texts;
                int[] ids = GameData.rosterIds[leagueIndex];
                int[] entry = entries[i];
                names[i] = Roster.getName(texts, ids[entry[0]], entry[1], language);
            }
        } else {
            entries = null;
            names = null;
        }
        // This is the index of the last page of ten, so 25 entries give 2. With no entries, (count
        // - 1) / 10 truncates to 0 in Java.
        int pages = (count - 1) / 10;
        int lastPage = pages < 0 ? 0 : pages;
        if (!keepState) {
            rankingSelection = 0;
            lastDragY = -1.0F;
            dragStartY = -1.0F;
            scrollOffset = 0.0F;
            // The remembered scroll is clamped to at most 19 per entry beyond the first ten, then
            // to at least 0. The lower clamp runs second, so fewer than ten entries end at 0.
            float scroll = savedScroll;
            float limit = (count - 10) * 19;
            if (scroll > limit) {
                savedScroll = limit;
            }
            if (savedScroll < 0.0F) {
                savedScroll = 0.0F;
            }
            renderer.initRanking();
        }
        count -= 10;
        // The scroll range is 19 per entry beyond ten, e.g. 25 entries give 15 * 19 = 285, and ten
        // or fewer give 0. From here on count no longer holds the entry count.
        int maxScroll = count * 19;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        input.setMode(1);
        input.setHeight(544);
        input.setArea(512, 1, 0, 0);
        keepState = false;
        keepLayout = false;
        loop.start();
        while (scenes.isCurrent(21) && loop.isRunning()) {
            music.update(frameMillis);
            sound.update(frameMillis);
            effects.update(frameMillis);
            renderer.beginFrame();
            renderer.drawRanking(playerTeam, entries, names, rankingSelection, lastPage, scrollOffset);
            Renderer.gfx.beginOverlay();
            renderer.drawRankingOverlay(entries, names, rankingSelection, scrollOffset);
            Renderer.gfx.endOverlay();
            input.update(Renderer.gfx.target);
            effects.draw(Renderer.gfx.target);
            drawOverlay();
            renderer.endFrame(true);
            finishFrame();
            int events = input.getEvents();
            // Integer.MIN_VALUE marks a release, 0x40000000 a drag
            if (events != Integer.MIN_VALUE) {
                // This is exact equality, so only a pure drag event scrolls. A drag must begin
                // inside the list, but once it has begun (dragStartY is set) it keeps scrolling
                // outside.
                if (events == 1073741824 && (isInListArea() || !(dragStartY < 0.0F))) {
                    float y = input.getY();
                    if (dragStartY < 0.0F) {
                        dragStartY = y;
                    }
                    float last = lastDragY;
                    // Screen pixels divided by scaleY give logical units. The first frame of a
                    // drag moves nothing because lastDragY is still -1.
                    float delta = last >= 0.0F ? (last - y) / Renderer.gfx.scaleY : 0.0F;
                    lastDragY = y;
                    // During a drag the list may overshoot either end by 8. The release branch
                    // snaps it back into 0..maxScroll.
                    if ((scrollOffset += delta) < -8.0F) {
                        scrollOffset = -8.0F;
                    }
                    float offset = scrollOffset;
                    float bottom = maxScroll + 8;
                    if (offset > bottom) {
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
                float offset = scrollOffset;
                float bottom = maxScroll;
                if (offset > bottom) {
                    scrollOffset = bottom;
                }
                dragStartY = -1.0F;
            }
            if (view.backKey.isPressed()) {
                view.backKey.setPressed(false);
                handleBackKey();
            }
            // The back button leaves for scene 16, the scene showMainMenu loops in.
            if ((events & 0x10000) != 0) {
                scenes.change(16);
                sound.play(2);
            }
            input.clear();
            loop.sync(frameMillis);
        }
    }

    public int showDialog(Menu menu, String title, int y, boolean wide, boolean framed, String message, int messageX, int messageY, int messageStyle) {
        // A keepState set by the caller preserves the previous dialog setup. It is cleared below
        // so that the next call initializes again.
        if (!keepState) {
            renderer.initDialog(wide, framed);
        }
        GraphicsContext gfx = Renderer.gfx;
        int x = renderer.toScreenX(95);
        int top = renderer.toScreenY(y);
        GraphicsContext context = Renderer.gfx;
        menu.layout(gfx, x, top, (int) (context.viewport.width / context.scaleX + 8.0F), Renderer.fontHeights[13], 8, 11, true, menu instanceof ScrollMenu, true, true,
                view.getWidth());
        layoutDialog(wide, framed);
        keepState = false;
        keepLayout = false;
        loop.start();
        int bannerShown = 0;
        // This stays -1 when the dialog closes through the back event, through a back key that
        // reaches scene 1, or when the frame loop stops.
        int result = -1;
        int open = 1;
        while (loop.isRunning() && open != 0) {
            music.update(frameMillis);
            sound.update(frameMillis);
            effects.update(frameMillis);
            // lay the dialog out again once the banner has appeared
            if (bannerShown == 0 && AdBanner.getHeight(view) > 0) {
                layoutDialog(wide, framed);
                bannerShown = 1;
            }
            Renderer.gfx.clear();
            renderer.drawTitle(title);
            Renderer.gfx.beginOverlay();
            renderer.drawDialog(menu, y, message, messageX, messageY, messageStyle);
            Renderer.gfx.endOverlay();
            input.update(Renderer.gfx.target);
            effects.draw(Renderer.gfx.target);
            drawOverlay();
            Renderer.gfx.present(true);
            finishFrame();
            int events = input.getEvents();
            if (view.backKey.isPressed()) {
                view.backKey.setPressed(false);
                handleBackKey();
                if (scenes.isCurrent(1)) {
                    // Leaves at once and skips this frame's event handling. result stays -1 and
                    // the input.clear after the loop still runs.
                    break;
                }
            }
            if (events != Integer.MIN_VALUE) {
                if (events != 65536) {
                    if (events == 1073741824 && menu.drag(input.getX(), input.getY())) {
                        sound.play(0);
                        Renderer.idleTime = 0;
                    }
                } else {
                    sound.play(2);
                    scenes.change(2);
                    open = 0;
                }
            } else {
                // A release on an item becomes the 8192 select event, so taps and selection share
                // the handling below.
                menu.release(input.getX(), input.getY());
                if (menu.isTapped(input.getX(), input.getY())) {
                    events = 8192;
                }
            }
            if (events == 8192) {
                sound.play(1);
                result = menu.selected;
                open = 0;
            }
            input.clear();
            loop.sync(frameMillis);
        }
        input.clear();
        return result;
    }

    public void assignPlayer(int number, int rosterIndex) {
        int slot = teams[0].indexOf(number);
        Player player = teams[0].players[slot];
        Roster roster = rosters[0];
        player.set(roster.names[rosterIndex][language], roster.positions[rosterIndex], roster.ratings[rosterIndex], rosterIndex, roster.numbers[rosterIndex]);
        selectPlayer(slot, false);
    }

    public void showLogo(boolean skip) {
        if (!skip) {
            loop.start();
            int elapsed = 0;
            // This draws at least one frame and continues until 200 ms have elapsed, e.g. at
            // frameMillis 33 that is 7 frames (231 ms).
            do {
                if (!loop.isRunning()) {
                    break;
                }
                music.update(frameMillis);
                sound.update(frameMillis);
                renderer.beginFrame();
                renderer.drawLogo(null, null, null, null, null, -1, 0, 0, true);
                Renderer.gfx.beginOverlay();
                Renderer.gfx.endOverlay();
                input.update(Renderer.gfx.target);
                renderer.endFrame(true);
                loop.sync(frameMillis);
                elapsed += frameMillis;
            } while (elapsed < 200);
        }
        // These flags are cleared even when the logo is skipped, so the next screen initializes
        // itself.
        keepState = false;
        keepLayout = false;
    }

    public void showMainMenu() {
        if (isBannerEnabled()) {
            AdBanner.update(view);
        }
        music.play(0, true, false);
        if (!keepState) {
            renderer.initMainMenu(playerTeam);
        }
        int team = getSelectedTeam();
        // Schedules are refreshed only when the first schedule entry is non-negative.
        if (schedule[0][0][0] >= 0) {
            for (int i = 0; i < 8; i++) {
                updateSchedule(i);
            }
        }
        boolean saved = hasSave(playerTeam);
        boolean suspended = hasSuspendedGame();
        // The continue menu replaces the main menu whenever a save or a suspended game exists.
        Menu menu = !saved && !suspended ? mainMenu : continueMenu;
        input.setMode(1);
        input.setHeight(544);
        input.setArea(512, 1, 0, 0);
        input.reset();
        keepState = false;
        keepLayout = false;
        GraphicsContext gfx = Renderer.gfx;
        int x = renderer.toScreenX(0);
        int y = renderer.toScreenY(131);
        GraphicsContext context = Renderer.gfx;
        menu.layout(gfx, x, y, (int) (context.viewport.width / context.scaleX + 5.0F), Renderer.fontHeights[13], 8, 11, true, false, false, false, view.getWidth());
        loop.start();
        boolean nextHeld = false;
        boolean prevHeld = false;
        boolean infoHeld = false;
        boolean startHeld = false;
        boolean continueHeld = false;
        while (scenes.isCurrent(16) && loop.isRunning()) {
            music.update(frameMillis);
            sound.update(frameMillis);
            int millis = frameMillis;
            effects.update(millis);
            renderer.beginFrame();
            renderer.drawMainMenu(menu, playerTeam, team, saved, nextHeld, prevHeld, infoHeld, startHeld, continueHeld);
            Renderer.gfx.beginOverlay();
            renderer.drawMainMenuOverlay(menu, playerTeam, team, saved);
            Renderer.gfx.endOverlay();
            input.update(Renderer.gfx.target);
            effects.draw(Renderer.gfx.target);
            drawOverlay();
            renderer.endFrame(true);
            finishFrame();
            int events = input.getEvents();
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
                    if (menu.drag(input.getX(), input.getY())) {
                        sound.play(0);
                        Renderer.idleTime = 0;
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
                menu.release(input.getX(), input.getY());
                if (menu.isTapped(input.getX(), input.getY())) {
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
                    sound.play(1);
                    scenes.change(15);
                    infoHeld = true;
                } else {
                    infoHeld = false;
                }
                if (isStartPressed()) {
                    menu.selected = 0;
                    events = 8192;
                    startHeld = true;
                } else {
                    startHeld = false;
                }
                if (!isContinuePressed()) {
                    continueHeld = false;
                } else {
                    menu.selected = 1;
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
                        Renderer.idleTime = 0;
                        sound.play(0);
                    }
                } else {
                    team++;
                    team %= 8;
                    Renderer.idleTime = 0;
                    sound.play(0);
                }
            } else {
                int selected = menu.selected;
                if (selected != 0) {
                    if (selected != 1) {
                        if (selected != 2) {
                            if (selected != 3) {
                                if (selected == 4) {
                                    openUrl("http://manual.example/soccer/android/manual.php?lang=" + language);
                                }
                            } else {
                                scenes.change(10);
                                sound.play(1);
                            }
                        } else {
                            scenes.change(21);
                            sound.play(1);
                        }
                    } else {
                        scenes.change(17);
                        sound.play(1);
                    }
                } else {
                    // With no start, save or suspended game, a notice is shown first and the
                    // player goes to scene 17, the same as item 1.
                    if (!hasStarted() && !hasSave(playerTeam) && !hasSuspendedGame()) {
                        sound.play(3);
                        input.clear();
                        int lang = language;
                        new MessageBox(GameData.notices[lang], 0, 100, 190, lang == 0 ? 80 : 50, true, true, frameMillis).show(renderer, view, input, loop);
                        scenes.change(17);
                    } else {
                        pendingStart = false;
                        // Progress 3 or more goes to scene 18, otherwise to scene 19 with a new
                        // game.
                        if (progress >= 3) {
                            scenes.change(18);
                        } else {
                            scenes.change(19);
                            startNewGame();
                        }
                    }
                    sound.play(1);
                }
            }
            if ((events & 0x10000) != 0) {
                handleBackButton();
            }
            if (view.backKey.isPressed()) {
                view.backKey.setPressed(false);
                handleBackKey();
            }
            input.clear();
            loop.sync(frameMillis);
        }
        // closeMainMenu runs only when the loop ended through a scene change, not when the frame
        // loop stopped.
        if (loop.isRunning()) {
            renderer.closeMainMenu();
        }
    }
}
