/*
 * Integer, fixed-point geometry helpers: precomputed sine and cosine tables, direction indices on
 * a circle split into a chosen number of steps, segment and triangle side tests, and distances.
 * The tables are built once at class load, with SIN_ANGLES steps per quarter turn, and hold values
 * near 1000 times the sine. directionAngle turns a vector into a step index through atan2Approx,
 * whose results are thousandths of a radian. The wrap helpers keep such indices inside [0, total).
 */
package app.engine;

public abstract class MathUtil {

    /**
     * Steps per quarter turn, so each table holds 4 * 320 = 1280 entries.
     */
    public static final int SIN_ANGLES = 320;

    public static final int[] sineTable = buildSineTable(SIN_ANGLES);

    public static final int[] cosineTable = buildCosineTable(SIN_ANGLES);

    public static int abs(int x) {
        return x < 0 ? -x : x;
    }

    /**
     * Folds value + offset into [0, total), correct while that sum is at least -total. Example:
     * wrapSum(1279, 3, 1280) = 2562 % 1280 = 2.
     */
    public static int wrapSum(int value, int offset, int total) {
        return (value + offset + total) % total;
    }

    public static long distance(long x1, long y1, long x2, long y2) {
        long dx = x1 - x2;
        long dy = y1 - y2;
        // The square root is truncated toward zero: (0,0) to (3,4) gives 5, and (0,0) to (1,1)
        // gives 1.
        return sqrtScaled(dx * dx + dy * dy, 1);
    }

    public static long[] lineIntersection(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
        long[] ret = new long[2];
        long slope1;
        long slope2;
        long x_intX;
        long x_intY;
        long denominator;
        // Slopes below are kept in thousandths and truncated by integer division, so the point
        // found is approximate.
        long dx1 = x2 - x1;
        long dy1 = y2 - y1;
        long dx2 = x4 - x3;
        long dy2 = y4 - y3;

        // Process special vertical line cases
        if ((dx1 == 0) && (dx2 == 0)) { // no intersections
            // Two vertical lines never give a point, even when they coincide.
            return null;
        }
        if (dx1 == 0) {
            x_intX = x1;
            slope2 = 1000 * dy2 / dx2;
            x_intY = y3 + slope2 * (x1 - x3) / 1000;
        } else if (dx2 == 0) {
            x_intX = x3;
            slope1 = 1000 * dy1 / dx1;
            x_intY = y1 + slope1 * (x3 - x1) / 1000;
        } else {
            slope1 = 1000 * dy1 / dx1;
            slope2 = 1000 * dy2 / dx2;

            denominator = slope1 - slope2;
            if (denominator == 0) {
                // Equal truncated slopes count as parallel, so no point is returned.
                return null;
            }
            // Solves y1 + s1(x - x1) = y3 + s2(x - x3) for x. Example: (0,0)-(10,10) against
            // (0,10)-(10,0) gives s1 = 1000, s2 = -1000 and denominator 2000, so x = (0 - (-10)) *
            // 1000 / 2000 = 5 and y = 5.
            x_intX = ((slope1 * x1 / 1000 - y1) - (slope2 * x3 / 1000 - y3)) * 1000 / denominator;
            x_intY = y1 + slope1 * (x_intX - x1) / 1000;
        }

        // Check that the intersection lies on line segment 1
        if (x1 > x2) {
            if ((x_intX < x2) || (x_intX > x1)) {
                return null;
            }
        } else {
            if ((x_intX < x1) || (x_intX > x2)) {
                return null;
            }
        }
        // The y range gets 5000 units of slack each way, unlike the exact x range; only segment
        // 1's extent is tested.
        if (y1 > y2) {
            if ((x_intY < y2 - 5000) || (x_intY > y1 + 5000)) {
                return null;
            }
        } else {
            if ((x_intY < y1 - 5000) || (x_intY > y2 + 5000)) {
                return null;
            }
        }
        ret[0] = x_intX;
        ret[1] = x_intY;
        return ret;
    }

    public static boolean rectsOverlap(float rect1X, float rect1Y, float rect1Width, float rect1Height,
            float rect2X, float rect2Y, float rect2Width, float rect2Height) {
        // Comparisons are strict, so rectangles that only share an edge do not overlap.
        return rect1X < rect2X + rect2Width && rect1X + rect1Width > rect2X && rect1Y < rect2Y + rect2Height
                && rect1Y + rect1Height > rect2Y;
    }

