package app.game;

import ads.AdControls;
import app.engine.FrameClock;
import app.engine.HudOverlay;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Music;
import app.engine.RecentValues;
import app.engine.SoundPlayer;

import java.lang.reflect.Array;

public class GameConfig {

    // Runs the throw-in set piece until the thrower has released the ball or the match screen is left.
    public void playThrowIn() {
        if (!loaded) {
            board.setScene(1);
            setSetPieceMode(true);
            Racer.resetFocus();
            homeKit = 0;
            if (difficulty == 2) {
                Ball current = ball;
                // Coordinates are in thousandths. A throw-in at code 2 is on the left touchline (x
                // = 34000, y from 82000 to 1334000). The spot is where the ball's last step, from
                // prev to current position, crossed that line.
                throwInPoint = MathUtil.lineIntersection(34000L, 82000L, 34000L, 1334000L, current.prevX, current.prevY, current.x, current.y);
            } else {
                Ball current = ball;
                throwInPoint = MathUtil.lineIntersection(854000L, 82000L, 854000L, 1334000L, current.prevX, current.prevY, current.x, current.y);
            }
            int teamIndex;
            // The team that did not last touch the ball takes the throw, so the other squad's
            // index is used.
            if (ball.holder.team.strengthA == 0) {
                teamIndex = 1;
            } else {
                teamIndex = 0;
            }
            Racer[] candidates = SoccerGame.teams[teamIndex].slots;
            long[] point = throwInPoint;
            // Asks for four players: the nearest one takes the throw and the next three become the
            // first three receivers.
            int[] nearest = Board.nearestIndices(candidates, (int) point[0], (int) point[1], 4, false, false);
            Racer taker = SoccerGame.teams[teamIndex].slots[nearest[0]];
            SoccerGame.ball2 = taker;
            taker.isPaused = false;
            activeActor = taker;
            int offset;
            // This puts the taker 2000 units outside the line it throws from: 32000 on the left,
            // 856000 on the right.
            if (difficulty == 2) {
                offset = -2000;
            } else {
                offset = 2000;
            }
            throwerOffset = offset;
            long[] takerPoint = throwInPoint;
            taker.moveTo((int) takerPoint[0] + offset, (int) takerPoint[1]);
            Racer[] receivers = new Racer[6];
            throwReceivers = receivers;
            Squad[] squads = SoccerGame.teams;
            receivers[0] = squads[teamIndex].slots[nearest[1]];
            receivers[1] = squads[teamIndex].slots[nearest[2]];
            receivers[2] = squads[teamIndex].slots[nearest[3]];
            Racer[] opponents = squads[ball.holder.team.strengthA].slots;
            long[] opponentPoint = throwInPoint;
            // The holder's three players nearest the spot fill receiver slots 3 to 5, so the array
            // mixes both teams.
            int[] nearestOpponents = Board.nearestIndices(opponents, (int) opponentPoint[0], (int) opponentPoint[1], 3, false, false);
            Racer[] allReceivers = throwReceivers;
            Squad[] allSquads = SoccerGame.teams;
            int holderIndex = ball.holder.team.strengthA;
            allReceivers[3] = allSquads[holderIndex].slots[nearestOpponents[0]];
            allReceivers[4] = allSquads[holderIndex].slots[nearestOpponents[1]];
            allReceivers[5] = allSquads[holderIndex].slots[nearestOpponents[2]];
            // Each receiver gets a distinct random rank from 0 to 5. It sets how far from the spot
            // that receiver stands.
            int[] order = MiscUtils.shuffledRange(allReceivers.length, 0);
            int k = 0;
            while (true) {
                Racer[] placed = throwReceivers;
                if (k >= placed.length) {
                    break;
                }
                Body body = placed[k];
                int bodyX = body.x;
                int bodyY = body.y;
                long[] centre = throwInPoint;
                // Angles use a circle of 1280 steps scaled by 1000, so dividing by 1000 below
                // gives back the table index.
                int direction = MathUtil.quadrantAngle(bodyX, bodyY, (int) centre[0], (int) centre[1], 1280) * 1000;
                int baseX = (int) throwInPoint[0];
                int[] cosTable = MathUtil.cosineTable;
                int tableIndex = direction / 1000;
                int stepX = cosTable[tableIndex];
                int rank = order[k];
                // The x distance factor is rank*30+150 and the y factor is rank*30+50. For rank 2
                // that is 210 and 110.
                int newX = baseX + stepX * (rank * 30 + 150);
                int newY = (int) throwInPoint[1] + MathUtil.sineTable[tableIndex] * (rank * 30 + 50);
                int state = difficulty;
                // mirror positions that would land outside the touchline
                if (state == 2 && newX < 34000 || state == 3 && newX > 854000) {
                    long[] mirror = throwInPoint;
                    newX = (int) mirror[0] * 2 - newX;
                    newY = (int) mirror[1] * 2 - newY;
                }
                throwReceivers[k].moveTo(newX, newY);
                k++;
            }
            Squad home = SoccerGame.teams[0];
            // Slot 0 of each team is sent to the middle of its goal line. x = 444000 is halfway
            // between the two touchlines, and the team direction decides which end each team
            // takes.
            if (home.direction == 0) {
                home.slots[0].moveTo(444000, 1320000);
                SoccerGame.teams[1].slots[0].moveTo(444000, 95000);
            } else {
                home.slots[0].moveTo(444000, 95000);
                SoccerGame.teams[1].slots[0].moveTo(444000, 1320000);
            }
            ballTarget = null;
            fallingBlock = null;
            aimTimer = 0;
            kickPhase = 0;
            refreshPlayers();
            Ball current = ball;
            current.controlled = true;
            current.currentTarget = null;
        }
        // Set-up is skipped only on the one call that follows loaded being set, because
        // the flag is cleared here every time.
        loaded = false;
        running = false;
        loop.start();
        // Screen 3 must stay current. This is the screen pushed by startQuickMatch. The loop also
        // ends when the clock stops.
        while (scene.isCurrent(3) && loop.isRunning()) {
            inputHandler.update(frameDelta);
            sfx.tickCooldowns(frameDelta);
            spawnBonuses();
            MapCamera.updateOffsets();
            Body.sort(actors);
            startRound();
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
                // fallingBlock is set only when the thrower's squad has control mode 1, so only
                // that squad reads the keys.
                if (fallingBlock != null) {
                    if ((keys & 0x100) != 0) {
                        // Turn and power keys are swapped on the left touchline, so the same key
                        // moves the aim the same way on screen from both sides.
                        if (difficulty == 2) {
                            activeMove.rotateLeft();
                        } else {
                            activeMove.rotateRight();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    } else if ((keys & 0x200) != 0) {
                        if (difficulty == 2) {
                            activeMove.rotateRight();
                        } else {
                            activeMove.rotateLeft();
                        }
                        fallingBlock.setGoal(activeMove.angle);
                    }
                    if ((keys & 0x800) != 0) {
                        if (difficulty == 2) {
                            activeMove.growGauge();
                        } else {
                            activeMove.shrinkGauge();
                        }
                    } else if ((keys & 0x400) != 0) {
                        if (difficulty == 2) {
                            activeMove.shrinkGauge();
                        } else {
                            activeMove.growGauge();
                        }
                    }
                    // The throw goes when the aim timer has run out or the action key is pressed.
                    // Clearing activeMove before the break means later code must not rely on it.
                    if (aimTimer == 0 || checkKickInput(keys)) {
                        releaseThrow(activeMove, throwReceivers);
                        activeMove = null;
                        Ball current = ball;
                        current.currentTarget = null;
                        current.controlled = false;
                        input.resetSome();
                        setSetPieceMode(false);
                        activeActor = ball;
                        break;
                    }
                }
                Racer taker = SoccerGame.ball2;
                // Control mode 2 throws by itself. It waits until no player is being touched, then
                // goes once the shot is ready or the timer runs out.
                if (taker.team.strengthB == 2) {
                    taker.setGoal(activeMove.angle);
                    if (hoverSprite == null && corner == null && (activeMove.trackTarget() || aimTimer == 0)) {
                        releaseThrow(activeMove, throwReceivers);
                        activeMove = null;
                        Ball current = ball;
                        current.currentTarget = null;
                        current.controlled = false;
                        setSetPieceMode(false);
                        activeActor = ball;
                        break;
                    }
                }
            }
            input.resetSome();
            Racer touched = hoverSprite;
            if (touched != null) {
                // Touching the thrower restarts the set piece from the walking phase. The ball is
                // put back 1000 units below the taker only if its state is 0.
                if (touched.equals(SoccerGame.ball2)) {
                    kickPhase = 0;
                    Racer taker = SoccerGame.ball2;
                    ballTarget = taker;
                    fallingBlock = null;
                    activeMove = null;
                    Body ballBody = ball;
                    if (ballBody.state == 0) {
                        ballBody.reset(taker.targetA, taker.targetB + 1000, 0);
                    }
                }
                int moveState = hoverSprite.moveState;
                // The touch is dropped once the touched player's move state is 0, 2 or 3. In other
                // states it is kept for the next frame.
                if (moveState == 2 || moveState == 3 || moveState == 0) {
                    hoverSprite = null;
                }
            }
            int phase = kickPhase;
            // 640000 is half of the 1280-step circle, scaled by 1000. A right-side taker faces the
            // opposite way to a left-side taker, which faces 0.
            int facing = 640000;
            if (phase == 0) {
                Racer taker = SoccerGame.ball2;
                // The taker is re-sent to the spot every frame until it stands exactly on its
                // target. This moves it again if something pushed it off.
                if (taker.x == taker.targetA && taker.y == taker.targetB) {
                    int moveState = taker.moveState;
                    if (moveState == 2 || moveState == 0) {
                        kickPhase = 1;
                        taker.speedLimit = 0;
                        taker.moveState = 0;
                        taker.setState(7);
                        SoccerGame.ball2.setGoal(difficulty == 2 ? 0 : 640000);
                        ball.reset(true);
                        Body ballBody = ball;
                        Racer holding = SoccerGame.ball2;
                        ballBody.reset(holding.x, holding.y + 1000, holding.getHeight() * 1000 - 2000);
                        ball.setHolder(SoccerGame.ball2);
                        Racer.leader = SoccerGame.ball2;
                        Racer.lastMoved = SoccerGame.ball2;
                        Racer ready = SoccerGame.ball2;
                        ballTarget = ready;
                        if (ready.team.strengthB == 1) {
                            fallingBlock = ready;
                        }
                        ball.currentTarget = ready;
                    }
                } else {
                    long[] point = throwInPoint;
                    taker.moveTo((int) point[0] + throwerOffset, (int) point[1]);
                }
            }
            if (kickPhase == 1) {
                Racer taker = SoccerGame.ball2;
                if (taker.moveState == 0) {
                    if (difficulty == 2) {
                        facing = 0;
                    }
                    taker.setGoal(facing);
                    Racer turning = SoccerGame.ball2;
                    // Aiming starts only after the turn is complete. aimTimer gets 30000
                    // frame-time units before the throw goes on its own.
                    if (turning.heading == turning.targetHeading) {
                        kickPhase = 2;
                        aimTimer = 30000;
                        Racer aiming;
                        activeMove = new Shooter(0, (aiming = SoccerGame.ball2).x, aiming.y, aiming.heading, aiming);
                        Racer aimer = SoccerGame.ball2;
                        if (aimer.team.strengthB == 2) {
                            Racer receiver = throwReceivers[1];
                            int power;
                            int direction;
                            if (!receiver.isOut) {
                                // Power grows with distance. It reaches full power at 320 units
                                // (320000 in raw coordinates). For example, distance 160000 with
                                // maxGauge 100 gives 160 * 100 / 320 = 50.
                                power = (int) (aimer.distanceTo(receiver) / 1000L * Shooter.maxGauge[activeMove.mode] / 320L);
                                Body from = SoccerGame.ball2;
                                int fromX = from.x;
                                int fromY = from.y;
                                Body to = throwReceivers[1];
                                direction = MathUtil.quadrantAngle(fromX, fromY, to.x, to.y, 1280) * 1000;
                            } else {
                                power = Shooter.maxGauge[activeMove.mode];
                                direction = SoccerGame.ball2.heading;
                            }
                            activeMove.setTarget(power, direction);
                            // A short timer, so a control-mode-2 throw goes about 2000 units of
                            // frame time after aiming.
                            aimTimer = 2000;
                        }
                    }
                }
            }
            releaseSprites();
            if (kickPhase >= 2) {
                MapCamera.followTarget(activeActor);
            } else {
                long[] point = throwInPoint;
                MapCamera.updateTarget((int) point[0] + throwerOffset, (int) point[1]);
            }
            MapCamera.scrollToTargetX();
            board.drawPitch();
            MapCamera.scrollToTargetY();
            board.drawPitch();
            loop.waitFrame(frameDelta);
            int remaining = aimTimer;
            // The value is clamped to 0 because the release checks above test aimTimer == 0
            // exactly.
            if (remaining > 0 && (aimTimer = remaining - frameDelta) < 0) {
                aimTimer = 0;
            }
        }
        // A normal exit returns to open play, code 0. If the screen changed or the clock stopped,
        // the throw-in code is kept.
        if (loop.isRunning() && scene.isCurrent(3)) {
            difficulty = 0;
        }
    }

