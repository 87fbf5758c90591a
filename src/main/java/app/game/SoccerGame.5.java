package app.game;

import app.game.Assets;
import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.game2.ReleaseChecker;
import app.engine.ScreenSync;
import app.engine.SoundPlayer;

public class SoccerGame {

    public void updateUnits() {
        // The cooldown is clamped at 0, because the moveCooldown == 0 check further down needs an
        // exact zero to fire.
        moveCooldown -= frameDelta;
        if (moveCooldown < 0) {
            moveCooldown = 0;
        }
        if (SoccerGame.ballTarget != null) {
            // index of the opposing team
            int side = SoccerGame.ballTarget.team.strengthA == 0 ? 1 : 0;
            // The steal check is skipped only when the carrier's team has strengthB 2 and the
            // opponent has strengthB 1.
            if (SoccerGame.ballTarget.team.strengthB != 2 || SoccerGame.teams[side].strengthB != 1) {
                // This is the index of the opponent slot nearest to the ball.
                int i = Board.nearestIndices(SoccerGame.teams[side].slots, SoccerGame.ball.x, SoccerGame.ball.y, 1, false, false)[0];
                if ((int) SoccerGame.ball.distanceTo(SoccerGame.teams[side].slots[i]) < 40000L) {   // there is an enemy near to the ball
                    // Headings are stored scaled by 1000, so dividing by 1000 brings them into the
                    // same 1280-units-per-turn scale as quadrantAngle and circularDistance.
                    int yaw = SoccerGame.teams[side].slots[i].heading / 1000;
                    int angle = MathUtil.quadrantAngle(SoccerGame.teams[side].slots[i].x, SoccerGame.teams[side].slots[i].y, SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, 1280);
                    if (106 > MathUtil.circularDistance(yaw, angle, 1280)) {  // target in front of the enemy within 30 degrees
                        int steal = MathUtil.circularDistance(SoccerGame.ballTarget.heading / 1000, SoccerGame.teams[side].slots[i].heading / 1000, 1280);
                        // Angles here use 1280 units per full turn, so 213 is about 60 degrees and
                        // 426 about 120. The enemy only tries a steal when its heading differs
                        // from the target's by more than about 60 degrees.
                        if (steal > 213) {
                            int rate = 1;
                            if ((SoccerGame.teams[side].direction == 0 && MapCamera.inTopZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, 1))
                                    || (SoccerGame.teams[side].direction == 1 && MapCamera.inTopZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, 0))) {
                                if (steal < 426) {
                                    rate = 10;
                                }
                            }
                            if (rate == 1 && SoccerGame.colMap[side][SoccerGame.teams[side].slots[i].slot] >= 1) {
                                rate = 5;
                            }
                            if (rate == 1 && SoccerGame.teams[SoccerGame.ballTarget.team.strengthA].slots[i].controlMode == 1) {
                                rate = 5;
                            }
                            if (rate == 1 && SoccerGame.teams[side].slots[i].dashCooldown > 0) {
                                rate = 5;
                            }
                            // below 10% energy the enemy does not try
                            if (rate == 1 && (SoccerGame.teams[side].slots[i].energy < SoccerGame.teams[side].slots[i].maxEnergy * 10 / 100)) {
                                rate = 0;
                            }
                            int rank = Squad.ranks[GameTables.playerPermutations[SoccerGame.cycles][SoccerGame.teams[side].teamIndex]];
                            int hp = SoccerGame.defaultLane;
                            int v;
                            if (SoccerGame.teams[side].strengthB == 2) {
                                v = SoccerGame.teams[side].slots[i].tackleStat * rank / 100;
                                // With strengthB 2 the dribbleTable row comes from rank/3 instead
                                // of defaultLane. Both must lie within the table.
                                hp = rank / 3;
                            } else {
                                // For example, skill 5 gives -1, which is raised to 0 below so it
                                // stays a valid dribbleTable column.
                                v = SoccerGame.teams[side].slots[i].tackleStat / 10 - 1;
                            }
                            if (v < 0) {
                                v = 0;
                            }
                            int prob = GameTables.dribbleTable[hp][v];
                            if (prob <= 7) {
                                prob = 7;
                            }
                            if (rate == 1 && prob >= 3 && SoccerGame.teams[side].slots[i].kind <= 1) {
                                prob /= 3;
                            }
                            // The rate multiplies the bound passed to nextRandom, so a larger rate
                            // makes a steal attempt rarer. A rate of 10 is ten times rarer than a
                            // rate of 1.
                            prob *= rate;
                            if (prob <= 0) {
                                prob = 1;
                            }
                            if (MiscUtils.nextRandom(prob) == 0) {
                                SoccerGame.teams[side].slots[i].tryBreak();
                            }
                        }
                    }
                }
                // For a strengthB-1 carrier only the steal check runs; the decision logic below is
                // skipped.
                if (SoccerGame.ballTarget.team.strengthB == 1) {
                    return;
                }
            }
            if (SoccerGame.ballTarget.shot != null) {
                if (SoccerGame.ballTarget.hasWon) {
                    if (SoccerGame.ballTarget.team.direction == 0) {
                        SoccerGame.ballTarget.setGoal(80000);
                    } else {
                        SoccerGame.ballTarget.setGoal(720000);
                    }
                    // hasWon is cleared only when chooseTarget succeeds, so the goal is reset and
                    // the choice retried on every call until then.
                    if (SoccerGame.ballTarget.chooseTarget(SoccerGame.ballTarget.team.slots)) {
                        SoccerGame.ballTarget.hasWon = false;
                    }
                } else {
                    // While contestTimer is positive, a role-1 target never reaches the logic
                    // below. It only acts once contestTimer is 2500 or less.
                    if (SoccerGame.ballTarget.controlMode == 1 && Racer.contestTimer > 0) {
                        if (Racer.contestTimer <= 2500) {
                            if (SoccerGame.ballTarget.team.direction == 0) {
                                // The heading becomes 880000 plus a random offset below 160000, a
                                // 45-degree spread centred on 960000 (270 degrees). The other
                                // branch centres on 320000 (90 degrees).
                                SoccerGame.ballTarget.heading = MiscUtils.nextRandom(80000 * 2) + 440000 * 2;
                            } else {
                                SoccerGame.ballTarget.heading = MiscUtils.nextRandom(80000 * 2) + 120000 * 2;
                            }
                            SoccerGame.ballTarget.tryFinish();
                        }
                        return;
                    } else {
                        int enemyIndex = Board.nearestIndices(SoccerGame.teams[side].slots, SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, 1, false, false)[0];
                        int distToEnemy = (int) SoccerGame.ballTarget.distanceTo(SoccerGame.teams[side].slots[enemyIndex]);
                        // Slot 0 of the opposing team is the reference point for the distance to
                        // goal.
                        int distToGoal = (int) SoccerGame.ballTarget.distanceTo(SoccerGame.teams[side].slots[0]);
                        int unguarded = 1;
                        for (int tmp = 0; tmp < SoccerGame.ballTarget.team.slots.length; tmp++) {
                            // another teammate on the far side of the target along the team's direction
                            Racer mate = SoccerGame.ballTarget.team.slots[tmp];
                            if (SoccerGame.ballTarget.index != mate.index
                                    && (SoccerGame.ballTarget.team.direction == 0 ? SoccerGame.ballTarget.y > mate.y : SoccerGame.ballTarget.y < mate.y)) {
                                unguarded = 0;
                                break;
                            }
                        }
                        // The && binds tighter than ||. This branch runs when the target is within
                        // 140000 of the goal, or within 340000 with nerveStat of at least 80 and a
                        // teammate ahead.
                        if (SoccerGame.ballTarget.controlMode != 1
                                && (140000 > distToGoal || 340000 > distToGoal && SoccerGame.ballTarget.nerveStat >= 80 && unguarded == 0)) {
                            boolean inBottom = MapCamera.inBottomZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, SoccerGame.teams[SoccerGame.ballTarget.team.strengthA].direction);
                            if (MiscUtils.nextRandom(4) == 0 || inBottom) {
                                if (MapCamera.inZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, SoccerGame.teams[SoccerGame.ballTarget.team.strengthA].direction)) {
                                    if (MiscUtils.nextRandom(3) == 0) {
                                        if (SoccerGame.ballTarget.nerveStat >= 80 && MiscUtils.nextRandom(2) == 0) {
                                            SoccerGame.ballTarget.planRoute();
                                        } else {
                                            SoccerGame.ballTarget.chooseTarget(SoccerGame.teams[SoccerGame.ballTarget.team.strengthA].slots);
                                        }
                                    }
                                } else if (distToGoal > 200000 && SoccerGame.ballTarget.dribbleStat >= 80 && MiscUtils.nextRandom(6) == 0) {
                                    // A long shot requires that hasNearbyTarget finds nothing and
                                    // that at least two opposing slots are active.
                                    if (!hasNearbyTarget(SoccerGame.ballTarget, SoccerGame.teams[side].slots)
                                            && countActive(SoccerGame.teams[side].slots, false) >= 2) {
                                        if (SoccerGame.ballTarget.accelTicks == 0) {
                                            SoccerGame.ballTarget.tryFinish();
                                        }
                                    }
                                } else if (inBottom || distToGoal < 140000) {
                                    if (SoccerGame.ballTarget.accelTicks == 0) {
                                        SoccerGame.ballTarget.tryFinish();
                                    }
                                }
                            }
                        } else if (100000 > distToEnemy) {
                            boolean hasMarkingEnemy;
                            if (60000 > distToEnemy && SoccerGame.ballTarget.controlMode != 1) {
                                int direction = SoccerGame.ballTarget.team.direction;
                                if (direction == 0 && SoccerGame.ballTarget.y > 1021000
                                        || direction == 1 && SoccerGame.ballTarget.y < 395000) {
                                    if (direction == 0) {
                                        SoccerGame.ballTarget.setGoal(960000);
                                        // This is a window of plus or minus 160000 around the goal
                                        // heading 960000, which is 45 degrees either side at 1000
                                        // units per 1/1280 turn.
                                        hasMarkingEnemy = SoccerGame.ballTarget.heading >= 800000 && SoccerGame.ballTarget.heading <= 1120000;
                                    } else {
                                        SoccerGame.ballTarget.setGoal(320000);
                                        hasMarkingEnemy = SoccerGame.ballTarget.heading >= 160000 && SoccerGame.ballTarget.heading <= 480000;
                                    }
                                    // Deep in the final stretch, with an enemy within 30000 and
                                    // the heading on the goal's half, marking is forced on even
                                    // outside the 45-degree window.
                                    if ((SoccerGame.ballTarget.team.direction == 0 && SoccerGame.ballTarget.y > 1177500
                                            || SoccerGame.ballTarget.team.direction == 1 && SoccerGame.ballTarget.y < 238500)
                                            && 30000 > distToEnemy
                                            && (SoccerGame.ballTarget.team.direction == 0 ? SoccerGame.ballTarget.heading >= 640000 : SoccerGame.ballTarget.heading <= 640000)) {
                                        hasMarkingEnemy = true;
                                    }
                                    // When no marking condition holds, the call ends here and the
                                    // fallback moveTo at the end is skipped.
                                    if (!hasMarkingEnemy) {
                                        return;
                                    }
                                } else {
                                    hasMarkingEnemy = false;
                                }
                            } else {
                                hasMarkingEnemy = false;
                            }
                            if (hasMarkingEnemy) {
                                if (SoccerGame.ballTarget.state == 13 || SoccerGame.ballTarget.state == 14) {
                                    return;
                                }
                            }
                            // In the bottom zone, a heading on the wrong half resets the goal and
                            // clears marking, so the pass check below is skipped.
                            if (MapCamera.inBottomZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, SoccerGame.ballTarget.team.direction)) {
                                if (SoccerGame.ballTarget.team.direction == 0) {
                                    if (SoccerGame.ballTarget.heading <= 640000) {
                                        SoccerGame.ballTarget.setGoal(960000);
                                        hasMarkingEnemy = false;
                                    }
                                } else if (SoccerGame.ballTarget.heading >= 640000) {
                                    SoccerGame.ballTarget.setGoal(320000);
                                    hasMarkingEnemy = false;
                                }
                            }
                            if (hasMarkingEnemy) {
                                int idx = SoccerGame.ballTarget.scoreCandidates(SoccerGame.ballTarget.team.slots);
                                // A negative index means scoreCandidates found no receiver, so the
                                // carrier dashes instead of passing.
                                if (idx < 0) {
                                    SoccerGame.ballTarget.dashToward(SoccerGame.ballTarget.team.strengthB != 2);
                                    return;
                                }
                                int[] ii = Board.nearestIndices(SoccerGame.teams[side].slots, SoccerGame.ballTarget.team.slots[idx].x, SoccerGame.ballTarget.team.slots[idx].y, 1, false, false);
                                // If the chosen receiver has an enemy within 80000, the carrier
                                // dashes rather than passing.
                                if (SoccerGame.teams[side].slots[ii[0]].distanceTo(SoccerGame.ballTarget.team.slots[idx]) < 80000L) {
                                    SoccerGame.ballTarget.dashToward(SoccerGame.ballTarget.team.strengthB != 2);
                                    return;
                                }
                            }
                            if (moveCooldown == 0) {
                                int targetIndex;
                                if (SoccerGame.ballTarget.team.direction == 0) {
                                    targetIndex = 960;
                                } else {
                                    targetIndex = 320;
                                }
                                // tmpAngle is the angular gap between the goal direction (960 or
                                // 320 units, i.e. 270 or 90 degrees) and the direction to the
                                // nearest enemy.
                                int tmpAngle = MathUtil.circularDistance(targetIndex,
                                        MathUtil.quadrantAngle(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y,
                                                SoccerGame.teams[side].slots[enemyIndex].x, SoccerGame.teams[side].slots[enemyIndex].y, 1280), 1280);
                                // targetIndex is reused for a random draw after it has served as
                                // the goal direction for tmpAngle. The order matters: tmpAngle
                                // must be computed first.
                                targetIndex = MiscUtils.nextRandom(4);
                                long newHeading;
                                if (SoccerGame.ballTarget.team.direction == 0) {
                                    // Draws 0 and 1 aim at one diagonal and 2 and 3 at the other.
                                    // For direction 0 these are 225 and 315 degrees around the
                                    // 270-degree goal heading.
                                    if (targetIndex / 2 == 0) {
                                        newHeading = 800000;
                                    } else {
                                        newHeading = 1120000;
                                    }
                                } else {
                                    if (targetIndex / 2 == 0) {
                                        newHeading = 480000;
                                    } else {
                                        newHeading = 160000;
                                    }
                                }
                                if (unguarded == 0 || MiscUtils.nextRandom(8) == 0) {
                                    boolean checkedAngle = false;
                                    SoccerGame.ballTarget.setGoal((int) newHeading);

                                    if (SoccerGame.ballTarget.kind <= 2 || MiscUtils.nextRandom(3) == 0) {
                                        if (SoccerGame.ballTarget.dribbleStat < 80
                                                || MiscUtils.nextRandom(SoccerGame.ballTarget.dribbleStat / 10 - 6) == 0
                                                || MapCamera.isPastThreshold(SoccerGame.ballTarget)
                                                || MapCamera.inZoneOf(SoccerGame.ballTarget)) {
                                            checkedAngle = true;
                                            // Higher focus gives a lower row index. For example,
                                            // focus 80 gives 2, focus 100 or more gives 0, and
                                            // focus below 10 gives 10, which is clamped to 9 so it
                                            // stays a valid passTable index.
                                            int level = 10 - SoccerGame.ballTarget.dribbleStat / 10;
                                            if (level < 0) {
                                                level = 0;
                                            }
                                            if (level > 9) {
                                                level = 9;
                                            }
                                            if (GameTables.passTable[SoccerGame.defaultLane][level] <= tmpAngle
                                                    && distToEnemy >= GameTables.shootTable[SoccerGame.defaultLane][Squad.ranks[GameTables.playerPermutations[SoccerGame.cycles][SoccerGame.ballTarget.team.teamIndex]]]) {
                                                if (MiscUtils.nextRandom(4) == 0) {
                                                    if (MapCamera.inZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, SoccerGame.ballTarget.team.direction)) {
                                                        SoccerGame.ballTarget.planRoute();
                                                    }
                                                }
                                            } else {
                                                SoccerGame.ballTarget.chooseTarget(SoccerGame.teams[SoccerGame.ballTarget.team.strengthA].slots);
                                            }
                                        }
                                    }
                                    // When the focus-based angle check did not run, a plain 1-in-4
                                    // draw can still plan a route inside the zone.
                                    if (!checkedAngle) {
                                        if (MiscUtils.nextRandom(4) == 0) {
                                            if (MapCamera.inZone(SoccerGame.ballTarget.x, SoccerGame.ballTarget.y, SoccerGame.ballTarget.team.direction)) {
                                                SoccerGame.ballTarget.planRoute();
                                            }
                                        }
                                    }
                                }
                                // The cooldown is counted down by frameDelta each call. If
                                // nextRandom(4) yields 0 to 3, it is 200, 320, 440 or 560.
                                moveCooldown = (3 * MiscUtils.nextRandom(4) + 5) * 40;
                            }
                        }
                        // This fallback runs only when no branch above returned, and only while
                        // accelTicks is 0.
                        if (SoccerGame.ballTarget.team.direction == 0) {
                            if (SoccerGame.ballTarget.accelTicks == 0) {
                                // A saved point with either coordinate equal to 0 counts as unset
                                // and is never used. The saved point is used only while the target
                                // has not yet passed it in its direction.
                                if (0 != SoccerGame.ballTarget.stealX && 0 != SoccerGame.ballTarget.stealY && SoccerGame.ballTarget.y > SoccerGame.ballTarget.stealY) {
                                    SoccerGame.ballTarget.moveTo(SoccerGame.ballTarget.stealX, SoccerGame.ballTarget.stealY);
                                    return;
                                }
                                SoccerGame.ballTarget.moveTo(444000, 95000);
                            }
                        } else {
                            if (SoccerGame.ballTarget.accelTicks == 0) {
                                if (0 != SoccerGame.ballTarget.stealX && 0 != SoccerGame.ballTarget.stealY && SoccerGame.ballTarget.y < SoccerGame.ballTarget.stealY) {
                                    SoccerGame.ballTarget.moveTo(SoccerGame.ballTarget.stealX, SoccerGame.ballTarget.stealY);
                                    return;
                                }
                                SoccerGame.ballTarget.moveTo(444000, 1320000);
                            }
                        }
                    }
                }
            } else {
                SoccerGame.ballTarget = null;
            }
        }
    }

    /**
     * Switches teams[0] between strengthB 1 and 2. Each direction acts only from the opposite
     * state, so repeating the same call changes nothing.
     */
    public final void setHeld(boolean s) {
        if (s) {
            if (teams[0].strengthB == 1) {
                teams[0].strengthB = 2;
                teams[0].strengthD = defaultLane;
                // When holding starts, phase 2 is stepped back to 1 only if ball2 belongs to team
                // 0.
                if ((ball2 != null) && (ball2.team.strengthA == 0) && kickPhase == 2) {
                    kickPhase = 1;
                }
                fallingBlock = null;
            }
        } else {
            if (teams[0].strengthB == 2) {
                teams[0].strengthB = 1;
                if ((ball2 != null) && (ball2.team.strengthA == 0)) {
                    // fallingBlock and the 30000 cooldown are set only when ball2 is on team 0 and
                    // its moveState is 0.
                    if (ball2.moveState == 0) {
                        fallingBlock = ball2;
                        aimTimer = 30000;
                    }
                }
                teams[0].strengthD = 3;
            }
        }
    }

}
