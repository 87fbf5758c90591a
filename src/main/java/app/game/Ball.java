/*
 * Simulates a ball in flight, on the ground and while held, using integer units where 1280000 is a
 * full turn and sine and cosine tables are scaled by 1000. Per-type parameter arrays are indexed
 * by ballType, and slot 6 can be saved to and loaded from a Palette. kick and redirect use these
 * parameters to solve the arc for a landing point. update advances that arc each step, bounces the
 * ball by calling kick again and stops it when it slows. The velocity getters add the motion of an
 * attached racer that holds the ball, handleCollision picks that racer and sets contact, and
 * applyCurl turns heading and the landing point together.
 */
package app.game;

import app.engine.MathUtil;
import app.engine.MiscUtils;
import app.engine.Palette;

public class Ball extends Body {
    /**
     * Ten ball types; every parameter array below has one entry per type in this order, and index
     * 6 is the CUSTOM type that TuningOption edits and saveToStorage persists.
     */
    public static final String[] TYPE_NAMES = new String[]{"NORMAL", "NO CURVE", "BRAZUCO", "GRAVITY", "MAGIC", "NIRVANA", "CUSTOM", "JABULAMI", "TELST18", "AL RIHLAN"};

    /**
     * curling sets applyCurl's turn rate, so the 0 for NO CURVE gives no curl.
     */
    public static int[] curling = new int[]{2500, 0, 2500, 7500, 10000, 25000, 2500, 2500, 2500, 2500};
    /**
     * boundSpeed is the per-mille share of speed kept after each bounce in update, so 800 keeps
     * 80%.
     */
    public static int[] boundSpeed = new int[]{800, 800, 800, 600, 900, 1000, 800, 800, 800, 800};
    public static int[] sensitivity = new int[]{20000, 40000, 4000, 32000, 8000, 0, 20000, 4000, 4000, 4000};
    /**
     * gravity shapes the arc in kick, redirect, update and predictHeight; a larger value divides
     * the flight time, giving shorter flights.
     */
    public static int[] gravity = new int[]{10000, 10000, 8500, 17750, 7000, 20500, 5000, 8500, 8500, 8500};
    /**
     * image is a cell index that imageOffset multiplies by 14.
     */
    public static int[] image = new int[]{0, 1, 15, 3, 4, 5, 6, 2, 16, 17};
    /**
     * boundType selects the heading change that update applies on a bounce; 0 leaves heading
     * alone, and every built-in type uses 0.
     */
    public static int[] boundType = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Rows are the same array objects as the named fields, so writing through PARAMETER_TABLE, as
     * TuningOption does, changes those arrays; rows are 0 image, 1 curling, 2 boundSpeed, 3
     * sensitivity, 4 gravity, 5 boundType.
     */
    public static int[][] PARAMETER_TABLE = new int[][]{image, curling, boundSpeed, sensitivity, gravity, boundType};
    /**
     * One frame sequence per state, where 0 is set when the ball stops and 1 on a kick.
     */
    public static final int[][] FRAME_SEQUENCES = new int[][]{new int[]{0, 1, 2}, new int[]{0, 1, 2}};
    public int ballType;
    /**
     * landingX/landingY is where kick or redirect predicts the arc meets the ground; meetX/meetY
     * lies behind it along heading.
     */
    public int landingX;
    public int landingY;
    public int meetX;
    public int meetY;
    public int prevX;
    public int prevY;
    public int prevZ;
    /**
     * Height at the last kick; update and redirect measure the arc from here, not from the current
     * z.
     */
    public int launchHeight;
    /**
     * Dividing an angle by 1000 gives the sine/cosine table index; elevation is the launch angle
     * and flightAngle the current direction of travel.
     */
    public int heading;
    public int elevation;
    public int flightAngle;
    /**
     * power is the current speed, lowered by bounces; basePower is the speed of the last kick and
     * drives the arc height.
     */
    public int power;
    public int basePower;
    public int frameTicks;
    /**
     * This racer's speed is added to the ball's velocity only while the racer's heldBall is set.
     */
    public Racer attached;
    public boolean deadBall;
    /**
     * 0 means no contact, 1 overlapping some racer, 2 overlapping the attached racer.
     */
    public int contact = 0;
    public Racer holder;
    public Racer previousHolder;
    public Racer taker;


