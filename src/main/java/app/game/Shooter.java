/*
 * Models an aim that turns on a circle of 1280000 units together with a power gauge, each held
 * within per-mode limits. rotateLeft, rotateRight, shrinkGauge and growGauge move one step and
 * then clamp, so every stepped change stays in bounds. setTarget stores goals that repeated
 * trackTarget calls approach one step per call. The step sizes are static and shared by all
 * instances; turnStep is copied per instance at construction.
 */
package app.game;

import app.engine.MathUtil;

public class Shooter {

    public int x;
    public int y;
    public int angle;  // 当前角度
    public int baseAngle;  // 基准角度
    public int mode;
    public int gauge;
    public int turnStep;
    public Racer owner;
    public int targetGauge;
    public int targetAngle;

    /**
     * Shared per-frame steps that every constructor call recomputes for all instances. With
     * frameDelta 50, angleStep is 8000 and gaugeStep is 10.
     */
    public static int angleStep = 320 * SoccerGame.frameDelta / 2;
    public static int gaugeStep = SoccerGame.frameDelta / 5;
    public static final int[] maxGauge = {100, 100, 100, 100, 100};
    public static final int[] minGauge = {40, 50, 40, 40, 70};
    /**
     * Fixed at class load; in mode 4, clampAngle keeps angle within maxTurn of baseAngle on either
     * side.
     */
    public static final int maxTurn = MathUtil.atan2Approx(63000, 146000) * 640000 / 3142;

    public Shooter(int mode, int x, int y, int angle, Racer owner) {
        // Step sizes depend on the current frame delta
        angleStep = 320 * SoccerGame.frameDelta / 2;
        gaugeStep = SoccerGame.frameDelta / 5;
        this.mode = mode;
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.baseAngle = angle;
        this.turnStep = angleStep;
        // Starts midway in the mode's range, truncated: mode 1 gives 100 - 50/2 = 75 and mode 4
        // gives 100 - 30/2 = 85.
        this.gauge = maxGauge[mode] - (maxGauge[mode] - minGauge[mode]) / 2;
        this.owner = owner;
    }

    /**
     * targetGauge is the gauge target and targetAngle the angle target. Returns true only when both
     * are reached in this call. A gauge target outside the mode's range is never reached.
     */
    public boolean trackTarget() {
        // The gauge steps before the angle on every call. With gaugeStep 10, gauge 75 and target
        // 90, delta -15 grows the gauge to 85; on the next call delta -5 snaps it to 90.
        int gaugeDelta = this.gauge - this.targetGauge;
        boolean gaugeMatched;
        if (MathUtil.abs(gaugeDelta) < gaugeStep) {
            this.gauge = this.targetGauge;
            gaugeMatched = true;
        } else {
            if (gaugeDelta < 0) {
                growGauge();
            } else if (gaugeDelta > 0) {
                shrinkGauge();
            }
            gaugeMatched = false;
        }
        // A positive offset turns right by adding turnStep. The snap test uses the shared
        // angleStep, which a later constructor recomputes from frameDelta.
        int angleDelta = MathUtil.signedCircularOffset(this.angle, this.targetAngle, 1280000);
        if (MathUtil.abs(angleDelta) < angleStep) {
            this.angle = this.targetAngle;
            return gaugeMatched;
        }
        if (angleDelta > 0) {
            rotateRight();
        } else if (angleDelta < 0) {
            rotateLeft();
        }
        return false;
    }

