package app.game;

import app.engine.MathUtil;
import app.engine.MiscUtils;

import java.util.Random;

public class Board {
  public static int[] scaleBase;   // lane base, per side
  public static int[] scaleStep;   // lane step per grid column, per side
  public static int[] nearestIdx;  // [11]
  public static int[] distances;   // [11]
  public static int[] chosen;      // [2]
  public static Random random;
  public static int[] targets;     // [2]
  public static Racer[] exempt;       // [2]
  public static Racer[] candidates;    // [11]
  public static Racer[] ordered;       // [11]
  public int[][] positions;       // unit id -> {row, col}
  public int[][] grid;            // [9][9] field layout
  public int minCol;
  public int maxCol;
  public int minRow;
  public int maxRow;
  public int pushCount;
  public int offsideLineY;
  public int[] baseLane;    // [2]
  public int[] laneEdge;      // [2]
  public int[] pushed;       // [12]
  public int steerCounter;               // throttle for steerUnits calls

  static {
    scaleBase = new int[]{52000, 52000};
    scaleStep = new int[]{12000, 12000};
    // These buffers are shared by every Board. nearestIndices returns nearestIdx itself and
    // chooseTargets returns targets itself, so each result holds only until the next call of that
    // method. The static methods must not run at the same time.
    nearestIdx = new int[11];
    distances = new int[11];
    chosen = new int[2];
    random = new Random();
    targets = new int[2];
    exempt = new Racer[2];
    candidates = new Racer[11];
    ordered = new Racer[11];
  }

  public Board(int[] layout) {
    // grid and the lane and pushed arrays must exist before loadBoard, which fills them.
    grid = new int[9][9];
    baseLane = new int[2];
    laneEdge = new int[2];
    pushed = new int[12];
    loadBoard(layout);
    steerCounter = 0;
  }

  // Send the picked unit (and possibly a second one) towards the ball's target point
  public static void steerUnits(Racer[] units, Racer[] opponents, Ball ball, int side, int[] picks) {
    // Moves are issued only when all of these hold: the chaser is not ballCarrier, controlledPlayer or
    // kicker; the carrier is not a teammate; restartCode is not 15 or 16; the chaser is not
    // defendingKeeper; there is no stoppage; and chaser.state is not 6.
    int targetX = ball.landingX;
    int targetY = ball.landingY;
    Racer chaser = units[picks[0]];
    if (!chaser.equals(SoccerGame.ballCarrier) && !chaser.equals(SoccerGame.controlledPlayer) && !chaser.equals(SoccerGame.kicker)) {
      Racer carrier = SoccerGame.ballCarrier;
      if (carrier == null || !carrier.team.equals(chaser.team)) {
        int restartCode = SoccerGame.restartCode;
        if (restartCode != 15 && restartCode != 16 && !chaser.equals(SoccerGame.defendingKeeper) && Racer.holdTimer <= 0) {
          if (chaser.state != 6) {
            if (carrier != null && carrier.heldBall != null && MapCamera.inOwnHalf(chaser)) {
              if (chaser.role != 1) {
                if (MathUtil.distance(carrier.x, carrier.y, chaser.x, chaser.y) < 100000L) {
                  int carrierDistance = MapCamera.distanceToGoal(carrier.x, carrier.y, carrier.team.direction);
                  int chaserDistance = MapCamera.distanceToGoal(chaser.x, chaser.y, carrier.team.direction);
                  // aim ahead of the carrier when the chaser is in front of it
                  if (carrierDistance > chaserDistance && chaserDistance > 150000) {
                    // The angle is on a 1280000 circle. Dividing by 1000 gives the trig table
                    // index used throughout this class.
                    int angle = MapCamera.angleToGoal(carrier.x, carrier.y, carrier.team.direction);
                    int index = angle / 1000;
                    targetX += MathUtil.cosineTable[index] * 100;
                    targetY += MathUtil.sineTable[index] * 100;
                  }
                }
              }
            }

            int[][] odds = GameTables.chaseOdds;
            Squad chaserTeam = chaser.team;
            // The chaser moves when the MiscUtils.nextRandom draw over the odds value for its
            // team's strength and rank is zero. It also moves whenever ballCarrier or controlledPlayer
            // is null.
            if (MiscUtils.nextRandom(odds[chaserTeam.level][Squad.ranks[GameTables.yearTeams[SoccerGame.year][chaserTeam.teamIndex]]]) == 0
                || SoccerGame.ballCarrier == null || SoccerGame.controlledPlayer == null) {
              chaser.moveTo(targetX, targetY);
            }

            Racer support = units[picks[1]];
            // The supporter joins only while ball.y is past 708000 for this side: above it for
            // side 0, below it for side 1.
            if (SoccerGame.ballCarrier != null && !support.equals(SoccerGame.ballCarrier) && !support.equals(SoccerGame.controlledPlayer)
                && (side == 0 && ball.y > 708000 || side == 1 && ball.y < 708000)) {
              Squad supportTeam = support.team;
              if (MiscUtils.nextRandom(odds[supportTeam.level][Squad.ranks[GameTables.yearTeams[SoccerGame.year][supportTeam.teamIndex]]]) == 0) {
                if (!MapCamera.inPenaltyArea(ball.landingX, ball.landingY, units[0].team.direction)) {
                  // Coordinates are scaled down by 100 and the distance scaled back up, so the
                  // 120000 test uses position units.
                  if (MathUtil.distance(chaser.x / 100, chaser.y / 100, support.x / 100, support.y / 100) * 100L > 120000L) {
                    support.moveTo(targetX, targetY);
                  }
                } else {
                  support.moveTo(targetX, targetY);
                }
              }
            }
          }
        }
      }
    }
    // This check sits outside every guard above. When the chaser is kicker, the second pick is
    // always sent to the target point.
    if (chaser.equals(SoccerGame.kicker)) {
      units[picks[1]].moveTo(targetX, targetY);
    }
  }

  // Return the ball carrier, or whichever side's nearest unit is closer to the ball
  public static Racer pickNearest(Squad own, Squad other, Ball ball) {
    if (SoccerGame.ballCarrier != null) {
      return SoccerGame.ballCarrier;
    } else {
      int ownIndex = nearestIndices(own.slots, ball.x, ball.y, 1, true, false)[0];
      int otherIndex = nearestIndices(other.slots, ball.x, ball.y, 1, true, false)[0];
      // Equal distances go to the own team.
      return own.slots[ownIndex].distanceTo(ball) <= other.slots[otherIndex].distanceTo(ball) ? own.slots[ownIndex] : other.slots[otherIndex];
    }
  }

