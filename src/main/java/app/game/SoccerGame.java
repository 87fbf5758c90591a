package app.game;

import app.engine.Animator;
import app.engine.Bitmap;
import app.engine.Dialog;
import app.engine.GameLoop;
import app.engine.GeoMath;
import app.engine.Music;
import app.engine.RandomGen;
import app.engine.Resources;
import app.engine.SceneState;
import app.engine.SoundPlayer;
import app.engine.TouchInput;
import app.engine.Viewport;
import app.platform.Platform;
import app.ui.HudLayer;
import app.ui.Menu;

public class SoccerGame {
    public static int selectedTeam;
    public static boolean soundEnabled;
    public static Ball ball;
    public static int matchMinutes;
    public static boolean tutorialShown;
    public static KickAim kickAim;
    public static int homeScore;
    public static boolean vibrationEnabled;
    public static Entity[] entities;
    public static int awayScore;
    public static boolean landscape;
    public static Entity focusEntity;
    public static int matchPeriod;
    public static int aimTimer;
    public static Player selectedPlayer;
    public static int elapsedTime;
    public static int setPiecePhase;
    public static Player markedPlayer;
    public static int pendingEvent;
    public static int difficulty;
    public static TouchInput input;
    public static int currentRound;
    public static boolean autoSave;
    public static MatchInfo matchInfo;
    public static int eventTimer;
    public static MatchStats matchStats;
    public static boolean setPieceActive;
    public static float zoom;
    public static Player touchedPlayer;
    public static int editorMode;
    public static Player draggedPlayer;
    public static int menuIndex;
    public static int lastKickKeys;
    public static GameApp app;
    public static int cursorX;
    public static int displayWidth = 240;
    public static int cursorY;
    public static int bonusPoints;
    public static int usedCount;
    public static int menuScreen;
    public static int usageLimit;
    public static boolean extraTime;
    public static int penaltyRound;
    public static int speedLevel = 1;
    public static int messageId;
    public static boolean firstLaunch;
    public static int replayFrame;
    public static int scrollOffset;
    public static GameLoop loop;
    public static boolean restoring;
    public static boolean restoringView;
    public static boolean penaltyShootout;
    public static Renderer renderer;
    public static int kickingTeam;
    public static Menu menu;
    public static int defendingTeam;
    public static HudLayer hud;
    public static int kickX;
    public static Music music;
    public static boolean inMatch;
    public static int kickY;
    public static Resources resources;
    public static boolean overlayMode;
    public static int kickOffsetX;
    public static Animator animator;
    public static int kickOffsetY;
    public static SoundPlayer sound;
    public static int kickAngle;
    public static int pageIndex;
    public static int kickPower;
    public static boolean autoPlay;
    public static SceneState scene;
    public static int[] savedFormation;
    public static int goalAngle;
    public static int wallJumpDistance;
    public static int lineupCursor;
    public static Effect[] effects;
    public static Player[] excludedPlayers;
    public static int frameTime;
    public static boolean simpleControls;
    public static Team[] teams;
    public static int[] wallIndices;
    public static Formation[] formations;
    public static int wallSize;
    public static Player controlledPlayer;
    public static Player aimingPlayer;
    public static Player kicker;
    public static String[] teamNames = new String[2];
    public static final int[] matchLengths = {20, 30, 40};
    public static int dragX = 0;
    public static int dragY = 0;
    public static int dragDelta = 0;
    public static Dialog dialog = null;
    public static Squad[] squads;
    public static int[][] leagueTable;
    public static int[][] fixtures;
    public static int[][][] roundResults;
    public static int[] teamPoints;
    public static int[][] headToHead;
    public static int[] rankings;
    public static int[][] playerStats;
    public static byte[][] playerCards;
    public static final int[] bonusValues;
    public static boolean newRecord;
    public static int selectedIndex;
    public static final int[][] fieldZones;
    public static Bitmap titleImage;
    public static Bitmap backgroundImage;
    public static Bitmap fieldImage;
    public static Bitmap iconImage;
    public static boolean formationDirty;

    // A team lacks players when fewer than 11 of its 26 have at most one card.
    public boolean lacksPlayers(int team) {
        int available = 0;
        for (int player = 0; player < 26; player++) {
            if (playerCards[team][player] <= 1) {
                available++;
            }
        }
        return available < 11;
    }

