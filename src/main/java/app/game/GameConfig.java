package app.game;

import android.content.Intent;
import android.net.Uri;

import app.engine.BitmapImage;
import app.engine.FrameClock;
import app.engine.GameView;
import app.engine.Graphics;
import app.engine.HudOverlay;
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
import billing.Store;

/**
 * Shared game state, team data persistence and the ending sequence.
 */
public class GameConfig {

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
                if (activeElements[i] == GameTables.playerPermutations[0][value]) {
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
            if (array[i] == GameTables.playerPermutations[0][value]) {
                break;
            }
            i++;
        }
        return i;
    }

    public static int findTeamSlot(int value) {
        int i = 0;
        while (i < GameTables.playerPermutations[0].length) {
            // Maps through row 5 into a row 0 index; returns the row length when there is no
            // match.
            if (GameTables.playerPermutations[0][i] == GameTables.playerPermutations[5][value]) {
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
                GameTables.playerPermutations[5] = new int[32];
                byte[] data = LocalFiles.read(assets.context, "wcteam.dat");
                for (int i = 0; i < 32; i++) {
                    // Each entry is 4 bytes at offset i * 4, so the 32 entries need 128 bytes of
                    // data.
                    GameTables.playerPermutations[5][i] = MiscUtils.readInt(data, i * 4);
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
        if (adLoader.isCheckDone()) {
            // language indexes every label table. The store page opens only when run returns true;
            // drawHint follows in both branches.
            dialog = new ChoiceDialog(GameTables.fullVersionMessage[language], GameTables.upgradeLabel[language],
                    GameTables.closeLabel[language], 1, 0, 80, 200, 100, true, frameDelta);
            dialog.setListener(sfx);
            if (dialog.run(board, assets, input, loop)) {
                openUrl("https://play.google.com/store/apps/details?id=com.example.app");
            }
        } else {
            dialog = new ChoiceDialog(GameTables.fullVersionMessage[language], 0, 80, 200, 60, true, true, frameDelta);
            dialog.setListener(sfx);
            dialog.run(board, assets, input, loop);
        }
        dialog.drawHint(o);
    }

    public static void resetRecords() {
        // Only rows 0 to 31 of the 53-row tables are cleared; the rest keep their values.
        for (int i = 0; i < 32; i++) {
            for (int j = 0; j < 26; j++) {
                goalCounts[i][j] = 0;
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
        sfx.playIfIdleRated(14, 1000, inputHandler.volume);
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
            sfx.playIfIdleRated(penaltyIndex + 15, score * bonusCosts[penaltyIndex], inputHandler.volume);
            // The channel changes only after a long value, so the short value 1 keeps repeating on
            // the same channel.
            if (go) {
                penaltyIndex = MiscUtils.nextRandom(2);
            }
        }
        if (sfx.cooldowns[17] <= 0) {
            // 700 * (3..17) gives 2100 to 11900, and the volume is divided by 1, 2 or 3.
            sfx.playIfIdleRated(17, 700 * (3 + MiscUtils.nextRandom(15)), inputHandler.volume / (1 + MiscUtils.nextRandom(3)));
        }
        if (sfx.cooldowns[18] <= 0) {
            // 2300 * (2..6) gives 4600 to 13800.
            sfx.playIfIdleRated(18, 2300 * (2 + MiscUtils.nextRandom(5)), inputHandler.volume / (1 + MiscUtils.nextRandom(3)));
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
        assets.context.startActivity(intent);
    }

    /**
     * Resets the sound cooldowns and reschedules the background sounds silently.
     */
    public static void pauseAndRefresh() {
        sfx.resetCooldowns();
        // The volume is zeroed only around spawnBonuses, so every call it makes is given a rate of
        // 0, since 0 divided by 1 to 3 is still 0. It must be restored afterwards, or music keeps
        // a volume of 0.
        int c = inputHandler.volume;
        inputHandler.volume = 0;
        spawnBonuses();
        inputHandler.volume = c;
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
            byte[] data = new byte[GameTables.playerPermutations[5].length * 4];
            for (int j = 0; j < GameTables.playerPermutations[5].length; j++) {
                System.arraycopy(MiscUtils.intToBytes(GameTables.playerPermutations[5][j]), 0, data, j * 4, 4);
            }
            LocalFiles.write(assets.context, data, "wcteam.dat");
        } catch (Exception e) {
        }
    }

    public static int getCellValue(int i, int j, boolean b) {
        // Only row 0 of colMap is added, whatever i is; the result is capped at 3 from above
        // only.
        int m = levelTable[i][j];
        if (b) {
            m += colMap[0][j];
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
        board.beginFrame();
        board.drawScene();
        input.drawSimple(Engine.graphics.surfaceCanvas);
        board.endFrame(true);
    }

    /**
     * Checks whether an active player is close to and in front of the given one.
     */
    public boolean hasNearbyTarget(Racer o, Racer[] pa) {
        for (int i = 0; i < pa.length; i++) {
            if (pa[i].isOut || pa[i].controlMode == 1) {
                continue;
            }
            int dist = (int) o.distanceTo(pa[i]);
            // Players that are out or have controlMode 1 never count. Angles wrap at 1280000, so
            // the 40000 limit is 1/32 of that period on either side of the heading.
            if (dist < 60000) {
                int angleToObj = MathUtil.circularDistance(
                        MathUtil.directionAngle(o.x, o.y, pa[i].x, pa[i].y, 1280000), o.heading, 1280000);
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
    public final void drawScore() {
        if (!isIdle() || overlay.getLives() != 0) {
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
        if (counterY / 500 % 4 != 3) {
            float os = Engine.graphics.textStyle.textSize;
            Engine.graphics.textStyle.setTextSize(pad / 7);
            Engine.drawText(Engine.graphics.surfaceCanvas, GameTables.freeCoinsLabel[language], 0, (int) (baseUnit * 2.0f),
                    RenderTarget.WHITE, RenderTarget.BLACK, pad);
            Engine.drawText(Engine.graphics.surfaceCanvas, GameTables.tapHereLabel[language], 0, size, RenderTarget.WHITE,
                    RenderTarget.BLACK, pad);
            // The text size is put back so later text isn't drawn at the banner size.
            Engine.graphics.textStyle.setTextSize(os);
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
        if (!loaded) {
            secondShooter = 0;
            endingState = 0;
            introVelocity = 0;
            endingScore = 0;
            inputHandler.play(0, true, false);
            board.resetScene();
            board.setScene(8);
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
                p.speedLimit = 700;
                a++;
            }
            // The camera starts 40000 to the right of slot 2 and is centered there; the view and
            // the limits are set to the same start position.
            cameraStartX = teams[0].slots[2].x + 40000 - MapCamera.viewWidth / 2;
            MapCamera.resetMode(1);
            MapCamera.setPosition(cameraStartX, 0);
            MapCamera.viewX = MapCamera.scrollX;
            MapCamera.viewY = MapCamera.scrollY;
            MapCamera.limitX = MapCamera.viewX;
            MapCamera.limitY = MapCamera.viewY;
            board.prepareScreen();
            syncView();
        }
        if (running) {
            // When re-entering with running set, only x is re-centered and the current scrollY is
            // kept.
            cameraStartX = teams[0].slots[2].x + 40000 - MapCamera.viewWidth / 2;
            MapCamera.setPosition(cameraStartX, MapCamera.scrollY);
            syncView();
            board.prepareScreen();
        }
        input.setMode(1);
        input.setFlags(544);
        input.setSlot(512, 1, 0, 0);
        input.resetAll();
        // Both flags are cleared on every entry, so the next call does the full setup unless they
        // are set again.
        loaded = false;
        running = false;
        loop.start();
        while (scene.isCurrent(13) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            MapCamera.updateOffsets();
            board.beginFrame();
            // The states run in order within a single pass, so states 1 and 3 move on to 2 and 4
            // in the same frame they are entered, and those frames still draw.
            if (endingState == 0) {
                board.drawPlayers();
                board.drawEffects();
                introVelocity = 0;
            }
            if (endingState == 1) {
                board.fadeOut(4);
                endingState = 2;
            }
            if (endingState == 2) {
                board.drawPlayers();
                board.drawEffects();
                introVelocity += frameDelta;
                // introVelocity is cleared here so state 4 counts its 2000 ms from zero.
                if (introVelocity > 3000) {
                    endingState = 3;
                    endingScore = 0;
                    introVelocity = 0;
                }
            }
            if (endingState == 3) {
                board.setScene(2);
                endingState = 4;
                inputHandler.stop(1);
            }
            if (endingState == 4) {
                board.drawTitle();
                Engine.graphics.drawToBackBuffer();
                board.drawEffects();
                introVelocity += frameDelta;
                if (introVelocity > 2000) {
                    endingState = 5;
                    inputHandler.play(2, true, false);
                }
            }
            if (endingState == 5) {
                board.drawCounter(endingScore);
                board.drawEffects();
                endingScore += Engine.countStep;
                // The cap keeps the counter at nine digits, and it stays well below the int limit.
                if (endingScore > 999999999) {
                    endingScore = 999999999;
                }
            }
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            board.endFrame(true);
            int keys = input.computeFlags();
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                showTitle();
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
                Racer p1 = teams[0].slots[m];
                p1.heading = 320000;
                p1.accelerate();
                m++;
            }
            m = 0;
            while (m < teams[0].slots.length) {
                ballTarget = teams[0].slots[m];
                ballTarget.tick();
                m++;
            }
            m = 0;
            while (m < awayTeams.length) {
                awayTeams[m].advanceFrame();
                m++;
            }
            MapCamera.updateTarget(cameraStartX + MapCamera.viewWidth / 2, 1416000);
            MapCamera.scrollToTargetX();
            board.drawPitch();
            MapCamera.scrollToTargetY();
            board.drawPitch();
            // The sequence leaves state 0 only once slot 0 walks past this y position.
            if (endingState == 0 && teams[0].slots[0].y >= 1486000) {
                board.fadeOut(4);
                endingState = 1;
            }
            loop.waitFrame(frameDelta);
        }
        // closeScreen runs only when the loop ended because the timer state changed, not when the
        // frame clock stopped.
        if (loop.isRunning()) {
            board.closeScreen();
        }
    }
}
