package app.game;

import app.engine.Display;
import app.engine.FrameClock;
import app.engine.Gesture;
import app.engine.MathUtil;
import app.engine.Menu;
import app.engine.MusicPlayer;
import app.engine.RandomUtil;
import app.engine.SaveData;
import app.engine.SceneStack;
import app.engine.Session;
import app.engine.SoundPlayer;
import app.engine.TextRenderer;
import app.engine.TouchInput;
import app.platform.PlatformHooks;
import app.ui.LinkDialog;
import app.ui.Overlay;
import app.ui.TrialPanel;

/**
 * All match, menu and tournament state is held in static fields, so every instance of this class
 * reads and writes the same values.
 */
public class SoccerGame {
    public static int league;
    public static boolean secondHalf;
    public static Ball ball;
    public static int kickoffSide;
    public static boolean extraTime;
    public static boolean restartRequested;
    public static Entity[] entities;
    public static int halfLength;
    public static Entity cameraTarget;
    public static int periodCount;
    public static Player lockedPlayer;
    public static int matchMinutes;
    public static int matchPhase;
    public static int homeGoals;
    public static TouchInput input;
    public static int awayGoals;
    public static Gesture gesture;
    public static boolean playerAhead;
    public static int frameCount;
    public static int kickoffTime;
    public static int homeShots;
    public static int awayShots;
    public static int stoppageTime;
    public static int homeFouls;
    public static int awayFouls;
    public static Player goalScorer;
    public static int replayTime;
    public static boolean replayActive;
    public static boolean paused;
    public static boolean skipMatch;
    public static Menu pauseMenu;
    public static int homeKit;
    public static int awayKit;
    public static Scoreboard scoreboard;
    public static int dribbleTurn;
    public static Announcer announcer;
    public static int winnerIndex;
    public static int goalCount;
    public static int[][] standings;
    public static int roundIndex;
    public static float zoom;
    public static Player highlightedPlayer;
    public static int cupRound;
    public static boolean fadeOutStarted;
    public static Player focusPlayer;
    public static boolean padVisible;
    public static GameHost host;
    public static int overtime;
    public static int selectionIndex;
    public static int viewHeight = 240;
    public static int menuCursor;
    public static int controlMode;
    public static int countdown;
    public static int gameMode;
    public static int difficulty;
    public static int teamCount;
    public static boolean whistleSounded;
    public static int cupStage;
    public static int speedLevel = 1;
    public static boolean soundEnabled;
    public static FrameClock clock;
    public static boolean resuming;
    public static boolean suspended;
    public static byte[] saveBuffer;
    public static boolean ticketActive;
    public static Screen screen;
    public static Overlay overlay;
    public static TrialPanel trialPanel;
    public static SaveData saveData;
    public static boolean musicEnabled;
    public static TextRenderer textRenderer;
    public static MusicPlayer music;
    public static SoundPlayer sound;
    public static boolean alternateView;
    public static int sceneTimer;
    public static boolean demoMode;
    public static SceneStack scenes;
    public static Camera[] cameras;
    public static int screenWidth;
    public static int leagueRound;
    public static Effect[] effects;
    public static int frameTime;
    public static boolean spectating;
    public static Team[] teams;
    public static int savedTeam;
    public static Tactics[] tactics;
    public static float scale;
    public static int aiLevel;
    public static Player passTarget;
    public static int pauseTimer;
    public static Player controlledPlayer;
    public static String[] names = new String[2];
    public static int language = 0;
    public static int offsetX = 0;
    public static int offsetY = 0;
    public static Session session = null;
    public static int[] teamOrder;
    public static Entry[] entries;
    public static int[][] results;
    public static int[][] matches;
    public static int[][][] fixtures;
    public static int[][][] roundResults;
    public static int[][] tableRows;
    public static int[] pairing;
    public static int[] finalScore;
    public static int[][] bracket;
    public static byte[] assetData;
    public static int[] ranking;
    public static int playerTeam;
    public static int opponentTeam;
    public static boolean continuing;
    public static int menuResult;
    public static final int[][] layouts;
    public static Menu mainMenu;
    public static Menu optionsMenu;
    public static Menu soundMenu;
    public static Menu languageMenu;
    public static Menu gameSelectMenu;
    public static Menu leagueMenu;
    public static Menu cupMenu;
    public static Menu teamMenu;
    public static Menu confirmMenu;
    public static Menu helpMenu;
    public static Menu recordMenu;
    public static Settings settings;
    public static MessageTable messages;

