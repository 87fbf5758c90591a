package app.game;

import app.engine.MathUtil;
import app.engine.MiscUtils;

/**
 * Static state covers both goal frames and the goal aim points shared by all courses. Instances are built
 * from the per-index tables. Angles use a full circle of 1280000, and sine/cosine lookups divide
 * them by 1000.
 */
public class Course extends Body {

    public int index;

    public static int topAimX;
    public static int topAimY;
    public static int bottomAimX;
    public static int bottomAimY;
    public static int midX;
    public static int midY;
    public static int aimHeight;
    public static int topPostCooldown;
    public static int bottomPostCooldown;

    /**
     * All tables are indexed by course index 0..4, and createAll builds courses in the order 0, 2,
     * 3, 4, 1.
     */
    public static final int[] baseOffsets = {0, 0, 0, 0, 132};
    public static final int[] thresholds = {0, 70, 146, 24, 24};
    public static final int[] heights = {138, 138, 138, 6, 6};
    public static final int[] widths = {70, 76, 24, 46, 46};
    public static final int[] positionX = {375000, 375000, 375000, 375000, 507000};
    public static final int[] positionY = {14000, 1280000, 14000, 38000, 38000};
    public static final int[] offsetY = {46000, 76000, 67000, 46000, 46000};

    /**
     * The static initializers read frameDelta once at class load, so createAll recomputes both.
     * With frameDelta 50, cursorStep = 200000*50/1000/2 = 5000 and aimHeightStep = 50*100000/1000 = 5000.
     */
    public static int cursorStep = 200000 * SoccerGame.frameDelta / 1000 / 2;
    public static int aimHeightStep = SoccerGame.frameDelta * 100000 / 1000;

    /**
     * course must be 0..4 or the table reads throw. For index 1, y = 1280000 + 76000 = 1356000.
     */
    public Course(int course) {
        this.index = course;
        this.x = positionX[course];
        this.y = positionY[course] + offsetY[course];
    }

    public static void updateAim() {
        // Difficulties 15 and 16 drive the aim points from the active move instead of scrolling them.
        // With no active move, nothing changes.
        if (SoccerGame.restartCode != 15 &&
                SoccerGame.restartCode != 16) {
            int homeControl = SoccerGame.teams[0].control;
            boolean cpuAttacksTop = (homeControl == 2
                    && SoccerGame.teams[0].direction == 0)
                    || (SoccerGame.teams[1].control == 2
                    && SoccerGame.teams[1].direction == 0);
            if (cpuAttacksTop) {
                // This wraps rather than clamps: dropping below 344000 adds 200000, so the aim
                // cycles in a band just above 344000.
                topAimX -= cursorStep;
                if (topAimX < 344000) {
                    topAimX += 200000;
                }
            }
            boolean cpuAttacksBottom = (homeControl == 2
                    && SoccerGame.teams[0].direction == 1)
                    || (SoccerGame.teams[1].control == 2
                    && SoccerGame.teams[1].direction == 1);
            if (cpuAttacksBottom) {
                bottomAimX -= cursorStep;
                if (bottomAimX < 344000) {
                    bottomAimX += 200000;
                }
            }
            // aimHeight cycles through [0, 50000).
            aimHeight -= aimHeightStep;
            if (aimHeight < 0) {
                aimHeight += 50000;
            }
        } else if (SoccerGame.kickAim != null) {
            // Map the shooter's deflection from its base angle onto the aim points
            int angle = SoccerGame.kickAim.angle;
            int baseAngle = SoccerGame.kickAim.baseAngle;
            int maxTurn = Shooter.maxTurn;
            int span = 126;
            // Both aim points use the same term, so topAimX + bottomAimX is always 888000. At angle
            // == baseAngle - maxTurn, the aim points are 381000 and 507000. At baseAngle + maxTurn, the
            // term is 126000 and the aim points swap. Dividing by maxTurn before *1000 truncates to whole
            // multiples of 1000.
            topAimX = 381000 + (angle - (baseAngle - maxTurn)) * span / 2 / maxTurn * 1000;
            bottomAimX = 507000 - (angle - (baseAngle - maxTurn)) * span / 2 / maxTurn * 1000;
        }
    }