    /**
     * reset never touches holder or previousHolder, so the constructor clears them itself.
     */
    public Ball() {
        this.reset(false);
        this.holder = null;
        this.previousHolder = null;
    }

    /**
     * Writes the CUSTOM type's six parameters to keys 49–54 in PARAMETER_TABLE row order;
     * loadFromStorage reads the same keys back into the same slots.
     */
    public static void saveToStorage(Palette storage) {
        storage.setValue(0, 49, Ball.image[6]); // image
        storage.setValue(0, 50, Ball.curling[6]); // curling
        storage.setValue(0, 51, Ball.boundSpeed[6]); // boundSpeed
        storage.setValue(0, 52, Ball.sensitivity[6]); // sensitivity
        storage.setValue(0, 53, Ball.gravity[6]); // gravity
        storage.setValue(0, 54, Ball.boundType[6]); // boundType
    }

    /**
     * index is the ball type and param the row, e.g. lookupParameter(3, 4) returns gravity[3],
     * which is 17750.
     */
    public static int lookupParameter(int index, int param) {
        return Ball.PARAMETER_TABLE[param][index];
    }

    public static void loadFromStorage(Palette storage) {
        // Nothing is stored until the tuning options are first left; the built-in ball stays.
        if (storage.readBlock(0, 49) == null) {
            return;
        }
        Ball.image[6] = storage.getValue(0, 49); // image
        Ball.curling[6] = storage.getValue(0, 50); // curling
        Ball.boundSpeed[6] = storage.getValue(0, 51); // boundSpeed
        Ball.sensitivity[6] = storage.getValue(0, 52); // sensitivity
        Ball.gravity[6] = storage.getValue(0, 53); // gravity
        Ball.boundType[6] = storage.getValue(0, 54); // boundType
    }