    public void clampAngle() {
        // Modes 0 to 2 bound the angle by the shooter's position relative to x 444000 and y
        // 708000. Modes 3 and 4 bound it relative to baseAngle.
        switch (this.mode) {
            case 0:
                // Left of 444000 the allowed arc wraps through zero, from 1000000 up to 280000,
                // with 640000 splitting which bound an angle moves to. Otherwise the arc is 360000
                // to 920000.
                if (this.x < 444000) {
                    if (this.angle > 280000 && this.angle < 640000) {
                        this.angle = 280000;
                    } else if (this.angle >= 640000 && this.angle < 1000000) {
                        this.angle = 1000000;
                    }
                } else if (this.angle >= 0 && this.angle < 360000) {
                    this.angle = 360000;
                } else if (this.angle > 920000 && this.angle < 1280000) {
                    this.angle = 920000;
                }
                break;
            case 1:
                // Each quadrant has its own arc, and a shooter exactly on x 444000 or y 708000
                // falls through to the last one, 640000 to 800000. The upper-left arc is 0 to
                // 160000, and angles above 960000 are first set to 0.
                if (this.x < 444000 && this.y < 708000) {
                    if (this.angle > 960000) {
                        this.angle = 0;
                    }
                    if (this.angle > 160000) {
                        this.angle = 160000;
                    }
                    break;
                }
                if (this.x > 444000 && this.y < 708000) {
                    if (this.angle > 640000) {
                        this.angle = 640000;
                    }
                    if (this.angle < 480000) {
                        this.angle = 480000;
                    }
                    break;
                }
                // The lower-left arc is 0 plus 1120000 upward. Angles below 320000 become 0, and
                // the rest below 1120000 become 1120000.
                if (this.x < 444000 && this.y > 708000) {
                    if (this.angle < 320000) {
                        this.angle = 0;
                    } else if (this.angle < 1120000) {
                        this.angle = 1120000;
                    }
                    break;
                }
                if (this.angle < 640000) {
                    this.angle = 640000;
                }
                if (this.angle > 800000) {
                    this.angle = 800000;
                    break;
                }
                break;
            case 2:
                // With y below 708000 the arc is 160000 to 480000; otherwise it is 800000 to
                // 1120000.
                if (this.y < 708000) {
                    if (this.angle < 160000) {
                        this.angle = 160000;
                    } else if (this.angle > 480000) {
                        this.angle = 480000;
                    }
                } else if (this.angle < 800000) {
                    this.angle = 800000;
                } else if (this.angle > 1120000) {
                    this.angle = 1120000;
                }
                break;
            case 3:
                int deltaAngle = MathUtil.signedCircularOffset(this.baseAngle, this.angle, 1280000);
                // An out-of-range angle moves to the bound on its side. For example, baseAngle
                // 100000 gives (100000 + 1120000) % 1280000 = 1220000, which is 160000 before the
                // base.
                if (deltaAngle < -160000) {
                    this.angle = (this.baseAngle + 1120000) % 1280000;
                    return;
                }
                if (deltaAngle > 160000) {
                    this.angle = (this.baseAngle + 160000) % 1280000;
                    return;
                }
                break;
            case 4:
                int angleDiff = MathUtil.signedCircularOffset(this.baseAngle, this.angle, 1280000);
                // Adding 1280000 before the modulo keeps the lower bound non-negative when maxTurn
                // exceeds baseAngle.
                if (angleDiff < -maxTurn) {
                    this.angle = (this.baseAngle - maxTurn + 1280000) % 1280000;
                    return;
                } else if (angleDiff > maxTurn) {
                    this.angle = (this.baseAngle + maxTurn) % 1280000;
                    return;
                }
                break;
        }
    }

    public void clampGauge() {
        // Mode 4, for example, holds the gauge in 70..100.
        if (this.gauge > maxGauge[this.mode]) {
            this.gauge = maxGauge[this.mode];
        }
        if (this.gauge < minGauge[this.mode]) {
            this.gauge = minGauge[this.mode];
        }
    }

    public void shrinkGauge() {
        this.gauge -= gaugeStep;
        clampGauge();
    }

    public void growGauge() {
        this.gauge += gaugeStep;
        clampGauge();
    }

    public void setTarget(int gauge, int angle) {
        this.targetGauge = gauge;
        this.targetAngle = angle;
    }

    public void rotateLeft() {
        // Adding a full turn before subtracting keeps the result non-negative: angle 3000 with
        // turnStep 8000 becomes 1275000.
        this.angle = (this.angle + 1280000 - this.turnStep) % 1280000;
        clampAngle();
    }

    public void rotateRight() {
        this.angle = (this.angle + this.turnStep) % 1280000;
        clampAngle();
    }
}