    // Keeps players inside the pitch, lets the ball hit players and resolves tackles on the ball carrier.
    public final void moveUnits() {
        int slot = 0;
        int k = 0;
        while (true) {
            // Both teams are indexed with the home team's slot count, so the two squads must have
            // the same number of slots.
            Racer[] homeSlots = SoccerGame.teams[0].slots;
            if (k >= homeSlots.length) {
                break;
            }
            Course.clampPosition(homeSlots[k]);
            Course.clampPosition(SoccerGame.teams[1].slots[k]);
            k++;
        }
        if (Racer.contestTimer == 0) {
            Course.collideWithWalls(ball);
        }
        if (Racer.contestTimer == 0) {
            int[] ranks = Squad.ranks;
            int[] permutation = GameTables.playerPermutations[cycles];
            Squad[] squads = SoccerGame.teams;
            int first;
            // the stronger team tends to get the first collision check
            if (MiscUtils.nextRandom(ranks[permutation[squads[0].teamIndex]] + Squad.ranks[permutation[squads[1].teamIndex]]) <= Squad.ranks[GameTables.playerPermutations[cycles][SoccerGame.teams[0].teamIndex]]) {
                first = 1;
            } else {
                first = 0;
            }
            int m = 0;
            while (true) {
                Squad[] current = SoccerGame.teams;
                if (m >= current[0].slots.length) {
                    break;
                }
                Racer racer = current[first].slots[m];
                if (!racer.isOut) {
                    ball.handleCollision(racer);
                }
                Racer other = SoccerGame.teams[(first + 1) % 2].slots[m];
                if (!other.isOut) {
                    ball.handleCollision(other);
                }
                m++;
            }
        }
        Racer carrier = SoccerGame.ballTarget;
        if (carrier != null) {
            int opponent;
            if (carrier.team.strengthA == 0) {
                opponent = 1;
            } else {
                opponent = 0;
            }
            // This loop only leaves by return, so the fallingBlock tackle check below runs only
            // when the opponent has control mode 1.
            if (SoccerGame.teams[opponent].strengthB != 1) {
                while (true) {
                    Racer[] slots = SoccerGame.teams[opponent].slots;
                    if (slot >= slots.length) {
                        return;
                    }
                    Body body = slots[slot];
                    // A tackle needs body state 13, an overlap with the carrier, and deathCounter
                    // at 2000 or more. Below that, tackles are ignored.
                    if (body.state == 13 && deathCounter >= 2000 && body.overlaps(SoccerGame.ballTarget)) {
                        SoccerGame.ballTarget.considerCut(SoccerGame.teams[opponent].slots[slot]);
                        Ball held = SoccerGame.ballTarget.shot;
                        if (held != null) {
                            SoccerGame.teams[opponent].slots[slot].tryCatch(held);
                            SoccerGame.ballTarget.releaseTarget();
                            // The tackler takes the ball and gets its control locked. ballTarget
                            // is cleared so no second tackle is tried in this frame.
                            SoccerGame.teams[opponent].slots[slot].dispatchAt(5000, 40000, true);
                            SoccerGame.ballTarget = null;
                            return;
                        }
                    }
                    slot++;
                }
            }
            Body controlled = SoccerGame.fallingBlock;
            if (controlled != null && controlled.state == 13 && deathCounter >= 2000 && carrier.overlaps(controlled)) {
                SoccerGame.ballTarget.considerCut(SoccerGame.fallingBlock);
                Ball held = SoccerGame.ballTarget.shot;
                if (held != null) {
                    SoccerGame.fallingBlock.tryCatch(held);
                    SoccerGame.ballTarget.releaseTarget();
                    SoccerGame.fallingBlock.dispatchAt(5000, 40000, true);
                    SoccerGame.ballTarget = null;
                    return;
                }
            }
        }
    }