    public void kick(int heading, int elevation, int power) {
        // Adding a full turn before the modulo maps headings from −1280000 upward into 0..1279999,
        // e.g. −320000 becomes 960000; abs brings lower values back to a positive angle.
        this.heading = MathUtil.abs((heading + 1280000) % 1280000);

        this.elevation = MathUtil.abs((elevation + 1280000) % 1280000);
        this.flightAngle = this.elevation;

        this.power = power;
        this.basePower = power;
        // animTime is reset here and not left to setState, because on a bounce state is already 1
        // and setState would keep the old time.
        this.animTime = 0;
        // The launch height is kept in launchHeight, and update measures its arc from it.
        int tangent1 = this.z;
        this.launchHeight = tangent1;
        int tangent2 = this.power;
        tangent2 *= this.power;
        tangent2 /= 1000;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];
        tangent2 /= 1000;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];

        tangent1 *= Ball.gravity[this.ballType];
        tangent1 *= 2;
        tangent1 /= 1000;
        tangent1 += tangent2;
        tangent2 = this.power;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];
        tangent2 /= 1000;
        // duration has the form (v·sinθ + sqrtScaled(v²·sin²θ + 2·g·h)) / g, the time the arc
        // takes to return to zero height, then is scaled by 1000 and divided by frameDelta to
        // count update steps; a negative result is clamped to 0.
        long time = (tangent2 + MathUtil.sqrtScaled(tangent1, 1L)) * 1000L;
        time /= Ball.gravity[this.ballType];
        time *= 1000L;
        time /= SoccerGame.frameDelta;
        int duration = (int) (time < 0 ? 0 : time);
        // landing point is computed without the attached racer's movement
        Racer savedAttached = this.attached;
        this.attached = null;
        // Per-step velocity times duration/1000 gives the travel until landing, e.g. 4000 per step
        // over a duration of 50000 moves 200000.
        int x = this.getVelocityX() * duration / 1000;
        int y = this.getVelocityY() * duration / 1000;
        this.landingX = x + this.x;
        this.landingY = y + this.y;
        // meetX/meetY sit 10 table units back from the landing point along heading.
        this.meetX = this.landingX - 10 * MathUtil.cosineTable[this.heading / 1000];
        this.meetY = this.landingY - 10 * MathUtil.sineTable[this.heading / 1000];
        this.attached = savedAttached;
        setState(1);
    }

    /**
     * Like kick, but it keeps basePower, launchHeight and animTime and reuses the current elevation.
     * Only heading and the landing point are recomputed. state is set directly, so animTime is
     * not reset.
     */
    public void redirect(int heading) {
        this.elevation = MathUtil.abs((this.elevation + 1280000) % 1280000);
        this.heading = MathUtil.abs((heading + 1280000) % 1280000);
        int tangent2 = this.basePower;
        tangent2 *= this.basePower;
        tangent2 /= 1000;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];
        tangent2 /= 1000;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];
        // This uses launchHeight, not the current z, so the new landing point matches the arc that
        // update measures from the last kick.
        int tangent3 = Ball.gravity[this.ballType];
        tangent3 *= 2;
        tangent3 *= this.launchHeight;
        tangent3 /= 1000;
        tangent3 += tangent2;
        tangent2 = this.basePower;
        tangent2 *= MathUtil.sineTable[this.elevation / 1000];
        tangent2 /= 1000;
        long time = (tangent2 + MathUtil.sqrtScaled(tangent3, 1L)) * 1000L;
        time /= Ball.gravity[this.ballType];
        time *= 1000L;
        time /= SoccerGame.frameDelta;
        int duration = (int) (time < 0 ? 0 : time);
        // landing point is computed without the attached racer's movement
        Racer savedAttached = this.attached;
        this.attached = null;
        int x = this.getVelocityX() * duration / 1000;
        this.landingX = x + this.x;
        int y = this.getVelocityY() * duration / 1000;
        this.landingY = y + this.y;
        this.meetX = this.landingX - 10 * MathUtil.cosineTable[this.heading / 1000];
        this.meetY = this.landingY - 10 * MathUtil.sineTable[this.heading / 1000];
        this.attached = savedAttached;
        this.state = 1;
    }

    public void setHolder(Racer holder) {
        // previousHolder moves only when a different non-null racer arrives; passing null clears
        // holder but keeps previousHolder.
        if (holder != null && !holder.equals(this.holder)) {
            this.previousHolder = this.holder;
        }
        this.holder = holder;
    }

    public void setBallType(int type) {
        this.ballType = type;
    }

    @Override
    public int getHalfHeight() {
        return 14000;
    }

    @Override
    public int getHalfWidth() {
        return 7000;
    }

    @Override
    public int getWidth() {
        return 14;
    }

    @Override
    public int getHeight() {
        return 14;
    }

    @Override
    public void setState(int newState) {
        // The check keeps repeated calls with the same state from restarting the animation clock.
        if (this.state != newState) {
            this.state = newState;
            this.animTime = 0;
        }
    }

    public void update() {
        // prevZ is taken first so it holds the height from before this step.
        this.prevZ = this.z;
        this.animTime = this.animTime + SoccerGame.frameDelta;
        // animTime serves as elapsed time in the arc formula, so it is held at zero or above.
        if (this.animTime < 0) {
            this.animTime = 0;
        }

        this.frameTicks = this.frameTicks + 1;
        // frameTicks cycles through sequence length × 50 ticks.
        this.frameTicks = this.frameTicks % (Ball.FRAME_SEQUENCES[this.state].length * 50);
        if (this.power > 0) {
            // frame is frameTicks·frameDelta/50 wrapped to the sequence length, e.g. 60 ticks at
            // frameDelta 25 give 30, so frame 0; frames advance only while power is positive.
            this.frame = this.frameTicks;
            this.frame *= SoccerGame.frameDelta;
            this.frame /= 50;
            this.frame = this.frame % Ball.FRAME_SEQUENCES[this.state].length;

            this.elevation = (this.elevation + 1280000) % 1280000;
            this.elevation = MathUtil.abs(this.elevation);
            // z is rebuilt from launchHeight every step, not accumulated, so it follows the kick's
            // arc without drift.
            this.z = this.launchHeight;
            // Height is launchHeight + (v·t·sinθ − g/2·t²) × 40, with t = animTime / 1000.
            this.z += (this.basePower * this.animTime / 1000 * MathUtil.sineTable[this.elevation / 1000] / 1000
                    - Ball.gravity[this.ballType] / 2 * this.animTime / 1000 * this.animTime / 1000) * 40;
            // A negative height means the arc has reached the ground, which starts a bounce.
            if (this.z < 0) {
                // The sound plays only when the vertical part of power exceeds 1000, e.g. power
                // 3000 at a sine of 500 gives 1500.
                if (this.power * MathUtil.sineTable[this.elevation / 1000] / 1000 > 1000) {
                    SoccerGame.sfx.playSound(4);
                }
                // For example, power 5000 with boundSpeed 800 leaves 4000, and any result is
                // capped at 7000.
                this.power = this.power * Ball.boundSpeed[this.ballType] / 1000;
                if (this.power > 7000) {
                    this.power = 7000;
                }
                // An elevation past a half turn is mirrored, e.g. 960000 becomes (2560000 −
                // 960000) % 1280000 = 320000.
                if (this.elevation > 640000) {
                    this.elevation = (2560000 - this.elevation) % 1280000;
                    this.elevation = MathUtil.abs(this.elevation);
                }
                // Values 0–4 match the indices of the BOUND TYPE choices in TuningOption; case 1
                // turns 160000 with a sign from (nextRandom(2)·2 − 1), 2 three quarter turns, 3
                // one quarter, 4 a half turn, and any other value keeps heading.
                switch (Ball.boundType[this.ballType]) {
                    case 1:
                        this.heading += (MiscUtils.nextRandom(2) * 2 - 1) * 160000;
                        this.heading += 1280000;
                        this.heading = this.heading % 1280000;
                        break;
                    case 2:
                        this.heading += 3 * 320000;
                        this.heading = this.heading % 1280000;
                        break;
                    case 3:
                        this.heading += 320000;
                        this.heading = this.heading % 1280000;
                        break;
                    case 4:
                        this.heading += 2 * 320000;
                        this.heading = this.heading % 1280000;
                        break;
                }
                // The ball relaunches from the ground. kick resets animTime and takes launchHeight =
                // 0.
                this.z = 0;
                this.kick(this.heading, this.elevation, this.power);
            }
        }
        // This check runs every step, so a grounded ball whose speed falls below 500 stops, drops
        // its attached racer and returns to state 0.
        if (this.power < 500 && this.z <= 0) {
            this.power = 0;
            this.z = 0;
            this.attached = null;
            this.setState(0);
            this.contact = 0;
        }
        // prevX/prevY are saved before the move so they hold this step's starting position.
        this.prevX = this.x;
        this.prevY = this.y;
        this.x += this.getVelocityX();
        this.y += this.getVelocityY();
        // flightAngle comes from the current vertical speed v·sinθ − g·t against the horizontal
        // v·cosθ, rescaled from the atan2Approx result into the same units as elevation.
        int verticalSpeed = this.basePower;
        verticalSpeed *= MathUtil.sineTable[this.elevation / 1000];
        verticalSpeed /= 1000;
        verticalSpeed -= Ball.gravity[this.ballType] * this.animTime / 1000;
        this.flightAngle = MathUtil.atan2Approx(verticalSpeed, this.basePower * MathUtil.cosineTable[this.elevation / 1000] / 1000);
        this.flightAngle *= 1280000;
        this.flightAngle /= 2;
        this.flightAngle /= 3142;
    }

    public void handleCollision(Body body) {
        // With a taker set, only that body is handled. Without one, a dead ball
        // ignores every collision.
        if (this.taker != null ? !body.equals(this.taker) : this.deadBall) {
            return;
        }
        // Any body that is not a Racer clears contact and ends here.
        if (!(body instanceof Racer)) {
            this.contact = 0;
            return;
        }
        if (this.overlaps(body)) {
            // contact is 2 when touching the attached racer and 1 for any other racer.
            if (body.equals(this.attached)) {
                this.contact = 2;
            } else {
                this.contact = 1;
            }
            Racer racer = (Racer) body;
            // A racer still on cooldown neither counts as contact nor attaches.
            if (racer.contactCooldown > 0) {
                this.contact = 0;
                return;
            }
            // Racers of kind 6 leave contact set but never become attached or catch the ball.
            if (racer.kind == 6) {
                return;
            }
            // attached is set whether or not tryCatch succeeds; holder changes only on success.
            this.attached = (Racer) body;
            if (racer.tryCatch(this)) {
                this.setHolder(racer);
            }
            return;
        }
        // Losing overlap with the attached racer clears contact; losing overlap with other racers
        // does not.
        if (body.equals(this.attached)) {
            this.contact = 0;
        }
    }

    public void applyCurl(int direction, Racer racer) {
        // rotation is curling scaled by frameDelta/25, the racer's dribbleStat percent and a
        // further 120%, e.g. curling 2500, frameDelta 25 and dribbleStat 50 give 2500, then 1250,
        // then 1500.
        int rotation = Ball.curling[this.ballType];
        rotation = rotation * SoccerGame.frameDelta / 25;
        rotation = rotation * racer.dribbleStat / 100;
        rotation = rotation * 120 / 100;
        if (rotation < 0) {
            rotation = 0;
        }
        int angle;
        int cosVal;
        int sinVal;
        // Direction 1 lowers heading by rotation and any other value raises it; in both branches
        // the landing point is rotated about the ball's position by rotation/1000 table steps, so
        // a rotation under 1000 uses table index 0.
        if (direction == 1) {
            this.heading = (this.heading - rotation + 1280000) % 1280000;
            // Adding 1280 before the modulo brings the negative index into 0..1279.
            angle = -(rotation / 1000);
            angle += 1280;
            angle = angle % 1280;
            cosVal = MathUtil.cosineTable[angle];
            sinVal = MathUtil.sineTable[angle];
            int dx = this.landingX - this.x;
            int dy = this.landingY - this.y;
            int newX = (dx * cosVal) / 1000 - (dy * sinVal) / 1000 + this.x;
            int newY = (dx * sinVal) / 1000 + (dy * cosVal) / 1000 + this.y;
            this.landingX = newX;
            this.landingY = newY;
        } else {
            this.heading = (this.heading + rotation) % 1280000;
            angle = rotation / 1000;
            angle = angle % 1280;
            cosVal = MathUtil.cosineTable[angle];
            sinVal = MathUtil.sineTable[angle];
            int dx = this.landingX - this.x;
            int dy = this.landingY - this.y;
            int newX = (dx * cosVal) / 1000 - (dy * sinVal) / 1000 + this.x;
            int newY = (dx * sinVal) / 1000 + (dy * cosVal) / 1000 + this.y;
            this.landingX = newX;
            this.landingY = newY;
        }
    }

    public int estimateTimeTo(Squad target) {
        int dst;
        int src;
        // Direction 0 measures the distance y − 82000, any other direction 1334000 − y.
        if (target.direction == 0) {
            src = this.y;
            dst = 82000;
        } else {
            dst = this.y;
            src = 1334000;
        }
        dst = src - dst;
        // src becomes the per-step y speed, as in getVelocityY but without the attached racer's
        // motion; a zero speed returns −1 because the distance is never covered.
        src = this.power;
        src = src * SoccerGame.frameDelta / 25;
        src *= MathUtil.cosineTable[this.elevation / 1000];
        src /= 1000;
        src *= MathUtil.sineTable[this.heading / 1000];
        src /= 1000;
        if (src == 0) {
            return -1;
        }
        // For example, a distance of 400000 at 4000 per step is 100 steps, returned as
        // 100·frameDelta, which is 2500 at frameDelta 25.
        src = dst / src;
        src = MathUtil.abs(src);
        return src * SoccerGame.frameDelta;
    }

    public int getVelocityX() {
        // This also normalizes elevation, heading and the racer's heading as a side effect.
        this.elevation = (this.elevation + 1280000) % 1280000;
        this.elevation = MathUtil.abs(this.elevation);
        this.heading = (this.heading + 1280000) % 1280000;
        this.heading = MathUtil.abs(this.heading);
        // Speed scales with frameDelta/25, so at 25 power is used unchanged and at 50 it doubles.
        int tangent1 = this.power * SoccerGame.frameDelta / 25;
        tangent1 *= MathUtil.cosineTable[this.elevation / 1000];
        tangent1 /= 1000;
        tangent1 *= MathUtil.cosineTable[this.heading / 1000];
        tangent1 /= 1000;
        if (this.attached != null && this.attached.heldBall != null) {
            this.attached.heading = (this.attached.heading + 1280000) % 1280000;
            this.attached.heading = MathUtil.abs(this.attached.heading);
            int tangent3 = this.attached.speed * SoccerGame.frameDelta / 25;
            tangent3 *= MathUtil.cosineTable[this.attached.heading / 1000];
            tangent3 /= 1000;
            tangent1 += tangent3;
        }
        return tangent1;
    }

    /**
     * Same steps as getVelocityX, with the sine of heading in place of the cosine.
     */
    public int getVelocityY() {
        this.elevation = (this.elevation + 1280000) % 1280000;
        this.elevation = MathUtil.abs(this.elevation);
        this.heading = (this.heading + 1280000) % 1280000;
        this.heading = MathUtil.abs(this.heading);
        int tangent1 = this.power * SoccerGame.frameDelta / 25;
        tangent1 *= MathUtil.cosineTable[this.elevation / 1000];
        tangent1 /= 1000;
        tangent1 *= MathUtil.sineTable[this.heading / 1000];
        tangent1 /= 1000;
        if (this.attached != null && this.attached.heldBall != null) {
            this.attached.heading = (this.attached.heading + 1280000) % 1280000;
            this.attached.heading = MathUtil.abs(this.attached.heading);
            int tangent3 = this.attached.speed * SoccerGame.frameDelta / 25;
            tangent3 *= MathUtil.sineTable[this.attached.heading / 1000];
            tangent3 /= 1000;
            tangent1 += tangent3;
        }
        return tangent1;
    }

    /**
     * Both offsets step by 14, the size getWidth and getHeight return, so each index selects the
     * next 14-wide cell.
     */
    public int frameOffset() {
        return Ball.FRAME_SEQUENCES[this.state][this.frame] * 14;
    }

    public int imageOffset() {
        return Ball.image[this.ballType] * 14;
    }

    /**
     * This uses the same height formula as update, but from the current z, at a given time,
     * and with flightAngle as the angle.
     */
    public int predictHeight(int elapsedTime) {
        int angle = (this.flightAngle + 1280000) % 1280000;
        int z = this.z;
        z += (this.basePower * elapsedTime / 1000 * MathUtil.sineTable[angle / 1000] / 1000
                - Ball.gravity[this.ballType] / 2 * elapsedTime / 1000 * elapsedTime / 1000) * 40;
        return z;
    }

    /**
     * Puts the ball at rest at 444000, 120000; ballType, basePower, holders and the landing and
     * meet points are not changed.
     */
    public void reset(boolean deadBall) {
        this.animTime = 0;
        this.frameTicks = 0;
        this.frame = 0;
        this.x = 444000;
        this.y = 120000;
        this.z = 0;
        this.prevX = 444000;
        this.prevY = 120000;
        this.prevZ = 0;
        this.launchHeight = 0;
        this.state = 0;
        this.power = 0;
        this.heading = 0;
        this.elevation = 0;
        this.flightAngle = 0;
        this.contact = 0;
        this.deadBall = deadBall;
        this.taker = null;
        this.attached = null;
    }
}