    public void runSplash() {
        input.setMode(1);
        // 288 is 256 plus 32.
        input.setEnabledKeys(288);
        input.setButton(256, 3, 0, 0);
        input.reset();
        clock.start();
        boolean running = true;
        while (running && clock.isRunning()) {
            music.update(frameTime);
            sound.update(frameTime);
            pollSystem();
            // The title music is restarted whenever it stops, so it keeps playing until the splash
            // ends.
            if (!music.isPlaying()) {
                music.play(1, true, false, 1);
            }
            screen.beginFrame();
            screen.drawTitle();
            screen.drawTitlePrompt();
            input.draw(Screen.display.graphics);
            screen.present(true);
            int pressed = input.poll();
            // Either the back key or bit 0x8000 ends the splash, and the back flag is cleared so
            // it is not seen again.
            if (host.keys.isBackPressed() || (pressed & 0x8000) != 0) {
                host.keys.setBackPressed(false);
                running = false;
            }
            input.reset();
            clock.sync(frameTime);
        }
        configureButtons();
    }

    public boolean isKeeperFocused(boolean strict) {
        Player player = focusPlayer;
        if (player != null && player.role == 1) {
            if (!strict) {
                return true;
            }
            // Strict mode also needs effect type 2 at exactly time 500; any other time returns
            // false.
            if (Screen.effectType == 2 && Screen.effectTime == 500) {
                return true;
            }
        }
        return false;
    }