    public void setupMatchButtons() {
        input.setMode(0);
        input.clear();
        input.reset();
        if (simpleControls) {
            input.enableButtons(544);
            input.configureButton(512, 1, 0, 0, true);
        } else {
            input.enableButtons(196655);
            input.configureButton(2, 3, 1, 0, true);
            input.configureButton(4, 3, 0, 0, true);
            input.configureButton(8, 3, 0, 1, true);
        }
        // Auto play follows whether team 0 has control type 2.
        input.setAutoPlay(teams[0].controlType == 2);
    }

    public void runFormationEdit() {
        if (platformReady()) {
            Platform.sync(app);
        }
        if (overlayMode) {
            renderer.prepare(editorMode, true, 0);
        }
        // The snapshot is only retaken on a fresh entry or after formationDirty. A restored editor
        // keeps the earlier copy, so cancel still reverts to the state before the first entry. The
        // copy takes 81 cells, so the grid must hold at least 81.
        if (!restoring || formationDirty) {
            formationDirty = false;
            savedFormation = new int[81];
            int[] current = Team.formationGrids[TeamData.formationSlots[selectedTeam][squads[0].formation]];
            System.arraycopy(current, 0, savedFormation, 0, savedFormation.length);
        }
        input.enableButtons(33312);
        input.layoutButton(32768, 1, 0, 1);
        input.layoutButton(512, 1, 0, 0);
        input.clear();
        if (!inMatch) {
            restoring = false;
            restoringView = false;
        }
        int returnScene;
        if (overlayMode) {
            returnScene = 4;
        } else {
            returnScene = 17;
        }
        Viewport view = Renderer.viewport;
        float width = view.scaleX * 144.0F;
        float height = view.scaleY * 189.0F;
        loop.start();
        int dragSlot = -1;
        int touchColumn = -1;
        int touchRow = -1;
        int dragCell = -1;
        while (scene.is(29) && loop.isRunning()) {
            animator.tick(frameTime);
            sound.tick(frameTime);
            hud.tick(frameTime);
            renderer.clear();
            renderer.drawFormationEditor(squads[0], inMatch, dragSlot, touchColumn, touchRow, dragCell);
            Renderer.viewport.update();
            Renderer.viewport.apply();
            input.setTransform(Renderer.viewport.matrix);
            hud.draw(Renderer.viewport.matrix);
            drawBackground();
            renderer.present(true);
            drawEditorOverlay();
            int event = input.poll();
            if (event != Integer.MIN_VALUE) {
                if (event != 4194304) {
                    // Touch inside the pitch grid: remember the cell and, if nothing is dragged yet, pick it up.
                    if (event == 1073741824 && GeoMath.hitRect(renderer.screenX(49), renderer.screenY(29), width, height, input.touchX(), input.touchY(), 1.0F, 1.0F)) {
                        // touchColumn and touchRow keep absolute unit positions, which the release
                        // branch reuses. A touch at unit column 60 gives column 17, touchColumn 60
                        // and grid column 11.
                        int column = (int) ((input.touchX() - renderer.screenX(43)) / Renderer.viewport.scaleX);
                        touchColumn = column + 43;
                        float offsetY = input.touchY() - renderer.screenY(7);
                        Viewport current = Renderer.viewport;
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
                    sound.play(1);
                    scene.set(returnScene);
                    if (inMatch) {
                        Team team = teams[0];
                        team.tactics.select(team.currentFormation());
                    }
                }
            } else {
                // Release: drop the dragged player on the touched cell if it is free.
                if (dragSlot >= 0) {
                    touchColumn -= 49;
                    Viewport current = Renderer.viewport;
                    int targetCell = gridIndex(touchColumn, touchRow - 29, (int) (width / current.scaleX), (int) (height / current.scaleY));
                    int targetSlot = slotAt(targetCell);
                    if (targetSlot >= 0 && targetSlot != dragSlot) {
                        sound.play(3);
                    } else {
                        sound.play(0);
                        int[][] grids = Team.formationGrids;
                        int[] slots = TeamData.formationSlots[selectedTeam];
                        Squad squad = squads[0];
                        int formation = squad.formation;
                        // The source cell is cleared before the target is written. Dropping a
                        // player on its own cell (targetSlot == dragSlot) therefore leaves it in
                        // place instead of erasing it.
                        grids[slots[formation]][dragCell] = 0;
                        Team.formationGrids[slots[formation]][targetCell] = squad.lineup[dragSlot];
                    }
                }
                dragSlot = -1;
                touchColumn = -1;
                touchRow = -1;
                dragCell = -1;
            }
            // The back flag is cleared before onBack so one press is handled only once.
            if (app.backButton.isPressed()) {
                app.backButton.setPressed(false);
                onBack();
            }
            // Cancel: restore the formation saved on entry.
            if ((0x10000 & event) != 0) {
                sound.play(2);
                System.arraycopy(savedFormation, 0, Team.formationGrids[TeamData.formationSlots[selectedTeam][squads[0].formation]], 0, savedFormation.length);
                scene.set(returnScene);
            }
            input.clear();
            loop.waitFrame(frameTime);
        }
        // In a match the restore flags are only cleared when the editor exits to a scene other
        // than returnScene. Outside a match they were already cleared at 178.
        if (loop.isRunning() && inMatch && !scene.is(returnScene)) {
            restoring = false;
            restoringView = false;
        }
        if (overlayMode) {
            renderer.finish();
            renderer.restoreTeams(scene.is(3), teams);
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
        if (simpleControls) {
            return;
        }
        setupMatchButtons();
        input.press(16);
        // The highlight shows while usedCount is below usageLimit.
        input.setHighlight(usedCount < usageLimit);
    }

    public void runSetPiece() {
        // flipped reverses the aim keys and selects which goal (y 95000 or 1320000) the initial
        // aim points at.
        int flipped;
        if (Player.setPiece.side == 0) {
            flipped = 1;
        } else {
            flipped = 0;
        }
        // Setup runs only on a fresh entry. After a restore, the kicker, wall and phase carry
        // over, and the flags are cleared at 433 so the next entry sets up again.
        if (!restoring) {
            if (landscape) {
                renderer.setLayout(5);
            } else {
                renderer.setLayout(4);
            }
            setSetPieceMode(true);
            Player.clearActions();
            eventTimer = 0;
            int team = Player.setPiece.teamIndex;
            kickingTeam = team;
            defendingTeam = team == 0 ? 1 : 0;
            Team attackers = teams[team];
            Formation attackFormation = formations[team];
            int attackSide = attackers.side;
            attackers.arrange(attackFormation, attackSide, 4, attackSide);
            Team defenders = teams[defendingTeam];
            defenders.arrange(formations[defendingTeam], defenders.side, 4, teams[kickingTeam].side);
            kickX = Player.setPieceX;
            int startY = Player.setPieceY;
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
            int kickerIndex = !Camera.inPenaltyArea(kickX, kickY, teams[kickingTeam].side)
                    ? (flipped == 0 && kickY < 888000 || flipped != 0 && kickY > 528000 ? teams[kickingTeam].nearestPlayer(kickX, kickY, 5) : teams[kickingTeam].pickKicker())
                    : 0;
            Player chosen = teams[kickingTeam].players[kickerIndex];
            kicker = chosen;
            chosen.autoControlled = false;
            focusEntity = chosen;
            if (flipped != 0) {
                goalAngle = GeoMath.angleTo(kickX, kickY, 444000, 95000, 1280) * 1000;
            } else {
                goalAngle = GeoMath.angleTo(kickX, kickY, 444000, 1320000, 1280) * 1000;
            }
            int[] cos = GeoMath.cosTable;
            // The kicker starts 40 table steps behind the spot, on the side away from the goal
            // angle. Phase 0 keeps sending it back there until it arrives exactly.
            kickOffsetX = cos[goalAngle / 1000] * 40;
            int[] sin = GeoMath.sinTable;
            int offsetY = kickOffsetY = sin[goalAngle / 1000] * 40;
            kicker.moveTo(kickX - kickOffsetX, kickY - offsetY);
            // excludedPlayers holds only the kicker. keepAway then holds every other player of
            // both teams 120000 from the spot, and this repeats every frame at 643.
            Player[] kickers = new Player[1];
            excludedPlayers = kickers;
            kickers[0] = kicker;
            Formation.keepAway(teams[0].players, kickX, kickY, 120000, kickers, true, false);
            Formation.keepAway(teams[1].players, kickX, kickY, 120000, excludedPlayers, true, false);
            wallSize = 0;
            wallIndices = null;
            int defendingSide = teams[defendingTeam].side;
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
                if ((wallSize = GeoMath.angleDiff(GeoMath.angleTo(kickX, kickY, 381000, goalY, 1280) * 1000,
                        GeoMath.angleTo(kickX, kickY, 507000, goalY, 1280) * 1000, 1280000) * 360 / 1280000 / 7 + 1) > 5) {
                    wallSize = 5;
                }
                Player[] wallTeam = teams[defendingTeam].players;
                wallIndices = Formation.buildWall(wallTeam, kickX + cos[goalAngle / 1000] * 120, kickY + sin[goalAngle / 1000] * 120, wallSize, false, true);
                int sideAngle = GeoMath.addAngle(goalAngle, -320000, 1280000);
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
                int stepAngle = GeoMath.addAngle(goalAngle, 320000, 1280000);
                for (int n = 0; n < wallSize; n++) {
                    teams[defendingTeam].players[wallIndices[n]].moveTo(posX, posY);
                    int stepIndex = stepAngle / 1000;
                    posX += GeoMath.cosTable[stepIndex] * 20;
                    posY += GeoMath.sinTable[stepIndex] * 20;
                }
            }
            int lineIndex = Formation.lastLineIndex(teams[defendingTeam].players, true);
            int lineY = teams[defendingTeam].players[lineIndex].destY;
            // Keep attackers behind the defensive line.
            for (int index = 0; index < teams[kickingTeam].players.length; index++) {
                Team attacking = teams[kickingTeam];
                Player player = attacking.players[index];
                if (attacking.side == 0) {
                    if (player.destY < lineY) {
                        player.moveTo(player.destX, lineY);
                    }
                } else {
                    if (player.destY > lineY) {
                        player.moveTo(player.destX, lineY);
                    }
                }
            }
            // A 25 frameTime maps to a timeScale of 1000, so a 40 frameTime gives 1600.
            Camera.timeScale = frameTime * 1000 / 25;
            // A multiple of 5000, drawn once per set piece, so the computer wall jumps at a
            // varying distance from the kick.
            wallJumpDistance = RandomGen.nextInt(7) * 5000;
            kickAngle = 0;
            kickPower = 0;
            setPiecePhase = 0;
            aimTimer = 0;
            controlledPlayer = null;
            aimingPlayer = null;
            prepareSetPieceView();
            Ball heldBall = ball;
            heldBall.frozen = true;
            heldBall.holder = null;
            setPieceActive = true;
        }
        if (kicker.team.controllerId == 0) {
            setupSetPieceButtons();
        }
        restoring = false;
        restoringView = false;
        loop.start();
        while (scene.is(3) && loop.isRunning()) {
            // Each frame handles phases in the order 2, 3, 0, 1. A switch from 2 to 3 therefore
            // kicks in the same frame, and a switch from 0 to 1 starts turning at once.
            animator.tick(frameTime);
            sound.tick(frameTime);
            updateClock();
            Camera.update();
            Entity.updateAll(entities);
            updatePlayers();
            int keys = input.keys();
            handleMenuKey(keys);
            if (!loop.isRunning()) {
                break;
            }
            handleInput(keys);
            if (setPiecePhase == 2) {
                if (aimingPlayer != null) {
                    if ((keys & 0x100) != 0) {
                        if (flipped != 0) {
                            kickAim.turnLeft();
                        } else {
                            kickAim.turnRight();
                        }
                        aimingPlayer.face(kickAim.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (flipped != 0) {
                            kickAim.turnRight();
                        } else {
                            kickAim.turnLeft();
                        }
                        aimingPlayer.face(kickAim.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (flipped != 0) {
                            kickAim.raise();
                        } else {
                            kickAim.lower();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (flipped != 0) {
                            kickAim.lower();
                        } else {
                            kickAim.raise();
                        }
                    }
                    // An aimTimer of 0 counts as expiry, so a human who never presses a kick key
                    // still kicks when the countdown ends.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        kicker.placeAt(kickX, kickY);
                        ball.holder = kicker;
                        KickAim aim = kickAim;
                        kickAngle = aim.angle;
                        kickPower = aim.power;
                        setPiecePhase = 3;
                        kickAim = null;
                        controlledPlayer = null;
                        aimingPlayer = null;
                        setSetPieceMode(false);
                    }
                }
                if (kicker.team.controlType == 2 && aimTimer == 0 && touchedPlayer == null && draggedPlayer == null && kickAim.isReady()) {
                    kicker.placeAt(kickX, kickY);
                    ball.holder = kicker;
                    KickAim aim = kickAim;
                    kickAngle = aim.angle;
                    kickPower = aim.power;
                    setPiecePhase = 3;
                    kickAim = null;
                    aimingPlayer = null;
                    controlledPlayer = null;
                    setSetPieceMode(false);
                }
            }
            input.endFrame();
            Player touched = touchedPlayer;
            // Touching the kicker sends it back to walking to its spot and drops the current aim.
            if (touched != null) {
                if (touched.equals(kicker)) {
                    setPiecePhase = 0;
                    controlledPlayer = kicker;
                    aimingPlayer = null;
                    kickAim = null;
                }
                int state = touchedPlayer.state;
                if (state == 2 || state == 3 || state == 0) {
                    touchedPlayer = null;
                }
            }
            // The wall jumps on a human key press, or for the computer once the kick is under way.
            wall: {
                if (setPiecePhase >= 2 && wallIndices != null) {
                    if (teams[defendingTeam].controlType == 1) {
                        if ((keys & 0x107) == 0) {
                            break wall;
                        }
                    } else {
                        Entity kickerEntity = kicker;
                        // Computer defenders jump only while the kicker is performing an action
                        // and is closer to the ball than wallJumpDistance.
                        if (kickerEntity.action == 0 || kickerEntity.distanceTo(ball) >= wallJumpDistance) {
                            break wall;
                        }
                    }
                    for (int n = 0; n < wallSize; n++) {
                        teams[defendingTeam].players[wallIndices[n]].jump();
                    }
                }
            }
            if (setPiecePhase == 3) {
                // For a kicker attribute of 80 the base is (80-30)*20 = 1000, giving a power of
                // 10500. A human gauge lift below 20 adds 300 per step, so lift 12 adds 2400.
                int basePower = (kicker.kickPower - 30) * 20;
                int power = basePower + 9500;
                int kickType = RandomGen.nextInt(3);
                // A low driven shot (kickType 0) is only used when a wall exists. Without one it
                // becomes kickType 2, lift 35.
                if (kickType == 0 && wallIndices == null) {
                    kickType = 2;
                }
                int control = teams[kickingTeam].controlType;
                int lift = 50;
                if (control == 1) {
                    lift = input.readGauge(10, 50);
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
                    int side = kicker.team.side;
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
                if (kicker.kick(kickAngle, lift * 1280000 / 360, power * kickPower / 100, true)) {
                    kicker.setAnimation(11);
                    Player shooter = kicker;
                    shooter.timer = 0;
                    shooter.stop();
                    controlledPlayer = null;
                    aimingPlayer = null;
                    Player.setPiece = null;
                    Ball kicked = ball;
                    kicked.holder = null;
                    kicked.frozen = false;
                    focusEntity = kicked;
                    // Leaving with scene 3 still set lets the block at 673 reset pendingEvent and
                    // restore the match buttons.
                    break;
                }
            }
            if (setPiecePhase == 0) {
                Player shooter = kicker;
                if (shooter.x == shooter.destX && shooter.y == shooter.destY) {
                    int action = shooter.action;
                    if (action == 0 || action == 1) {
                        int state = shooter.state;
                        if (state == 2 || state == 0) {
                            setPiecePhase = 1;
                            ball.setHeld(true);
                            ball.setPosition(kickX, kickY, 0);
                            ball.attachTo(kicker);
                            Player taker = kicker;
                            taker.timer = 0;
                            taker.state = 0;
                            taker.setAnimation(0);
                            int angle = kickAngle = goalAngle;
                            kicker.face(angle);
                            Player ready = kicker;
                            controlledPlayer = ready;
                            // aimingPlayer is only set for control type 1. The keyed branch and
                            // the control type 2 branch at 492 therefore never both fire for one
                            // kick.
                            if (ready.team.controlType == 1) {
                                aimingPlayer = ready;
                            }
                        }
                    }
                } else {
                    shooter.moveTo(kickX - kickOffsetX, kickY - kickOffsetY);
                    int angle = kickAngle = goalAngle;
                    kicker.face(angle);
                }
            }
            if (setPiecePhase == 1) {
                Player shooter = kicker;
                if (shooter.state == 0) {
                    shooter.face(kickAngle);
                    Player turning = kicker;
                    if (turning.direction == turning.targetDirection) {
                        setPiecePhase = 2;
                        turning.face(kickAngle = goalAngle);
                        aimTimer = 30000;
                        Entity aimFrom = ball;
                        kickAim = new KickAim(3, aimFrom.x, aimFrom.y, kickAngle, kicker);
                        Team kickerTeam = kicker.team;
                        // The computer picks its own target and power.
                        if (kickerTeam.controlType == 2) {
                            if (kickerTeam.side == 0) {
                                kickAngle = GeoMath.angleTo(kickX, kickY, Pitch.homeAimX, Pitch.homeAimY, 1280) * 1000;
                            } else {
                                kickAngle = GeoMath.angleTo(kickX, kickY, Pitch.awayAimX, Pitch.awayAimY, 1280) * 1000;
                            }
                            int[] maxPower = KickAim.maxPower;
                            int top = maxPower[kickAim.type];
                            // The computer takes the top power minus a random part of half the
                            // power range. Past the centre line it always takes the top power.
                            int power = top - RandomGen.nextInt((top - KickAim.minPower[kickAim.type]) / 2);
                            int side = kicker.team.side;
                            if (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000) {
                                power = maxPower[kickAim.type];
                            }
                            kickAim.setTarget(power, kickAngle);
                            aimTimer = 2000;
                            if (wallIndices != null) {
                                aimTimer = 2000 + RandomGen.nextInt(1000) * 2;
                            }
                        }
                    }
                }
            }
            Formation.keepAway(teams[0].players, kickX, kickY, 120000, excludedPlayers, true, false);
            Formation.keepAway(teams[1].players, kickX, kickY, 120000, excludedPlayers, true, false);
            updateBall();
            int action;
            // In phase 0 the camera only follows while the kicker's action is 13 or 14.
            if (setPiecePhase != 0 || (action = kicker.action) == 13 || action == 14) {
                updateCamera();
            }
            if (checkPause(true)) {
                scene.set(17);
                runPauseMenu();
                // If the pause menu stopped the loop or changed the scene, the method returns at
                // once and skips the post-loop button setup.
                if (!loop.isRunning() || !scene.is(3)) {
                    return;
                }
                input.setMode(0);
            }
            if (teams[kickingTeam].side == 0) {
                Camera.lookAt(kickX + kickOffsetX * 2, kickY + kickOffsetY * 2);
            } else {
                Camera.lookAt(kickX + kickOffsetX, kickY + kickOffsetY);
            }
            Camera.beginDraw();
            renderer.drawWorld();
            Camera.endDraw();
            renderer.drawHud();
            loop.waitFrame(frameTime);
            int remaining = aimTimer;
            // The countdown is clamped at 0 rather than going negative, because 0 is the expiry
            // signal tested at 479 and 492.
            if (remaining > 0 && (aimTimer = remaining - frameTime) < 0) {
                aimTimer = 0;
            }
        }
        if (loop.isRunning() && scene.is(3)) {
            pendingEvent = 0;
            setupMatchButtons();
        }
    }

    public void setupMenuButtons() {
        input.setMode(1);
        input.enableButtons(608);
        input.layoutButton(16384, 3, 0, 1);
        input.layoutButton(8192, 3, 0, 1);
        input.layoutButton(512, 1, 0, 0);
        input.layoutButton(64, 3, 0, 0);
        input.reset();
        int screen = menuScreen;
        // Screens 2 and 3 start with button 8192 pressed, and all others start with 16384.
        if (screen != 2 && screen != 3) {
            input.press(16384);
            return;
        }
        input.press(8192);
    }

    public void onIdle() {}

    public boolean checkKickInput(int keys) {
        boolean pressed;
        if ((keys & 7) != 0) {
            pressed = true;
        } else {
            pressed = false;
        }
        // lastKickKeys keeps the whole key mask only when one of the three low kick bits is set,
        // and 0 otherwise.
        lastKickKeys = !pressed ? 0 : keys;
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
                playerStats[team][player] += stats[side][player];
                byte[] teamCards = playerCards[team];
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