  // Pick up to 2 units near the ball whose angle to the carrier is wide enough for their skill
  public static int[] chooseTargets(Racer[] units, Ball ball, int side, boolean ownPossession) {
    targets[0] = 0;
    targets[1] = 0;
    int[] nearest = nearestIndices(units, ball.landingX, ball.landingY, 11, true, false);
    // An out second-nearest unit is replaced by index 0.
    if (units[nearest[1]].isOut) {
      nearest[1] = 0;
    }

    targets[0] = nearest[0];
    targets[1] = nearest[1];

    int count;
    // The loop runs only when ballCarrier is set, ownPossession is false and there is no stoppage.
    // Every other case gives count 0.
    if ((!ownPossession && Racer.holdTimer == 0 || ownPossession && SoccerGame.ballCarrier == null) && SoccerGame.ballCarrier != null) {
      count = 0;
      for (int order = 0; order < 11; ++order) {
        Racer unit = units[nearest[order]];
        // quadrantAngle works in 1280 steps. Multiplying by 1000 puts it on the same 1280000
        // circle as angleToGoal and circularDistance.
        int angle = MathUtil.quadrantAngle(unit.x, unit.y, ball.landingX, ball.landingY, 1280) * 1000;
        Racer carrier = SoccerGame.ballCarrier;
        int gap = MathUtil.circularDistance(angle, MapCamera.angleToGoal(carrier.x, carrier.y, carrier.team.direction), 1280000);
        // Example: tackleStat 50 and rank 3 give 50 * 4 / 100 - 1 = 1. Anything below 0 is clamped so
        // the chaseAngles column stays valid.
        int level = unit.tackleStat * (Squad.ranks[GameTables.yearTeams[SoccerGame.year][units[0].team.teamIndex]] + 1) / 100 - 1;
        if (level < 0) {
          level = 0;
        }

        if (gap >= GameTables.chaseAngles[unit.team.level][level]) {
          // Hits overwrite the preset nearest indices in order. The search stops once both slots
          // are filled.
          targets[count++] = nearest[order];
          if (count == targets.length) {
            break;
          }
        }
      }
    } else {
      count = 0;
    }

    // With one hit, the nearest unit becomes the second target. With none, the two nearest set
    // above remain.
    if (count == 1) {
      targets[1] = nearest[0];
    }

    return targets;
  }

  // Find nearest unit indices to coords; out or missing units get large sentinel distances
  public static int[] nearestIndices(Racer[] units, int x, int y, int count, boolean includeKeeper, boolean useTarget) {
    // The result is the shared nearestIdx array, so callers that need a value across another call
    // must copy it out first. units may hold at most 11 entries, the size of distances.
    int index;
    for (index = 0; index < nearestIdx.length; ++index) {
      nearestIdx[index] = 0;
      distances[index] = 0;
    }

    for (index = 0; index < units.length; ++index) {
      if (units[index] != null) {
        if (useTarget) {
          // Coordinates are divided by 100 before squaring so the result fits an int. A gap of
          // 300000 on both axes gives 3000² + 3000² = 18000000. A result that overflows to a
          // negative value becomes the largest sentinel.
          distances[index] = (int) MathUtil.squaredDistance(units[index].targetX / 100, units[index].targetY / 100, x / 100, y / 100);
        } else {
          distances[index] = (int) MathUtil.squaredDistance(units[index].x / 100, units[index].y / 100, x / 100, y / 100);
        }

        if (distances[index] < 0) {
          distances[index] = 999999999;
        }

        if (units[index].isOut) {
          distances[index] = 999999999;
        }

        if (!includeKeeper && units[index].role == 1) {
          distances[index] = 999999998;
        }
      } else {
        // Null entries (999999997) rank ahead of skipped keepers (999999998). Out units, overflows
        // and slots already picked sit at 999999999.
        distances[index] = 999999997;
      }
    }

    for (index = 0; index < count; ++index) {
      // best starts at 999999999 and the test is strict, so those entries are never picked. When
      // nothing lower is left, the slot gets index 0. Equal distances keep the lowest index.
      int best = 999999999;
      int bestIndex = 0;

      for (int candidate = 0; candidate < distances.length; ++candidate) {
        if (best > distances[candidate]) {
          best = distances[candidate];
          bestIndex = candidate;
        }
      }

      nearestIdx[index] = bestIndex;
      // Marking the pick stops it from being chosen again in the next round.
      distances[bestIndex] = 999999999;
    }

    return nearestIdx;
  }

  // Return the index of the second non-out unit after sorting, counted from the end given by the team's direction
  public static int secondLastDefender(Racer[] units, boolean byTarget) {
    if (units.length < 2) {
      return 0;
    } else {
      // Units are copied into the shared 11-slot ordered buffer, so units may hold at most 11
      // entries. Trailing slots are cleared.
      for (int index = 0; index < ordered.length; ++index) {
        if (index < units.length) {
          ordered[index] = units[index];
        } else {
          ordered[index] = null;
        }
      }

      if (byTarget) {
        sortByY(ordered, units.length);
      } else {
        Body.sortFirst(ordered, units.length);
      }

      Racer unit;
      // Direction 0 counts from the end of the sorted prefix, direction 1 from its start. The
      // unit's own index field is returned, not its array position.
      if (units[0].team.direction == 0) {
        int found = 0;
        for (int index = units.length - 1; index >= 0; --index) {
          unit = ordered[index];
          if (!unit.isOut && ++found == 2) {
            return unit.index;
          }
        }
      } else {
        int found = 0;
        for (int index = 0; index < units.length; ++index) {
          unit = ordered[index];
          if (!unit.isOut && ++found == 2) {
            return unit.index;
          }
        }
      }

      // 0 is returned when fewer than two units are not out.
      return 0;
    }
  }

  // Seeded pseudo-random int in [0, limit)
  public static int randomBelow(int limit, int seed) {
    // A limit of zero or less returns 0 without touching the generator.
    if (limit <= 0) {
      return 0;
    } else {
      // Reseeding the shared Random on every call makes the result depend only on seed and limit.
      // Equal arguments always give the same value.
      random.setSeed(seed);
      int value = Math.abs(random.nextInt());
      return value % limit;
    }
  }

  // Set exempt[0]=holder, exempt[1]=own team's first unit; push the other teammates out of a 180000 radius
  public static void clearAroundHolder(Racer holder) {
    exempt[0] = holder;
    // Slot 0 of the holder's team is excluded together with the holder, so neither is displaced.
    exempt[1] = holder.team.slots[0];
    pushOutOfRadius(holder.team.slots, holder.x, holder.y, 180000, exempt, false, true);
  }