    public void chooseKits() {
        homeKit = 0;
        // Option 0 gives kit 0, option 1 gives kit 1 and option 2 picks 0 or 1 at random; any
        // other value keeps kit 0.
        int kitOption = settings.get(2, 2);
        if (kitOption != 0) {
            if (kitOption != 1) {
                if (kitOption == 2) {
                    homeKit = RandomUtil.nextInt(2);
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
        awayKit = 0;
        int[][] colors = Team.kitColors;
        int[] leagueTeams = GameData.leagueTeams[league];
        // the away side changes kit when its first kit matches the home kit
        if (colors[leagueTeams[playerTeam]][homeKit] == Team.kitColors[leagueTeams[opponentTeam]][0]) {
            awayKit = 1;
        }
    }

    public void handleDribble(int keys) {
        Ball current = ball;
        Player holder = current.holder;
        // Only a holder whose side has controlType 1 can dribble from the pad.
        if (holder != null && holder.side.controlType == 1) {
            int height = current.z;
            int[] limits = Ball.heightLimits;
            Ball checked = ball;
            // Turning applies only while the ball is above the limit for its heightIndex and its
            // speed is at most 195555.
            if (height > limits[checked.heightIndex] && checked.speed <= 195555) {
                int direction;
                // Without any of the 0xf00 direction bits the direction is -1 and nothing happens.
                if ((keys & 0xf00) != 0) {
                    direction = input.getDirection();
                } else {
                    direction = -1;
                }
                if (direction >= 0) {
                    // pad directions are eighths of a full turn of 1280000 units
                    int diff = MathUtil.angleDiff(ball.angle, direction * 160000, 1280000);
                    // Bands stop at 620000, short of the half turn of 640000. A difference within
                    // 20000 of straight ahead or straight behind dribbles without turning.
                    if (diff >= 20000 && diff <= 620000) {
                        dribbleTurn = 2;
                        Ball turning = ball;
                        turning.turn(2, turning.holder);
                    } else if (diff <= -20000 && diff >= -620000) {
                        dribbleTurn = 1;
                        Ball turning = ball;
                        turning.turn(1, turning.holder);
                    }
                    Ball dribbled = ball;
                    Player dribbler = dribbled.holder;
                    dribbler.dribble(dribbled, dribbler.side.direction);
                }
            }
        }
    }

    public boolean isLeadPlayerActive() {
        return !teams[0].players[0].disabled;
    }

    public void setupMenuButtons() {
        input.setMode(1);
        // 608 is 512 plus 64 plus 32.
        input.setEnabledKeys(608);
        input.setButton(64, 3, 0, 0);
        input.setButton(512, 1, 0, 0);
        input.reset();
    }

    public void updateCamera(int keys) {
        if ((keys & 0xf00) != 0) {
            int touchX = input.getX();
            // Touch x from 320 up to 959 centres the view; anything else uses the edge view.
            if (touchX >= 320 && touchX < 960) {
                Camera.centerView();
            } else {
                Camera.edgeView();
            }
        }
        refreshControls();
    }

    public boolean hasFinalResult() {
        // Only round 7 is checked, and only bracket slots 28 and 29; either slot holding the
        // player's team with outcome 1 counts.
        if (leagueRound == 7) {
            int[][] slots = bracket;
            int[] first = slots[28];
            int firstTeam = first[0];
            int team = playerTeam;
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
        mainMenu.setLanguage(language);
        optionsMenu.setLanguage(language);
        soundMenu.setLanguage(language);
        languageMenu.setLanguage(language);
        gameSelectMenu.setLanguage(language);
        leagueMenu.setLanguage(language);
        cupMenu.setLanguage(language);
        teamMenu.setLanguage(language);
        confirmMenu.setLanguage(language);
        helpMenu.setLanguage(language);
        recordMenu.setLanguage(language);
        messages.setLanguage(language);
        Settings.setLanguage(language);
        messages.setLanguage(language);
    }

    public void handleMatchInput(int keys) {
        if (!spectating) {
            processInput(keys);
            // While phase 0 is active and any of bits 0xf07 are held, the pad is hidden; otherwise
            // it follows padVisible.
            if ((keys & 0xf07) != 0 && matchPhase == 0) {
                showPad(false);
                input.setPadVisible(false);
            } else {
                showPad(padVisible);
                input.setPadVisible(padVisible);
            }
        }
        if (spectating) {
            if (host.keys.isBackPressed() || host.keys.isMenuPressed() || (keys & 0x10000) != 0) {
                host.keys.setBackPressed(false);
                host.keys.setMenuPressed(false);
                // playerTeam is put back from savedTeam before leaving spectating, so the
                // spectated team does not replace the player's own.
                playerTeam = savedTeam;
                scenes.change(2);
                sound.stopAll();
                return;
            }
        } else if ((keys & 0x1000000) != 0) {
            input.reset();
            scenes.change(4);
            // The key 16 state is read before the pause runs, and it picks which button layout is
            // restored afterwards.
            boolean altLayout = input.isDown(16);
            runPause();
            if (altLayout) {
                configureAltButtons();
                return;
            }
            configureButtons();
        }
    }

    public boolean isTournamentOver(int team) {
        if (isEliminated(team)) {
            return true;
        }
        // Rounds 0 to 2 never end the tournament unless the team is already eliminated.
        if (leagueRound <= 2) {
            return false;
        }
        // When the first stored round result is set (0 or more), all 8 matches are simulated
        // before the player's status is checked.
        if (roundResults[0][0][0] >= 0) {
            for (int match = 0; match < 8; match++) {
                simulateMatch(match);
            }
        }
        int current = currentMatch();
        int[] match = matches[current];
        int home = match[2];
        int ownTeam = playerTeam;
        // When the player's team is in neither side of the current match, the highest bracket slot
        // holding it decides. It is out only if that slot has a score and outcome 0. A team found
        // nowhere, or one in the current match, counts as over.
        if (home != ownTeam && match[3] != ownTeam) {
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
        input.setEnabledKeys(32);
        if (addAction) {
            input.addKeys(512);
        }
        if (addPad) {
            input.addKeys(64);
        }
        input.setButton(512, 1, 0, 0);
        input.setButton(64, 3, 0, 0);
    }

    public void handleMoveInput(int keys) {
        if ((keys & 0xf00) != 0) {
            // Touch x is scaled by 1000, so x 400 becomes 400000; negative values are ignored.
            int target = input.getX() * 1000;
            if (target >= 0) {
                controlledPlayer.setMoveX(target);
                updateCamera(keys);
            }
        }
    }

    public boolean isHomeKitTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = screen.toScreenX(41);
        float top = screen.toScreenY(53);
        Display display = Screen.display;
        // The touch counts as a 1 by 1 box tested against a 38 by 80 box at 41,53, scaled by the
        // display factors.
        return MathUtil.intersects(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 38.0F, display.scaleY * 80.0F);
    }

    public void setupPauseButtons() {
        // 544 is 512 plus 32.
        input.setEnabledKeys(544);
        input.setButton(512, 1, 0, 0);
    }

    public void startMatch() {
        if (isPlatformEnabled()) {
            PlatformHooks.onMatchStart(host);
        }
        // Resuming or continuing skips all team, kit and ticket setup and goes straight to
        // setupMatch and playMatch.
        if (!resuming && !continuing) {
            boolean watching = spectating;
            boolean ticketOn = true;
            if (watching || gameMode == 1 || scenes.isPrevious(1, 5)) {
                loadTeams();
            }
            int mode = gameMode;
            // League and cup modes go through team select (scene 19) first and return here. Kits
            // are copied to the teams only on the later call.
            if ((mode == 2 || mode == 3) && !scenes.isPrevious(1, 19)) {
                scenes.change(19);
                return;
            }
            Team[] sides = teams;
            sides[0].kit = homeKit;
            sides[1].kit = awayKit;
            screen.setTeams(sides);
            screen.fadeIn(16);
            Screen.effectFrame = 0;
            Screen.effectTime = 0;
            // A skipped match changes to scene 9 after the kits are set but before resetMatch, so
            // no match state is reset.
            if (skipMatch) {
                scenes.change(9);
                return;
            }
            if (gameMode == 3) {
                overtime = 0;
                countdown = 0;
            }
            resetMatch();
            if (!spectating) {
                music.stop(1);
                music.currentTrack = -1;
            }
            boolean watchingNow = spectating;
            if (watchingNow) {
                aiLevel = 3;
            }
            // Ticket count lives in save slot 0 key 48 and its flag in key 47. With the flag at 1,
            // a count of 3 becomes 2; reaching 0 also clears the flag and setting 6. With the flag
            // off, any positive count is zeroed. A count of 0 is left alone.
            if (!watchingNow) {
                int tickets = saveData.getInt(0, 48);
                if (saveData.getInt(0, 47) != 1) {
                    ticketOn = false;
                }
                ticketActive = ticketOn;
                if (tickets > 0) {
                    if (ticketOn) {
                        int remaining = tickets - 1;
                        saveData.setInt(0, 48, remaining);
                        if (remaining == 0) {
                            Settings.store.set(6, 0);
                            saveData.setInt(0, 47, 0);
                        }
                    } else {
                        saveData.setInt(0, 48, 0);
                    }
                }
            }
        }
        continuing = false;
        setupMatch();
        playMatch();
    }

    public boolean isAwayKitTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = screen.toScreenX(161);
        float top = screen.toScreenY(53);
        Display display = Screen.display;
        // Same 38 by 80 box as the home kit, placed at x 161.
        return MathUtil.intersects(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 38.0F, display.scaleY * 80.0F);
    }

    public void setupResultButtons() {
        // 66080 is 65536 plus 512 plus 32.
        input.setEnabledKeys(66080);
        input.setButton(512, 1, 0, 0);
    }

    public void playMatch() {
        // A restart clears resuming and suspended, so the match is set up fresh rather than
        // restored.
        if (restartRequested) {
            resuming = false;
            suspended = false;
        }
        restartRequested = false;
        if (!resuming) {
            fadeOutStarted = false;
        }
        configureButtons();
        // Cup mode (3) and phase 16 skip play entirely and go straight to endMatch.
        if (gameMode != 3 && matchPhase != 16) {
            // State is restored when resuming or when the clock is not running, and before
            // clock.start, so the loop begins from the restored frame.
            if (resuming || !clock.isRunning()) {
                restoreMatch();
            }
            restartRequested = false;
            resuming = false;
            suspended = false;
            clock.start();
            while (scenes.isCurrent(3) && clock.isRunning()) {
                music.update(frameTime);
                sound.update(frameTime);
                pollSystem();
                Pitch.update();
                Entity.updateAll(entities);
                updateMatch();
                int keys = input.read();
                handleMatchInput(keys);
                // handleMatchInput can switch scene (pause, leave spectating) or stop the clock,
                // so the loop must exit before player control runs on a stale scene.
                if (!scenes.isCurrent(3) || !clock.isRunning()) {
                    break;
                }
                updateCamera(keys);
                Player player = controlledPlayer;
                if (player != null) {
                    if ((keys & 0xf00) != 0) {
                        player.followTouch();
                        handleMoveInput(keys);
                    } else {
                        player.stopMoving();
                    }
                    if ((keys & 1) != 0) {
                        boolean done;
                        if (Pitch.isInPenaltyArea(controlledPlayer)) {
                            // Inside the penalty area, a role 1 player passes during a set piece
                            // and clears otherwise. Outside it, the player shoots when in range
                            // and passes otherwise.
                            done = controlledPlayer.role == 1 && Player.setPieceState > 0 ? controlledPlayer.pass() : controlledPlayer.clearBall(true);
                        } else {
                            Player shooter = controlledPlayer;
                            done = Pitch.isInShootingRange(shooter.x, shooter.y, shooter.side.direction) ? controlledPlayer.shoot() : controlledPlayer.pass();
                        }
                        // When the action fails, a ball above height 40000 is chased only if it is
                        // closer than 180000. A high ball farther away does nothing, and a low
                        // ball triggers a tackle attempt.
                        if (!done) {
                            Entity chased = ball;
                            if (chased.z > 40000) {
                                if (controlledPlayer.distanceTo(chased) < 180000L) {
                                    controlledPlayer.chaseBall();
                                }
                            } else if (!controlledPlayer.tackle()) {
                                Notice.show(messages.get(4));
                            }
                        } else {
                            controlledPlayer = null;
                            passTarget = null;
                            dribbleTurn = 0;
                        }
                    } else if ((keys & 2) != 0) {
                        if (Pitch.isInPenaltyArea(controlledPlayer) && controlledPlayer.role == 1 && Player.setPieceState > 0) {
                            controlledPlayer.kick();
                        } else {
                            Player passer = controlledPlayer;
                            // With no receiver the pending pass is dropped; message 5 shows only
                            // when a pass to a teammate is refused.
                            if (passer.receiver == null) {
                                Player.pendingPass = null;
                            } else if (!passer.passToMate(teams[passer.side.index].players)) {
                                Notice.show(messages.get(5));
                            }
                        }
                    } else if ((keys & 4) != 0) {
                        controlledPlayer.sprint();
                    }
                }
                if (input.dpad.isTouched() || input.stick.isTouched() || input.swipe.isTouched()) {
                    handleDribble(keys);
                }
                input.endFrame();
                updatePhysics();
                if (!scenes.isCurrent(3) || !clock.isRunning()) {
                    break;
                }
                // Phase 18 skips this first team update. The second update below runs on every
                // frame.
                if (matchPhase != 18) {
                    if (Player.setPieceState == 0) {
                        Team[] sides = teams;
                        sides[0].update(ball, sides[1].players, false, true);
                        Team[] others = teams;
                        others[1].update(ball, others[0].players, false, true);
                    } else {
                        // During a set piece each team rearranges using its own sideIndex to pick
                        // the team and tactics, and passes its current formation twice.
                        Team[] sides = teams;
                        int firstSide = sides[0].sideIndex;
                        Team first = sides[firstSide];
                        Tactics firstTactics = tactics[firstSide];
                        int firstFormation = first.formation;
                        first.arrange(firstTactics, firstFormation, 6, firstFormation);
                        Team[] others = teams;
                        int secondSide = others[1].sideIndex;
                        Team second = others[secondSide];
                        Tactics secondTactics = tactics[secondSide];
                        int secondFormation = second.formation;
                        second.arrange(secondTactics, secondFormation, 6, secondFormation);
                    }
                }
                Team[] sides = teams;
                sides[0].update(ball, sides[1].players, true, true);
                Team[] others = teams;
                others[1].update(ball, others[0].players, true, true);
                Player target = passTarget;
                if (target != null) {
                    Tactics.focus(target);
                }
                updateReferee();
                updateBall();
                if (teams[0].controlState == 1) {
                    controlledPlayer = selectPlayer(0, keys);
                }
                Player currentTarget = passTarget;
                // A pass target with no receiver is dropped unless it is lockedPlayer. The camera
                // falls back to the ball only when it has no other target.
                if (currentTarget != null && currentTarget.receiver == null && !currentTarget.equals(lockedPlayer)) {
                    passTarget = null;
                    if (cameraTarget == null) {
                        cameraTarget = ball;
                    }
                }
                if (passTarget == null && !Pitch.isOnScreen(ball)) {
                    cameraTarget = ball;
                }
                updateAi();
                Pitch.setFocus(cameraTarget);
                Pitch.drawBack();
                screen.drawEntities();
                Pitch.drawFront();
                screen.drawHud();
                clock.sync(frameTime);
                afterFrame();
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
                    if (secondHalf && !extraTime) {
                        sound.playFor(10, 3000);
                    } else {
                        sound.playFor(9, 4000);
                    }
                }
                // The countdown drops by frameTime each frame and the fade starts once 500 or less
                // remains; with frameTime 33, a countdown of 520 becomes 487 and starts the fade
                // on that frame.
                int remaining = countdown -= frameTime;
                if (!fadeOutStarted && remaining <= 500) {
                    fadeOutStarted = true;
                    screen.fadeOut(16);
                }
                if (countdown > 0) {
                    continue;
                }
                endMatch();
                resuming = false;
                suspended = false;
                if (!clock.isRunning() || !scenes.isCurrent(3)) {
                    break;
                }
            }
            return;
        }
        endMatch();
        resuming = false;
        suspended = false;
    }

    public boolean isFieldTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = screen.toScreenX(0);
        float top = screen.toScreenY(38);
        Display display = Screen.display;
        return MathUtil.intersects(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 240.0F, display.scaleY * 190.0F);
    }

    public void setAlternateView(boolean enabled) {
        // The view is refreshed only when the flag changes, but the highlight is cleared on every
        // call.
        if (alternateView != enabled) {
            alternateView = enabled;
            screen.refreshView();
        }
        highlightedPlayer = null;
    }

    public void runGameSelect() {
        if (isPlatformEnabled()) {
            PlatformHooks.onGameSelect(host);
        }
        int choice = runMenu(gameSelectMenu, "GAME SELECT", 60);
        if (choice != -1) {
            if (choice == 0) {
                scenes.change(31);
                leagueRound = 0;
                gameMode = 1;
                return;
            }
            if (choice == 1) {
                scenes.change(5);
                leagueRound = 0;
                gameMode = 2;
                league = 0;
                return;
            }
            // Choice 2 does nothing unless the cup is available, so the menu stays on game select.
            if (choice == 2 && isCupAvailable(screen)) {
                scenes.change(5);
                leagueRound = 0;
                gameMode = 3;
                league = 0;
                return;
            }
        } else if (!scenes.isCurrent(1) && clock.isRunning()) {
            scenes.change(2);
        }
    }

    public boolean isCornerTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = screen.toScreenX(4);
        float top = screen.toScreenY(0);
        Display display = Screen.display;
        return MathUtil.intersects(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 58.0F, display.scaleY * 18.0F);
    }

