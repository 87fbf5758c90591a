package app.game;

import ads.AdControls;
import app.engine.FrameClock;
import app.engine.LocalFiles;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Palette;
import app.engine.PickerModel;
import app.engine.RecentValues;
import app.engine.SoundPlayer;
import app.game2.ReleaseChecker;

public class SoccerGame {

    public final void buildSpriteList() {
        // One entry is reserved for each camera, away sprite and squad slot, plus one for the
        // ball. The loop below fills both squads using teams[0]'s slot count, so the squads must
        // have equal slot counts or the array is overrun or left with null entries.
        actors = new Body[balls.length + awayTeams.length + teams[0].slots.length + teams[1].slots.length + 1];
        int index = 0;
        for (int i = 0; i < balls.length; ++i) {
            actors[index++] = balls[i];
        }
        for (int i = 0; i < awayTeams.length; ++i) {
            actors[index++] = awayTeams[i];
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
        saveStore.setValue(0, 15, activeTeamId);
        saveStore.setValue(0, 16, round);
        saveStore.setValue(0, 17, averageSpeed);

        saveStore.writeBlock(0, 19, goalFlags);
        saveStore.writeBlock(0, 20, attackBuffer[0]);
        saveStore.writeBlock(0, 21, attackBuffer[1]);
        saveStore.writeBlock(0, 22, goalBuffer);

        // The stored value is one less than cycles. When cycles is 0, slot 57 keeps whatever it
        // held.
        if (cycles > 0) {
            saveStore.setValue(0, 57, cycles - 1);
        }

        // Each table is flattened row-major into one byte array per slot. Every value is narrowed
        // to its low 8 bits, so values outside -128..127 do not survive a round trip.
        byte[] b2 = new byte[32];
        for (int i = 0; i < 32; i++) {
            // Read as 8 rows of 4, so i = 13 maps to formationSlots[3][1].
            b2[i] = (byte) formationSlots[i / 4][i % 4];
        }
        saveStore.writeBlock(0, 23, b2);

        byte[] b3 = new byte[32];
        for (int i = 0; i < 32; i++) {
            b3[i] = (byte) teamRatings[i];
        }
        saveStore.writeBlock(0, 24, b3);

        byte[] b4 = new byte[96];
        for (int i = 0; i < 96; i++) {
            // Read as 8 blocks of 6 pairs, so i = 25 maps to gridC[2][0][1] (25 / 12 = 2, 12 % 6 =
            // 0, 25 % 2 = 1).
            b4[i] = (byte) gridC[i / 12][(i / 2) % 6][i % 2];
        }
        saveStore.writeBlock(0, 25, b4);

        byte[] b5 = new byte[96];
        for (int i = 0; i < 96; i++) {
            b5[i] = (byte) blocked[i / 12][(i / 2) % 6][i % 2];
        }
        saveStore.writeBlock(0, 26, b5);

        byte[] b6 = new byte[224];
        for (int i = 0; i < 224; i++) {
            // Read as 32 rows of 7, so i = 15 maps to colorTable[2][1].
            b6[i] = (byte) colorTable[i / 7][i % 7];
        }
        saveStore.writeBlock(0, 27, b6);

        byte[] b7 = new byte[90];
        for (int i = 0; i < 90; i++) {
            b7[i] = (byte) angleTable[i / 3][i % 3];
        }
        saveStore.writeBlock(0, 28, b7);

        // This table goes under slot 18, out of order with the others. It is read as 32 rows of
        // 26, so i = 53 maps to goalCounts[2][1].
        byte[] b8 = new byte[832];
        for (int i = 0; i < 832; i++) {
            b8[i] = (byte) goalCounts[i / 26][i % 26];
        }
        saveStore.writeBlock(0, 18, b8);

        byte[] b9 = new byte[832];
        for (int i = 0; i < 832; i++) {
            b9[i] = levelTable[i / 26][i % 26];
        }
        saveStore.writeBlock(0, 29, b9);

        byte[] b10 = new byte[26];
        for (int i = 0; i < 26; i++) {
            // Only the first column of each of the 26 actionMap rows is stored.
            b10[i] = actionMap[i][0];
        }
        saveStore.writeBlock(0, 30, b10);

        // This is only a hint; the runtime decides whether to collect.
        System.gc();
    }

    public void runMenu() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        // A resumed menu reuses the existing settingsMenu instead of building a new one.
        if (!loaded) {
            settingsMenu = options.getCurrentPage();
            board.setMenu(settingsMenu);
        }
        refreshMenu();
        loaded = false;
        running = false;
        settingsMenu.configure(Engine.graphics, board.toScreenX(95), board.toScreenY(30),
                (int) (Engine.graphics.textStyle.textSize / Engine.graphics.scaleX + 8.0F), Engine.images[13], 8, 11, true,
                fontLarge instanceof TextCycler, true, true, assets.getWidth());
        loop.start();
        boolean storeChecked = false;
        while (scene.isCurrent(11) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            overlay.advance(frameDelta);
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
            board.beginFrame();
            board.drawMenu(settingsMenu, gameMode != 0);
            Engine.graphics.drawToBackBuffer();
            board.drawList(settingsMenu, gameMode != 0, true, null);
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
            showPromo();
            int event = input.computeFlags();
            // The press is cleared before handling, so one press is acted on once.
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                handleBackKey();
            }
            // Switching the timer to state 10 ends this loop after the current frame, because the
            // loop runs only while the state is 11.
            if (event == 65536) {
                sfx.playSound(0);
                options.save(saveStore);
                loadSettings(false);
                updateAllLayers();
                scene.push(10);
                if (GameState.currentIndex == 2) {
                    drawScene(false);
                }
                if (GameState.currentIndex == 1) {
                    input.setZoomLevel(GameState.currentPage.getIndex(3));
                }
            }
            if (event == Integer.MIN_VALUE) {
                settingsMenu.resetTouch(input.getPivotX(), input.getPivotY());
                settingsMenu.containsPoint(input.getPivotX(), input.getPivotY());
            } else if (event == 262144) {
                sfx.playSound(0);
                settingsMenu.previousFrame();
            } else if (event == 524288) {
                sfx.playSound(0);
                settingsMenu.nextFrame();
            } else if (event == 33554432) {
                showPanel(0);
            } else if (event == 1073741824 && settingsMenu.handleTap(input.getPivotX(), input.getPivotY())) {
                sfx.playSound(0);
                Engine.idleTime = 0;
            }
            if (event == 1048576 && GameState.currentIndex == 4) {
                PickerModel selected = GameState.currentPage;
                if (selected.currentRow == 0 && selected.getCurrentIndex() == 6 && ensureUnlocked(board)) {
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
                        inputHandler.setVolume(selected.getIndex(0) * 10);
                    } else if (cursor == 1) {
                        sfx.setVolume(selected.getIndex(1) * 10);
                    }
                }
                if (GameState.currentPage.currentRow == 0) {
                    board.setMenu(settingsMenu);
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
        if (adLoader == null) {
            adLoader = new ReleaseChecker("http://soccer.example/soccer/android/", false);
        }
        if (!loaded) {
            loadResources();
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
            adLoader.checkForUpdate(assets, input, loop, saveStore, board);
            sfx.loadAll2();
            options.load(saveStore);
            loadSettings(true);
            Ball.loadFromStorage(saveStore);
            cycles = 0;
            Squad.loadTables(saveStore);
            continuing = false;
        }
    }

    public void saveToggle(boolean enabled) {
        saveStore.putBoolean(0, 14, enabled);
    }

    public void playCornerKick() {
        if (!loaded) {
            board.setScene(3);
            setPaused(true);
            Racer.resetFocus();
            cornerCount = 0;
            // The side opposite the ball's owner takes the set piece, and the owner's side
            // defends.
            int ownerSide = ball.holder.team.strengthA;
            int side;
            if (ownerSide == 0) {
                side = 1;
            } else {
                side = 0;
            }
            kickingTeam = side;
            activeSide = ownerSide;
            Squad kicking = teams[side];
            Board plan = formations[side];
            int goal = kicking.direction;
            kicking.invokeAction(plan, goal, 2, goal);
            Squad defending = teams[activeSide];
            defending.invokeAction(formations[activeSide], defending.direction, 2, teams[kickingTeam].direction);
            kickX = 0;
            kickY = 0;
            int type = difficulty;
            // Types 4 to 7 pick one of four combinations of two x values and two y values. Any
            // other type leaves the spot at 0,0.
            if (type == 4) {
                kickX = 48000;
                kickY = 96000;
            } else if (type == 5) {
                kickX = 839000;
                kickY = 96000;
            } else if (type == 6) {
                kickX = 48000;
                kickY = 1319000;
            } else if (type == 7) {
                kickX = 839000;
                kickY = 1319000;
            }
            int slot = teams[kickingTeam].pickBestSlotFor(kickX, kickY, 4);
            Racer taker = teams[kickingTeam].slots[slot];
            ball2 = taker;
            taker.isPaused = false;
            activeActor = taker;
            // The taker starts 20000 from the spot on each axis. Types 4 and 6 put it on the
            // negative x side and types 4 and 5 on the negative y side; every other case uses the
            // positive side.
            int piece = difficulty;
            int offsetY = -20000;
            int offsetX;
            if (piece != 4 && piece != 6) {
                offsetX = 20000;
            } else {
                offsetX = -20000;
            }
            kickOffsetX = offsetX;
            if (piece != 4 && piece != 5) {
                offsetY = 20000;
            }
            kickerOffsetY = offsetY;
            taker.moveTo(kickX + offsetX, kickY + offsetY);
            Racer[] excluded = {ball2};
            // Both squads are cleared from a 120000 radius around the spot, leaving only the
            // kicker inside.
            Board.moveTowardTargets(teams[0].slots, kickX, kickY, 120000, excluded, true, false);
            Board.moveTowardTargets(teams[1].slots, kickX, kickY, 120000, excluded, true, false);
            kickAngle = 0;
            kickPower = 0;
            kickPhase = 0;
            aimTimer = 0;
            ballTarget = null;
            fallingBlock = null;
            prepareSetPiece();
            ball.controlled = true;
            ball.currentTarget = null;
        }
        int type = difficulty;
        // controls are swapped for these spots
        boolean mirrored;
        if (type != 4 && type != 6) {
            mirrored = false;
        } else {
            mirrored = true;
        }
        // Only side 0 is shown the kick guide.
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
            // handleMatchInput can stop the clock; leaving here skips input and drawing for that
            // frame.
            if (!loop.isRunning()) {
                break;
            }
            updateCamera(keys);
            if (kickPhase == 2) {
                if (fallingBlock != null) {
                    if ((keys & 0x100) != 0) {
                        if (mirrored) {
                            activeMove.rotateLeft();
                        } else {
                            activeMove.rotateRight();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (mirrored) {
                            activeMove.rotateRight();
                        } else {
                            activeMove.rotateLeft();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (mirrored) {
                            activeMove.growGauge();
                        } else {
                            activeMove.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (mirrored) {
                            activeMove.shrinkGauge();
                        } else {
                            activeMove.growGauge();
                        }
                    }
                    // A human kick fires when the aim timer has run out or checkKickInput accepts
                    // the keys. It takes the angle and power the aim holds at that moment.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        ball2.resetPosition(kickX, kickY);
                        ball.currentTarget = ball2;
                        Shooter aim = activeMove;
                        kickAngle = aim.angle;
                        kickPower = aim.gauge;
                        kickPhase = 3;
                        activeMove = null;
                        fallingBlock = null;
                        ballTarget = null;
                        setPaused(false);
                    }
                }
                // The computer kicks only once its timer has run out, no player is in contact and
                // the aim reports ready.
                if (ball2.team.strengthB == 2 && aimTimer == 0 && hoverSprite == null
                        && corner == null && activeMove.trackTarget()) {
                    ball2.resetPosition(kickX, kickY);
                    ball.currentTarget = ball2;
                    Shooter aim = activeMove;
                    kickAngle = aim.angle;
                    kickPower = aim.gauge;
                    kickPhase = 3;
                    activeMove = null;
                    fallingBlock = null;
                    ballTarget = null;
                    setPaused(false);
                }
            }
            input.resetSome();
            Racer contact = hoverSprite;
            if (contact != null) {
                // Contact with the kicker sends the sequence back to the approach and drops any
                // aim in progress.
                if (contact.equals(ball2)) {
                    kickPhase = 0;
                    ballTarget = ball2;
                    fallingBlock = null;
                    activeMove = null;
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
                int strength = (ball2.dribbleStat - 50) * 20 + 9500;
                int lift = teams[kickingTeam].strengthB == 1 ? input.getTowerX(10, 50) : 45;
                // Lift is taken in degrees and converted to the 1280000-per-turn angle scale, so
                // the fixed 45 becomes 45 * 1280000 / 360 = 160000. If kick returns false the
                // phase stays 3 and the kick is tried again next frame.
                if (ball2.dispatch(kickAngle, lift * 1280000 / 360, strength * kickPower / 100, true)) {
                    ball2.setState(9);
                    ball2.speedLimit = 0;
                    ball2.holdPosition();
                    ball2.contactCooldown = frameDelta * 40;
                    ball2.isPaused = true;
                    ballTarget = null;
                    fallingBlock = null;
                    ball.currentTarget = null;
                    ball.controlled = false;
                    activeActor = ball;
                    break;
                }
            }
            if (kickPhase == 0) {
                Racer taker = ball2;
                // The taker must stand exactly on its target point and be idle (action 0 or 1,
                // moveState 0 or 2) before the ball is placed. Until then it keeps walking toward
                // the approach point.
                if (taker.x == taker.targetA && taker.y == taker.targetB) {
                    int action = taker.state;
                    if (action == 0 || action == 1) {
                        int state = taker.moveState;
                        if (state == 2 || state == 0) {
                            kickPhase = 1;
                            ball.reset(true);
                            ball.reset(kickX, kickY, 0);
                            ball.setHolder(ball2);
                            ball2.speedLimit = 0;
                            ball2.moveState = 0;
                            ball2.setState(0);
                            Body from = ball2;
                            int fromX = from.x;
                            int fromY = from.y;
                            Body target = ball;
                            // MathUtil.quadrantAngle is asked for a 1280-step circle and scaled by 1000,
                            // which puts the result on the same 1280000-per-turn scale that
                            // kickAngle uses.
                            int angle = kickAngle = MathUtil.quadrantAngle(fromX, fromY, target.x, target.y, 1280) * 1000;
                            ball2.setGoal(angle);
                            Racer current = ball2;
                            ballTarget = current;
                            if (current.team.strengthB == 1) {
                                fallingBlock = current;
                            }
                        }
                    }
                } else {
                    taker.moveTo(kickX + kickOffsetX, kickY + kickerOffsetY);
                    Body from = ball2;
                    int fromX = from.x;
                    int fromY = from.y;
                    Body target = ball;
                    int angle = kickAngle = MathUtil.quadrantAngle(fromX, fromY, target.x, target.y, 1280) * 1000;
                    ball2.setGoal(angle);
                }
            }
            if (kickPhase == 1) {
                Racer taker = ball2;
                // Phase 2 starts only once the facing reaches the target facing, so the aim is
                // never created mid-turn.
                if (taker.moveState == 0) {
                    taker.setGoal(kickAngle);
                    Racer turning = ball2;
                    if (turning.heading == turning.targetHeading) {
                        kickPhase = 2;
                        int fromX = turning.x;
                        int fromY = turning.y;
                        Body target = ball;
                        int angle = kickAngle = MathUtil.quadrantAngle(fromX, fromY, target.x, target.y, 1280) * 1000;
                        ball2.setGoal(angle);
                        // A human gets 30000 to aim, while the computer's path below cuts this to
                        // 2000. Both are counted down by frameDelta each frame.
                        aimTimer = 30000;
                        // The angle toward the ball set just above only turns the body. kickAngle
                        // is then replaced by a preset for this spot, and the aim starts from that
                        // preset.
                        int piece = difficulty;
                        if (piece == 4) {
                            kickAngle = 80000;
                        } else if (piece == 5) {
                            kickAngle = 560000;
                        } else if (piece == 6) {
                            kickAngle = 1200000;
                        } else {
                            kickAngle = 720000;
                        }
                        Body origin;
                        // The aim starts at the ball's position with the preset angle.
                        activeMove = new Shooter(1, (origin = ball).x, origin.y, kickAngle, ball2);
                        // the computer picks its own angle and power
                        if (ball2.team.strengthB == 2) {
                            int cpuPiece = difficulty;
                            int aimAngle = 640000;
                            if (cpuPiece == 4) {
                                kickAngle = 0;
                            } else if (cpuPiece == 5) {
                                kickAngle = 560000;
                            } else if (cpuPiece == 6) {
                                kickAngle = 1200000;
                            } else {
                                kickAngle = 640000;
                            }
                            // Adds MiscUtils.nextRandom(80000) to the preset, then a full turn
                            // before the modulo, so the result stays within 0..1279999. With a
                            // preset of 1200000 and a draw of 79000 this gives 2559000 % 1280000 =
                            // 1279000.
                            kickAngle = (kickAngle + MiscUtils.nextRandom(80000) + 1280000) % 1280000;
                            Shooter aim = activeMove;
                            if (mirrored) {
                                aimAngle = 0;
                            }
                            aim.angle = aimAngle;
                            int[] maxPower = Shooter.maxGauge;
                            int top = maxPower[activeMove.mode];
                            int[] minPower = Shooter.minGauge;
                            // Power is drawn down from the type's maximum by at most the span to
                            // its minimum. Unless nextRandom(4) returns 0, the drop is divided by
                            // 3, which keeps the kick nearer full power.
                            int power = top - MiscUtils.nextRandom(top - minPower[activeMove.mode]);
                            if (MiscUtils.nextRandom(4) != 0) {
                                int aimType = activeMove.mode;
                                int strongest = maxPower[aimType];
                                power = strongest - MiscUtils.nextRandom(strongest - minPower[aimType]) / 3;
                            }
                            activeMove.setTarget(power, kickAngle);
                            aimTimer = 2000;
                        }
                    }
                }
            }
            releaseSprites();
            int action;
            // The assignment to action only happens when kickPhase is 0. So during the approach,
            // moveUnits runs only while the kicker's action is 13 or 14.
            if (kickPhase != 0 || (action = ball2.state) == 13 || action == 14) {
                moveUnits();
            }
            MapCamera.updateTarget(kickX, kickY);
            MapCamera.scrollToTargetX();
            board.drawPitch();
            MapCamera.scrollToTargetY();
            board.drawPitch();
            loop.waitFrame(frameDelta);
            int remaining = aimTimer;
            // The timer counts down only while it is positive and is clamped at 0, the value the
            // phase 2 checks wait for.
            if (remaining > 0 && (aimTimer = remaining - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // Play resumes only when the loop ended through the kick's break. A stopped clock or a
        // state change away from 3 skips this.
        if (loop.isRunning() && scene.isCurrent(3)) {
            difficulty = 0;
            setupMatchButtons();
        }
    }

    public void resetAvailability() {
        for (int i = 0; i <= 1; ++i) {
            for (int j = 0; j < 26; ++j) {
                // Side 0 reads the record of activeTeamId and side 1 that of activeTarget.
                int teamIndex = i == 0 ? activeTeamId : activeTarget;
                // -2: in the lineup, -4: blocked by the team record, -1: free
                if (rosters[i].ids[j] >= 0) {
                    formationTable[i][j] = -2;
                } else if (levelTable[teamIndex][j] >= 2) {
                    formationTable[i][j] = -4;
                } else {
                    formationTable[i][j] = -1;
                }
            }
            countsA[i] = 0;
            countsB[i] = 0;
        }
        battleOver = false;
    }

    public void createTeams() {
        Squad[] squads = new Squad[2];
        teams = squads;
        int control = homeControl;
        // Only a home side with control 1 uses homeLevel with a fixed 3. Any other control builds
        // side 0 at level 0 with defaultLane.
        if (control == 1) {
            squads[0] = new Squad(activeTeamId, 0, control, homeLevel, 3);
            teams[0].initSlots(rosters[0]);
        } else if (spectating) {
            squads[0] = new Squad(activeTeamId, 0, control, 0, defaultLane);
            teams[0].initSlots(rosters[0]);
        } else {
            squads[0] = new Squad(activeTeamId, 0, control, 0, defaultLane);
            teams[0].initSlots(rosters[0]);
        }
        // The away side is always built with control 2, the value the set-piece code treats as the
        // computer.
        teams[1] = new Squad(activeTarget, 1, 2, awayLevel, defaultLane);
        teams[1].initSlots(rosters[1]);
    }
}