  // Move units (except the excluded ones) that are within radius of the anchor out to the radius edge
  public static void pushOutOfRadius(Racer[] units, int anchorX, int anchorY, int radius, Racer[] excluded, boolean useTarget, boolean fromPosition) {
    // Candidates go into a shared 11-slot buffer, so units may hold at most 11 entries.
    for (int index = 0; index < candidates.length; ++index) {
      candidates[index] = null;
    }

    int count = 0;

    for (int index = 0; index < units.length; ++index) {
      if (!units[index].isOut) {
        int skip = 0;
        while (true) {
          // A unit equal to any entry of excluded is skipped. A null excluded array skips none.
          if (excluded == null || skip >= excluded.length) {
            int unitX;
            int unitY;
            if (useTarget) {
              unitX = units[index].targetX;
              unitY = units[index].targetY;
            } else {
              unitX = units[index].x;
              unitY = units[index].y;
            }

            if ((int) MathUtil.distance(anchorX / 100, anchorY / 100, unitX / 100, unitY / 100) * 100 < radius) {
              candidates[count++] = units[index];
            }
            break;
          }

          if (excluded[skip].equals(units[index])) {
            break;
          }
          skip++;
        }
      }
    }

    int index = 0;
    while (index < candidates.length && candidates[index] != null) {
      Racer unit = candidates[index];
      int unitX;
      int unitY;
      if (useTarget) {
        unitX = unit.targetX;
        unitY = unit.targetY;
      } else {
        unitX = unit.x;
        unitY = unit.y;
      }

      // This is the angle from the anchor to the unit, on the 1280000 circle that wrapSum uses
      // below.
      int angle = MathUtil.quadrantAngle(anchorX, anchorY, unitX, unitY, 1280) * 1000;

      // try four directions, a quarter turn apart
      for (int attempt = 0; attempt < 4; ++attempt) {
        // Example: radius 180000 and a unit 60000 away give step 60 and remaining 120. The offset
        // is then the table entry times 120 along the current direction.
        int step = (int) MathUtil.distance(anchorX / 100, anchorY / 100, unitX / 100, unitY / 100) * 100 / 1000;
        int tableIndex = angle / 1000;
        int remaining = radius / 1000 - step;
        int offsetX = MathUtil.cosineTable[tableIndex] * remaining;
        int offsetY = MathUtil.sineTable[tableIndex] * remaining;
        int newX;
        int newY;
        if (fromPosition) {
          newX = offsetX + candidates[index].x;
          newY = offsetY + candidates[index].y;
        } else {
          newX = offsetX + candidates[index].targetX;
          newY = offsetY + candidates[index].targetY;
        }

        boolean blocked;
        // With fromPosition, a move is rejected when newY lands on or past team.board.offsideLineY for
        // the team's direction: at or below it for direction 0, at or above it for direction 1.
        if (fromPosition) {
          Squad team = candidates[index].team;
          blocked = team.direction == 0 && newY <= team.board.offsideLineY || team.direction == 1 && newY >= team.board.offsideLineY;
        } else {
          blocked = false;
        }

        // The first direction that stays in bounds and is not rejected wins. If all four fail, the
        // unit does not move.
        if (MapCamera.inBounds(newX, newY) && !blocked) {
          candidates[index].moveToSmooth(newX, newY);
          break;
        }

        // 320000 is a quarter of 1280000, so four attempts cover the full circle.
        angle = MathUtil.wrapSum(angle, 320000, 1280000);
      }

      ++index;
    }
  }

  // Clamp y into [92000, 1324000] before moving
  public static void clampMove(Racer unit, int x, int y) {
    // The allowed y range is 708000 ± 616000.
    if (y < 92000) {
      y = 92000;
    }

    if (y > 1324000) {
      y = 1324000;
    }

    unit.moveTo(x, y);
  }

  // Line both teams up along y = 708000, own team to the left, other team to the right
  public static void placeRow(Racer[] own, Racer[] other, int side) {
    // Both side branches are identical, and other must have at least as many entries as own.
    // Example: index 3 puts own at x 334000 and other at x 554000, both on y 708000.
    for (int index = 0; index < own.length; ++index) {
      if (side == 0) {
        if (!own[index].isOut) {
          own[index].reset(394000 - index * 20000, 708000, 0);
        }

        if (!other[index].isOut) {
          other[index].reset(index * 20000 + 394000 + 100000, 708000, 0);
        }
      } else {
        if (!own[index].isOut) {
          own[index].reset(394000 - index * 20000, 708000, 0);
        }

        if (!other[index].isOut) {
          other[index].reset(index * 20000 + 394000 + 100000, 708000, 0);
        }
      }
    }

  }

  // Send the nearest free unit to each point of the given zone
  public static void moveGroup(Racer[] units, int zone, boolean smooth) {
    // This is a working copy. A matched unit is nulled here so it is not matched again, and units
    // itself stays unchanged.
    Racer[] remaining = new Racer[units.length];

    for (int index = 0; index < remaining.length; ++index) {
      remaining[index] = units[index];
    }

    // Zone data is a flat list of x, y pairs.
    int pointCount = MapCamera.zones[zone].length / 2;

    for (int point = 0; point < pointCount; ++point) {
      // Nearness is measured by target coordinates, and keepers are passed over.
      int nearest = nearestIndices(remaining, MapCamera.zones[zone][point * 2], MapCamera.zones[zone][point * 2 + 1], 1, false, true)[0];
      if (smooth) {
        // An out unit still uses up its point, which is then left unfilled.
        if (!units[nearest].isOut) {
          units[nearest].moveToSmooth(MapCamera.zones[zone][point * 2], MapCamera.zones[zone][point * 2 + 1]);
        }
      } else if (!units[nearest].isOut) {
        units[nearest].resetPosition(MapCamera.zones[zone][point * 2], MapCamera.zones[zone][point * 2 + 1]);
      }

      remaining[nearest] = null;
    }

  }

  // Bubble-sort the first count racers by targetY in ascending order
  public static void sortByY(Racer[] units, int count) {
    // The strict comparison keeps equal targetY values in their original order.
    for (int pass = 0; pass < count - 1; ++pass) {
      for (int index = count - 1; index > pass; --index) {
        if (units[index - 1].targetY > units[index].targetY) {
          Racer swap = units[index - 1];
          units[index - 1] = units[index];
          units[index] = swap;
        }
      }
    }

  }