    /**
     * Gives cos[i] = sin[(i + angles) mod 4 * angles]: the sine table shifted back a quarter turn,
     * with its first quarter moved to the end.
     */
    public static int[] buildCosineTable(int angles) {
        int[] sinTable = buildSineTable(angles);
        int[] firstQuarter = new int[angles];
        System.arraycopy(sinTable, 0, firstQuarter, 0, firstQuarter.length);
        int[] cosTable = new int[sinTable.length];
        int threeQuarters = angles * 3;
        System.arraycopy(sinTable, angles, cosTable, 0, threeQuarters);
        System.arraycopy(firstQuarter, 0, cosTable, threeQuarters, firstQuarter.length);
        return cosTable;
    }

    public static long sqrtScaled(long a, long scale) {
        return (long) (scale * Math.sqrt(a));
    }

    public static int[] buildSineTable(int angleRes) {
        // Holds 4 * angleRes entries, one per step over a full turn.
        int[] pos_value = new int[4 * angleRes];
        // the resolution is needed, since the loop only runs through
        // one quadrant, so we build the other quadrants from these values
        long PI_CTE = 314159; // PI * 100000
        long sin;   // stores current Taylor term
        long x;   // stores the current angle
        long PI_step;

        // Calculate step arc that results in "angleRes" angles per quarter turn
        PI_step = PI_CTE / (2 * angleRes);

        for (int i = 0; i < angleRes + 1; i++) {
            x = i * PI_step;
            sin = x;
            // 19 Taylor terms give enough precision without floating point
            for (int k = 1; k < 20; k++) {
                // Dividing each term by 100 turns the 100000 scale into the table's 1000 scale.
                pos_value[i] += (int) sin / 100;
                // next term: -term * x^2 / ((2*k+1) * 2*k)
                int sgn = -1;
                sin *= sgn * x;
                sin /= 100000;
                sin *= x;
                sin /= 100000;
                sin /= (2 * k + 1) * k * 2;
            }
        }

        // Mirrors the first quadrant: entry angleRes + 1 + i copies entry angleRes - 1 - i, so
        // values peak at index angleRes and return to 0 at 2 * angleRes.
        for (int i = 0; i < angleRes; i++) {
            pos_value[angleRes + 1 + i] = pos_value[angleRes - 1 - i];
        }

        // Fills the second half with the first half negated and reversed, up to the last index 4 *
        // angleRes - 1.
        for (int i = 0; i < 2 * angleRes - 1; i++) {
            pos_value[2 * angleRes + 1 + i] = -1 * pos_value[2 * angleRes - 1 - i];
        }

        return pos_value;
    }

    public static int quadrantAngle(int x1, int y1, int x2, int y2, int numAngles) {
        return MathUtil.directionAngle(x1, y1, x2, y2, numAngles);
    }

    /**
     * Step index of the direction from (x1,y1) to (x2,y2), with 0 along +x and numAngles / 4 along
     * +y; a zero-length vector gives 0.
     */
    public static int directionAngle(int x1, int y1, int x2, int y2, int numAngles) {
        int xDiff = x2 - x1;
        int yDiff = y2 - y1;
        if (xDiff == 0) {
            if (yDiff == 0) {
                return 0;
            } else if (yDiff > 0) {
                return numAngles / 4;
            } else if (yDiff < 0) {
                return 3 * numAngles / 4;
            }
        }
        int arctanTimes1000 = MathUtil.atan2Approx(yDiff, xDiff);

        // Example with numAngles 1280 and vector (2, 1): atan2Approx gives 464, and 464 * 640 /
        // 3142 = 94.
        int angle = arctanTimes1000 * (numAngles / 2) / 3142;
        // atan2Approx covers only -pi/2 to pi/2, so any negative x adds half a turn, and positive
        // x with non-positive y, whose angle is negative, adds a full turn.
        if ((xDiff < 0 && yDiff >= 0) || (xDiff < 0 && yDiff <= 0))
            angle += numAngles / 2;
        else if (xDiff > 0 && yDiff <= 0)
            angle += numAngles;
        if (angle >= numAngles) {
            angle = angle % numAngles;
        }
        return angle;
    }

    public static int circularDistance(int fromIndex, int toIndex, int total) {
        // Shortest step count either way round. Example: from 1270 to 10 out of 1280 gives a
        // forward gap of 20.
        int forwardGap = wrapIndex(fromIndex, toIndex, total);
        if (forwardGap <= total / 2) {
            return forwardGap;
        }
        return total - forwardGap;
    }

    public static int signedCircularOffset(int fromIndex, int toIndex, int total) {
        int forwardGap = wrapIndex(fromIndex, toIndex, total);
        if (forwardGap <= total / 2) {
            return forwardGap;
        }
        // Negative when going backward is shorter: from 10 to 1270 out of 1280 gives 1260 - 1280 =
        // -20.
        return forwardGap - total;
    }