    public void resolveBracketScore() {
        // Slots are scanned from 29 down, and slots holding the team with a negative score are
        // passed over. Only the first scored slot is used.
        for (int slot = 29; slot >= 0; slot--) {
            int[][] slots = bracket;
            int[] entry = slots[slot];
            if (entry[0] == playerTeam) {
                int score = entry[1];
                if (score >= 0) {
                    int[] pair = pairing;
                    pair[0] = score;
                    // the opponent sits in the neighbouring slot of the same pair
                    if (slot % 2 == 1) {
                        pair[1] = slots[slot - 1][1];
                    } else {
                        pair[1] = slots[slot + 1][1];
                    }
                    // Only a tied pair is resolved. fillScore supplies finalScore, which is then
                    // ordered so that outcome 1 leaves finalScore[0] at least finalScore[1], and
                    // any other outcome leaves it at most.
                    if (score == pair[1]) {
                        fillScore(true);
                        int outcome = bracket[slot][2];
                        boolean swap;
                        if (outcome == 1) {
                            swap = finalScore[0] < finalScore[1];
                        } else {
                            swap = finalScore[0] > finalScore[1];
                        }
                        if (swap) {
                            int[] scores = finalScore;
                            int first = scores[0];
                            scores[0] = scores[1];
                            scores[1] = first;
                        }
                        playerAhead = finalScore[0] > finalScore[1];
                        return;
                    }
                    // Untied scores leave finalScore and playerAhead unchanged.
                    return;
                }
            }
        }
    }