  // Formation width, shrinking as the ball moves away from x = 444000
  public final int computeWidth(Ball ball) {
    // Example: x 854000 gives an offset of 410000, which is 100 percent. The width is then
    // 820000 - 102500 = 717500. At x 444000 the width is the full 820000.
    int offset = MathUtil.abs(444000 - ball.x);
    offset = offset * 100 / 410000;
    return 820000 - offset * 820000 / 8 / 100;
  }

  // Left edge of the formation: 44000 with the ball on the left half, else right-aligned to the width
  public final int computeLeft(Ball ball, int width) {
    // 44000 + 820000 = 864000, so at full width both branches give 44000. With width 717500, the
    // right-aligned edge is 146500.
    return ball.x <= 444000 ? 44000 : 864000 - width;
  }

  // Place units on zones 4-7; unit 0 goes back to goal when the sides differ
  public void setCorner(Racer[] units, int side, int restartSide) {
    if (side == restartSide) {
      if (side == 0) {
        moveGroup(units, 4, true);
      } else {
        moveGroup(units, 6, true);
      }
    } else if (side == 0) {
      moveGroup(units, 5, true);
      units[0].moveTo(444000, 1320000);
    } else {
      moveGroup(units, 7, true);
      units[0].moveTo(444000, 95000);
    }

  }

