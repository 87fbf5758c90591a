package app.game;

import app.engine.MathUtil;
import app.engine.MiscUtils;

/**
 * Represents a single racer/player on the field.
 */
public class Racer extends Body {

  /** Y coordinate where the pending free kick is taken. */
  public static int freeKickY;
  /** Squad awarded the pending free kick, or {@code null}. */
  public static Squad freeKickTeam;
  /** Slot index of the cross receiver (-1 for the fixed point in front of goal). */
  public static int crossTarget;
  /** Goal X coordinate aimed at by shots. */
  public static int goalX;
  /** Goal Y coordinate aimed at by shots. */
  public static int goalY;
  /** Goal height value taken from the course. */
  public static int goalZ;
  /** Y coordinate of the offside line computed on the last kick. */
  public static int offsideLine;
  /** The most recent pass receiver. */
  public static Racer lastReceiver;
  /** The player who last kicked or passed the ball. */
  public static Racer lastKicker;
  /** The player who last touched the ball. */
  public static Racer lastToucher;
  /** Teammates standing beyond the offside line at the last forward kick, {@code null}-terminated. */
  public static Racer[] offsideCandidates;
  /** Remaining time the goalkeeper may hold the ball; counts down each tick. */
  public static int holdTimer;
  /** X coordinate where the pending free kick is taken. */
  public static int freeKickX;
  /** Animation frame rows, indexed by state. */
  public static final int[][] animFrames = {{0, 0, 1, 1}, {2, 0, 3, 0}, {5}, {4, 4, 4, 2, 3}, {5, 5}, {4, 4, 4, 2, 3},
      {6, 2, 7, 7}, {4}, {0, 0, 1, 1}, {6, 2, 7, 7, 0, 0, 1, 1}, {6, 2, 7, 7, 0, 0, 1, 1},
      {6, 2, 7, 7, 0, 0, 1, 1}, {0, 0, 1, 1}};
  /** Maps a heading octant to its sprite-sheet row. */
  public static final int[] sequenceOrder = {6, 7, 0, 1, 2, 3, 4, 5};
  /** Heading change per tick while turning. */
  public static int turnStep;
  /** Speed gained per tick while accelerating. */
  public static int chargeStep;
  /** Speed lost per tick while stopping. */
  public static int decayStep;
  /** Speed lost per tick while turning sharply. */
  public static int drainStep;
  /** Speed lost per tick while sliding. */
  public static int coastStep;
  /** Speed lost per tick while a goalkeeper dives. */
  public static int brakeStep;
  /** Speed lost per tick while falling. */
  public static int slowStep;
  /** Foul recovery times indexed by level. */
  public static final int[] recoverTimes;
  /** Angle offsets (degrees) applied when deflecting the ball. */
  public static final int[] steerOffsets;
  /** Base energy multipliers. */
  public static final int[] energyBases;
  /** Energy drain divisors. */
  public static final int[] drainDivisors;
  /** Reusable buffer of teammates that can receive a cross. */
  public static Racer[] nearbyBuffer;
  public int topSpeed;
  public int cruiseSpeed;
  public int targetX;
  public int targetY;
  public int homeX;
  public int homeY;
  public int role;
  public boolean stopOnArrival;
  public int ticks;
  /** Slot index of the chosen pass target. */
  public int bestIndex;
  public int lastIndex;
  /** Display name shown in the HUD. */
  public String name;
  public int number;
  public int kind;
  public int slot;
  public int paceStat;
  public int dribbleStat;
  public int passStat;
  public int shootStat;
  public int tackleStat;
  public int staminaStat;
  public int nerveStat;
  public int reserve;
  public int maxEnergy;
  /** Current energy. */
  public int energy;
  public Squad team;
  public int index;
  public int[] laneAngle = new int[11];
  public int[] laneDistance = new int[11];
  public int speed;
  public int turnRate;
  public int heading;
  public int targetHeading;
  public int startHeading;
  public boolean passBack;
  public boolean hasBall;
  public boolean isPassing;
  public boolean isShooting;
  public boolean isCrossing;
  public int crossWait;
  public int recoverTimer;
  public int moveState;
  /** Remaining ticks before this racer can interact with the ball again. */
  public int contactCooldown;
  public int fallTimer;
  public int saveTimer;
  public int saveHeight;
  public boolean willFall;
  /** Whether this racer has been sent off. */
  public boolean isOut;
  /** The ball this racer holds, otherwise {@code null}. */
  public Ball heldBall;
  public int travel;
  public boolean hasKicked;
  public int dribbleSoundTimer;

  static {
    // The per-tick step sizes scale with frameDelta, so speed changes per unit of time stay the
    // same for any frame length.
    int delta = SoccerGame.frameDelta;
    turnStep = delta * 2560;
    chargeStep = delta * 5;
    decayStep = delta * 10;
    drainStep = delta * 12;
    coastStep = delta * 12;
    brakeStep = delta * 6;
    slowStep = delta * 5;
    recoverTimes = new int[]{0, 0, 0, 1000, 2000};
    steerOffsets = new int[]{-70, -45, -30, 30, 45, 70};
    energyBases = new int[]{100, 80, 50};
    drainDivisors = new int[]{100, 70, 60, 50};
    nearbyBuffer = new Racer[11];
  }

  public Racer() {
    // Each new racer rewrites the shared step sizes. It also clears the shared match state:
    // lastToucher, lastKicker, lastReceiver, freeKickTeam and holdTimer. offsideCandidates gets a new array, so
    // references to the old one stop matching it.
    int delta = SoccerGame.frameDelta;
    chargeStep = delta * 10;
    decayStep = delta * 10;
    drainStep = delta * 12;
    coastStep = delta * 12;
    brakeStep = delta * 6;
    slowStep = delta * 5;
    this.speed = 0;
    this.turnRate = 0;
    // 320000 is a quarter turn, pointing towards +Y.
    this.heading = 320000;
    this.targetHeading = 320000;
    this.startHeading = 320000;
    this.passBack = false;
    this.hasBall = false;
    this.isPassing = false;
    this.isShooting = false;
    this.isCrossing = false;
    this.crossWait = 0;
    this.recoverTimer = 0;
    this.moveState = 0;
    this.contactCooldown = 0;
    this.fallTimer = 0;
    lastReceiver = null;
    lastKicker = null;
    lastToucher = null;
    freeKickTeam = null;
    offsideCandidates = new Racer[11];
    holdTimer = 0;
    this.saveTimer = 0;
    this.saveHeight = 0;
    this.willFall = false;
    this.isOut = false;
    this.heldBall = null;
    this.travel = 0;
    this.hasKicked = false;
    this.dribbleSoundTimer = 0;
  }

  /**
   * Returns {@code true} if this racer is the only non-expelled member of its own squad.
   */
  public static boolean isOnlyActive(Racer racer) {
    for (int i = 0; i < racer.team.slots.length; i++) {
      // Every slot must be non-null. A racer whose teammates are all sent off also counts as the
      // only active one.
      if (!racer.equals(racer.team.slots[i]) && !racer.team.slots[i].isOut) {
        return false;
      }
    }
    return true;
  }

  /**
   * Rates a foul committed by {@code offender} on {@code victim}.
   *
   * @return 0 = no card, 1 = card, 2 = sending off
   */
  public static int rateFoul(Racer offender, Racer victim) {
    int angle = MathUtil.circularDistance(offender.heading, victim.heading, 1280000);
    if (isOnlyActive(offender)) {
      return 0;
    }
    if (SoccerGame.judgeLevel <= 1) {
      return 0;
    }
    boolean inBox = victim.role == 1 && MapCamera.inGoalArea(victim.x, victim.y, victim.team.direction);
    int lastDefender = Board.secondLastDefender(offender.team.slots, true);
    // The last defender, or a racer still recovering from a slide (more than 500 at level 3, more
    // than 1000 at level 4), turns a card into a sending-off. Level 2 clears this below.
    boolean severe = offender.equals(offender.team.slots[lastDefender]) || offender.recoverTimer > recoverTimes[SoccerGame.judgeLevel] / 2;
    int level = SoccerGame.judgeLevel;
    boolean repeated = false;
    boolean fromBehind = false;
    switch (level) {
      case 2:
        repeated = offender.recoverTimer > recoverTimes[level] / 2;
        severe = false;
        break;
      case 3:
        repeated = offender.recoverTimer > 0;
        // Headings within 45 degrees (160000) at level 3, or 120 degrees (426666) at level 4, mean
        // both face the same way, so the tackle came from behind.
        fromBehind = angle < 160000;
        break;
      case 4:
        repeated = offender.recoverTimer > 0;
        fromBehind = angle < 426666;
        break;
      default:
        break;
    }
    if (!repeated && !fromBehind && !inBox) {
      return 0;
    }
    if (severe) {
      return 2;
    }
    return 1;
  }

