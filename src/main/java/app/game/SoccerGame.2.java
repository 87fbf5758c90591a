package app.game;

import ads.AdControls;
import app.engine.FrameClock;
import app.engine.Graphics;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.SoundPlayer;
import app.game2.TimerLabel;

/**
 * All match, menu and tournament state is held in static fields, so every instance of this class
 * reads and writes the same values.
 */
public class SoccerGame {

    public void runSplash() {
        input.setMode(1);
        // 288 is 256 plus 32.
        input.setFlags(288);
        input.setSlot(256, 3, 0, 0);
        input.resetAll();
        loop.start();
        boolean running = true;
        while (running && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            spawnBonuses();
            // The title music is restarted whenever it stops, so it keeps playing until the splash
            // ends.
            if (!inputHandler.isPlaying()) {
                inputHandler.play(1, true, false, 1);
            }
            board.beginFrame();
            board.drawTitle();
            board.drawTitlePrompt();
            input.draw(Engine.graphics.surfaceCanvas);
            board.endFrame(true);
            int pressed = input.computeFlags();
            // Either the back key or bit 0x8000 ends the splash, and the back flag is cleared so
            // it is not seen again.
            if (assets.input.isPending() || (pressed & 0x8000) != 0) {
                assets.input.setPending(false);
                running = false;
            }
            input.resetAll();
            loop.waitFrame(frameDelta);
        }
        setupMatchButtons();
    }