    /**
     * Two goal frames span x 378000..509000: one at y 60000..82000, the other at 1334000..1356000.
     * Per frame, a bar or post hit returns at once, so later checks and the far frame are skipped.
     */
    public static void collideWithWalls(Ball ball) {
        // Corner hits arm this for three frames' worth of time so the ball cannot bounce off a
        // post again in the next frames.
        topPostCooldown -= SoccerGame.frameDelta;
        if (topPostCooldown < 0) {
            topPostCooldown = 0;
        }
        if (reflectOffBar(ball, 378000, 509000, 82000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            SoccerGame.ball.animTime = 0;
            return;
        }
        if (topPostCooldown == 0 && reflectOffPost(ball, 378000, 82000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            topPostCooldown = 3 * SoccerGame.frameDelta;
            SoccerGame.ball.animTime = 0;
            return;
        }
        if (topPostCooldown == 0 && reflectOffPost(ball, 509000, 82000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            topPostCooldown = 3 * SoccerGame.frameDelta;
            SoccerGame.ball.animTime = 0;
            return;
        }
        // Non-short-circuit | makes every edge test run and move the ball even after an earlier
        // one hit. Using || would skip the rest.
        boolean edgeHit = reflectOffEdge(ball, 378000, 60000, 509000, 60000)
                | reflectOffEdge(ball, 378000, 60000, 378000, 82000)
                | reflectOffEdge(ball, 509000, 60000, 509000, 82000);
        boolean hit = edgeHit | reflectOffBox(ball, 378000, 60000, 509000, 82000);
        if (hit) {
            SoccerGame.sfx.playSound(4);
        }

        // Same sequence for the far frame, with its own cooldown.
        bottomPostCooldown -= SoccerGame.frameDelta;
        if (bottomPostCooldown < 0) {
            bottomPostCooldown = 0;
        }
        if (reflectOffBar(ball, 378000, 509000, 1334000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            SoccerGame.ball.animTime = 0;
            return;
        }
        if (bottomPostCooldown == 0 && reflectOffPost(ball, 378000, 1334000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            bottomPostCooldown = 3 * SoccerGame.frameDelta;
            SoccerGame.ball.animTime = 0;
            return;
        }
        if (bottomPostCooldown == 0 && reflectOffPost(ball, 509000, 1334000, true)) {
            SoccerGame.sfx.playSound(6);
            SoccerGame.scheduleTimer();
            bottomPostCooldown = 3 * SoccerGame.frameDelta;
            SoccerGame.ball.animTime = 0;
            return;
        }
        boolean farEdgeHit = reflectOffEdge(ball, 378000, 1356000, 509000, 1356000)
                | reflectOffEdge(ball, 378000, 1334000, 378000, 1356000)
                | reflectOffEdge(ball, 509000, 1334000, 509000, 1356000);
        boolean farHit = farEdgeHit | reflectOffBox(ball, 378000, 1334000, 509000, 1356000);
        if (farHit) {
            SoccerGame.sfx.playSound(4);
        }
    }

    /**
     * Pushes a racer out of the goal frames: posts at x 374000..382000 and 505000..513000, back
     * lines at 60000 and 1356000, fronts at 82000 and 1334000. It is skipped while isOut is set.
     */
    public static void clampPosition(Racer r) {
        if (!r.isOut) {
            int rHalf = r.getHalfWidth();
            // The back line only blocks between the inner post edges. The racer is pushed to
            // whichever side its centre is on.
            if (r.y - rHalf < 82000
                    && r.x + rHalf > 382000 && r.x - rHalf < 505000) {
                if (r.y < 60000 && r.y + rHalf > 60000) {
                    r.y = 60000 - rHalf;
                } else if (r.y - rHalf < 60000 && r.y > 60000) {
                    r.y = 60000 + rHalf;
                }
            }
            if (r.y + rHalf > 60000 && r.y - rHalf < 82000) {
                if (r.x < 374000 && r.x + rHalf > 374000) {
                    r.x = 374000 - rHalf;
                } else if (r.x - rHalf < 382000 && r.x > 382000) {
                    r.x = 382000 + rHalf;
                } else if (r.x < 505000 && r.x + rHalf > 505000) {
                    r.x = 505000 - rHalf;
                } else if (r.x - rHalf < 513000 && r.x > 513000) {
                    r.x = 513000 + rHalf;
                }
            }
            if (r.y - rHalf < 82000 && r.y > 82000) {
                if (r.x + rHalf > 374000 && r.x - rHalf < 382000
                        || r.x + rHalf > 505000 && r.x - rHalf < 513000) {
                    r.y = 82000 + rHalf;
                }
            }
            if (r.y + rHalf > 1334000
                    && r.x + rHalf > 382000 && r.x - rHalf < 505000) {
                if (r.y < 1356000 && r.y + rHalf > 1356000) {
                    r.y = 1356000 - rHalf;
                } else if (r.y - rHalf < 1356000 && r.y > 1356000) {
                    r.y = 1356000 + rHalf;
                }
            }
            if (r.y + rHalf > 1334000 && r.y - rHalf < 1356000) {
                if (r.x < 374000 && r.x + rHalf > 374000) {
                    r.x = 374000 - rHalf;
                } else if (r.x - rHalf < 382000 && r.x > 382000) {
                    r.x = 382000 + rHalf;
                } else if (r.x < 505000 && r.x + rHalf > 505000) {
                    r.x = 505000 - rHalf;
                } else if (r.x - rHalf < 513000 && r.x > 513000) {
                    r.x = 513000 + rHalf;
                }
            }
            if (r.y + rHalf > 1334000 && r.y < 1334000
                    && (r.x + rHalf > 374000 && r.x - rHalf < 382000
                    || r.x + rHalf > 505000 && r.x - rHalf < 513000)) {
                r.y = 1334000 - rHalf;
            }
            // role 1 also confines the centre to between the two goal fronts, inset by the
            // half width.
            if (r.role == 1) {
                if (r.y > 1334000 - r.getHalfWidth()) {
                    r.y = 1334000 - r.getHalfWidth();
                } else if (r.y < r.getHalfWidth() + 82000) {
                    r.y = r.getHalfWidth() + 82000;
                }
            }
        }
    }

    /**
     * Tests a crossing of the horizontal segment y from xStart to xEnd. It applies only while
     * z lies in the window 46000 - halfHeight .. 54000. With doKick false it only reports
     * and changes nothing.
     */
    public static boolean reflectOffBar(Ball ball, int xStart, int xEnd, int y, boolean doKick) {
        if (ball.z <= 54000 && ball.z + ball.getHalfHeight() >= 46000) {
            if (MathUtil.crossesLine(xStart, y, xEnd, y, ball.prevX, ball.prevY, ball.x,
                    ball.y)) {
                long[] intersection = MathUtil.lineIntersection(xStart, y, xEnd, y, ball.prevX,
                        ball.prevY, ball.x, ball.y);
                if (intersection != null) {
                    if (!doKick) {
                        return true;
                    }
                    ball.heading =
                            MathUtil.wrappedMidpoint(xStart, y, xEnd, y, ball.prevX, ball.prevY,
                                    ball.x, ball.y, 1280000);
                    // elevation must be in [0, 1280000) for this index to stay in the table.
                    int sinIndex = ball.elevation / 1000;
                    int newElevation =
                            MathUtil.atan2Approx(ball.basePower * 40 * MathUtil.sineTable[sinIndex] / 1000 - ball.animTime * 400, ball.basePower * MathUtil.cosineTable[sinIndex] / 1000);
                    // Above the window the spin is pushed by 320000*(n+2)/5; n = 0 gives 128000.
                    // Below the window it is pulled by the same amount. Then z is clamped
                    // to the window edge.
                    if (ball.z + ball.getHalfWidth() > 54000) {
                        ball.elevation =
                                newElevation + 320000 * (MiscUtils.nextRandom(3) + 2) / 5;
                        ball.z = 54000;
                    } else if (ball.z + ball.getHalfWidth() < 46000) {
                        ball.elevation =
                                newElevation - 320000 * (MiscUtils.nextRandom(3) + 2) / 5;
                        ball.z = 46000 - ball.getHalfWidth();
                    }
                    // Adding a full circle first keeps results from negative spins non-negative,
                    // down to -1280000.
                    ball.elevation = (ball.elevation + 1280000) % 1280000;
                    // 60% of power is kept, e.g. 2500 becomes 1500. A result of 0 while z >
                    // 0 is raised to 1000 so the ball keeps moving.
                    ball.power = ball.power * 600 / 1000;
                    if (ball.z > 0 && ball.power == 0) {
                        ball.power = 1000;
                    }
                    ball.x = (int) intersection[0];
                    // The ball is set 4000 back on the side it came from so the next frame does
                    // not see the same crossing.
                    ball.y = (int) intersection[1] + (ball.prevY < y ? -1 : 1) * 4000;
                    // Strictly inside the window no kick is issued; the position change alone
                    // stands.
                    if (ball.z + ball.getHalfWidth() > 46000
                            && ball.z + ball.getHalfWidth() < 54000) {
                        return true;
                    }
                    ball.kick(ball.heading, ball.elevation, ball.power);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies only at z 46000 or less. The 4000 push-off acts across the segment: only Y
     * for horizontal segments, only X for vertical ones. Power is set to 1500 whatever it was
     * before.
     */
    public static boolean reflectOffEdge(Ball ball, int xStart, int yStart, int xEnd, int yEnd) {
        if (ball.z > 46000) {
            return false;
        }
        if (MathUtil.crossesLine(xStart, yStart, xEnd, yEnd, ball.prevX, ball.prevY, ball.x,
                ball.y)) {
            long[] intersection = MathUtil.lineIntersection(xStart, yStart, xEnd, yEnd,
                    ball.prevX, ball.prevY, ball.x, ball.y);
            if (intersection != null) {
                ball.heading =
                        MathUtil.wrappedMidpoint(xStart, yStart, xEnd, yEnd, ball.prevX, ball.prevY
                                , ball.x, ball.y, 1280000);
                ball.x = (int) intersection[0] + (yStart == yEnd ? 0
                        : (ball.prevX < xStart ? -1 : 1) * 4000);
                ball.y = (int) intersection[1] + (xStart == xEnd ? 0
                        : (ball.prevY < yStart ? -1 : 1) * 4000);
                ball.power = 1500;
                return true;
            }
        }
        return false;
    }

    /**
     * The post is treated as a circle of radius r plus the ball's half width. The crossing is
     * tested against the horizontal chord of that width through cy.
     */
    public static boolean reflectOffPost(Ball ball, int cx, int cy, boolean doKick) {
        if (ball.z > 46000) {
            return false;
        }
        int r = 4000;
        if (MathUtil.crossesLine(cx - r - ball.getHalfWidth(), cy, cx + r + ball.getHalfWidth(), cy,
                ball.prevX, ball.prevY, ball.x, ball.y)) {
            long[] intersection =
                    MathUtil.lineIntersection(cx - r - ball.getHalfWidth(), cy, cx + r + ball.getHalfWidth
                            (), cy, ball.prevX, ball.prevY, ball.x, ball.y);
            if (intersection != null) {
                if (!doKick) {
                    return true;
                }
                ball.y = (int) intersection[1] + (ball.prevY < cy ? -1 : 1) * 4000;
                // Coordinates are divided by 100 before the distance and scaled back up, so
                // rCollision has a resolution of 100.
                int rCollision =
                        (int) MathUtil.distance(cx / 100, cy / 100, ball.x / 100, ball.y /
                                100) * 100;
                // quadrantAngle works on a 1280-step circle; *1000 moves it onto the 1280000
                // circle.
                int sinIndex =
                        MathUtil.quadrantAngle(ball.x, ball.y, cx, cy, 1280) * 1000;
                int deltaAngle = MathUtil.signedCircularOffset(sinIndex, ball.heading, 1280000);
                // The offset is folded into ±320000, a quarter turn, before mirroring the heading
                // about the post normal.
                if (deltaAngle > 320000) {
                    deltaAngle = 640000 - deltaAngle;
                } else if (deltaAngle < -320000) {
                    deltaAngle = -640000 - deltaAngle;
                }
                int reflected = (ball.heading - deltaAngle + 640000) % 1280000;
                ball.heading = (reflected - deltaAngle + 2560000) % 1280000;
                ball.heading = MathUtil.abs(ball.heading);
                // Push the ball back out of the post along the reflected direction
                ball.x += (ball.getHalfWidth() + r - rCollision) * MathUtil.cosineTable[reflected / 1000] / 1000;
                ball.y += (ball.getHalfWidth() + r - rCollision) * MathUtil.sineTable[reflected / 1000] / 1000;
                ball.power = ball.power * 600 / 1000;
                if (ball.z > 0 && ball.power == 0) {
                    ball.power = 1000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reacts only when x and y are strictly inside the rectangle. It handles two
     * crossings: z falling through 46000, or z + 2*halfWidth rising through it.
     */
    public static boolean reflectOffBox(Ball ball, int xStart, int yStart, int xEnd, int yEnd) {
        if (ball.x <= xStart || ball.x >= xEnd) {
            return false;
        }
        if (ball.y <= yStart || ball.y >= yEnd) {
            return false;
        }
        if (ball.prevZ >= 46000 && ball.z < 46000) {
            ball.z = 46000;
            // 40% of power is kept, and spin angles past a quarter turn are mirrored before the
            // kick.
            ball.power = ball.power * 400 / 1000;
            if (ball.elevation > 320000) {
                ball.elevation = 1280000 - ball.elevation;
            }
            ball.kick(ball.heading, ball.elevation, ball.power);
            return true;
        }
        if (ball.prevZ + ball.getHalfWidth() * 2 <= 46000
                && ball.z + ball.getHalfWidth() * 2 > 46000) {
            ball.z = 46000 - ball.getHalfWidth() * 2;
            ball.power = ball.power * 400 / 1000;
            if (ball.elevation > 320000) {
                ball.elevation = 1280000 - ball.elevation;
            }
            ball.kick(ball.heading, ball.elevation, ball.power);
            return true;
        }
        return false;
    }

    /**
     * Resets cooldowns but not the aim points; resetAim does that.
     */
    public static Course[] createAll() {
        cursorStep = 200000 * SoccerGame.frameDelta / 1000 / 2;
        aimHeightStep = SoccerGame.frameDelta * 100000 / 1000;
        Course[] courses =
                new Course[]{new Course(0), new Course(2), new Course(3), new Course(4),
                        new Course(1)};
        topPostCooldown = 0;
        bottomPostCooldown = 0;
        return courses;
    }

    public static void resetAim() {
        // Aim points start centred at 444000, midway in the 344000..544000 range used by moveCursorLeft
        // and moveCursorRight.
        topAimX = 444000;
        topAimY = 83000;
        bottomAimX = 444000;
        bottomAimY = 1332000;
        midX = 358000;
        midY = 520000;
        aimHeight = 0;
    }

    /**
     * Only team 0 with control 1 moves an aim point here, chosen by direction. Unlike
     * updateAim, it clamps at 344000 instead of wrapping.
     */
    public static void moveCursorLeft() {
        if (SoccerGame.teams[0].control == 1) {
            if (SoccerGame.teams[0].direction == 0) {
                topAimX -= cursorStep;
                if (topAimX < 344000) {
                    topAimX = 344000;
                }
            } else {
                bottomAimX -= cursorStep;
                if (bottomAimX < 344000) {
                    bottomAimX = 344000;
                }
            }
        }
    }

    /**
     * Mirror of moveCursorLeft, clamped at 544000.
     */
    public static void moveCursorRight() {
        if (SoccerGame.teams[0].control == 1) {
            if (SoccerGame.teams[0].direction == 0) {
                topAimX += cursorStep;
                if (topAimX > 544000) {
                    topAimX = 544000;
                }
            } else {
                bottomAimX += cursorStep;
                if (bottomAimX > 544000) {
                    bottomAimX = 544000;
                }
            }
        }
    }

    /**
     * Zero half extents make a course act as a point in shared collision code.
     */
    @Override
    public int getHalfHeight() {
        return 0;
    }

    @Override
    public int getHalfWidth() {
        return 0;
    }

    /**
     * The size of the goal piece at this index.
     */
    @Override
    public int getWidth() {
        return widths[this.index];
    }

    @Override
    public int getHeight() {
        return heights[this.index];
    }
}