    public void runTeamSelect() {
        if (!resuming) {
            if (gameMode == 1) {
                opponentTeam = pickOpponent();
                if (isTournamentOver(playerTeam) || hasFinalResult()) {
                    scenes.change(9);
                    return;
                }
            }
            screen.loadTeamSelect(playerTeam, opponentTeam, homeKit, awayKit);
        }
        prepareTeamSelect();
        resuming = false;
        suspended = false;
        continuing = false;
        clock.start();
        while (scenes.isCurrent(19) && clock.isRunning()) {
            music.update(frameTime);
            sound.update(frameTime);
            int elapsed = frameTime;
            trialPanel.update(elapsed);
            screen.beginFrame();
            screen.drawTeamSelect(playerTeam, opponentTeam, homeKit, awayKit);
            Screen.display.prepare();
            Screen.display.clear();
            input.draw(Screen.display.graphics);
            trialPanel.draw(Screen.display.graphics);
            updateTeamSelect();
            screen.present(true);
            drawSelectionHud();
            int pressed = input.poll();
            // The kit boxes are hit-tested only when poll returns Integer.MIN_VALUE. Each toggle
            // wraps, so kit 1 becomes 0.
            if (pressed == Integer.MIN_VALUE) {
                if (isHomeKitTouched()) {
                    homeKit = (homeKit + 1) % 2;
                    sound.play(0);
                }
                if (isAwayKitTouched()) {
                    awayKit = (awayKit + 1) % 2;
                    sound.play(0);
                }
            }
            if ((pressed & 0x2000) != 0) {
                if (trialPanel.isUnlocked()) {
                    sound.play(1);
                    skipMatch = false;
                    scenes.change(3);
                } else {
                    sound.play(3);
                    Dialog dialog = new LinkDialog(trialPanel, GameData.unlockTitle[language], GameData.unlockMessage[language], GameData.unlockButton[language], 1, 0, 70, 220, 110, true, frameTime);
                    dialog.setSound(sound);
                    // The store page opens only when the dialog returns true.
                    if (dialog.show(screen, host, input, clock)) {
                        openUrl("https://play.google.com/store/apps/details?id=com.example.fullgame");
                    }
                    // A clock stopped during the dialog returns here, so unloadTeamSelect is
                    // skipped.
                    if (!clock.isRunning()) {
                        return;
                    }
                }
            }
            if ((0x100000 & pressed) != 0) {
                int mode = gameMode;
                if (mode == 2 || mode == 3) {
                    // Both scene changes are made, 23 first and then 17.
                    scenes.change(23);
                    scenes.change(17);
                    sound.play(1);
                }
            }
            if ((0x200000 & pressed) != 0 && gameMode == 1) {
                sound.play(1);
                Dialog dialog = new Dialog(GameData.skipTitle[language], GameData.skipMessage[language], GameData.skipButton[language], 0, 0, 80, 180, 60, true, frameTime);
                dialog.setSound(sound);
                if (dialog.show(screen, host, input, clock)) {
                    skipMatch = true;
                    scenes.change(3);
                } else {
                    dialog.dismiss(screen);
                }
            }
            if (host.keys.isBackPressed()) {
                host.keys.setBackPressed(false);
                confirmQuit();
            }
            if ((0x10000 & pressed) != 0) {
                int mode = gameMode;
                if (mode != 1) {
                    if (mode == 2 || mode == 3) {
                        scenes.change(5);
                    }
                } else if (leagueRound >= 3) {
                    scenes.change(18);
                } else {
                    scenes.change(16);
                }
                sound.play(2);
            }
            if ((pressed & 0x400) != 0) {
                homeKit = (homeKit + 1) % 2;
            }
            if ((pressed & 0x800) != 0) {
                awayKit = (awayKit + 1) % 2;
            }
            input.reset();
            clock.sync(frameTime);
        }
        // Team select assets are unloaded only when the loop ended with the clock still running.
        if (clock.isRunning()) {
            screen.unloadTeamSelect();
        }
    }

    public boolean isCenterTouched() {
        float touchX = input.getTouchX();
        float touchY = input.getTouchY();
        float left = screen.toScreenX(0);
        float top = screen.toScreenY(40);
        Display display = Screen.display;
        return MathUtil.intersects(touchX, touchY, 1.0F, 1.0F, left, top, display.scaleX * 160.0F, display.scaleY * 80.0F);
    }
}