    public boolean isKeeperFocused(boolean strict) {
        Racer player = corner;
        if (player != null && player.controlMode == 1) {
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
        // The opponent must be chosen first, because the clash check below reads activeTarget.
        if (gameMode == 1 && !spectating) {
            activeTarget = pickOpponent();
        }
        cornerCount = 0;
        int[][] colors = Squad.statValues;
        int[] leagueTeams = GameTables.playerPermutations[cycles];
        // the away side changes kit when its first kit matches the home kit
        if (colors[leagueTeams[activeTeamId]][homeKit] == Squad.statValues[leagueTeams[activeTarget]][0]) {
            cornerCount = 1;
        }
    }

    public void handleDribble(int keys) {
        Ball current = ball;
        Racer holder = current.holder;
        // Only a holder whose side has controlType 1 can dribble from the pad.
        if (holder != null && holder.team.strengthB == 1) {
            int height = current.z;
            int[] limits = Ball.sensitivity;
            Ball checked = ball;
            // Turning applies only while the ball is above the limit for its heightIndex and its
            // speed is at most 195555.
            if (height > limits[checked.ballType] && checked.spinAngle <= 195555) {
                int direction;
                // Without any of the 0xf00 direction bits the direction is -1 and nothing happens.
                if ((keys & 0xf00) != 0) {
                    direction = input.getTowerDirection();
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
                        Ball turning = ball;
                        turning.pushBall(2, turning.holder);
                    } else if (diff <= -20000 && diff >= -620000) {
                        pieceIndex = 1;
                        Ball turning = ball;
                        turning.pushBall(1, turning.holder);
                    }
                    Ball dribbled = ball;
                    Racer dribbler = dribbled.holder;
                    dribbler.assistAside(dribbled, dribbler.team.direction);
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
            int touchX = input.getTowerLevel();
            // Touch x from 320 up to 959 centres the view; anything else uses the edge view.
            if (touchX >= 320 && touchX < 960) {
                Course.decreaseSpeed();
            } else {
                Course.increaseSpeed();
            }
        }
        refreshControls();
    }

    public boolean hasFinalResult() {
        // Only round 7 is checked, and only bracket slots 28 and 29; either slot holding the
        // player's team with outcome 1 counts.
        if (round == 7) {
            int[][] slots = angleTable;
            int[] first = slots[28];
            int firstTeam = first[0];
            int team = activeTeamId;
            if (firstTeam == team && first[2] == 1) {
                return true;
            }
            int[] second = slots[29];
            if (second[0] == team && second[2] == 1) {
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
        fontLarge.setColumn(language);
        teamMenu.setColumn(language);
        confirmMenu.setColumn(language);
        helpMenu.setColumn(language);
        recordMenu.setColumn(language);
        messages.setColumn(language);
        GameState.setAllValues(language);
        messages.setColumn(language);
    }

    public void handleMatchInput(int keys) {
        if (!spectating) {
            processInput(keys);
            // While phase 0 is active and any of bits 0xf07 are held, the pad is hidden; otherwise
            // it follows soundOn.
            if ((keys & 0xf07) != 0 && difficulty == 0) {
                showPad(false);
                input.setHighlighted(false);
            } else {
                showPad(soundOn);
                input.setHighlighted(soundOn);
            }
        }
        if (spectating) {
            if (assets.input.isPending() || assets.input.isMenuPressed() || (keys & 0x10000) != 0) {
                assets.input.setPending(false);
                assets.input.setMenuPressed(false);
                // activeTeamId is put back from previousTeam before leaving spectating, so the
                // spectated team does not replace the player's own.
                activeTeamId = previousTeam;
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
            runMainLoop();
            if (altLayout) {
                setupSetPieceButtons();
                return;
            }
            setupMatchButtons();
        }
    }

    public boolean isTournamentOver(int team) {
        if (isEliminated(team)) {
            return true;
        }
        // Rounds 0 to 2 never end the tournament unless the team is already eliminated.
        if (round <= 2) {
            return false;
        }
        // When the first stored round result is set (0 or more), all 8 matches are simulated
        // before the player's status is checked.
        if (blocked[0][0][0] >= 0) {
            for (int match = 0; match < 8; match++) {
                simulateMatch(match);
            }
        }
        int current = currentMatch();
        int[] match = formationRoles[current];
        int home = match[2];
        int ownTeam = activeTeamId;
        // When the player's team is in neither side of the current match, the highest bracket slot
        // holding it decides. It is out only if that slot has a score and outcome 0. A team found
        // nowhere, or one in the current match, counts as over.
        if (home != ownTeam && match[3] != ownTeam) {
            for (int slot = 29; slot >= 0; slot--) {
                int[] entry = angleTable[slot];
                if (entry[0] == activeTeamId) {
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
            int target = input.getTowerLevel() * 1000;
            if (target >= 0) {
                fallingBlock.setGoal(target);
                updateCamera(keys);
            }
        }
    }

    public boolean isHomeKitTouched() {
        float touchX = input.getPivotX();
        float touchY = input.getPivotY();
        float left = board.toScreenX(41);
        float top = board.toScreenY(53);
        Graphics display = Engine.graphics;
        // The touch counts as a 1 by 1 box tested against a 38 by 80 box at 41,53, scaled by the
        // display factors.
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 38.0F, display.scaleY * 80.0F);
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
        // setupMatch and playMatch.
        if (!loaded && !continuing) {
            boolean watching = spectating;
            boolean ticketOn = true;
            if (watching || gameMode == 1 || scene.matchesRecent(1, 5)) {
                loadTeams();
            }
            int mode = gameMode;
            // League and cup modes go through team select (scene 19) first and return here. Kits
            // are copied to the teams only on the later call.
            if ((mode == 2 || mode == 3) && !scene.matchesRecent(1, 19)) {
                scene.push(19);
                return;
            }
            Squad[] sides = teams;
            sides[0].strengthC = homeKit;
            sides[1].strengthC = cornerCount;
            board.setTeams(sides);
            board.fadeIn(16);
            Engine.effectFrame = 0;
            Engine.effectTime = 0;
            // A skipped match changes to scene 9 after the kits are set but before resetMatch, so
            // no match state is reset.
            if (isStageClear) {
                scene.push(9);
                return;
            }
            if (gameMode == 3) {
                deathCounter = 0;
                countdown = 0;
            }
            resetMatch();
            if (!spectating) {
                inputHandler.stop(1);
                inputHandler.currentTrack = -1;
            }
            boolean watchingNow = spectating;
            if (watchingNow) {
                defaultLane = 3;
            }
            // Ticket count lives in save slot 0 key 48 and its flag in key 47. With the flag at 1,
            // a count of 3 becomes 2; reaching 0 also clears the flag and setting 6. With the flag
            // off, any positive count is zeroed. A count of 0 is left alone.
            if (!watchingNow) {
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
        setupMatch();
        playMatch();
    }

    public boolean isAwayKitTouched() {
        float touchX = input.getPivotX();
        float touchY = input.getPivotY();
        float left = board.toScreenX(161);
        float top = board.toScreenY(53);
        Graphics display = Engine.graphics;
        // Same 38 by 80 box as the home kit, placed at x 161.
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 38.0F, display.scaleY * 80.0F);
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
            loaded = false;
            running = false;
        }
        skipResultScreen = false;
        if (!loaded) {
            fadeOutStarted = false;
        }
        setupMatchButtons();
        // Cup mode (3) and phase 16 skip play entirely and go straight to endMatch.
        if (gameMode != 3 && difficulty != 16) {
            // State is restored when resuming or when the clock is not running, and before
            // loop.start, so the loop begins from the restored frame.
            if (loaded || !loop.isRunning()) {
                resumeState();
            }
            skipResultScreen = false;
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
                // handleMatchInput can switch scene (pause, leave spectating) or stop the clock,
                // so the loop must exit before player control runs on a stale scene.
                if (!scene.isCurrent(3) || !loop.isRunning()) {
                    break;
                }
                updateCamera(keys);
                Racer player = fallingBlock;
                if (player != null) {
                    if ((keys & 0xf00) != 0) {
                        player.accelerate();
                        handleMoveInput(keys);
                    } else {
                        player.cooldown();
                    }
                    if ((keys & 1) != 0) {
                        boolean done;
                        if (MapCamera.inZoneOf(fallingBlock)) {
                            // Inside the penalty area, a role 1 player passes during a set piece
                            // and clears otherwise. Outside it, the player shoots when in range
                            // and passes otherwise.
                            done = fallingBlock.controlMode == 1 && Racer.contestTimer > 0 ? fallingBlock.tryFinish() : fallingBlock.dashToward(true);
                        } else {
                            Racer shooter = fallingBlock;
                            done = MapCamera.inZone(shooter.x, shooter.y, shooter.team.direction) ? fallingBlock.planRoute() : fallingBlock.tryFinish();
                        }
                        // When the action fails, a ball above height 40000 is chased only if it is
                        // closer than 180000. A high ball farther away does nothing, and a low
                        // ball triggers a tackle attempt.
                        if (!done) {
                            Body chased = ball;
                            if (chased.z > 40000) {
                                if (fallingBlock.distanceTo(chased) < 180000L) {
                                    fallingBlock.slowDown();
                                }
                            } else if (!fallingBlock.tryBreak()) {
                                Notice.show(messages.textAt(4));
                            }
                        } else {
                            fallingBlock = null;
                            ballTarget = null;
                            pieceIndex = 0;
                        }
                    } else if ((keys & 2) != 0) {
                        if (MapCamera.inZoneOf(fallingBlock) && fallingBlock.controlMode == 1 && Racer.contestTimer > 0) {
                            fallingBlock.pullAway();
                        } else {
                            Racer passer = fallingBlock;
                            // With no receiver the pending pass is dropped; message 5 shows only
                            // when a pass to a teammate is refused.
                            if (passer.shot == null) {
                                Racer.lastTarget = null;
                            } else if (!passer.chooseTarget(teams[passer.team.strengthA].slots)) {
                                Notice.show(messages.textAt(5));
                            }
                        }
                    } else if ((keys & 4) != 0) {
                        fallingBlock.snapToGrid();
                    }
                }
                if (input.towerIcon.isActive() || input.unitSlot.isActive() || input.basePanel.isActive()) {
                    handleDribble(keys);
                }
                input.resetSome();
                updateState();
                if (!scene.isCurrent(3) || !loop.isRunning()) {
                    break;
                }
                // Phase 18 skips this first team update. The second update below runs on every
                // frame.
                if (difficulty != 18) {
                    if (Racer.contestTimer == 0) {
                        Squad[] sides = teams;
                        sides[0].delegateUpdate(ball, sides[1].slots, false, true);
                        Squad[] others = teams;
                        others[1].delegateUpdate(ball, others[0].slots, false, true);
                    } else {
                        // During a set piece each team rearranges using its own sideIndex to pick
                        // the team and tactics, and passes its current formation twice.
                        Squad[] sides = teams;
                        int firstSide = sides[0].strengthA;
                        Squad first = sides[firstSide];
                        Board firstTactics = formations[firstSide];
                        int firstFormation = first.direction;
                        first.invokeAction(firstTactics, firstFormation, 6, firstFormation);
                        Squad[] others = teams;
                        int secondSide = others[1].strengthA;
                        Squad second = others[secondSide];
                        Board secondTactics = formations[secondSide];
                        int secondFormation = second.direction;
                        second.invokeAction(secondTactics, secondFormation, 6, secondFormation);
                    }
                }
                Squad[] sides = teams;
                sides[0].delegateUpdate(ball, sides[1].slots, true, true);
                Squad[] others = teams;
                others[1].delegateUpdate(ball, others[0].slots, true, true);
                Racer target = ballTarget;
                if (target != null) {
                    Board.assignLane(target);
                }
                releaseSprites();
                moveUnits();
                if (teams[0].strengthB == 1) {
                    fallingBlock = selectPlayer(0, keys);
                }
                Racer currentTarget = ballTarget;
                // A pass target with no receiver is dropped unless it is activeUnit. The camera
                // falls back to the ball only when it has no other target.
                if (currentTarget != null && currentTarget.shot == null && !currentTarget.equals(activeUnit)) {
                    ballTarget = null;
                    if (activeActor == null) {
                        activeActor = ball;
                    }
                }
                if (ballTarget == null && !MapCamera.overlapsEntity(ball)) {
                    activeActor = ball;
                }
                updateAi();
                MapCamera.followTarget(activeActor);
                MapCamera.scrollToTargetX();
                board.drawPitch();
                MapCamera.scrollToTargetY();
                board.drawPitch();
                loop.waitFrame(frameDelta);
                tickMessageTimer();
                // A countdown of zero or less means no timer is running, so the frame ends here
                // and endMatch is never reached from this loop.
                int timeLeft = countdown;
                if (timeLeft <= 0) {
                    continue;
                }
                // The whistle plays only once per timer. Sound 10 plays for 3000 in the second
                // half of regular time; in every other case sound 9 plays for 4000.
                if (timeLeft <= 4000 && !whistleSounded) {
                    whistleSounded = true;
                    if (shortMatch && !keepSides) {
                        sfx.playIfIdle(10, 3000);
                    } else {
                        sfx.playIfIdle(9, 4000);
                    }
                }
                // The countdown drops by frameDelta each frame and the fade starts once 500 or less
                // remains; with frameDelta 33, a countdown of 520 becomes 487 and starts the fade
                // on that frame.
                int remaining = countdown -= frameDelta;
                if (!fadeOutStarted && remaining <= 500) {
                    fadeOutStarted = true;
                    board.fadeOut(16);
                }
                if (countdown > 0) {
                    continue;
                }
                endMatch();
                loaded = false;
                running = false;
                if (!loop.isRunning() || !scene.isCurrent(3)) {
                    break;
                }
            }
            return;
        }
        endMatch();
        loaded = false;
        running = false;
    }

    public boolean isFieldTouched() {
        float touchX = input.getPivotX();
        float touchY = input.getPivotY();
        float left = board.toScreenX(0);
        float top = board.toScreenY(38);
        Graphics display = Engine.graphics;
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 240.0F, display.scaleY * 190.0F);
    }

    public void setAlternateView(boolean enabled) {
        // The view is refreshed only when the flag changes, but the highlight is cleared on every
        // call.
        if (substitutionMade != enabled) {
            substitutionMade = enabled;
            board.refresh();
        }
        ballOwner = null;
    }

    public void runGameSelect() {
        if (isIdle()) {
            AdControls.showBanner(assets);
        }
        int choice = drawText(gameSelectMenu, "GAME SELECT", 60);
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
                cycles = 0;
                return;
            }
            // Choice 2 does nothing unless the cup is available, so the menu stays on game select.
            if (choice == 2 && ensureUnlocked(board)) {
                scene.push(5);
                round = 0;
                gameMode = 3;
                cycles = 0;
                return;
            }
        } else if (!scene.isCurrent(1) && loop.isRunning()) {
            scene.push(2);
        }
    }

    public boolean isCornerTouched() {
        float touchX = input.getPivotX();
        float touchY = input.getPivotY();
        float left = board.toScreenX(4);
        float top = board.toScreenY(0);
        Graphics display = Engine.graphics;
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 58.0F, display.scaleY * 18.0F);
    }

    public void resolveBracketScore() {
        // Slots are scanned from 29 down, and slots holding the team with a negative score are
        // passed over. Only the first scored slot is used.
        for (int slot = 29; slot >= 0; slot--) {
            int[][] slots = angleTable;
            int[] entry = slots[slot];
            if (entry[0] == activeTeamId) {
                int score = entry[1];
                if (score >= 0) {
                    int[] pair = scratchPair;
                    pair[0] = score;
                    // the opponent sits in the neighbouring slot of the same pair
                    if (slot % 2 == 1) {
                        pair[1] = slots[slot - 1][1];
                    } else {
                        pair[1] = slots[slot + 1][1];
                    }
                    // Only a tied pair is resolved. fillScore supplies colTable, which is then
                    // ordered so that outcome 1 leaves colTable[0] at least colTable[1], and
                    // any other outcome leaves it at most.
                    if (score == pair[1]) {
                        fillScore(true);
                        int outcome = angleTable[slot][2];
                        boolean swap;
                        if (outcome == 1) {
                            swap = colTable[0] < colTable[1];
                        } else {
                            swap = colTable[0] > colTable[1];
                        }
                        if (swap) {
                            int[] scores = colTable;
                            int first = scores[0];
                            scores[0] = scores[1];
                            scores[1] = first;
                        }
                        hasSelection = colTable[0] > colTable[1];
                        return;
                    }
                    // Untied scores leave colTable and hasSelection unchanged.
                    return;
                }
            }
        }
    }

    public void runTeamSelect() {
        if (!loaded) {
            if (gameMode == 1) {
                activeTarget = pickOpponent();
                if (isTournamentOver(activeTeamId) || hasFinalResult()) {
                    scene.push(9);
                    return;
                }
            }
            board.prepareScreen(activeTeamId, activeTarget, homeKit, cornerCount);
        }
        prepareTeamSelect();
        loaded = false;
        running = false;
        continuing = false;
        loop.start();
        while (scene.isCurrent(19) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            int elapsed = frameDelta;
            overlay.advance(elapsed);
            board.beginFrame();
            board.drawTeamSelect(activeTeamId, activeTarget, homeKit, cornerCount);
            Engine.graphics.drawToBackBuffer();
            Engine.graphics.present();
            input.draw(Engine.graphics.surfaceCanvas);
            overlay.draw(Engine.graphics.surfaceCanvas);
            drawScore();
            board.endFrame(true);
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
                if (overlay.regainLife()) {
                    sfx.playSound(1);
                    isStageClear = false;
                    scene.push(3);
                } else {
                    sfx.playSound(3);
                    ChoiceDialog dialog = new TimerLabel(overlay, GameTables.noCoinsMessage[language], GameTables.upgradeLabel[language], GameTables.closeLabel[language], 1, 0, 70, 220, 110, true, frameDelta);
                    dialog.setListener(sfx);
                    // The store page opens only when the dialog returns true.
                    if (dialog.run(board, assets, input, loop)) {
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
                int mode = gameMode;
                if (mode == 2 || mode == 3) {
                    // Both scene changes are made, 23 first and then 17.
                    scene.push(23);
                    scene.push(17);
                    sfx.playSound(1);
                }
            }
            if ((0x200000 & pressed) != 0 && gameMode == 1) {
                sfx.playSound(1);
                ChoiceDialog dialog = new ChoiceDialog(GameTables.autoGameConfirm[language], GameTables.yesOption[language], GameTables.noOption[language], 0, 0, 80, 180, 60, true, frameDelta);
                dialog.setListener(sfx);
                if (dialog.run(board, assets, input, loop)) {
                    isStageClear = true;
                    scene.push(3);
                } else {
                    dialog.drawHint(board);
                }
            }
            if (assets.input.isPending()) {
                assets.input.setPending(false);
                confirmQuit();
            }
            if ((0x10000 & pressed) != 0) {
                int mode = gameMode;
                if (mode != 1) {
                    if (mode == 2 || mode == 3) {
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
            board.closeScreen();
        }
    }

    public boolean isCenterTouched() {
        float touchX = input.getPivotX();
        float touchY = input.getPivotY();
        float left = board.toScreenX(0);
        float top = board.toScreenY(40);
        Graphics display = Engine.graphics;
        return MathUtil.rectsOverlap(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 160.0F, display.scaleY * 80.0F);
    }
}