    public void centerCamera(Assets gameHost) {
        // When a set piece is resumed at the same screen size, the camera is left where it was.
        if (loaded && !running) {
            return;
        }
        MapCamera.viewWidth = delay * 1000;
        MapCamera.viewHeight = coinCount * 1000;
        // Both bound entries on each axis are set to the origin, scaled by 1000 like the camera
        // position.
        int[] boundsX = MapCamera.viewSizeX;
        int centerX = delay;
        boundsX[0] = centerX * 1000;
        boundsX[1] = centerX * 1000;
        int[] boundsY = MapCamera.viewSizeY;
        int centerY = coinCount;
        boundsY[0] = centerY * 1000;
        boundsY[1] = centerY * 1000;
    }

    public final void releaseThrow(Shooter shooter, Racer[] receivers) {
        // Power is scaled by 8000/120, so 120 becomes 8000 and 60 becomes 4000.
        ball.kick(shooter.angle, 124444, shooter.gauge * 8000 / 120);
        // This must run before ballTarget is cleared below.
        ballTarget.setState(8);
        for (int k = 0; k < receivers.length; k++) {
            receivers[k].aimAtTarget();
        }
        activeActor = ball;
        ballTarget = null;
        fallingBlock = null;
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
            activeUnit = null;
        }
        if (deathCounter / 1000 == 0) {
            difficulty = 18;
        }
        Squad[] squads = SoccerGame.teams;
        goalkeeper = Board.pickNearest(squads[0], squads[1], ball);
        if (difficulty == 0) {
            if (Racer.focusTeam == null && !fadeOut) {
                fadeOut = Racer.claimBall();
            }
            long[] bottomCrossing;
            // Lines only count in open play with no set piece active. The top line is y = 82000
            // and the bottom line is y = 1334000, both from x = 34000 to 854000.
            if (ball.y < 82000 && Racer.contestTimer == 0) {
                Ball current = ball;
                topCrossing = MathUtil.lineIntersection(34000L, 82000L, 854000L, 82000L, current.prevX, current.prevY, current.x, current.y);
                bottomCrossing = null;
            } else if (ball.y > 1334000 && Racer.contestTimer == 0) {
                Ball current = ball;
                bottomCrossing = MathUtil.lineIntersection(34000L, 1334000L, 854000L, 1334000L, current.prevX, current.prevY, current.x, current.y);
            } else {
                bottomCrossing = null;
            }
            Squad foulTeam = Racer.focusTeam;
            if (foulTeam != null) {
                // fallback is never changed from 0, so side is 1 for direction 0 and 0 otherwise.
                int side = foulTeam.direction == 0 ? 1 : fallback;
                if (MapCamera.inTopZone(Racer.focusX, Racer.focusY, side)) {
                    difficulty = 15;
                } else {
                    difficulty = 12;
                }
            } else if (topCrossing != null) {
                Body ballBody = ball;
                int ballX = ballBody.x;
                // A goal is scored between x = 381000 and 507000 (444000 ± 63000) and below height
                // 46000. Anything else over the line is a goal kick or a corner.
                if (ballX >= 381000 && ballX <= 507000 && ballBody.z < 46000) {
                    difficulty = 13;
                } else {
                    // reset() also runs for a miss within the wider band 323000–565000 (444000 ±
                    // 121000).
                    if (ballX >= 323000 && ballX <= 565000) {
                        reset();
                    }
                    Ball current = ball;
                    // The last toucher's direction picks a goal kick (8–11) or a corner (4–7). The
                    // ball's side of x = 444000 picks which of the pair.
                    if (current.holder.team.direction == 0) {
                        if (current.x < 444000) {
                            difficulty = 8;
                        } else {
                            difficulty = 9;
                        }
                    } else if (current.x < 444000) {
                        difficulty = 4;
                    } else {
                        difficulty = 5;
                    }
                }
            } else if (bottomCrossing != null) {
                Body ballBody = ball;
                int ballX = ballBody.x;
                if (ballX >= 381000 && ballX <= 507000 && ballBody.z < 46000) {
                    difficulty = 14;
                } else {
                    if (ballX >= 323000 && ballX <= 565000) {
                        reset();
                    }
                    Ball current = ball;
                    if (current.holder.team.direction == 1) {
                        if (current.x < 444000) {
                            difficulty = 10;
                        } else {
                            difficulty = 11;
                        }
                    } else if (current.x < 444000) {
                        difficulty = 6;
                    } else {
                        difficulty = 7;
                    }
                }
            } else {
                Ball current = ball;
                int ballX = current.x;
                // sameSide is called with the ball's last step against the touchline before it
                // counts as a throw-in.
                if (ballX < 34000 && MathUtil.sameSide(34000L, 82000L, 34000L, 1334000L, current.prevX, current.prevY, ballX, current.y)) {
                    difficulty = 2;
                } else {
                    Ball other = ball;
                    int otherX = other.x;
                    if (otherX > 854000 && MathUtil.sameSide(854000L, 82000L, 854000L, 1334000L, other.prevX, other.prevY, otherX, other.y)) {
                        difficulty = 3;
                    }
                }
            }
        }
        // Each set piece runs with the code still set. playThrowIn sets it back to 0 only on a
        // normal exit.
        switch (difficulty) {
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
                reset();
                playPenalty();
                return;
            case 18:
                if (shortMatch && !keepSides) {
                    board.setScene(9);
                } else {
                    board.setScene(8);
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
        // This random 32-entry layout is kept unless a table is used. Cycle 0 has no table, so it
        // always gets the random layout.
        int[] layout = MiscUtils.shuffledRange(32, 0);
        if (useTable) {
            int set = cycles;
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
        if (cycles == 0) {
            cycles = 5;
            // Cycle 0 becomes cycle 5. Slot 5 gets a permutation built for the home team, and
            // activeTeamId is moved to its remapped index.
            GameTables.playerPermutations[5] = buildPermutation(activeTeamId);
            activeTeamId = remapTeam(activeTeamId, GameTables.playerPermutations[5]);
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 4; col++) {
                // 8 rows of 4 use exactly 32 entries, so every layout table needs at least 32
                // values.
                int value = formationSlots[row][col] = layout[row * 4 + col];
                formationRoles[row][col] = value;
            }
        }
        teamRatings = MiscUtils.shuffledRange(32, 0);
        for (int row = 0; row < 8; row++) {
            // These six pairs, (0,1) (2,3) (0,2) (1,3) (0,3) (1,2), are every pairing within a row
            // of four.
            int[][] rowPairs = gridC[row];
            int[] pair0 = rowPairs[0];
            int[] slots = formationSlots[row];
            pair0[0] = slots[0];
            pair0[1] = slots[1];
            int[] pair1 = rowPairs[1];
            int third = slots[2];
            pair1[0] = third;
            int fourth = slots[3];
            pair1[1] = fourth;
            int[] pair2 = rowPairs[2];
            pair2[0] = slots[0];
            pair2[1] = third;
            int[] pair3 = rowPairs[3];
            pair3[0] = slots[1];
            pair3[1] = fourth;
            int[] pair4 = rowPairs[4];
            pair4[0] = slots[0];
            pair4[1] = fourth;
            int[] pair5 = rowPairs[5];
            pair5[0] = slots[1];
            pair5[1] = third;
        }
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 6; col++) {
                int[] result = blocked[row][col];
                // Every pairing result starts at -1 on both sides.
                result[0] = -1;
                result[1] = -1;
            }
        }
        for (int row = 0; row < 32; row++) {
            for (int col = 0; col < 7; col++) {
                colorTable[row][col] = 0;
            }
        }
        for (int row = 0; row < 30; row++) {
            int[] entry = angleTable[row];
            entry[0] = -1;
            entry[1] = -1;
            entry[2] = 0;
        }
        goalAngle = 0;
        pendingNotice = 0;
        goalFlags = new byte[7];
        int[] dimensions = new int[2];
        dimensions[1] = 7;
        dimensions[0] = 2;
        // This is the same as new byte[2][7]: one row of seven flags per team.
        attackBuffer = (byte[][]) Array.newInstance(byte.class, dimensions);
        goalBuffer = new byte[7];
        resetStats();
    }

    // Picks two random teams (only enabled ones in the limited version) and opens the match screen.
    public void startQuickMatch() {
        if (isIdle()) {
            AdControls.hideBanner(assets);
        }
        spectating = true;
        cycles = 0;
        // previousTeam keeps the old home team before it is overwritten.
        previousTeam = activeTeamId;
        int[] order = MiscUtils.shuffledRange(GameTables.playerPermutations[0].length, 0);
        int picked = 0;
        // The first two eligible entries of a random order become home and away. With fewer than
        // two eligible teams, activeTarget keeps its old value.
        for (int k = 0; k < order.length; k++) {
            if (!isIdle() || GameTables.enabledFlags[order[k]]) {
                if (picked != 0) {
                    activeTarget = order[k];
                    break;
                }
                activeTeamId = order[k];
                picked = 1;
            }
        }
        continuing = false;
        // Screen 3 is the one playThrowIn requires to stay current.
        scene.push(3);
        inputHandler.stop(1);
    }

    public void handleToggleKey(int keys) {
        if ((keys & 0x800000) != 0) {
            // The flag is flipped first and the new value is applied and shown.
            applySoundSetting(soundOn ^= true);
            input.setHighlighted(soundOn);
            sfx.playSound(0);
        }
    }
}