  /**
   * Checks whether the player about to receive the ball stood offside. If so the
   * opposing squad is given a free kick at his position.
   *
   * @return {@code true} if offside was called
   */
  public static boolean checkOffside() {
    if (freeKickTeam != null) {
      return false;
    }
    Racer first = offsideCandidates[0];
    if (first != null) {
      int side = first.team.side;
      int otherSide;
      if (side == 1) {
        otherSide = 0;
      } else {
        otherSide = 1;
      }
      int nearest = Board.nearestIndices(SoccerGame.teams[side].slots, SoccerGame.ball.x, SoccerGame.ball.y, 1, true, false)[0];
      int otherNearest = Board.nearestIndices(SoccerGame.teams[otherSide].slots, SoccerGame.ball.x, SoccerGame.ball.y, 1, true, false)[0];
      long dist = SoccerGame.teams[side].slots[nearest].distanceTo(SoccerGame.ball);
      // Offside is only called when the attacking side is at least as close to the ball as the
      // nearest defender. The reach is 10000 in the attacking zone and 60000 elsewhere. The ball
      // must also be below the receiver's top.
      if (dist <= SoccerGame.teams[otherSide].slots[otherNearest].distanceTo(SoccerGame.ball)) {
        Racer receiver = SoccerGame.teams[side].slots[nearest];
        boolean attacking = MapCamera.inPenaltyArea(receiver.x, receiver.y, SoccerGame.teams[otherSide].slots[0].team.direction);
        if (attacking && dist < 10000L || !attacking && dist < 60000L) {
          if (SoccerGame.ball.z < receiver.z + receiver.getHalfHeight()) {
            for (int i = 0; i < offsideCandidates.length && offsideCandidates[i] != null; i++) {
              if (receiver.equals(offsideCandidates[i])) {
                Squad awarded = freeKickTeam = SoccerGame.teams[otherSide];
                freeKickX = offsideCandidates[i].x;
                freeKickY = offsideCandidates[i].y;
                // Direction 0 attacks towards low Y. A spot in the offending squad's own half is
                // moved onto the midline at 708000, the same limit markOffside puts on the offside
                // line.
                if (awarded.direction == 0 && freeKickY < 708000 || awarded.direction == 1 && freeKickY > 708000) {
                  freeKickY = 708000;
                }
                clearOffside();
                return true;
              }
            }
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * Clears the pending offside check.
   */
  public static void clearOffside() {
    SoccerGame.offsideCalled = false;
    offsideCandidates[0] = null;
  }

  /**
   * Returns the sprite-sheet column offset for the current frame and heading.
   */
  public int spriteX() {
    int state = this.state;
    if (state != 13) {
      if (state != 14) {
        // (heading + 80000) / 160000 rounds to the nearest eighth of a turn. % 8 folds 1200000 and
        // above back to 0. The frame number is row + frame, returned as (n / 12) * 36. Example:
        // heading 0 gives sequenceOrder[0] = 6, so row 48. State 1 at frame index 2 gives
        // animFrames[1][2] = 3, so n = 51 and the column is 4 * 36 = 144.
        int row = sequenceOrder[MathUtil.abs((this.heading + 80000) / 160000) % 8] * 8;
        // animFrames has rows only for states 0 to 12. States 13 and 14 are handled separately,
        // and any other state must stay below 13.
        return (row + animFrames[MathUtil.abs(this.state % animFrames.length)][MathUtil.abs(this.frame % animFrames[this.state].length)]) / 12 * 36;
      }
      return sequenceOrder[MathUtil.abs((this.heading + 80000) / 160000) % 8] / 6 * 34 + 36;
    }
    return 0;
  }

  /**
   * Teleports this racer to a new position, resets all movement state.
   *
   * @param x target X
   * @param y target Y
   */
  public void resetPosition(int x, int y) {
    this.x = x;
    this.y = y;
    this.targetX = x;
    this.targetY = y;
    this.z = 0;
    this.animTime = 0;
    this.frame = 0;
    this.counter = 0;
    this.dribbleSoundTimer = 0;
  }

  /**
   * Enters state 2 and cuts the speed. Only has effect when the state is not one of the
   * unbreakable animation-lock states.
   */
  public void jump() {
    int state = this.state;
    if (state != 6 && state != 13 && state != 14 && !this.isPassing && state != 2 && state != 3 && state != 5) {
      setState(2);
      if (this.role == 1 && this.saveTimer > 0) {
        this.speed = this.topSpeed * 3 / 4;
        return;
      }
      this.speed /= 3;
    }
  }

  /**
   * Kicks the held ball.
   *
   * @return {@code false} if no ball is held
   */
  public boolean kickBall(int heading, int angle, int power, boolean recoil) {
    Ball ball = this.heldBall;
    if (ball == null) {
      return false;
    }
    lastKicker = this;
    ball.kick(heading, angle, power);
    // alertKeeper runs after the kick so it predicts from the new heading. It must run before
    // releaseBall, which clears the isShooting flag it reads.
    alertKeeper(this.heldBall, this.team.direction);
    releaseBall();
    if (recoil) {
      markOffside(heading);
    }
    SoccerGame.cameraTarget = SoccerGame.ball;
    SoccerGame.sfx.playSound(12);
    lastToucher = this;
    return true;
  }

  /**
   * Calls {@link #kickBall(int, int, int, boolean)} in the current heading.
   *
   * @return if ball exists
   */
  public boolean kickForward(int power, int angle, boolean flag) {
    return this.kickBall(this.heading, angle, power, flag);
  }

  /**
   * Lofts the ball forward; a keeper (role 1) facing backwards turns instead.
   *
   * @return {@code true} if the ball was kicked
   */
  public boolean lobForward(boolean force) {
    Ball ball = this.heldBall;
    boolean close = false;
    if (ball == null) {
      return false;
    }
    if (!force) {
      if (this.team.direction == 0) {
        // For direction 0, headings 0..640000 point towards +Y, away from the goal being attacked.
        // A role 1 racer turns round instead of kicking.
        if (this.heading <= 640000) {
          if (this.role == 1) {
            this.turnTo(960000);
            return false;
          }
          close = true;
        }
      } else if (this.heading >= 640000) {
        if (this.role == 1) {
          this.turnTo(320000);
          return false;
        }
        close = true;
      }
    }
    lastKicker = this;
    // Example: dribble 80 and nerve 60 give 6500 + 2960 + 1200 = 10660 on the normal lob, at 45 to
    // 48 degrees.
    int power = (close ? 5500 : 6500) + this.dribbleStat * 37 + this.nerveStat * 20;
    int angle = close ? 40 : 45;
    ball.kick(this.heading, (angle + MiscUtils.nextRandom(4)) * 1280000 / 360, power);
    markOffside(this.heading);
    releaseBall();
    SoccerGame.cameraTarget = SoccerGame.ball;
    SoccerGame.sfx.playSound(12);
    lastToucher = this;
    this.setState(6);
    return true;
  }

  /**
   * Starts a cross. Picks a random teammate 200000 to 430000 away in the attacking zone,
   * or aims at a fixed point in front of the goal if none is found.
   */
  public boolean startCross() {
    if (this.heldBall == null) {
      return false;
    }
    if (this.isCrossing) {
      return false;
    }
    lastKicker = this;
    int count = 0;
    for (int i = 0; i < this.team.slots.length; i++) {
      // nearbyBuffer has 11 entries, so squads may not exceed 11. The racer itself is excluded by
      // the 200000 minimum distance.
      nearbyBuffer[i] = null;
      Racer mate = this.team.slots[i];
      int side = this.team.direction == 0 ? 1 : 0;
      if (MapCamera.inPenaltyArea(mate.x, mate.y, side)) {
        long dist = this.team.slots[i].distanceTo(this);
        if (dist >= 200000L && dist <= 430000L) {
          nearbyBuffer[count] = this.team.slots[i];
          count++;
        }
      }
    }
    int goal;
    if (count == 0) {
      // 444000 is the middle of the X limits. The fixed points lie in front of each goal.
      goal = (this.team.direction == 0 ? MathUtil.quadrantAngle(this.x, this.y, 444000, 228000, 1280) : MathUtil.quadrantAngle(this.x, this.y, 444000, 1187000, 1280)) * 1000;
      crossTarget = -1;
    } else {
      Racer mate = nearbyBuffer[MiscUtils.nextRandom(count)];
      crossTarget = mate.index;
      goal = MathUtil.quadrantAngle(this.x, this.y, mate.x, mate.y, 1280) * 1000;
    }
    // turnTo has to run before isCrossing is set. turnTo ignores new headings while isCrossing,
    // isShooting or isPassing is true, so swapping these lines would leave targetHeading on the old
    // value, and the cross in tick would fire along it.
    this.turnTo(goal);
    this.isCrossing = true;
    return true;
  }

  /**
   * Plays the ball ahead and sends the nearest teammate after it at cruise speed.
   */
  public void throughPass() {
    // kickForward takes power before angle; 53333 is 15 degrees. The mate is sent towards a point
    // 260 table units along the ball's heading.
    if (this.kickForward(7000, 53333, true)) {
      setState(6);
      Ball ball = SoccerGame.ball;
      int x = ball.x + MathUtil.cosineTable[ball.heading / 1000] * 260;
      int y = ball.y + MathUtil.sineTable[SoccerGame.ball.heading / 1000] * 260;
      if (MapCamera.inBounds(x, y)) {
        int nearest = Board.nearestIndices(this.team.slots, x, y, 1, true, false)[0];
        Board.clampMove(this.team.slots[nearest], x, y);
        Racer mate = this.team.slots[nearest];
        mate.speed = mate.cruiseSpeed;
      }
    }
  }

  /**
   * Increases {@link #speed} by one acceleration step if not in an action state.
   * When not holding the ball the speed is capped at {@link #cruiseSpeed}.
   */
  public void accelerate() {
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      if (this.speed == 0) {
        this.setState(1);
        this.speed = chargeStep;
        return;
      }
      if (this.turnRate == 0) {
        this.speed += chargeStep;
        if (this.hasBall && this.speed > this.topSpeed) {
          this.speed = this.topSpeed;
          return;
        }
        if (this.speed > this.cruiseSpeed) {
          this.speed = this.cruiseSpeed;
        }
      }
    }
  }

  /**
   * Like {@link #accelerate()}, but also accelerates while turning and then turns
   * towards the move target.
   */
  public void accelerateLimited() {
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      if (this.speed <= 0) {
        this.setState(1);
        this.speed = chargeStep;
      } else {
        this.speed += chargeStep;
        if (this.hasBall && this.speed > this.topSpeed) {
          this.speed = this.topSpeed;
        } else if (this.speed > this.cruiseSpeed) {
          this.speed = this.cruiseSpeed;
        }
      }
      this.turnTo(MathUtil.quadrantAngle(this.x, this.y, this.targetX, this.targetY, 1280000));
    }
  }

  /**
   * Chooses a pass target with {@link #scoreCandidates(Racer[])} and turns towards it.
   *
   * @return {@code true} if a new target has been chosen
   */
  public boolean startPass(Racer[] racers) {
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      if (this.heldBall == null) {
        return false;
      }
      if (this.heldBall.distanceTo(this) > 20000L) {
        return false;
      }
      if (this.isPassing) {
        return false;
      }
      if (SoccerGame.ballCarrier == null) {
        return false;
      }
      // The ball is detached before scoring. A failed pick still leaves it detached.
      this.heldBall.attached = null;
      this.lastIndex = this.bestIndex;
      this.bestIndex = this.scoreCandidates(racers);
      if (this.team.control == 2 || SoccerGame.autoGame) {
        // When the same target comes up again, half the time no pass is started.
        if (this.lastIndex == this.bestIndex && MiscUtils.nextRandom(2) != 0) {
          return false;
        }
      }
      if (this.bestIndex >= 0) {
        // The turn must come before isPassing is set, because turnTo ignores calls while isPassing
        // is true. bestIndex is never negative while isPassing is true, which is what lets tick
        // index laneDistance[bestIndex] safely.
        this.turnTo(this.laneAngle[this.bestIndex]);
        this.isPassing = true;
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Starts a goalkeeper dive towards a fixed point.
   *
   * @param side 0 = centre, 1 = one side, 2 = the other side
   */
  public void dive(int side) {
    if (this.role == 1 && this.saveTimer <= 0) {
      if (side == 1) {
        goalX = 381000;
        this.saveTimer = (100 - this.nerveStat) * 8 + 800;
      } else if (side == 2) {
        goalX = 507000;
        this.saveTimer = (100 - this.nerveStat) * 8 + 800;
      } else if (side == 0) {
        goalX = 444000;
        this.saveTimer = 0;
      }
      // nerve is at most 127, so the sum is always at least 800 and this cap makes every side dive
      // last 800. A centre call (side = 0) cancels the dive; other values of side change nothing.
      if (this.saveTimer > 800) {
        this.saveTimer = 800;
      }
    }
  }

  /**
   * Releases the ball: clears the passing and shooting flags and detaches the ball
   * from this racer.
   */
  public void releaseBall() {
    // Only a role 1 racer that held a ball ends the hold. SoccerGame.ball is detached even
    // if it is not this racer's ball.
    if (this.heldBall != null && this.role == 1) {
      holdTimer = 0;
    }
    SoccerGame.ball.attached = null;
    this.heldBall = null;
    this.hasBall = false;
    this.isPassing = false;
    this.isShooting = false;
    this.isCrossing = false;
  }

  /**
   * Scores every teammate as a pass target. Opponents near the passing lane and
   * backward passes raise the score; the lowest score wins.
   *
   * @return the index of the best target racer, or {@code -1} if none is suitable
   */
  public int scoreCandidates(Racer[] racers) {
    int bestScore = 9999999;
    int nearestTime = 9999999;
    int best = -1;
    int nearest = 0;
    for (int g = 0; g < racers.length; g++) {
      if (!racers[g].equals(this) && !racers[g].isOut) {
        // laneDistance is measured to slot g of the ball target's squad, not to racers[g]. The two
        // arrays must therefore list the same racers in the same order. SoccerGame.ballCarrier must
        // not be null here, and racers may hold at most 11 entries, the size of laneDistance and
        // laneAngle.
        this.laneDistance[g] = (int) this.heldBall.distanceTo(SoccerGame.teams[SoccerGame.ballCarrier.team.side].slots[g]);
        this.laneAngle[g] = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, racers[g].x, racers[g].y, 1280) * 1000;
        int offAngle = MathUtil.circularDistance(this.targetHeading, this.laneAngle[g], 1280000);
        int time = this.laneDistance[g];
        // Distance is weighted by how far the lane turns away from the current target heading.
        // Example: at distance 200000, a lane straight ahead with sine entry 0 scores 200000. A
        // lane a quarter turn off, with a sine entry near 1000, scores about 200 * 1000 + 200000 =
        // 400000.
        int score = time / 1000 * MathUtil.sineTable[offAngle / 1000] + time;
        if (this.team.control == 2) {
          int against;
          if (this.team.side == 1) {
            against = 0;
          } else {
            against = 1;
          }
          int marker = Board.nearestIndices(SoccerGame.teams[against].slots, racers[g].x, racers[g].y, 1, false, false)[0];
          long markDist = racers[g].distanceTo(SoccerGame.teams[against].slots[marker]);
          if (markDist < 30000L && this.laneDistance[g] > this.heldBall.distanceTo(SoccerGame.teams[against].slots[marker])) {
            Racer markerRacer = SoccerGame.teams[against].slots[marker];
            if (MathUtil.circularDistance(MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, markerRacer.x, markerRacer.y, 1280) * 1000, this.laneAngle[g], 1280000) < 80) {
              score += 100000000;
            }
          }
          int dir = this.team.direction;
          int lane = this.laneAngle[g];
          // Passes that do not point towards the opponent goal
          if (dir == 0 && (lane >= 1226667 || lane <= 693333) || dir == 1 && (lane >= 586667 || lane <= 53333)) {
            score *= 4;
            if (this.laneDistance[g] >= 400000) {
              score += 100000000;
            }
            if (markDist < this.staminaStat / 2 * 100) {
              score += 100000000;
            }
          }
          // The two triangles cover a corridor running from the passer to the target. Its sides
          // are 30 table units either side of the lane, about 30000 world units when the table
          // entry is 1000. Each target is penalised at most once, whatever the number of opponents
          // inside.
          int left = MathUtil.wrapSum(this.laneAngle[g], -320000, 1280000);
          int right = MathUtil.wrapSum(this.laneAngle[g], 320000, 1280000);
          int x = this.x;
          int leftCos = MathUtil.cosineTable[left / 1000];
          int leftX = leftCos * 30 + x;
          int y = this.y;
          int leftSin = MathUtil.sineTable[left / 1000];
          int leftY = y + leftSin * 30;
          int rightCos = MathUtil.cosineTable[right / 1000];
          int rightX = x + rightCos * 30;
          int rightSin = MathUtil.sineTable[right / 1000];
          int rightY = rightSin * 30 + y;
          Racer target = racers[g];
          int targetLeftX = leftCos * 30 + target.x;
          int targetLeftY = target.y + leftSin * 30;
          int targetRightX = target.x + rightCos * 30;
          int targetRightY = target.y + rightSin * 30;
          int penalty = 10000000;
          // The penalty drops to a tenth when the passer is in the last stretch towards the
          // opponents' goal. For direction 0 that is Y at most 468000; for direction 1 it is Y at
          // least 948000.
          if (this.team.direction == 0 ? y <= 468000 : y >= 948000) {
            penalty = 1000000;
          }
          // Opponents inside the passing lane
          for (int k = 0; k < SoccerGame.teams[against].slots.length; k++) {
            Racer opponent = SoccerGame.teams[against].slots[k];
            if (MathUtil.pointInTriangle(leftX, leftY, rightX, rightY, targetLeftX, targetLeftY, opponent.x, opponent.y)
                || MathUtil.pointInTriangle(targetLeftX, targetLeftY, targetRightX, targetRightY, rightX, rightY, opponent.x, opponent.y)) {
              score += penalty;
              break;
            }
          }
          int passTime = this.laneDistance[g];
          // A target closer than 100000 can still win as nearest, but never as best.
          if (passTime > 100000 && bestScore > score) {
            bestScore = score;
            best = g;
          }
          if (nearestTime > passTime) {
            nearestTime = passTime;
            nearest = g;
          }
          continue;
        }
        if (offAngle <= 160000 && time > 80000) {
          if (bestScore > score) {
            bestScore = score;
            best = g;
          }
        } else if (offAngle > 160000 && nearestTime > time) {
          nearestTime = time;
          nearest = g;
        }
      }
    }
    // 100000000 marks a target as unusable. Any best score at or above it means no pass, and the
    // caller leaves bestIndex at -1.
    if (bestScore >= 100000000) {
      return -1;
    }
    if (best >= 0) {
      return best;
    }
    // If no teammate passed either test, this returns index 0.
    return nearest;
  }

  /**
   * Moves the racer towards the given position, or places it there when it is
   * already within the same 1000-unit cell.
   */
  public void moveTo(int x, int y) {
    // Division truncates towards zero, so the cell around 0 spans -999..999. The snap only happens
    // outside the locked action states.
    if (x / 1000 == this.x / 1000 && y / 1000 == this.y / 1000 && this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      this.x = x;
      this.y = y;
      this.targetX = x;
      this.targetY = y;
      this.speed = 0;
      setState(0);
      this.moveState = 2;
      return;
    }
    this.stopOnArrival = false;
    this.moveState = 1;
    // The shared kicker racer is not started running here; moveToSmooth does start it.
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14 && this.state != 6 && !this.equals(SoccerGame.kicker)) {
      if (this.speed == 0 || this.state == 0) {
        this.speed = chargeStep;
        setState(1);
      }
    }
    this.targetX = x;
    this.targetY = y;
    this.turnTo(MathUtil.quadrantAngle(this.x, this.y, x, y, 1280000));
  }

  /**
   * Like {@link #moveTo(int, int)}, but the racer stops on arrival.
   */
  public void moveToSmooth(int x, int y) {
    if (x / 1000 == this.x / 1000 && y / 1000 == this.y / 1000 && this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      this.x = x;
      this.y = y;
      this.targetX = x;
      this.targetY = y;
      this.speed = 0;
      setState(0);
      this.moveState = 2;
      return;
    }
    // stopOnArrival makes tick zero speed and state on arrival, instead of letting the racer slow
    // through moveState 2.
    this.stopOnArrival = true;
    this.moveState = 1;
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14 && this.state != 6) {
      if (this.speed == 0 || this.state == 0) {
        this.speed = chargeStep;
        setState(1);
      }
    }
    this.targetX = x;
    this.targetY = y;
    this.turnTo(MathUtil.quadrantAngle(this.x, this.y, x, y, 1280000));
  }

  /**
   * Sets {@link #moveState} to 2 so the racer slows down and stops.
   */
  public void holdPosition() {
    this.moveState = 2;
  }

  /**
   * Handles the ball reaching this racer: a tackle may fail, a goalkeeper may catch or
   * deflect it, and an outfield player may control or deflect it.
   *
   * @param ball incoming ball
   * @return {@code true} if the racer keeps the ball
   */
  public boolean tryCatch(Ball ball) {
    if (holdTimer > 0) {
      return false;
    }
    if (this.contactCooldown > 0) {
      releaseBall();
      return false;
    }
    if (ball == null) {
      return false;
    }
    if (this.team.control == 2 && this.role != 1) {
      Racer holder = ball.holder;
      if (holder != null && !holder.team.equals(this.team) && this.distanceTo(ball.holder) < 10000L) {
        int ownRank = Squad.ranks[GameTables.yearTeams[SoccerGame.year][this.team.teamIndex]] + 1;
        int holderRank = Squad.ranks[GameTables.yearTeams[SoccerGame.year][ball.holder.team.teamIndex]] + 1;
        // The tackle fails when the draw exceeds the tackler's weight. Example: tackle 60 with own
        // rank + 1 = 2 weighs 240, holder shoot 70 with rank + 1 = 2 weighs 420, so the tackler
        // keeps about 240 of 660 draws. Adding 1 keeps a rank of 0 from zeroing a weight.
        if (MiscUtils.nextRandom(this.tackleStat * 2 * ownRank + ball.holder.shootStat * 3 * holderRank) > this.tackleStat * 2 * ownRank) {
          this.contactCooldown = SoccerGame.frameDelta * 7;
          this.speed /= 2;
          releaseBall();
          return false;
        }
      }
    }
    this.heldBall = ball;
    ball.attached = this;
    this.hasBall = true;
    boolean kept;
    if (this.role == 1) {
      Racer passer = lastKicker;
      Racer previous = this.heldBall.holder;
      if (passer != null && this.team.equals(passer.team) && previous != null && this.team.equals(previous.team)) {
        if (this.team.control == 2 && MapCamera.inPenaltyArea(this.x, this.y, this.team.direction)) {
          int against;
          if (this.team.side == 0) {
            against = 1;
          } else {
            against = 0;
          }
          int marker = Board.nearestIndices(SoccerGame.teams[against].slots, this.x, this.y, 1, false, false)[0];
          if (SoccerGame.teams[against].slots[marker].distanceTo(this) < 100000L) {
            this.lobForward(false);
          }
        }
        kept = true;
      } else if (!MapCamera.inPenaltyArea(this.x, this.y, this.team.direction)) {
        kept = true;
      } else {
        int angle = MathUtil.circularDistance(this.heading, this.heldBall.heading, 1280000);
        Ball incoming = this.heldBall;
        // The ball gets away from a keeper if it arrives early and fast, hard while the
        // racer runs at it, or high during a jump. Example: nerve 80 counts as early when
        // animTime is at most 480 and power is above 5400.
        boolean early = incoming.animTime <= (100 - this.nerveStat / 2) * 8 && incoming.power > (this.nerveStat - 50) * 30 + 4500;
        boolean hard = incoming.power > 6000 && this.speed > 1000 && angle < 426666;
        boolean high = incoming.z > 45000 && (this.state == 3 || this.state == 5);
        if (!early && !hard && !high) {
          SoccerGame.ballCarrier = this;
          // 5000 starts the hold. startSlide only allows slides in its first 500, and tick counts it
          // down for the holder alone.
          holdTimer = 5000;
          int side = this.team.side;
          int other;
          if (side == 0) {
            other = 1;
          } else {
            other = 0;
          }
          int direction = SoccerGame.teams[side].direction;
          SoccerGame.teams[side].arrange(SoccerGame.formations[side], direction, 6, direction);
          SoccerGame.teams[other].arrange(SoccerGame.formations[other], SoccerGame.teams[other].direction, 6, SoccerGame.teams[side].direction);
          if (!this.equals(SoccerGame.kicker)) {
            SoccerGame.sfx.playSound(4);
          }
          lastToucher = this;
          kept = true;
        } else {
          int x = this.x;
          int y = this.y;
          int aimY = MiscUtils.nextRandom(100) + y - 50;
          int deflected = MathUtil.wrappedMidpoint(x, y, x + 500, aimY, this.heldBall.prevX, this.heldBall.prevY, this.heldBall.x, this.heldBall.y, 1280) * 1000;
          int oldHeading = this.heldBall.heading;
          this.heldBall.heading = deflected;
          this.heldBall.power = this.speed + this.heldBall.power * (MiscUtils.nextRandom(3) + 6) / 16;
          if (this.state != 3 && this.state != 5) {
            this.heldBall.elevation = (steerOffsets[MiscUtils.nextRandom(steerOffsets.length)] * 1280000 / 360 + 1280000) % 1280000;
          } else {
            if (MiscUtils.nextRandom(2) == 0) {
              int facing = this.heading;
              int sign = (facing > 320000 && facing <= 960000 ? oldHeading < 640000 : oldHeading > 640000) ? 1 : -1;
              this.heldBall.heading = (oldHeading + sign * 1280000 * (MiscUtils.nextRandom(4) + 3) / 32 + 1280000) % 1280000;
              this.heldBall.elevation = (MiscUtils.nextRandom(6) + 55) * 1280000 / 360;
            }
          }
          this.heldBall.kick(this.heldBall.heading, this.heldBall.elevation, this.heldBall.power);
          this.moveTo(this.heldBall.landingX, this.heldBall.landingY);
          markOffside(this.heldBall.heading);
          releaseBall();
          this.contactCooldown = SoccerGame.frameDelta * 10;
          SoccerGame.sfx.playSound(4);
          kept = false;
        }
      }
    } else {
      lastReceiver = null;
      // An outfield racer keeps an old or slow ball. A ball of 7000 power or more is also kept
      // when the roll is below staminaStat. Example: power 7500 at animTime 600 with stamina 70
      // is kept 70 times in 100.
      if ((ball.animTime >= 500 || ball.power <= 8000) && (ball.power < 7000 || MiscUtils.nextRandom(100) < this.staminaStat)) {
        kept = true;
      } else {
        Ball incoming = this.heldBall;
        int power = incoming.power;
        // lastToucher must not be null here. A fresh hard shot from the other squad turns this racer to
        // the ball's heading.
        if (power > 8000 && incoming.animTime < 300 && lastToucher.team.teamIndex != this.team.teamIndex) {
          this.heading = incoming.heading;
          if (MiscUtils.nextRandom(3) == 0 && this.heldBall.power > 9000) {
            this.fall(3000, this.z + 8000, MiscUtils.nextRandom(1000) + 1000);
          }
          int away = MathUtil.directionAngle(this.x, this.y, this.heldBall.x, this.heldBall.y, 1280000);
          // 12800000 is ten full turns, so (2..6) * 12800000 / 360 gives 71111..213333, that is 20
          // to 60 degrees of a 1280000 turn.
          int lift = (MiscUtils.nextRandom(5) + 2) * 12800000 / 360;
          this.heldBall.power = this.heldBall.power * 3 / (MiscUtils.nextRandom(4) + 4);
          this.heldBall.kick(away, lift, this.heldBall.power);
        } else {
          incoming.power = this.speed + power / (MiscUtils.nextRandom(3) + 3);
          this.heldBall.kick(this.heading, this.heldBall.elevation, this.heldBall.power);
          this.moveTo(this.heldBall.landingX, this.heldBall.landingY);
        }
        markOffside(this.heldBall.heading);
        releaseBall();
        this.contactCooldown = SoccerGame.frameDelta * 4;
        SoccerGame.sfx.playSound(4);
        kept = false;
      }
    }
    // The holder is recorded on every path, including deflections where kept is false.
    ball.setHolder(this);
    if (lastToucher != null && lastToucher.team.teamIndex == this.team.teamIndex) {
      lastToucher = this;
    }
    if (MapCamera.inPenaltyArea(this.x, this.y, 0) || MapCamera.inPenaltyArea(this.x, this.y, 1)) {
      this.homeX = 0;
      this.homeY = 0;
    }
    // Any touch that gets here with no free kick pending throws away the offside offsideCandidates. That
    // includes the ones markOffside just recorded in the deflection paths above. checkOffside
    // therefore has to be evaluated before this method for the same touch.
    if (freeKickTeam == null && offsideCandidates[0] != null) {
      clearOffside();
      freeKickTeam = null;
    }
    return kept;
  }

  /**
   * Gives the two nearest opponents within a radius a contact cooldown.
   *
   * @param radius radius in world-units
   * @param cooldown cooldown given to each of them
   */
  public void markNearby(int radius, int cooldown) {
    int other;
    if (this.team.side == 0) {
      other = 1;
    } else {
      other = 0;
    }
    int[] nearest = Board.nearestIndices(SoccerGame.teams[other].slots, this.x, this.y, 2, true, false);
    for (int i = 0; i < 2; i++) {
      // Only the two nearest opponents are considered, so the other squad needs at least two
      // slots.
      if (this.distanceTo(SoccerGame.teams[other].slots[nearest[i]]) < radius) {
        SoccerGame.teams[other].slots[nearest[i]].contactCooldown = cooldown;
      }
    }
  }

  /**
   * Computes the offside line from the opposing defence and, for a forward kick,
   * collects the teammates standing beyond it into {@link #offsideCandidates}.
   *
   * @param heading heading of the kick
   */
  public void markOffside(int heading) {
    int other;
    if (this.team.side == 1) {
      other = 0;
    } else {
      other = 1;
    }
    int lastDefender = Board.secondLastDefender(SoccerGame.teams[other].slots, false);
    int line = SoccerGame.teams[other].slots[lastDefender].y;
    offsideLine = line;
    int dir = this.team.direction;
    // 708000 is halfway between the Y limits 82000 and 1334000 used at the end of tick. If the
    // line falls in the kicker's own half it is moved up to the midline, so nobody can be offside
    // in their own half.
    if (dir == 0 && line > 708000 || dir == 1 && line < 708000) {
      offsideLine = 708000;
    }
    // Only a kick pointing at the opponents' goal replaces the list. Direction 0 attacks towards
    // low Y, so that means a heading of at least 640000. Any other heading leaves the previous
    // offsideCandidates in place for checkOffside.
    if (dir == 0 ? heading >= 640000 : heading <= 640000) {
      int count = 0;
      for (int i = 0; i < this.team.slots.length; i++) {
        if (!this.team.slots[i].equals(this)) {
          int direction = this.team.direction;
          if (direction == 0 && offsideLine > this.team.slots[i].y || direction == 1 && offsideLine < this.team.slots[i].y) {
            offsideCandidates[count] = this.team.slots[i];
            count++;
          }
        }
      }
      // The kicker is excluded, so an 11-slot squad adds at most 10 entries and the null
      // terminator always fits.
      if (count < offsideCandidates.length) {
        offsideCandidates[count] = null;
      }
    }
  }

  /**
   * Assigns the tick counter.
   *
   * @param ticks duration in ticks
   */
  public void setTicks(int ticks) {
    this.ticks = ticks;
  }

  /**
   * Handles this racer being tackled by {@code offender}: may knock this racer down,
   * award a free kick and hand out a card.
   *
   * @param offender the tackling player
   */
  public void takeTackle(Racer offender) {
    if (freeKickTeam == null) {
      this.contactCooldown = SoccerGame.frameDelta * 20;
      int angle = MathUtil.circularDistance(offender.heading, this.heading, 1280000);
      boolean foul;
      // Facing within a quarter turn (320000) of the tackler counts as a tackle from behind. At
      // judgeLevel 0 there is no foul, and at level 1 there is a free kick but rateFoul never
      // gives a card.
      if ((this.role == 1 && MapCamera.inPenaltyArea(this.x, this.y, this.team.direction) || this.role == 1 && this.heldBall != null && holdTimer > 0 || angle < 320000) && SoccerGame.judgeLevel >= 1) {
        foul = true;
      } else {
        foul = false;
      }
      // The knock-down is drawn before the foul can be cancelled below, so a cancelled foul can
      // still floor the racer. A foul always knocks down; otherwise tackle 60 against shoot 50
      // floors the racer 180 times in 280.
      boolean knocked = foul || MiscUtils.nextRandom(offender.tackleStat * 3 + this.shootStat * 2) < offender.tackleStat * 3;
      if (MapCamera.inPenaltyArea(this.x, this.y, offender.team.direction) && angle > 160000) {
        foul = false;
      }
      if (this.heldBall != null && this.heldBall.z > 0) {
        // keeperKick only acts for a role 1 racer during a hold. For others an airborne ball
        // stays with them.
        this.keeperKick();
      }
      if (knocked) {
        this.fall(4000, -8000, 700);
      }
      if (foul) {
        freeKickTeam = this.team;
        freeKickX = this.x;
        freeKickY = this.y;
        this.contactCooldown = SoccerGame.frameDelta * 80;
        SoccerGame.ball.deadBall = true;
        this.fallTimer = 1000;
        int severity = rateFoul(offender, this);
        if (severity > 0) {
          // Severity 2 only arises at judgeLevel 3 or 4. rateFoul returns 0 for the last
          // active member of a squad, so a squad is never left empty.
          if (severity == 2) {
            SoccerGame.playerCards[offender.team.side][offender.slot] = 3;
            SoccerGame.renderer.showCard(2);
            offender.isOut = true;
            SoccerGame.corner = offender;
            SoccerGame.playerStatus[offender.team.side][offender.slot] = -3;
            if (offender.team.side == 0) {
              SoccerGame.updateStaminaPercent(offender.slot);
            }
            int cell = Squad.findGridCell(offender.team.teamIndex, offender.index);
            if (cell >= 0) {
              Squad.grids[GameTables.yearTeams[SoccerGame.year][offender.team.teamIndex]][cell] = 0;
            }
          } else if (SoccerGame.playerCards[offender.team.side][offender.slot] == 0) {
            SoccerGame.renderer.showCard(0);
            SoccerGame.playerCards[offender.team.side][offender.slot] = 1;
          } else {
            SoccerGame.playerCards[offender.team.side][offender.slot] = 3;
            SoccerGame.renderer.showCard(1);
            offender.isOut = true;
            SoccerGame.corner = offender;
            SoccerGame.playerStatus[offender.team.side][offender.slot] = -3;
            if (offender.team.side == 0) {
              SoccerGame.updateStaminaPercent(offender.slot);
            }
            int cell = Squad.findGridCell(offender.team.teamIndex, offender.index);
            if (cell >= 0) {
              Squad.grids[GameTables.yearTeams[SoccerGame.year][offender.team.teamIndex]][cell] = 0;
            }
          }
          if (!SoccerGame.skipFoulOwner) {
            SoccerGame.ballOwner = offender;
          }
        }
      }
    }
  }

  /**
   * Stops the racer: no speed, no turn, no move target, standing.
   */
  public void resetState() {
    this.speed = 0;
    this.turnRate = 0;
    this.moveState = 0;
    setState(0);
  }

  /**
   * Resets state back to running (if moving) or standing.
   */
  public void resetMode() {
    // A moving racer is only shown running while both its X and Y cells differ from the target.
    if (this.moveState == 1 && this.targetX / 1000 != this.x / 1000 && this.y / 1000 != this.targetY / 1000) {
      setState(1);
      return;
    }
    setState(0);
  }

  /**
   * Initialises this racer's stats block from raw bytes and sets the speed limits
   * and energy levels.
   *
   * @param name display name
   * @param number shirt number
   * @param kind kind type
   * @param slot slot index
   * @param attrs raw attribute bytes
   */
  public void loadStats(String name, int number, int kind, int slot, byte[] attrs) {
    this.name = name;
    this.number = number;
    this.kind = kind;
    this.slot = slot;
    // attrs are Java bytes, so every stat lies in -128..127.
    this.paceStat = attrs[0];
    this.dribbleStat = attrs[1];
    this.passStat = attrs[2];
    this.shootStat = attrs[3];
    this.tackleStat = attrs[4];
    this.staminaStat = attrs[5];
    this.nerveStat = attrs[6];
    this.recalcSpeeds(100);
    int pass = this.passStat;
    // assign must have run first, because this reads team. A passStat of 0 counts as 1. Example:
    // pass 70, base 80 and gameTime 0 give 70 * 80 * 10 * 1 = 56000.
    int value = (pass == 0 ? 1 : pass) * energyBases[SoccerGame.conditions[slot][this.team.side]] * 10 * (SoccerGame.gameTime + 1);
    this.maxEnergy = value;
    this.reserve = value;
    this.energy = value;
  }

  /**
   * Recalculates the cruise speed and top speed from pace / shoot stats, scaled
   * by the given percentage.
   */
  public void recalcSpeeds(int scale) {
    // Example: pace 80 at scale 100 gives (300 + 2800) = 3100, and at scale 90 gives 2790. Results
    // below 2000 are raised to 2000. topSpeed adds (shootStat / 2 - 80) * 10, so shoot 70 gives
    // cruise - 450.
    this.cruiseSpeed = ((this.paceStat - 50) * 10 + 2800) * scale / 100;
    if (this.cruiseSpeed < 2000) {
      this.cruiseSpeed = 2000;
    }
    this.topSpeed = this.cruiseSpeed + (this.shootStat / 2 - 80) * 10;
  }

  /**
   * Starts a shot: turns towards the goal and marks the racer as aiming.
   *
   * @return {@code true} if a shot was started
   */
  public boolean startShot() {
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      if (this.heldBall == null) {
        return false;
      }
      if (this.heldBall.distanceTo(this) > 20000L) {
        return false;
      }
      if (this.isShooting) {
        return false;
      }
      int heading = this.heading;
      int goal;
      if (this.team.direction == 0) {
        if (this.role == 1 && holdTimer > 0) {
          // The keeper's release heading is folded into the forward half and halved. For direction
          // 0 the result lies in 800000..1120000, centred on 960000: both 960000 and 320000 give
          // 960000. Direction 1 maps into 160000..480000.
          goal = ((heading >= 0 && heading < 640000 ? 1280000 - heading : heading) - 640000) / 2 + 800000;
          this.saveTimer = 0;
        } else if (this.team.control == 2 && MapCamera.inPenaltyArea(this.heldBall.x, this.heldBall.y, 1)) {
          // Maps a goal X in 344000..544000 onto 381000..507000, the same points dive dives
          // to. Example: 444000 gives 100 * 126000 / 200000 = 63, so 444000.
          goalX = (Course.topAimX - 344000) / 1000 * 126000 / 200000 * 1000 + 381000;
          goalY = Course.topAimY;
          goalZ = Course.aimHeight;
          // A ball already within the goal width and inside Y 157000 aims 50000 beyond the goal
          // point.
          if (this.heldBall.y < 157000 && this.heldBall.x > 381000 && this.heldBall.x < 507000) {
            goalY -= 50000;
          }
          goal = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, goalX, goalY, 1280) * 1000;
        } else {
          goalX = Course.topAimX;
          goalY = Course.topAimY;
          goalZ = Course.aimHeight;
          // When control is 1 and option (1,1) is 0, the shot goes along the current heading.
          if (this.team.control == 1 && SoccerGame.options.getValue(1, 1) == 0) {
            goal = this.heading;
          } else {
            goal = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, goalX, goalY, 1280) * 1000;
          }
        }
      } else if (this.role == 1 && holdTimer > 0) {
        goal = (heading > 640000 ? 1280000 - heading : heading) / 2 + 160000;
        this.saveTimer = 0;
      } else if (this.team.control == 2 && MapCamera.inPenaltyArea(this.heldBall.x, this.heldBall.y, 0)) {
        goalX = (Course.bottomAimX - 344000) / 1000 * 126000 / 200000 * 1000 + 381000;
        goalY = Course.bottomAimY;
        goalZ = Course.aimHeight;
        if (this.heldBall.y > 1185000 && this.heldBall.x > 381000 && this.heldBall.x < 507000) {
          goalY += 50000;
        }
        goal = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, goalX, goalY, 1280) * 1000;
      } else {
        goalX = Course.bottomAimX;
        goalY = Course.bottomAimY;
        goalZ = Course.aimHeight;
        if (this.team.control == 1 && SoccerGame.options.getValue(1, 1) == 0) {
          goal = this.heading;
        } else {
          goal = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, goalX, goalY, 1280) * 1000;
        }
      }
      // Turn first, then set isShooting. turnTo refuses while isShooting is true, and the shot block
      // in tick fires once heading is within 213333 of whatever targetHeading holds.
      this.turnTo(goal);
      this.isShooting = true;
      return true;
    }
    return false;
  }

  /**
   * Returns the collision half-height (a falling racer gives a lower box).
   */
  @Override
  public int getHalfHeight() {
    if (this.state != 14) {
      return 30000;
    }
    return 28000;
  }

  /**
   * Lets the opposing goalkeeper react to a shot: predicts where the ball crosses the
   * goal line and starts a save if it is on target.
   */
  public void alertKeeper(Ball ball, int dir) {
    int other;
    if (this.team.side == 1) {
      other = 0;
    } else {
      other = 1;
    }
    Racer keeper = SoccerGame.teams[other].slots[0];
    if (keeper.saveTimer <= 0 && keeper.distanceTo(ball) <= 400000L) {
      // If the kicker is aiming and option (1,1) is not 0, the keeper reacts without the on-target
      // check.
      if (!this.isShooting || SoccerGame.options.getValue(1, 1) == 0) {
        int heading = ball.heading;
        // Headings outside the table, or with a zero sine entry, return before the division below.
        if (heading / 1000 < 0) {
          return;
        }
        if (heading / 1000 >= MathUtil.sineTable.length || MathUtil.sineTable[heading / 1000] == 0) {
          return;
        }
        int reach;
        if (dir == 0) {
          // Direction 0 only predicts for balls moving towards low Y, that is a table index above
          // 640.
          if (heading / 1000 <= 640) {
            return;
          }
          reach = -(ball.y - 82000) * 1000 / MathUtil.sineTable[heading / 1000];
        } else {
          if (heading / 1000 >= 640) {
            return;
          }
          reach = (1334000 - ball.y) * 1000 / MathUtil.sineTable[heading / 1000];
        }
        int landX = ball.x + reach * MathUtil.cosineTable[heading / 1000] / 1000;
        // goalX is written before the range check. An off-target prediction therefore stays in
        // goalX even though no save starts. The target range 344000..544000 is 444000 plus or
        // minus 100000.
        goalX = landX;
        if (landX < 344000 || landX > 544000) {
          return;
        }
      }
      int delay = ball.estimateTimeTo(this.team) + MiscUtils.nextRandom(100 - SoccerGame.teams[other].slots[0].nerveStat) * 10;
      if (delay < 0) {
        delay = 0;
      }
      Racer goalkeeper = SoccerGame.teams[other].slots[0];
      goalkeeper.saveTimer = delay;
      goalkeeper.saveHeight = ball.predictHeight(delay);
    }
  }

  /**
   * Returns the collision half-width.
   */
  @Override
  public int getHalfWidth() {
    int state = this.state;
    if (state != 13) {
      if (state != 14) {
        return 9000;
      }
      return 15000;
    }
    return 11000;
  }

  /**
   * Like {@link #alertKeeper(Ball, int)} but clamps {@link #goalX} to the goal width
   * and only reacts within 240000 of the opposing goalkeeper.
   *
   * @param ball the ball
   */
  public void alertKeeperNear(Ball ball, int dir) {
    int other = 1;
    if (this.team.side == 1) {
      other = 0;
    }
    if (SoccerGame.teams[other].slots[0].distanceTo(ball) <= 240000L) {
      int heading = ball.heading;
      if (heading / 1000 >= 0) {
        if (heading / 1000 < MathUtil.sineTable.length && MathUtil.sineTable[heading / 1000] != 0) {
          int reach;
          if (dir == 0) {
            if (heading / 1000 <= 640) {
              return;
            }
            reach = -(ball.y - 82000) * 1000 / MathUtil.sineTable[heading / 1000];
          } else {
            if (heading / 1000 >= 640) {
              return;
            }
            reach = (1334000 - ball.y) * 1000 / MathUtil.sineTable[heading / 1000];
          }
          int landX = ball.x + reach * MathUtil.cosineTable[heading / 1000] / 1000;
          goalX = landX;
          if (landX < 344000) {
            goalX = 344000;
            return;
          }
          if (landX > 544000) {
            goalX = 544000;
            return;
          }
          int delay = ball.estimateTimeTo(this.team) + MiscUtils.nextRandom(100 - SoccerGame.teams[other].slots[0].nerveStat) * 10;
          if (delay < 0) {
            delay = 0;
          }
          Racer goalkeeper = SoccerGame.teams[other].slots[0];
          goalkeeper.saveTimer = delay;
          goalkeeper.saveHeight = ball.predictHeight(delay);
        }
      }
    }
  }

  /**
   * Starts a slide (state 13).
   *
   * @return {@code true} if the slide was started
   */
  public boolean startSlide() {
    if (this.state != 13 && this.state != 14 && this.state != 3 && this.state != 5) {
      Racer holder = SoccerGame.ball.holder;
      if (holder != null && holder.equals(this)) {
        return false;
      }
      // While the hold timer is between 1 and 4500, control 2 racers cannot slide. This leaves
      // only the first 500 after a catch.
      if (this.team.control == 2 && holdTimer > 0 && holdTimer <= 4500) {
        return false;
      }
      this.setState(13);
      this.frame = 0;
      if (this.role == 1 && this.saveTimer > 0) {
        int reach = (int) MathUtil.distance(this.x / 100, this.y / 100, goalX / 100, this.y / 100);
        if (reach * 100 > 30000) {
          this.speed = 4500;
        } else {
          this.speed = reach * 10000 / 30000;
        }
      } else {
        this.speed = 6000;
      }
      this.turnRate = 0;
      this.z = -8000;
      SoccerGame.sfx.playSound(11);
      return true;
    }
    return false;
  }

  /**
   * Returns the collision width (a falling racer gives a tighter box).
   */
  @Override
  public int getWidth() {
    if (this.state != 14) {
      return 36;
    }
    return 34;
  }

  /**
   * Subtracts one decay step from the current speed limit and clamps to 0.
   */
  public void decelerate() {
    if (this.speed > 0) {
      this.speed -= decayStep;
      if (this.speed < 0) {
        this.speed = 0;
      }
    } else if (this.state == 1) {
      // A racer in state 1 that has reached zero speed drops back to standing.
      this.setState(0);
    }
  }

  /**
   * Returns the height of the current animation frame.
   */
  @Override
  public int getHeight() {
    int state = this.state;
    if (state != 13) {
      if (state != 14) {
        return 20;
      }
      return 32;
    }
    return 24;
  }

  /**
   * Sets the target heading toward the ball's current position.
   */
  public void faceBall() {
    int angle = MathUtil.quadrantAngle(this.x, this.y, SoccerGame.ball.x, SoccerGame.ball.y, 1280) * 1000;
    this.turnTo(angle);
  }

  /**
   * Sets the target heading toward the given point.
   */
  public void faceTowards(int x, int y) {
    this.turnTo(MathUtil.quadrantAngle(this.x, this.y, x, y, 1280) * 1000);
  }

  /**
   * Main per-tick update for this racer: timers, movement, animation, passes, shots,
   * ball carrying and energy.
   */
  public void tick() {
    // A sent-off racer walks off to X -100000. Past X -50000 it stops and skips the rest of tick,
    // unless it is SoccerGame.corner. That racer clears corner and still gets this one full tick.
    if (this.isOut) {
      if (this.x >= -50000) {
        this.moveTo(-100000, this.y);
      } else {
        if (!this.equals(SoccerGame.corner)) {
          this.setState(0);
          this.moveState = 0;
          return;
        }
        SoccerGame.corner = null;
      }
    }
    if (this.contactCooldown > 0) {
      this.contactCooldown -= SoccerGame.frameDelta;
      if (this.contactCooldown < 0) {
        this.contactCooldown = 0;
      }
    }
    if (this.saveTimer > 0) {
      this.saveTimer -= SoccerGame.frameDelta;
      if (this.saveTimer < 0) {
        this.saveTimer = 0;
      }
      // A keeper's dive is cancelled as soon as any racer has the ball attached.
      if (SoccerGame.ball.attached != null && this.role == 1) {
        this.saveTimer = 0;
      }
    }
    // Only the racer actually holding the ball counts the shared timer down. Without this guard,
    // every role 1 racer would shorten it each tick.
    if (holdTimer > 0 && this.role == 1 && this.equals(SoccerGame.ball.holder)) {
      holdTimer -= SoccerGame.frameDelta;
      if (holdTimer <= 0) {
        // The timer is held at 1 instead of 0 so it stays positive. startShot then takes the
        // hold-release branch, and the shot block below kicks with that branch's power.
        // releaseBall sets it to 0 afterwards, because this role 1 racer still has the
        // ball. On later ticks startShot returns early because isShooting is already set.
        holdTimer = 1;
        this.startShot();
      } else if (this.team.control == 2) {
        this.moveState = 2;
      }
    }
    if (this.crossWait > 0) {
      this.crossWait -= SoccerGame.frameDelta;
      if (this.crossWait < 0) {
        this.crossWait = 0;
      }
    }
    if (this.recoverTimer > 0) {
      this.recoverTimer -= SoccerGame.frameDelta;
      if (this.recoverTimer < 0) {
        this.recoverTimer = 0;
      }
    }
    if (this.team.control == 2 && !this.equals(SoccerGame.kicker)) {
      long dist = this.distanceTo(SoccerGame.ball);
      // Positions are divided by 100 before MathUtil.distance and the result multiplied back, so
      // distances have 100-unit precision.
      long fromStart = MathUtil.distance(SoccerGame.ball.prevX / 100, SoccerGame.ball.prevY / 100, this.x / 100, this.y / 100) * 100L;
      long fromLanding = MathUtil.distance(SoccerGame.ball.meetX / 100, SoccerGame.ball.meetY / 100, this.x / 100, this.y / 100) * 100L;
      if (this.crossWait > 0) {
        int ballHeight = SoccerGame.ball.z;
        if (ballHeight > 60000 && ballHeight < 120000 && dist < 110000L && fromStart > dist && fromLanding < 120000L && this.distanceToOpponent() < 40000L) {
          this.jump();
        }
      } else {
        int ballHeight = SoccerGame.ball.z;
        // A lofted ball in the 60000..140000 height band, coming closer and within 30000 of
        // meetX/meetY, is met with a jump when an opponent is within 40000. Otherwise the racer
        // runs to it. A racer with crossWait uses the wider 120000 radius and only jumps.
        if (ballHeight > 60000 && ballHeight < 140000 && dist < 110000L && fromStart > dist && fromLanding < 30000L) {
          if (this.distanceToOpponent() < 40000L) {
            this.jump();
          } else {
            this.moveTo(SoccerGame.ball.landingX, SoccerGame.ball.landingY);
          }
        }
      }
    }
    // moveState 3 lasts one tick after stopping. It then becomes 0, so the racer turns to face the
    // ball on the next tick.
    if (this.moveState == 3) {
      this.moveState = 0;
    }
    if (SoccerGame.ball != null && this.moveState == 0 && !this.equals(SoccerGame.ballCarrier) && !this.equals(SoccerGame.controlledPlayer) && this.state != 3) {
      this.turnTo(MathUtil.quadrantAngle(this.x, this.y, SoccerGame.ball.x, SoccerGame.ball.y, 1280) * 1000);
    }
    if (this.equals(SoccerGame.controlledPlayer)) {
      this.moveState = 0;
    }
    if (this.state == 0 || this.state == 1) {
      this.frame = this.animTime / 120 % animFrames[this.state].length;
    }
    if (this.state == 0 && this.moveState == 0) {
      this.targetX = this.x;
      this.targetY = this.y;
    }
    if (this.equals(SoccerGame.kicker)) {
      if (this.hasKicked) {
        if (!SoccerGame.kicker.equals(SoccerGame.ball.holder)) {
          this.contactCooldown = 0;
          SoccerGame.kicker = null;
          this.hasKicked = false;
        } else {
          if (this.team.direction == 0) {
            this.targetX = this.x;
            this.targetY = this.y + 100000;
          } else {
            this.targetX = this.x;
            this.targetY = this.y - 100000;
          }
          this.setState(1);
          this.turnTo(MathUtil.quadrantAngle(this.x, this.y, this.targetX, this.targetY, 1280000));
          this.contactCooldown = SoccerGame.frameDelta * 40;
        }
      }
      switch (this.state) {
        case 8:
        case 10:
        case 11:
        case 12:
          this.frame = this.animTime / 120;
          if (this.frame > animFrames[this.state].length - 1) {
            this.frame = animFrames[this.state].length - 1;
            this.animTime = (animFrames[this.state].length - 4) * 120;
          } else {
            this.animTime += SoccerGame.frameDelta;
          }
          if (SoccerGame.kicker.equals(SoccerGame.ball.holder)) {
            return;
          }
          this.setState(0);
          SoccerGame.kicker = null;
          break;
        default:
          break;
      }
    }
    if (this.moveState == 1) {
      if (this.state != 13 && this.state != 14 && this.state != 6 && this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5) {
        // Within 6000 of the target the racer snaps onto it.
        if ((int) MathUtil.distance(this.x / 100, this.y / 100, this.targetX / 100, this.targetY / 100) * 100 <= 6000) {
          this.x = this.targetX;
          this.y = this.targetY;
          this.moveState = 2;
          if (this.stopOnArrival) {
            this.speed = 0;
            this.state = 0;
            this.moveState = 0;
          }
        } else {
          this.turnTo(MathUtil.quadrantAngle(this.x, this.y, this.targetX, this.targetY, 1280) * 1000);
          this.accelerateLimited();
        }
      }
    }
    if (this.state == 0 && this.speed > 0) {
      this.speed = 0;
      this.moveState = 0;
    }
    if (this.moveState == 2) {
      this.decelerate();
      if (this.state == 0) {
        this.moveState = 3;
      }
    }
    int turn = this.turnRate;
    if (turn != 0) {
      if (this.state != 13 && this.state != 14 && this.state != 5 && this.state != 3) {
        if (this.hasBall && turn != 0) {
          // While carrying the ball, the turn rate depends on shootStat: shoot 70 gives (7 + 3) *
          // 320 = 3200 per frameDelta, against turnStep's 2560. The sign of the turn is kept.
          int rate = (this.shootStat / 10 + 3) * 320 * SoccerGame.frameDelta;
          turn = turn / MathUtil.abs(turn) * rate;
        }
        this.turnRate = turn;
        // When less than one step remains, the heading jumps to the target, so the turn never
        // overshoots.
        if (MathUtil.circularDistance(this.heading, this.targetHeading, 1280000) < MathUtil.abs(turn)) {
          this.turnRate = 0;
          this.heading = this.targetHeading;
          turn = 0;
        }
        this.heading = (this.heading + 1280000 + turn) % 1280000;
        // While more than 80000 off target, each tick drains drainStep from the speed, provided
        // the speed is at least that large.
        if (MathUtil.circularDistance(this.targetHeading, this.heading, 1280000) >= 80000) {
          int speed = this.speed;
          if (speed >= drainStep && (this.speed = speed - drainStep) < 0) {
            this.speed = 0;
            this.setState(0);
          }
        }
        // Running into a loose ball pushes it away
        if (SoccerGame.restartCode == 0 && holdTimer == 0) {
          Racer attached = SoccerGame.ball.attached;
          if ((attached == null || this.equals(attached)) && this.state != 13 && this.contactCooldown == 0) {
            Ball ball = SoccerGame.ball;
            if (ball.power < 5000 && ball.z <= this.getHalfHeight() && this.distanceTo(SoccerGame.ball) < 25000L) {
              int away = MathUtil.quadrantAngle(ball.x, ball.y, this.x, this.y, 1280) * 1000;
              SoccerGame.ball.power = 2000;
              SoccerGame.ball.redirect(away);
              markOffside(away);
            }
          }
        }
      }
    }
    if (this.state == 6) {
      int time = this.animTime;
      this.frame = time / 120;
      this.speed = chargeStep;
      if (SoccerGame.kicker == null) {
        if (SoccerGame.restartCode != 13 && SoccerGame.restartCode != 14 && SoccerGame.restartCode != 17) {
          this.moveState = 2;
        }
      }
      // The kick pose lasts animFrames[6].length * 120 = 480 before the racer runs again.
      if (time >= animFrames[this.state].length * 120) {
        this.setState(1);
      }
    }
    if (this.state == 2) {
      int time = this.animTime;
      this.frame = time / 120;
      if (time >= animFrames[this.state].length * 120) {
        this.willFall = false;
        // A keeper still moving at half cruise speed or more, facing within 45 degrees
        // of the X axis, goes to state 5; otherwise it goes to state 3. willFall is drawn only
        // when no hold is running. With nerve 80 it comes up about 40 times in 120.
        if (this.role == 1 && this.speed >= this.cruiseSpeed / 2) {
          int facing = this.heading;
          if (facing >= 1120000 || facing <= 160000 || facing >= 480000 && facing <= 800000) {
            this.setState(5);
            if (holdTimer == 0) {
              this.willFall = MiscUtils.nextRandom(120) >= this.nerveStat;
            }
          } else {
            this.setState(3);
          }
        } else {
          this.setState(3);
        }
      }
      this.z = 0;
    } else if (this.state != 3 && this.state != 5) {
      if (this.state == 4) {
        int time = this.animTime;
        this.frame = time / 120;
        if (time >= animFrames[this.state].length * 120) {
          if (this.speed > 0) {
            this.setState(1);
          } else {
            this.resetMode();
          }
        }
        this.z = 0;
      }
    } else {
      int time = this.animTime;
      this.frame = time / (650 / animFrames[3].length);
      if (this.frame > animFrames[3].length - 1) {
        this.frame = animFrames[3].length - 1;
      }
      if ((time < 650 || this.willFall) && (!this.willFall || this.z != -8000)) {
        // This is a parabola in animTime. At time 325 it gives (1056 - 528) * 60 = 31680. At time
        // 650 it is back to 0, which is why 650 ends the arc unless willFall is set.
        int lift = (time * 3250 / 1000 - time * 5 * time / 1000) * 60;
        this.z = lift;
        if (this.willFall) {
          if (lift < -8000) {
            this.z = -8000;
          }
        } else if (lift < 0) {
          this.z = 0;
        }
        int x = this.x;
        if (x > 378000 && x < 509000) {
          int y = this.y;
          // Inside the X band 378000..509000 and near either end line, the racer's top (height +
          // getHalfHeight) is kept at or below 46000.
          if ((y > 60000 && y <= 84000 || y > 1332000 && y < 1355000) && this.z > 46000 - this.getHalfHeight()) {
            this.z = 46000 - this.getHalfHeight();
          }
        }
      } else if (this.willFall) {
        // A risen racer ends the arc by falling into state 14. If it still has the ball it may
        // lose it, kicked at 20 degrees (71111).
        this.speed = 3000;
        if (this.heldBall != null && MiscUtils.nextRandom(120) >= this.nerveStat) {
          this.heldBall.kick(this.heading, 71111, MiscUtils.nextRandom(5) * 200 + 1000 + this.speed);
          markOffside(this.heading);
          this.releaseBall();
          SoccerGame.cameraTarget = SoccerGame.ball;
          this.contactCooldown = SoccerGame.frameDelta * 28;
          lastToucher = this;
        }
        lastKicker = null;
        this.setState(14);
        this.turnRate = 0;
        this.frame = 0;
        if (this.role == 1) {
          // nerve 80 gives a fall of (20 - 8) * 50 = 600.
          this.fallTimer = (20 - this.nerveStat / 10) * 50;
        } else {
          this.fallTimer = 700;
        }
      } else {
        this.setState(4);
      }
    }
    if (this.state == 13) {
      if (this.role == 1 && this.saveTimer > 0) {
        this.speed -= brakeStep;
        if (this.speed < 1000) {
          this.speed = 1000;
        }
      } else {
        this.speed -= coastStep;
        if (this.speed <= 1000) {
          this.speed = 0;
          this.resetMode();
          this.z = 0;
          // recoverTimer is the value rateFoul later compares against when judging repeated
          // fouls.
          this.recoverTimer = recoverTimes[SoccerGame.judgeLevel];
        }
      }
    }
    if (this.state == 14) {
      this.speed -= slowStep;
      if (this.speed <= 0) {
        this.speed = 0;
      }
      int time = this.animTime;
      // The fall arc starts at -8000, peaks near time 150 at (225 - 112) * 60 - 8000 = -1220, and
      // is back at -8000 by time 300.
      this.z = (time * 1500 / 1000 - time * 5 * time / 1000) * 60 - 8000;
      if (this.z < -8000) {
        this.z = -8000;
      }
      this.fallTimer -= SoccerGame.frameDelta;
      if (this.fallTimer < 0) {
        this.fallTimer = 0;
        this.z = 0;
        this.resetMode();
      }
    }
    if (this.state != 2 && this.state != 3 && this.state != 4 && this.state != 5 && this.state != 13 && this.state != 14) {
      this.z = 0;
    }
    if (this.heldBall != null && lastKicker != null && !lastKicker.team.equals(this.team)) {
      lastKicker = null;
    }
    // Cross
    if (this.isCrossing && MathUtil.circularDistance(this.heading, this.targetHeading, 1280000) <= 160000 && this.hasBall && this.heldBall != null) {
      this.setState(6);
      this.moveState = 0;
      int power;
      // crossTarget is shared by all racers. -1 sends the cross to the fixed point at 9000..9900
      // power and 43 degrees (152888).
      if (crossTarget == -1) {
        power = MiscUtils.nextRandom(10) * 100 + 9000;
        this.heldBall.elevation = 152888;
      } else {
        int dist = (int) this.team.slots[crossTarget].distanceTo(this);
        this.heldBall.elevation = 142222;
        // The launch speed comes from the projectile range d = v^2 * sin(2a) / g, with 2 * cos *
        // sin standing in for sin(2a) at the fixed 40 degree angle (142222). The root is then
        // scaled by 165.
        power = (int) MathUtil.sqrtScaled((long) dist * Ball.gravity[this.heldBall.ballType] / 1000L / (MathUtil.cosineTable[142222 / 1000 % 1280] * 2 * MathUtil.sineTable[142222 / 1000 % 1280] / 1000), 1L) * 165;
        Racer mate = this.team.slots[crossTarget];
        // The aim leads the receiver by speed * 5 along its attacking direction. The receiver
        // is then stopped so it waits for the ball, and crossWait 2000 routes it through the
        // crossWait branch of the lofted-ball logic.
        this.targetHeading = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, mate.x, mate.y + mate.speed * 5 * (this.team.direction == 0 ? -1 : 1), 1280) * 1000;
        Racer receiver = this.team.slots[crossTarget];
        receiver.speed = 0;
        receiver.moveState = 2;
        receiver.setState(0);
        this.team.slots[crossTarget].crossWait = 2000;
      }
      // targetHeading was set directly above because turnTo is locked while isCrossing is true. The
      // kick must come before releaseBall, which clears heldBall.
      this.heldBall.kick(this.targetHeading, this.heldBall.elevation, power);
      markOffside(this.targetHeading);
      this.releaseBall();
      if (crossTarget >= 0) {
        Racer receiver = this.team.slots[crossTarget];
        SoccerGame.ballCarrier = receiver;
        lastReceiver = receiver;
        receiver.speed = 0;
      } else {
        SoccerGame.ballCarrier = null;
        lastReceiver = null;
      }
      lastKicker = this;
      SoccerGame.cameraTarget = SoccerGame.ball;
      SoccerGame.sfx.playSound(12);
      lastToucher = this;
    }
    // Shot
    if (this.isShooting && MathUtil.circularDistance(this.heading, this.targetHeading, 1280000) <= 213333 && this.hasBall && this.heldBall != null) {
      this.setState(6);
      this.moveState = 0;
      if (this.role == 1 && holdTimer > 0) {
        // 231111 is 65 degrees. A hold release uses dribble * (38..40) + 11200 power and skips the
        // keeper prediction.
        this.heldBall.elevation = 231111;
        int power = this.dribbleStat * (MiscUtils.nextRandom(3) + 38) + 11200;
        this.contactCooldown = SoccerGame.frameDelta * 2;
        this.speed = 0;
        this.heldBall.kick(this.targetHeading, this.heldBall.elevation, power);
      } else {
        int range = MapCamera.distanceToGoal(this.heldBall.x, this.heldBall.y, this.team.direction) / 1000;
        int capped = range > 500 ? 500 : range;
        int otherSide = this.team.direction == 0 ? 1 : 0;
        // The elevation in degrees is a random spread, wider for low stamina, plus the range
        // divided by 13, 15, 17 or 19. It is clamped to 15..42, and to at most 20 when the ball is
        // in the bottom zone of the other side. Example: dribble 80 at elevation 20 gives power
        // 1500 + 8800 - 240 = 10060, later clamped to 4000..11000.
        int elevation = MiscUtils.nextRandom((100 - this.staminaStat) / 5 + 10) + capped / (MiscUtils.nextRandom(4) * 2 + 13);
        if (elevation < 15) {
          elevation = 15;
        }
        if (elevation > 42) {
          elevation = 42;
        }
        if (elevation > 20 && MapCamera.inGoalArea(this.heldBall.x, this.heldBall.y, otherSide)) {
          elevation = 20;
        }
        this.heldBall.elevation = elevation * 1280000 / 360;
        int power = (this.dribbleStat - 50) * 50 + 8800 - elevation * 12;
        if (this.heldBall.z > 20000) {
          int base = MiscUtils.nextRandom(3) * 100 + 9500;
          power = (this.dribbleStat - 50) * 40 + base;
          // Above height 20000 the spin is 0 or plus or minus 40000, 53333 or 80000, wrapped into
          // 0..1279999.
          this.heldBall.elevation = ((MiscUtils.nextRandom(3) - 1) * 320000 / ((MiscUtils.nextRandom(3) + 2) * 2) + 1280000) % 1280000;
        }
        if (power > 11000) {
          power = 11000;
        }
        if (power < 4000) {
          power = 4000;
        }
        this.heldBall.kick(this.targetHeading, this.heldBall.elevation, power);
        alertKeeper(this.heldBall, this.team.direction);
        markNearby(20000, SoccerGame.frameDelta * 4);
      }
      markOffside(this.targetHeading);
      this.releaseBall();
      SoccerGame.cameraTarget = SoccerGame.ball;
      SoccerGame.controlledPlayer = null;
      SoccerGame.ballCarrier = null;
      lastKicker = this;
      SoccerGame.sfx.playSound(12);
      lastToucher = this;
      if (MapCamera.inAttackingThird(this)) {
        SoccerGame.sfx.playIfIdleAtVolume(14, 500, SoccerGame.music.volume);
      }
    }
    // Pass
    if (this.isPassing && (this.heading == this.targetHeading || this.laneDistance[this.bestIndex] < 120000) && this.hasBall) {
      if (this.heldBall != null && (this.team.control == 1 || this.heldBall.z == 0)) {
        this.setState(6);
        this.moveState = 0;
        int time = this.laneDistance[this.bestIndex];
        int raw = time / 1000 * 40 / 200 + 1;
        int elevation = time < 400000 ? 14 : raw > 40 ? 40 : raw;
        int angle = elevation * 1280000 / 360;
        this.heldBall.elevation = angle;
        // Same range formula as the cross. It is solved for three quarters of the lane distance,
        // at 14 degrees for lanes under 400000 and 40 degrees otherwise. Example: lane 600000
        // gives raw 600 * 40 / 200 + 1 = 121, capped to 40. The resulting power is clamped to
        // 7000..9000.
        long scaled = time * 3L / 4L * Ball.gravity[this.heldBall.ballType] / 1000L;
        int root = (int) MathUtil.sqrtScaled(scaled / (MathUtil.cosineTable[angle / 1000 % 1280] * 2 * MathUtil.sineTable[angle / 1000 % 1280] / 1000), 1L);
        int power;
        if (this.laneDistance[this.bestIndex] < 400000) {
          power = root * GameTables.passPowers[Squad.ranks[GameTables.yearTeams[SoccerGame.year][this.team.teamIndex]]];
        } else {
          power = root * 140;
        }
        if (power > 9000) {
          power = 9000;
        }
        if (power < 7000) {
          power = 7000;
        }
        if (this.team.control == 2 || SoccerGame.autoGame) {
          Racer mate = this.team.slots[this.bestIndex];
          int passTime = this.laneDistance[this.bestIndex];
          // The aim leads a moving mate by its heading times speed / 500 * passTime / 25000.
          this.laneAngle[this.bestIndex] = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, mate.x + MathUtil.cosineTable[mate.heading / 1000 % 1280] * mate.speed / 500 * passTime / 25000, mate.y + MathUtil.sineTable[mate.heading / 1000 % 1280] * mate.speed / 500 * passTime / 25000, 1280) * 1000;
        } else {
          this.laneAngle[this.bestIndex] = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, this.team.slots[this.bestIndex].x, this.team.slots[this.bestIndex].y, 1280) * 1000;
        }
        this.heldBall.kick(this.laneAngle[this.bestIndex], this.heldBall.elevation, power);
        markOffside(this.laneAngle[this.bestIndex]);
        this.releaseBall();
        Racer receiver = this.team.slots[this.bestIndex];
        SoccerGame.ballCarrier = receiver;
        lastReceiver = receiver;
        receiver.speed = 0;
        lastKicker = this;
        SoccerGame.cameraTarget = SoccerGame.ball;
        this.contactCooldown = SoccerGame.frameDelta * 8;
        markNearby(30000, 500);
        SoccerGame.sfx.playSound(12);
        lastToucher = this;
      }
    }
    if (this.hasBall && this.heldBall != null && this.contactCooldown == 0) {
      SoccerGame.ballCarrier = this;
      SoccerGame.cameraTarget = this;
      if (holdTimer > 0 && this.role == 1 && this.equals(this.heldBall.holder)) {
        if (!MapCamera.inPenaltyArea(this.x, this.y, this.team.direction)) {
          this.keeperKick();
        } else {
          Ball held = this.heldBall;
          // The held ball sits getHalfWidth ahead of the holder. Its height moves 100 per
          // frameDelta towards 250 per frameDelta above the holder's height, without overshooting.
          held.x = this.x + MathUtil.cosineTable[this.heading / 1000 % 1280] * held.getHalfWidth() / 1000;
          held.y = this.y + MathUtil.sineTable[this.heading / 1000 % 1280] * held.getHalfWidth() / 1000;
          int ballHeight = held.z;
          int ownHeight = this.z;
          int delta = SoccerGame.frameDelta;
          if (ballHeight < delta * 250 + ownHeight) {
            held.z = ballHeight + delta * 100;
            if (held.z > delta * 250 + this.z) {
              held.z = this.z + delta * 250;
            }
          } else if (ballHeight > ownHeight + delta * 250) {
            held.z = ballHeight - delta * 100;
            if (held.z < delta * 250 + this.z) {
              held.z = this.z + delta * 250;
            }
          }
          held.power = 0;
          lastToucher = this;
        }
      } else if (this.state != 3 && this.state != 5) {
        if (this.contactCooldown == 0) {
          Ball held = this.heldBall;
          held.heading = this.heading;
          held.power = 1000;
          if (held.z < 0) {
            held.z = 0;
          }
          held.redirect(held.heading);
          markOffside(this.heldBall.heading);
          lastToucher = this;
        }
      } else {
        if (this.heldBall.contact == 1) {
          int roll = MiscUtils.nextRandom(5);
          long goalDist;
          if (this.team.direction == 0) {
            // The goal points are (444000, 95000) and (444000, 1320000), at 100-unit precision.
            goalDist = MathUtil.distance(this.x / 100, this.y / 100, 4440L, 950L) * 100L;
          } else {
            goalDist = MathUtil.distance(this.x / 100, this.y / 100, 4440L, 13200L) * 100L;
          }
          if (goalDist > 180000L) {
            this.heldBall.elevation = this.heldBall.elevation * 4 / 5;
            // 35555 is 10 degrees. A flatter header is sent at 1240000, which is 40000 below
            // level.
            if (this.heldBall.elevation < 35555) {
              this.heldBall.elevation = 1240000;
            }
            int[] nearest = Board.nearestIndices(this.team.slots, this.x, this.y, 4, true, false);
            int pick;
            for (pick = 1; pick < 4; pick++) {
              // Starting at 1 skips the nearest entry. The first of the next three mates level
              // with or ahead of the header is chosen, three times in four, and the power is
              // clamped to 3000..6000.
              if (this.team.direction == 0 && this.team.slots[nearest[pick]].y <= this.y || this.team.direction == 1 && this.team.slots[nearest[pick]].y >= this.y) {
                break;
              }
            }
            int power;
            if (pick < 4 && MiscUtils.nextRandom(4) != 0) {
              Racer mate = this.team.slots[nearest[pick]];
              this.heldBall.heading = MathUtil.quadrantAngle(this.x, this.y, mate.x, mate.y, 1280) * 1000;
              long scaled = this.distanceTo(this.team.slots[nearest[pick]]) * Ball.gravity[this.heldBall.ballType] / 1000L;
              int angle = this.heldBall.elevation;
              power = (int) MathUtil.sqrtScaled(scaled / (MathUtil.cosineTable[angle / 1000 % 1280] * 2 * MathUtil.sineTable[angle / 1000 % 1280] / 1000), 1L) * 135;
            } else {
              if (this.team.direction == 0 && this.heldBall.heading < 640000 || this.team.direction == 1 && this.heldBall.heading > 640000) {
                this.heldBall.heading = (this.heldBall.heading + 640000 + (MiscUtils.nextRandom(7) - 3) * MiscUtils.nextRandom(5)) % 1280000;
              }
              power = this.heldBall.power * 3 / 4 + this.speed;
            }
            if (power > 6000) {
              power = 6000;
            }
            if (power < 3000) {
              power = 3000;
            }
            this.heldBall.power = power;
          } else {
            if (this.team.direction == 0) {
              if (SoccerGame.options.getValue(1, 1) != 1 && this.team.control != 2) {
                this.heldBall.heading = 960000;
              } else {
                this.heldBall.heading = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, Course.topAimX, Course.topAimY, 1280) * 1000;
              }
            } else if (SoccerGame.options.getValue(1, 1) != 1 && this.team.control != 2) {
              this.heldBall.heading = 320000;
            } else {
              this.heldBall.heading = MathUtil.quadrantAngle(this.heldBall.x, this.heldBall.y, Course.bottomAimX, Course.bottomAimY, 1280) * 1000;
            }
            // Near goal the header aims down at 30 degrees (1173334) with 9000..9400 power, down
            // at 15 degrees (1226667) with 8000..8400, or up at 11.25 degrees (40000) with
            // 7000..7400.
            if (roll <= 1) {
              this.heldBall.elevation = 1173334;
              this.heldBall.power = MiscUtils.nextRandom(5) * 100 + 9000;
            } else if (roll <= 3) {
              this.heldBall.elevation = 1226667;
              this.heldBall.power = MiscUtils.nextRandom(5) * 100 + 8000;
            } else if (roll == 4) {
              this.heldBall.elevation = 40000;
              this.heldBall.power = MiscUtils.nextRandom(5) * 100 + 7000;
            }
            alertKeeper(this.heldBall, this.team.direction);
          }
          this.heldBall.kick(this.targetHeading = this.heldBall.heading, this.heldBall.elevation, this.heldBall.power);
          markOffside(this.heldBall.heading);
          this.contactCooldown = SoccerGame.frameDelta * 8;
          SoccerGame.ballReset = this;
          markNearby(20000, 100);
          SoccerGame.sfx.playSound(4);
        }
        lastToucher = this;
        SoccerGame.cameraTarget = SoccerGame.ball;
        SoccerGame.ballCarrier = null;
        this.releaseBall();
      }
    }
    // Dribbling
    if (this.hasBall && this.heldBall != null && holdTimer == 0 && this.contactCooldown == 0) {
      SoccerGame.ballCarrier = this;
      SoccerGame.cameraTarget = this;
      int toBall = MathUtil.quadrantAngle(this.x, this.y, this.heldBall.x, this.heldBall.y, 1280) * 1000;
      // If the racer faces 90 degrees or more away from the ball, the ball is sent the opposite
      // way from the racer-to-ball direction. Otherwise it follows the heading plus that offset.
      if (MathUtil.circularDistance(this.heading, toBall, 1280000) >= 320000) {
        this.heldBall.heading = (toBall + 640000) % 1280000;
      } else {
        int offset = MathUtil.signedCircularOffset(toBall, this.heading, 1280000);
        this.heldBall.heading = (this.heading + offset + 1280000) % 1280000;
      }
      if (this.turnRate > 0) {
        this.heldBall.heading = this.targetHeading;
      }
      if (this.heldBall.contact == 1) {
        if (this.dribbleSoundTimer == 0) {
          SoccerGame.sfx.playSound(MiscUtils.nextRandom(2) + 4);
          // dribbleSoundTimer throttles the dribble sound to one every 400..409.
          this.dribbleSoundTimer = MiscUtils.nextRandom(10) + 400;
        }
        this.heldBall.elevation = 0;
        if (this.speed > 0) {
          // The dribble push is three fifths of running speed, and never less than 2000.
          this.heldBall.power = this.speed * 3 / 5;
          if (this.heldBall.power < 2000) {
            this.heldBall.power = 2000;
          }
        } else {
          this.heldBall.power = 2000;
        }
        this.heldBall.kick(this.heldBall.heading, 0, this.heldBall.power);
        markOffside(this.heldBall.heading);
      }
      lastToucher = this;
    }
    this.dribbleSoundTimer -= SoccerGame.frameDelta;
    if (this.dribbleSoundTimer <= 0) {
      this.dribbleSoundTimer = 0;
    }
    // A ball 18000 or more away is no longer held.
    if (this.heldBall != null && this.distanceTo(this.heldBall) >= 18000L) {
      this.releaseBall();
    }
    int dx = this.deltaX();
    int dy = this.deltaY();
    this.travel += this.speed * SoccerGame.frameDelta / 25;
    int drain = 0;
    if (this.speed > 0) {
      drain = SoccerGame.frameDelta * 2800 / 25;
    }
    // Energy only changes in restartCode 0 with staminaMode 1..3 and a positive matchClock; staminaMode
    // indexes drainDivisors. Racers other than the ball target recover energy, while the ball
    // target and controlledPlayer spend it. The reserve always shrinks, and energy never exceeds it.
    if (SoccerGame.restartCode == 0 && SoccerGame.staminaMode != 0 && SoccerGame.matchClock > 0) {
      if (!this.equals(SoccerGame.ballCarrier) && !this.equals(SoccerGame.controlledPlayer)) {
        this.energy += drain / drainDivisors[SoccerGame.staminaMode] * 3 * (this.passStat + 10) / 100;
      } else {
        this.energy -= drain / drainDivisors[SoccerGame.staminaMode] * 1000 / (this.passStat + 10);
        if (this.energy <= 0 && this.reserve >= this.maxEnergy * 20 / 100) {
          this.reserve -= drain / drainDivisors[SoccerGame.staminaMode] / 5;
        }
      }
      this.reserve -= drain / drainDivisors[SoccerGame.staminaMode] * 3 / 5;
      if (this.reserve <= 0) {
        this.reserve = 0;
      }
      if (this.energy > this.reserve) {
        this.energy = this.reserve;
      }
      if (this.energy < this.reserve * 40 / 100) {
        // Below 40% of reserve, speed is rescaled from 90% to 100%. energy * 1000 / 40 / reserve
        // is 10 at the 40% mark and 5 at 20%, giving scale 95. An empty reserve gives 90.
        this.recalcSpeeds(this.reserve == 0 ? 90 : this.energy * 1000 / 40 / this.reserve + 90);
      }
    }
    this.x += dx;
    this.y += dy;
    if (this.equals(SoccerGame.controlledPlayer)) {
      this.targetX = this.x;
      this.targetY = this.y;
    }
    if (!this.equals(SoccerGame.kicker)) {
      // Targets are kept at least 10000 inside the X limits 34000..854000 and the Y limits
      // 82000..1334000. The kicker racer is exempt.
      if (this.targetX < 34000) {
        this.targetX = 44000;
      } else if (this.targetX > 854000) {
        this.targetX = 844000;
      }
      if (this.targetY < 82000) {
        this.targetY = 92000;
      } else if (this.targetY > 1334000) {
        this.targetY = 1324000;
      }
    }
    this.animTime += SoccerGame.frameDelta;
    // The counter wraps back to 0 after integer overflow.
    if (++this.ticks < 0) {
      this.ticks = 0;
    }
  }

  /**
   * Starts turning towards the given heading unless the racer is locked in an action.
   *
   * @param target the heading in fixed-point units (1280000 per full turn)
   */
  public void turnTo(int target) {
    // Jump, kick, slide and fall states keep their heading. State 3 only allows a new heading
    // below speed 1000.
    if (this.state != 5 && (this.state != 3 || this.speed < 1000) && this.state != 6 && this.state != 13 && this.state != 14 && !this.isPassing && !this.isShooting && !this.isCrossing) {
      int current = this.heading;
      if (current != target) {
        this.targetHeading = target;
        this.startHeading = current;
        this.turnRate = turnStep;
        // A clockwise gap up to half a turn (640000) turns with a positive step, a larger gap with
        // a negative one. turnRate then holds the signed turn per tick.
        this.turnRate = MathUtil.wrapIndex(current, target, 1280000) <= 640000 ? this.turnRate : -this.turnRate;
      }
    }
  }

  /**
   * Assigns this racer to a squad.
   *
   * @param index player index within the squad
   */
  public void assign(Squad squad, int index) {
    this.index = index;
    this.team = squad;
  }

  /**
   * Makes a goalkeeper holding the ball kick it out in its current heading.
   *
   * @return {@code true} if the ball was kicked
   */
  public boolean keeperKick() {
    Ball ball = this.heldBall;
    if (ball == null) {
      return false;
    }
    if (this.role != 1) {
      return false;
    }
    if (holdTimer == 0) {
      return false;
    }
    ball.kick(this.heading, 71111, this.speed + 1000);
    lastKicker = this;
    markOffside(this.heading);
    this.releaseBall();
    SoccerGame.cameraTarget = SoccerGame.ball;
    lastToucher = this;
    return true;
  }

  /**
   * Puts the racer into the falling state (14).
   *
   * @param speed speed while falling
   * @param height starting height
   * @param duration time until the racer gets up
   */
  public void fall(int speed, int height, int duration) {
    this.setState(14);
    this.turnRate = 0;
    this.speed = speed;
    this.z = height;
    this.frame = 0;
    this.fallTimer = duration;
  }

  /**
   * Calculates the X movement delta for this tick.
   *
   * @return delta for x
   */
  public int deltaX() {
    // heading / 1000 must already be wrapped into 0..1279. Example: table entry 1000, speed 3000
    // and frameDelta 20 give 1000 * 3000 * 20 / 25 / 1000 = 2400 per tick.
    return MathUtil.cosineTable[(this.turnRate > 0 ? this.startHeading : this.heading) / 1000] * this.speed * SoccerGame.frameDelta / 25 / 1000;
  }

  /**
   * Calculates the Y movement delta for this tick.
   *
   * @return delta for y
   */
  public int deltaY() {
    return MathUtil.sineTable[(this.turnRate > 0 ? this.startHeading : this.heading) / 1000] * this.speed * SoccerGame.frameDelta / 25 / 1000;
  }

  /**
   * Returns the distance to the nearest opponent.
   *
   * @return distance in world units
   */
  public long distanceToOpponent() {
    int other;
    if (this.team.side == 0) {
      other = 1;
    } else {
      other = 0;
    }
    int nearest = Board.nearestIndices(SoccerGame.teams[other].slots, this.x, this.y, 1, true, false)[0];
    return this.distanceTo(SoccerGame.teams[other].slots[nearest]);
  }

  /**
   * Returns the sprite-sheet row offset for the current frame and heading.
   *
   * @return row offset in pixels
   */
  public int spriteY() {
    int state = this.state;
    if (state != 13) {
      if (state != 14) {
        // Same frame number as spriteX, taken as (n % 12) * 20. In the heading 0 example, n =
        // 51 gives 3 * 20 = 60.
        int row = sequenceOrder[MathUtil.abs((this.heading + 80000) / 160000) % 8] * 8;
        return (row + animFrames[MathUtil.abs(this.state % animFrames.length)][MathUtil.abs(this.frame % animFrames[this.state].length)]) % 12 * 20;
      }
      return sequenceOrder[MathUtil.abs((this.heading + 80000) / 160000) % 8] % 6 * 32;
    }
    return sequenceOrder[MathUtil.abs((this.heading + 80000) / 160000) % 8] * 24;
  }
}