  // Plan formation moves for all units relative to the ball and the opponents' defensive line
  public void planMoves(Racer[] units, Racer[] opponents, Ball ball, int side, boolean passive, boolean includeKicker) {
    // In passive mode the line is opponents[0].y, and offsideLineY is left unchanged.
    int lineY = opponents[0].y;
    if (!passive) {
      lineY = opponents[secondLastDefender(opponents, false)].y;
      offsideLineY = lineY;
    }

    boolean ownPossession;
    // With no nearestPlayer set, the side counts as in possession.
    if (SoccerGame.nearestPlayer != null) {
      ownPossession = units[0].team.equals(SoccerGame.nearestPlayer.team);
    } else {
      ownPossession = true;
    }

    int width = computeWidth(ball);
    int left = computeLeft(ball, width);
    if (passive) {
      chosen[0] = 0;
      chosen[1] = 0;
    } else {
      // After this assignment chosen is the same array as targets. Later chooseTargets calls, and
      // the passive-mode zeroing, write to both.
      chosen = chooseTargets(units, ball, side, ownPossession);
      if (SoccerGame.controlledPlayer != null) {
        // The counter is post-incremented, so with a steerIntervals value of k, steering runs on the
        // (k+1)th call after a reset. Without controlledPlayer, steering runs on every call.
        int previous = steerCounter++;
        Squad team = units[0].team;
        if (previous == GameTables.steerIntervals[team.level][Squad.ranks[GameTables.yearTeams[SoccerGame.year][team.teamIndex]]]) {
          steerUnits(units, opponents, ball, side, chosen);
          steerCounter = 0;
        }
      } else {
        steerUnits(units, opponents, ball, side, chosen);
        steerCounter = 0;
      }
    }

    if (!passive) {
      // pushed collects the ids moved back in front of the line. It is capped at its length and
      // ended with -1.
      pushCount = 0;

      for (int col = minCol; col <= maxCol; ++col) {
        for (int row = minRow; row <= maxRow; ++row) {
          int id = grid[row][col];
          // A cell value of 0 means empty, so unit 0 is never placed from the grid. The carrier,
          // controlledPlayer, nearestPlayer and, unless includeKicker is set, kicker are also left alone.
          if (id != 0 && !units[id].equals(SoccerGame.ballCarrier) && !units[id].equals(SoccerGame.controlledPlayer) && !units[id].equals(SoccerGame.nearestPlayer)
              && (includeKicker || !units[id].equals(SoccerGame.kicker))) {
            Squad team = units[0].team;
            int rank = Squad.ranks[GameTables.yearTeams[SoccerGame.year][team.teamIndex]];
            int interval = GameTables.moveIntervals[team.level][rank] - (ownPossession ? units[id].energy : units[id].tackleStat) * (rank + 1) / 100;
            // The floor of 2 keeps the modulo defined, so a unit moves at most every second tick.
            if (interval < 2) {
              interval = 2;
            }

            // Without controlledPlayer every unit moves on each call. Otherwise a unit moves only when
            // its ticks divide evenly by the interval.
            if (SoccerGame.controlledPlayer == null || units[id].ticks % interval == 0) {
              Racer unit = units[id];
              // units caught behind the line are pushed back in front of it
              if (side == 0) {
                if (unit.y <= lineY) {
                  clampMove(unit, unit.x, lineY + 20000);
                  if (pushCount < pushed.length) {
                    pushed[pushCount++] = id;
                  }
                  continue;
                }
              } else {
                if (unit.y >= lineY) {
                  clampMove(unit, unit.x, lineY - 20000);
                  if (pushCount < pushed.length) {
                    pushed[pushCount++] = id;
                  }
                  continue;
                }
              }

              // A unit waiting for a cross, far from a ball in the air, is stopped and skipped. A near
              // one is sent to the ball, then still gets the formation move below unless it is a
              // chosen unit during play.
              if (unit.crossWait > 0) {
                if (ball.z > 0) {
                  if (unit.distanceTo(ball) >= 60000L) {
                    unit.speed = 0;
                    unit.setState(0);
                    unit.moveState = 2;
                    continue;
                  }

                  clampMove(unit, ball.x, ball.y);
                } else {
                  unit.crossWait = 0;
                }
              }

              if (id != 0) {
                // The chosen units were steered by steerUnits, so during play they keep that move.
                if (Racer.holdTimer == 0 && (id == chosen[0] || id == chosen[1])) {
                  continue;
                }

                // The jitter is 25000 plus 250 per step of the MiscUtils.nextRandom(100) draw.
                int jitter = MiscUtils.nextRandom(100) * 250 + 25000;
                int targetY = 142000;
                int targetX;
                int spacing;
                if (side == 0) {
                  int spread;
                  // When defending with the ball past 958400 (708000 + 250400), columns above 4
                  // narrow to width * 5 / (stepTable + col), centred on x 444000. Side 1 mirrors
                  // this at 457600.
                  if (!ownPossession && ball.landingY > 958400) {
                    if (col > 4) {
                      spread = width * 5 / (GameTables.stepTable[team.level][rank] + col);
                    } else {
                      spread = width;
                    }
                    // left keeps this value for the later cells of this call.
                    left = 444000 - spread / 2;
                  } else {
                    spread = width;
                  }

                  // A stoppage restores the normal width and left edge.
                  if (Racer.holdTimer > 0) {
                    left = computeLeft(ball, width);
                    spread = width;
                  }

                  // Example: width 820000, left 44000 and row 4 give 364444 + 44000 + 45555 =
                  // 453999, the middle of the fifth of nine cells.
                  targetX = row * spread / 9 + left + spread / 9 / 2;
                  unit.homeX = targetX;
                  int ballY = ball.landingY;
                  if (ownPossession && SoccerGame.ballCarrier != null) {
                    // 688438 and 727562 mirror each other about 708000. So do 238500 and 1177500,
                    // and 1008000 and 408000.
                    if (ballY > 688438 && Racer.holdTimer == 0) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      int candidateY = ballY - spacing / 2 + col * spacing / 9 + spacing / 9 / 2;
                      // A candidate below 142000 leaves the default of 142000.
                      if (candidateY >= 142000) {
                        targetY = candidateY;
                      }
                      if (targetY > 1274000) {
                        targetY = 1274000;
                      }
                    } else {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = (col - minCol) * spacing / (maxCol - minCol + 1) + lineY + jitter;
                    }

                    if (ownPossession) {
                      // Wide units shift by their full horizontal distance from x 444000 toward
                      // lower y. Side 1 shifts them toward higher y.
                      targetY -= MathUtil.abs(444000 - targetX);
                    }
                  } else {
                    if (ballY < 238500 && Racer.holdTimer == 0) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = (col - minCol) * spacing / (maxCol - minCol + 1) + lineY + jitter;
                    } else if (ownPossession) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = ballY - spacing / 2 + col * spacing / 9 + spacing / 9 / 2;
                      if (targetY < lineY) {
                        targetY = lineY;
                      }
                    } else if (ballY >= 708000 || Racer.holdTimer != 0) {
                      Squad ownTeam = units[0].team;
                      int lane;
                      if (ownTeam.control == 1) {
                        lane = 0;
                      } else {
                        lane = 1;
                      }

                      // spacing blends linearly from baseLane at 708000 to laneEdge at 1008000.
                      // Example: ballY 858000 gives a factor of 150000 / 300 = 500, halfway
                      // through (laneEdge - base) / 1000. The division by 1000 comes first and
                      // drops the remainder.
                      if (ballY < 708000) {
                        spacing = baseLane[lane];
                      } else if (ballY > 1008000) {
                        spacing = laneEdge[lane];
                      } else {
                        int base = baseLane[lane];
                        spacing = base + (laneEdge[lane] - base) / 1000 * (ballY - 708000) / 300;
                      }

                      if (ballY > 1008000 && Racer.holdTimer == 0) {
                        // spacing / 1000 times blockDepths sets how far below ballY the block
                        // starts.
                        targetY = ballY - spacing / 1000 * GameTables.blockDepths[ownTeam.level] + col * spacing / 9 + spacing / 9 / 2;
                      } else {
                        targetY = col * spacing / 9 + 768000 + spacing / 9 / 2;
                      }
                    } else {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = ballY - spacing / 4 + col * spacing / 9 + spacing / 9 / 2;
                      if (targetY < lineY) {
                        targetY = lineY;
                      }
                    }

                    if (ownPossession) {
                      targetY -= MathUtil.abs(444000 - targetX);
                    }
                  }

                  // Any target below lineY is set to lineY + 10000.
                  if (targetY < lineY) {
                    targetY = lineY + 10000;
                  }

                  // homeY uses only spacing from the branches above. It is placed from the line by
                  // column, plus jitter, less half the horizontal offset. Side 1 adds a third
                  // instead.
                  unit.homeY = (col - minCol) * spacing / (maxCol - minCol + 1) + lineY + jitter - MathUtil.abs(444000 - targetX) / 2;
                } else {
                  int spread;
                  if (!ownPossession && ball.landingY < 457600) {
                    if (col > 4) {
                      spread = width * 5 / (GameTables.stepTable[team.level][rank] + col);
                    } else {
                      spread = width;
                    }
                    left = 444000 - spread / 2;
                  } else {
                    spread = width;
                  }

                  if (Racer.holdTimer > 0) {
                    left = computeLeft(ball, width);
                    spread = width;
                  }

                  // Rows are reversed (8 - row) so side 1 mirrors side 0 in x.
                  targetX = (8 - row) * spread / 9 + left + spread / 9 / 2;
                  unit.homeX = targetX;
                  int ballY = ball.landingY;
                  if (ownPossession && SoccerGame.ballCarrier != null) {
                    if (ballY < 727562 && Racer.holdTimer == 0) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      int candidateY = ballY + spacing / 2 - col * spacing / 9 - spacing / 9 / 2;
                      if (candidateY >= 142000) {
                        targetY = candidateY;
                      }
                      if (targetY > 1274000) {
                        targetY = 1274000;
                      }
                    } else {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = lineY - (col - minCol) * spacing / (maxCol - minCol + 1) - jitter;
                    }

                    if (ownPossession) {
                      targetY += MathUtil.abs(444000 - targetX);
                    }
                  } else {
                    if (ballY > 1177500 && Racer.holdTimer == 0) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = lineY - (col - minCol) * spacing / (maxCol - minCol + 1) - jitter;
                    } else if (ownPossession) {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = ballY + spacing / 2 - col * spacing / 9 - spacing / 9 / 2;
                      if (targetY > lineY) {
                        targetY = lineY;
                      }
                    } else if (ballY <= 708000 || Racer.holdTimer != 0) {
                      Squad ownTeam = units[0].team;
                      int lane;
                      if (ownTeam.control == 1) {
                        lane = 0;
                      } else {
                        lane = 1;
                      }

                      if (ballY > 708000) {
                        spacing = baseLane[lane];
                      } else if (ballY < 408000) {
                        spacing = laneEdge[lane];
                      } else {
                        int base = baseLane[lane];
                        // This is the same blend, mirrored: laneEdge is reached at ballY 408000.
                        spacing = (laneEdge[lane] - base) / 1000 * (708000 - ballY) / 300 + base;
                      }

                      if (ballY < 408000 && Racer.holdTimer == 0) {
                        targetY = ballY + spacing / 1000 * GameTables.blockDepths[ownTeam.level] - col * spacing / 9 - spacing / 9 / 2;
                      } else {
                        targetY = 648000 - col * spacing / 9 - spacing / 9 / 2;
                      }
                    } else {
                      spacing = MapCamera.spacings[units[0].team.side];
                      targetY = ballY + spacing / 4 - col * spacing / 9 - spacing / 9 / 2;
                      if (targetY > lineY) {
                        targetY = lineY;
                      }
                    }

                    if (ownPossession) {
                      targetY += MathUtil.abs(444000 - targetX);
                    }
                  }

                  if (targetY > lineY) {
                    targetY = lineY - 10000;
                  }

                  unit.homeY = lineY - (col - minCol) * spacing / (maxCol - minCol + 1) - jitter + MathUtil.abs(444000 - targetX) / 3;
                }

                clampMove(units[id], targetX, targetY);
              }
            }
          }
        }

        // This keeps room for the -1 terminator. It is rewritten after every column, so pushed
        // always ends right after the last recorded id.
        if (pushCount > pushed.length - 1) {
          pushCount = pushed.length - 1;
        }

        pushed[pushCount] = -1;
      }

      // Extra cover applies in two cases. Three units move when the ball is in this side's zone.
      // Two move when the ball is outside the top zone and past 468000 (side 0) or 948000 (side
      // 1).
      if (MapCamera.inAttackingWing(ball.x, ball.y, side) || !MapCamera.inPenaltyArea(ball.x, ball.y, side) && (side == 0 && ball.y < 468000 || side == 1 && ball.y > 948000)) {
        int count;
        if (MapCamera.inAttackingWing(ball.x, ball.y, side)) {
          count = 3;
        } else {
          count = 2;
        }

        // The index is taken as an int before the next call, because nearestIndices reuses one
        // array.
        int nearest = nearestIndices(units, ball.x, ball.y, 1, false, false)[0];
        if (side == 0) {
          // The units nearest (444000, 228000), except the one nearest the ball, go to a random x
          // 10000 past the line.
          int[] closest = nearestIndices(units, 444000, 228000, count, false, false);

          for (int index = 0; index < count; ++index) {
            if (closest[index] != nearest) {
              int x = MiscUtils.nextRandom(482000) + 203000;
              clampMove(units[closest[index]], x, lineY + 10000);
            }
          }
        } else {
          int[] closest = nearestIndices(units, 444000, 1187000, count, false, false);

          for (int index = 0; index < count; ++index) {
            if (closest[index] != nearest) {
              int x = MiscUtils.nextRandom(482000) + 203000;
              clampMove(units[closest[index]], x, lineY - 10000);
            }
          }
        }
      }
    }

    if (ball.z > 30000) {
      int nearest = nearestIndices(units, ball.meetX, ball.meetY, 1, true, false)[0];
      if (!units[nearest].equals(SoccerGame.controlledPlayer) && !units[nearest].equals(SoccerGame.kicker)) {
        int homeRank = Squad.ranks[GameTables.yearTeams[SoccerGame.year][SoccerGame.teams[0].teamIndex]];
        // roll lies below the sum of both ranks. Example: ranks 3 and 5 give rolls 0..7. Rolls 0-2
        // favour team 0, 3 falls to the parity of meetX + side, and 4-7 favour team 1. With
        // both ranks 0, randomBelow returns 0 and parity decides.
        int roll = randomBelow(Squad.ranks[GameTables.yearTeams[SoccerGame.year][SoccerGame.teams[1].teamIndex]] + homeRank, ball.meetX);
        boolean favoured;
        if (roll < homeRank) {
          favoured = SoccerGame.teams[0].equals(units[nearest].team);
        } else if (roll > homeRank) {
          favoured = SoccerGame.teams[1].equals(units[nearest].team);
        } else {
          favoured = (ball.meetX + units[nearest].team.side) % 2 == 0;
        }

        // Only a favoured unit is offset, by -12 times the table entry, against the ball's
        // heading. Others go straight to the meet point.
        int distance = (favoured ? -1 : 0) * 12;
        int heading = ball.heading;
        int offsetX = MathUtil.cosineTable[heading / 1000] * distance;
        int offsetY = distance * MathUtil.sineTable[heading / 1000];
        clampMove(units[nearest], ball.meetX + offsetX, ball.meetY + offsetY);
      }
    }

    // This runs in every mode, passive included.
    retreatOrAdvance(units, ball, side, chosen);
  }

  // Read the 9x9 grid from 81 ints, then derive bounds, position index and lanes
  public void loadBoard(int[] layout) {
    int lane = 0;

    for (int col = 0; col < 9; ++col) {
      for (int row = 0; row < 9; ++row) {
        // layout is column-major and needs at least 81 entries; the cell at (row, col) comes from
        // index col * 9 + row.
        grid[row][col] = layout[col * 9 + row];
      }
    }

    // Bounds must come before the lane loop, which reads minCol and maxCol.
    computeBounds();
    buildPositionIndex();

    for (; lane <= 1; ++lane) {
      // Example: minCol 2 and maxCol 6 give 52000 * 7 = 364000, plus scaleStep times 2 for
      // baseLane and times 6 for laneEdge.
      baseLane[lane] = scaleBase[lane] * (maxCol - minCol + 2) + scaleStep[lane] * minCol;
      laneEdge[lane] = scaleBase[lane] * (maxCol - minCol + 2) + scaleStep[lane] * maxCol;
    }

  }

  // Restart placement depending on side, restart side and Racer.offsideLine
  public void setFormation(Racer[] units, int side, int restartSide) {
    if (side == restartSide) {
      if (side == 0) {
        if (Racer.offsideLine >= 708000) {
          spreadFormation(units, side, 44000, 395000, 800000, 320000, true, true);
        } else {
          moveGroup(units, 8, true);
        }
      } else if (Racer.offsideLine <= 708000) {
        spreadFormation(units, side, 844000, 1021000, 800000, 320000, true, true);
      } else {
        moveGroup(units, 10, true);
      }
    } else if (side == 0) {
      if (Racer.offsideLine >= 708000) {
        moveGroup(units, 9, true);
      } else {
        spreadFormation(units, side, 44000, 812333, 800000, 320000, true, true);
      }

      units[0].moveTo(444000, 1320000);
    } else {
      if (Racer.offsideLine <= 708000) {
        moveGroup(units, 11, true);
      } else {
        spreadFormation(units, side, 844000, 603667, 800000, 320000, true, true);
      }

      units[0].moveTo(444000, 95000);
    }

  }

  // Spread the formation over a band chosen by side and restart side
  public void setWideLine(Racer[] units, int side, int restartSide) {
    if (side == restartSide) {
      if (side == 0) {
        spreadFormation(units, side, 44000, 551500, 800000, 320000, true, true);
      } else {
        spreadFormation(units, side, 844000, 864500, 800000, 320000, true, true);
      }
    } else if (side == 0) {
      spreadFormation(units, side, 44000, 708000, 800000, 320000, true, true);
    } else {
      spreadFormation(units, side, 844000, 708000, 800000, 320000, true, true);
    }

  }

  // Build the reverse lookup unit id -> {row, col} from the grid
  public final void buildPositionIndex() {
    // positions has 11 rows, so grid ids must lie in 1..10. positions[0] stays {0, 0}. The loops
    // rely on the grid being square.
    positions = new int[11][2];

    for (int col = 0; col < grid.length; ++col) {
      for (int row = 0; row < grid[col].length; ++row) {
        if (grid[row][col] != 0) {
          positions[grid[row][col]][0] = row;
          positions[grid[row][col]][1] = col;
        }
      }
    }

  }

  // Keeper behaviour: rush out when the ball comes close, else hold a position in front of goal
  public void retreatOrAdvance(Racer[] units, Ball ball, int side, int[] picks) {
    boolean friendlyBall;
    // Both branches come down to the same rule: the ball is friendly unless ball.holder belongs to
    // the other team.
    if (SoccerGame.ballCarrier == null) {
      if (ball.holder != null && !ball.holder.team.equals(units[0].team)) {
        friendlyBall = false;
      } else {
        friendlyBall = true;
      }
    } else if (ball.holder != null) {
      friendlyBall = ball.holder.team.equals(units[0].team);
    } else {
      friendlyBall = true;
    }

    int width = computeWidth(ball);
    int left = computeLeft(ball, width);
    if (!units[0].equals(SoccerGame.ballCarrier) && !units[0].equals(SoccerGame.controlledPlayer)) {
      // centerX is the middle of the formation width plus half a cell.
      int centerX = left + width / 2 + width / 9 / 2;
      Racer keeper = units[0];
      int saveTimer = keeper.saveTimer;
      // A positive saveTimer takes the ball-reaction path. Otherwise the keeper holds position,
      // and only while defendingKeeper is null.
      if (saveTimer > 0) {
        int state = keeper.state;
        rush:
        {
          // Breaking out of this block leads to the move to Racer.goalX. That happens when the
          // state is not 13, 14 or 5, the restartCode test passes and saveTimer is under the
          // limit. Otherwise it happens only for restartCode 15, 16, or 0 with a defendingKeeper, and
          // only when saveTimer is below 1000.
          if (state != 13 && state != 14 && state != 5) {
            if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null)) {
              Squad team = keeper.team;
              // Example: nerveStat 50 and rank 3 give (50 + 30) * 2 - 190 = -30, so the limit is
              // timeLimits - 30.
              if (saveTimer < GameTables.timeLimits[team.level] + ((keeper.nerveStat + Squad.ranks[GameTables.yearTeams[SoccerGame.year][team.teamIndex]] * 10) * 2 - 190)) {
                break rush;
              }
            }
          }

          if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null) || saveTimer >= 1000) {
            return;
          }
        }

        keeper.moveTo(Racer.goalX, side == 0 ? 1320000 : 95000);
        if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null)) {
          // A stopped ball calls alertKeeperNear on the opposing team's slot 0. A ball in the air sets
          // the keeper to top speed and moves state 0 to 1.
          if (ball.z == 0) {
            Squad opponentTeam;
            if (units[0].team.side == 0) {
              opponentTeam = SoccerGame.teams[1];
            } else {
              opponentTeam = SoccerGame.teams[0];
            }

            opponentTeam.slots[0].alertKeeperNear(ball, opponentTeam.direction);
          } else {
            Racer goalie = units[0];
            goalie.speed = goalie.topSpeed;
            if (goalie.state == 0) {
              goalie.setState(1);
            }
          }
        }

        Racer goalie = units[0];
        // Both tests need the keeper within 200000 of the ball. The else belongs to this test, so
        // when it holds but the keeper is 80000 or more from goalX, startSlide is not tried.
        if (goalie.saveHeight >= 24000 && goalie.saveTimer < SoccerGame.frameDelta * 15
            && MathUtil.distance(goalie.x / 100, goalie.y / 100, ball.x / 100, ball.y / 100) * 100L <= 200000L) {
          if (MathUtil.abs(units[0].x - Racer.goalX) < 80000) {
            if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null)) {
              Racer current = units[0];
              current.speed = current.topSpeed;
            }

            if (Racer.holdTimer == 0) {
              units[0].jump();
              SoccerGame.scheduleTimer();
              return;
            }
          }
        } else {
          Racer current = units[0];
          if (current.saveHeight <= 12000 && current.saveTimer < SoccerGame.frameDelta * 8
              && MathUtil.distance(current.x / 100, current.y / 100, ball.x / 100, ball.y / 100) * 100L <= 200000L) {
            units[0].startSlide();
            SoccerGame.scheduleTimer();
            return;
          }
        }
      } else if (SoccerGame.defendingKeeper == null) {
        if (side == 0) {
          // With a friendly ball in the far half, y is kept at 1021000 or more (708000 + 313000).
          // Side 1 caps it at 395000.
          if (friendlyBall) {
            int ballY = ball.y;
            if (ballY < 708000) {
              int y = ballY + MapCamera.spacings[keeper.team.side] + 20000;
              keeper.moveTo(centerX, y < 1021000 ? 1021000 : y);
              return;
            }
          }

          long distance = keeper.distanceTo(ball);
          Racer goalie = units[0];
          // Example: nerveStat 40 lowers the threshold by (50 - 40) * 200 = 2000.
          if (distance < GameTables.thresholds[goalie.team.level] - (50 - goalie.nerveStat) * 200 && MapCamera.inPenaltyArea(ball.x, ball.y, 0)) {
            Racer holder = ball.holder;
            if (holder != null && !units[0].team.equals(holder.team)) {
              if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null)) {
                int x;
                int y;
                // A ball at height 30000 or more is met at landingX, landingY. If that point is out of
                // bounds, the keeper goes to y 1334000 (82000 on side 1).
                if (ball.z < 30000) {
                  x = ball.x;
                  y = ball.y;
                } else {
                  x = ball.landingX;
                  y = MapCamera.inBounds(x, ball.landingY) ? ball.landingY : 1334000;
                }

                units[0].moveTo(x, y);
                return;
              }
            }
          }

          if (picks[0] != 0 || MapCamera.inAttackingWing(ball.x, ball.y, side != 0 ? 0 : 1)) {
            // Example: x 854000 gives 410000 * 100 / 820000 = 50, halved to 25, times 4000 =
            // 100000, so x is 544000. x moves in steps of 4000.
            int x = (ball.x - 444000) * 100 / 820000 / 2 * 4000 + 444000;
            units[0].moveTo(x, 1320000);
            return;
          }
        } else {
          if (friendlyBall) {
            int ballY = ball.y;
            if (ballY > 708000) {
              int y = ballY - MapCamera.spacings[keeper.team.side] - 20000;
              keeper.moveTo(centerX, y > 395000 ? 395000 : y);
              return;
            }
          }

          long distance = keeper.distanceTo(ball);
          Racer goalie = units[0];
          if (distance < GameTables.thresholds[goalie.team.level] - (50 - goalie.nerveStat) * 200 && MapCamera.inPenaltyArea(ball.x, ball.y, 1)) {
            Racer holder = ball.holder;
            if (holder != null && !units[0].team.equals(holder.team)) {
              if (SoccerGame.restartCode != 16 && SoccerGame.restartCode != 15 && (SoccerGame.restartCode != 0 || SoccerGame.defendingKeeper == null)) {
                int x;
                int y;
                if (ball.z < 30000) {
                  x = ball.x;
                  y = ball.y;
                } else {
                  x = ball.landingX;
                  y = MapCamera.inBounds(x, ball.landingY) ? ball.landingY : 82000;
                }

                units[0].moveTo(x, y);
                return;
              }
            }
          }

          if (picks[0] != 0 || MapCamera.inAttackingWing(ball.x, ball.y, side != 0 ? 0 : 1)) {
            int x = (ball.x - 444000) * 100 / 820000 / 2 * 4000 + 444000;
            units[0].moveTo(x, 95000);
          }
        }
      }
    }

  }

  // Kick-off placement: spread over the own half, then fill zone points 0-3
  public void setFrontLine(Racer[] units, int side, int restartSide) {
    if (side == 0) {
      // The own half is spread first, then moveGroup sends the nearest units to the zone points.
      spreadFormation(units, side, 44000, 768000, 800000, 320000, true, true);
      if (side == restartSide) {
        moveGroup(units, 0, true);
      } else {
        moveGroup(units, 1, true);
      }
    } else {
      spreadFormation(units, side, 844000, 648000, 800000, 320000, true, true);
      if (side == restartSide) {
        moveGroup(units, 2, true);
      } else {
        moveGroup(units, 3, true);
      }
    }

  }

  // Place each grid unit at start + index * extent / 9 + half cell (mirrored for side 1)
  public void spreadFormation(Racer[] units, int side, int startX, int startY, int extentX, int extentY, boolean smooth, boolean placeKeeper) {
    for (int col = 0; col < grid.length; ++col) {
      for (int row = 0; row < grid[col].length; ++row) {
        int id = grid[row][col];
        // Unit 0 is never placed by this loop, only through placeKeeper.
        if (!units[id].isOut && id != 0) {
          int x;
          int y;
          if (side == 0) {
            // Example for side 0, row 0, col 0: x = 44000 + 44444 = 88444 and y = startY + 17777.
            // Side 1 subtracts from its start; 44000 + 800000 = 844000, so both sides span the
            // same x range.
            x = row * extentX / 9 + startX + extentX / 9 / 2;
            y = col * extentY / 9 + startY + extentY / 9 / 2;
          } else {
            x = startX - row * extentX / 9 - extentX / 9 / 2;
            y = startY - col * extentY / 9 - extentY / 9 / 2;
          }

          if (smooth) {
            units[id].moveToSmooth(x, y);
          } else {
            units[id].resetPosition(x, y);
          }
        }
      }
    }

    // With placeKeeper false, unit 0 stays where it is.
    if (placeKeeper) {
      if (side == 0) {
        if (smooth) {
          units[0].moveToSmooth(444000, 1320000);
        } else {
          units[0].resetPosition(444000, 1320000);
        }
      } else if (smooth) {
        units[0].moveToSmooth(444000, 95000);
      } else {
        units[0].resetPosition(444000, 95000);
      }
    }

  }

  // Like setWideLine, but leaves unit 0 in place when side equals the restart side
  public void setWideLineNoLead(Racer[] units, int side, int restartSide) {
    if (side == restartSide) {
      if (side == 0) {
        spreadFormation(units, side, 44000, 551500, 800000, 320000, true, false);
      } else {
        spreadFormation(units, side, 844000, 864500, 800000, 320000, true, false);
      }
    } else if (side == 0) {
      spreadFormation(units, side, 44000, 708000, 800000, 320000, true, true);
    } else {
      spreadFormation(units, side, 844000, 708000, 800000, 320000, true, true);
    }

  }

  // Line all units up at x = 14000, 20 apart
  public void setReserve(Racer[] units, int side, int restartSide) {
    for (int index = 0; index < units.length; ++index) {
      if (side == 0) {
        // Only y depends on side. Units sit 20 apart, counting down from 658000 or 758000.
        units[index].resetPosition(14000, 658000 - index * 20);
      } else {
        units[index].resetPosition(14000, 758000 - index * 20);
      }
    }

  }

  // Find minCol/maxCol/minRow/maxRow spanning the occupied cells
  public final void computeBounds() {
    // An empty grid keeps the defaults 0..8.
    minCol = 0;
    maxCol = 8;
    minRow = 0;
    maxRow = 8;

    boolean searching = true;
    for (int col = 0; searching && col < 9; ++col) {
      for (int row = 0; row < grid.length; ++row) {
        if (grid[row][col] != 0) {
          minCol = col;
          searching = false;
          break;
        }
      }
    }

    searching = true;
    for (int col = maxCol; searching && col >= 0; --col) {
      for (int row = 0; row < grid.length; ++row) {
        if (grid[row][col] != 0) {
          maxCol = col;
          searching = false;
          break;
        }
      }
    }

    searching = true;
    // The row searches start from the default bounds, which are still 0 and 8 at this point.
    for (int row = minRow; searching && row < 9; ++row) {
      for (int col = 0; col < grid[row].length; ++col) {
        if (grid[row][col] != 0) {
          minRow = row;
          searching = false;
          break;
        }
      }
    }

    searching = true;
    for (int row = maxRow; searching && row >= 0; --row) {
      for (int col = 0; col < grid[row].length; ++col) {
        if (grid[row][col] != 0) {
          maxRow = row;
          searching = false;
          break;
        }
      }
    }

  }
}