    public static int wrapIndex(int fromIndex, int toIndex, int total) {
        // Adding 2 * total keeps the sum positive when toIndex < fromIndex, with both in [0,
        // total). Example: 10 + 2560 - 1270 = 1300, and 1300 % 1280 = 20.
        int distance = toIndex >= fromIndex ? toIndex - fromIndex : toIndex + 2 * total - fromIndex;
        return distance % total;
    }

    public static boolean crossesLine(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
        long cross1 = (x1 - x3) * (y2 - y3) - (y1 - y3) * (x2 - x3);
        long cross2 = (x1 - x4) * (y2 - y4) - (y1 - y4) * (x2 - x4);

        // cross1 and cross2 give the side of the line through (x1,y1)-(x2,y2) on which (x3,y3) and
        // (x4,y4) lie. The AND is negative only if both are negative, and the OR is positive only
        // if neither is negative and one is positive. So the result is true when exactly one value
        // is negative, or when both are zero.
        return (cross1 & cross2) >= 0 && (cross2 | cross1) <= 0;
    }

    public static boolean pointInTriangle(long x1, long y1, long x2, long y2, long x3, long y3, long x4, long y4) {
        long a = (x2 - x1) * (y3 - y1) - (y2 - y1) * (x3 - x1);
        long b = (x1 - x4) * (y2 - y4) - (y1 - y4) * (x2 - x4);
        long c = (x2 - x4) * (y3 - y4) - (y2 - y4) * (x3 - x4);
        long d = (x3 - x4) * (y1 - y4) - (y3 - y4) * (x1 - x4);

        // a is the winding of triangle (x1,y1),(x2,y2),(x3,y3), and b, c and d give the side of
        // each edge on which (x4,y4) lies. When all four share a sign, with zero allowed, the
        // point is inside or on an edge, for either winding.
        return (a <= 0 && b <= 0 && c <= 0 && d <= 0) || (a >= 0 && b >= 0 && c >= 0 && d >= 0);
    }

    public static int wrappedMidpoint(int currentX, int currentY, int currentAdjacentX, int currentAdjacentY,
            int nextX, int nextY, int nextAdjacentX, int nextAdjacentY,
            int totalSegments) {
        int currentAngle = quadrantAngle(currentX, currentY, currentAdjacentX, currentAdjacentY, totalSegments);
        int nextAngle = quadrantAngle(nextX, nextY, nextAdjacentX, nextAdjacentY, totalSegments);
        int angleDelta = currentAngle - nextAngle;
        if (angleDelta < 0) {
            angleDelta += totalSegments;
        }
        // Equals 2 * currentAngle - nextAngle wrapped into range. Example with 1280 steps: current
        // 100 and next 50 give delta 50, and (50 + 100 + 1280) % 1280 = 150.
        return (nextAngle + angleDelta * 2 + totalSegments) % totalSegments;
    }

    public static long squaredDistance(long x1, long y1, long x2, long y2) {
        long dx = x1 - x2;
        long dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * Returns atan(y / x) in thousandths of a radian, between -1571 and 1571; the quadrant of (x,
     * y) is left to the caller.
     */
    public static int atan2Approx(int y, int x) {
        if (x == 0) {
            if (y == 0) {
                return 0;
            }
            if (y > 0) {
                return 1571;
            }
            return -1571;
        }

        // ratio = 1000 * y / x
        int ratio = 1000 * y / x;
        // gain is 1 when y / x > 1, -1 when y / x < -1, and 0 otherwise.
        int gain = ((ratio > 1000) ? 1 : 0) - ((ratio < -1000) ? 1 : 0);

        // for |ratio| > 1 use the reciprocal: atan(r) = pi / 2 - atan(1 / r)
        if (gain != 0) {
            // Example: ratio 2000 becomes 500, and ratio -2000 becomes 1000000 * -1 / -2000 = 500
            // too; gain restores the sign at the end.
            ratio = 1000 * 1000 * gain / ratio;
        }

        int angle = ratio;
        int term = ratio;

        // arctan Taylor series
        for (int index = 3; ; index += 2) {
            // Each term is -term * r^2 at scale 1000, and the loop stops once a term divided by
            // its odd index truncates to 0. Example for y = 1, x = 2: 500 - 41 + 6 - 1 = 464.
            term = -term * ratio * ratio / 1000000;
            int contribution = term / index;
            if (contribution == 0) {
                break;
            }
            angle += contribution;
        }

        if (gain != 0) {
            // Example: y = 2, x = 1 gives 464 from the series, then 1570 - 464 = 1106.
            angle = gain * (1570 - angle);
        }

        return angle;
    }
}
