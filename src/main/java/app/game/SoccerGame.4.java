package app.game;

import ads.AdControls;
import app.engine.FrameClock;
import app.engine.Graphics;
import app.engine.PickerModel;
import app.engine.Music;
import app.engine.RecentValues;
import app.engine.SoundPlayer;
import app.engine.Palette;
import app.engine.HudOverlay;
import app.game2.LivesBar;

import java.lang.reflect.Array;

public class SoccerGame {

    public void showSplash(boolean skip) {
        if (!skip) {
            input.setMode(1);
            input.setFlags(96);
            input.setSlot(64, 3, 0, 0);
            loaded = false;
            running = false;
            board.prepareLogo(Engine.baseWidth, Engine.baseHeight);
            loop.start();
            while (loop.isRunning()) {
                inputHandler.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                board.beginFrame();
                board.drawLogo(matchPiece, matchPiece1, homeScore, awayScore, winnerPiece, minuteCount, extraTime, colIndex, false);
                Engine.graphics.drawToBackBuffer();
                Engine.graphics.present();
                input.draw(Engine.graphics.surfaceCanvas);
                board.endFrame(true);
                // a tap (0x2000) or the back key skips the splash
                if ((input.computeFlags() & 0x2000) != 0 || assets.input.isPending()) {
                    assets.input.setPending(false);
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
                Palette texts = SoccerGame.saveStore;
                int[] ids = GameTables.playerPermutations[cycles];
                int[] entry = entries[i];
                names[i] = RosterStore.readField(texts, ids[entry[0]], entry[1], language);
            }
        } else {
            entries = null;
            names = null;
        }
        // This is the index of the last page of ten, so 25 entries give 2. With no entries, (count
        // - 1) / 10 truncates to 0 in Java.
        int pages = (count - 1) / 10;
        int lastPage = pages < 0 ? 0 : pages;
        if (!loaded) {
            rankingSelection = 0;
            lastDragY = -1.0F;
            dragStartY = -1.0F;
            scrollOffset = 0.0F;
            // The remembered scroll is clamped to at most 19 per entry beyond the first ten, then
            // to at least 0. The lower clamp runs second, so fewer than ten entries end at 0.
            float scroll = scrollY;
            float limit = (count - 10) * 19;
            if (scroll > limit) {
                scrollY = limit;
            }
            if (scrollY < 0.0F) {
                scrollY = 0.0F;
            }
            board.prepareScreen();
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
        loaded = false;
        running = false;
        loop.start();
        while (scene.isCurrent(21) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            overlay.advance(frameDelta);
            board.beginFrame();
            board.drawRanking(activeTeamId, entries, names, rankingSelection, lastPage, scrollOffset);
            Engine.graphics.drawToBackBuffer();
            board.drawRankingOverlay(entries, names, rankingSelection, scrollOffset);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
            showPromo();
            int events = input.computeFlags();
            // Integer.MIN_VALUE marks a release, 0x40000000 a drag
            if (events != Integer.MIN_VALUE) {
                // This is exact equality, so only a pure drag event scrolls. A drag must begin
                // inside the list, but once it has begun (dragStartY is set) it keeps scrolling
                // outside.
                if (events == 1073741824 && (isInListArea() || !(dragStartY < 0.0F))) {
                    float y = input.getPivotY();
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
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                handleBackKey();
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
        // A loaded flag set by the caller preserves the previous dialog setup. It is cleared below
        // so that the next call initializes again.
        if (!loaded) {
            board.initDialog(wide, framed);
        }
        Graphics gfx = Engine.graphics;
        int x = board.toScreenX(95);
        int top = board.toScreenY(y);
        Graphics context = Engine.graphics;
        menu.configure(gfx, x, top, (int) (context.textStyle.textSize / context.scaleX + 8.0F), Engine.images[13], 8, 11, true, menu instanceof TextCycler, true, true,
                assets.getWidth());
        layoutDialog(wide, framed);
        loaded = false;
        running = false;
        loop.start();
        int bannerShown = 0;
        // This stays -1 when the dialog closes through the back event, through a back key that
        // reaches scene 1, or when the frame loop stops.
        int result = -1;
        int open = 1;
        while (loop.isRunning() && open != 0) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            overlay.advance(frameDelta);
            // lay the dialog out again once the banner has appeared
            if (bannerShown == 0 && AdControls.getBannerHeight(assets) > 0) {
                layoutDialog(wide, framed);
                bannerShown = 1;
            }
            Engine.graphics.relockCanvas();
            board.drawMenu(title);
            Engine.graphics.drawToBackBuffer();
            board.drawList(menu, y, message, messageX, messageY, messageStyle);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            Engine.graphics.unlockCanvas(true);
            showPromo();
            int events = input.computeFlags();
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                handleBackKey();
                if (scene.isCurrent(1)) {
                    // Leaves at once and skips this frame's event handling. result stays -1 and
                    // the input.resetAll after the loop still runs.
                    break;
                }
            }
            if (events != Integer.MIN_VALUE) {
                if (events != 65536) {
                    if (events == 1073741824 && menu.handleTap(input.getPivotX(), input.getPivotY())) {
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
                menu.resetTouch(input.getPivotX(), input.getPivotY());
                if (menu.containsPoint(input.getPivotX(), input.getPivotY())) {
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
        player.loadStats(roster.names[rosterIndex][language], roster.statuses[rosterIndex], roster.levels[rosterIndex], rosterIndex, roster.ratings[rosterIndex]);
        selectPlayer(slot, false);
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
                inputHandler.update(frameDelta);
                sfx.tickCooldowns(frameDelta);
                board.beginFrame();
                board.drawLogo(null, null, null, null, null, -1, 0, 0, true);
                Engine.graphics.drawToBackBuffer();
                Engine.graphics.present();
                input.draw(Engine.graphics.surfaceCanvas);
                board.endFrame(true);
                loop.waitFrame(frameDelta);
                elapsed += frameDelta;
            } while (elapsed < 200);
        }
        // These flags are cleared even when the logo is skipped, so the next screen initializes
        // itself.
        loaded = false;
        running = false;
    }

    public void showMainMenu() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        inputHandler.play(0, true, false);
        if (!loaded) {
            board.prepareScreen(activeTeamId);
        }
        int team = getSelectedTeam();
        // Schedules are refreshed only when the first schedule entry is non-negative.
        if (gridC[0][0][0] >= 0) {
            for (int i = 0; i < 8; i++) {
                updateSchedule(i);
            }
        }
        boolean saved = hasSave(activeTeamId);
        boolean suspended = hasSuspendedGame();
        // The continue menu replaces the main menu whenever a save or a suspended game exists.
        PickerModel menu = !saved && !suspended ? teamMenu : confirmMenu;
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        input.resetPending();
        loaded = false;
        running = false;
        Graphics gfx = Engine.graphics;
        int x = board.toScreenX(0);
        int y = board.toScreenY(131);
        Graphics context = Engine.graphics;
        menu.configure(gfx, x, y, (int) (context.textStyle.textSize / context.scaleX + 5.0F), Engine.images[13], 8, 11, true, false, false, false, assets.getWidth());
        loop.start();
        boolean nextHeld = false;
        boolean prevHeld = false;
        boolean infoHeld = false;
        boolean startHeld = false;
        boolean continueHeld = false;
        while (scene.isCurrent(16) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            int millis = frameDelta;
            overlay.advance(millis);
            board.beginFrame();
            board.drawMainMenu(menu, activeTeamId, team, saved, nextHeld, prevHeld, infoHeld, startHeld, continueHeld);
            Engine.graphics.drawToBackBuffer();
            board.drawMainMenuOverlay(menu, activeTeamId, team, saved);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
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
                    if (menu.handleTap(input.getPivotX(), input.getPivotY())) {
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
                menu.resetTouch(input.getPivotX(), input.getPivotY());
                if (menu.containsPoint(input.getPivotX(), input.getPivotY())) {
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
                    // With no start, save or suspended game, a notice is shown first and the
                    // player goes to scene 17, the same as item 1.
                    if (!hasStarted() && !hasSave(activeTeamId) && !hasSuspendedGame()) {
                        sfx.playSound(3);
                        input.resetAll();
                        int lang = language;
                        new ChoiceDialog(GameTables.suspendedMessage[lang], 0, 100, 190, lang == 0 ? 80 : 50, true, true, frameDelta).run(board, assets, input, loop);
                        scene.push(17);
                    } else {
                        isStageClear = false;
                        // Progress 3 or more goes to scene 18, otherwise to scene 19 with a new
                        // game.
                        if (round >= 3) {
                            scene.push(18);
                        } else {
                            scene.push(19);
                            startNewGame();
                        }
                    }
                    sfx.playSound(1);
                }
            }
            if ((events & 0x10000) != 0) {
                handleBackButton();
            }
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                handleBackKey();
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        // closeScreen runs only when the loop ended through a scene change, not when the frame
        // loop stopped.
        if (loop.isRunning()) {
            board.closeScreen();
        }
    }
}
