package app.game;

import app.engine.MathUtil;

/**
 * Represents an entity within the game world that possesses position, rendering state,
 * and overlap collision detection.
 *
 * <p>The class also provides utility methods for sorting actors by their Y-axis coordinate.</p>
 */
public abstract class Body {
    /** Animation time counter. */
    public int animTime;
    /** Current animation frame index. */
    public int frame;
    /** The entity's current logical state. */
    public int state;
    /** X position in the game world, scaled by 100. */
    public int x;
    /** Y position in the game world, scaled by 100. */
    public int y;
    /** Z position in the game world, scaled by 100. */
    public int z;
    /** Counter cleared together with the position in {@link #reset}. */
    public int counter;

    public abstract int getWidth();
    public abstract int getHeight();
    public abstract int getHalfWidth();
    public abstract int getHalfHeight();

    /**
     * Initializes a new actor at world coordinates (0,0,0).
     */
    public Body() { reset(0, 0, 0); }

    /**
     * Compares two actors of the array by their Y-coordinates; null entries sort first.
     * In case of equal coordinates, falls back to the array index order.
     */
    public static int compare(Body[] bodies, int first, int second) {
        int firstY;
        Body firstBody = bodies[first];
        int secondY = -999999999;
        if (firstBody == null) {
            firstY = -999999999;
        } else {
            firstY = firstBody.y;
        }
        Body secondBody = bodies[second];
        if (secondBody != null) {
            secondY = secondBody.y;
        }
        // Null entries take -999999999, so two nulls compare equal and a null sorts before any
        // larger y; the index tie-break applies only when both entries are non-null.
        if (firstY != secondY || firstBody == null || secondBody == null) {
            return firstY - secondY;
        }
        // Equal non-null y values are ordered by array index, so two distinct positions never
        // compare equal.
        return first - second;
    }

    /**
     * Partitions a range of actors around the actor at the pivot index and
     * returns the start of the upper part.
     */
    public static int partition(Body[] bodies, int low, int high, int pivot) {
        int left = low;
        int right = high;
        while (left <= right) {
            // The pivot is re-read from its index on every compare, so a swap that moves that slot
            // changes the entry compared against.
            while (left <= high && compare(bodies, left, pivot) < 0) {
                left++;
            }
            while (right >= low && compare(bodies, right, pivot) >= 0) {
                right--;
            }
            if (left > right) {
                break;
            }
            Body tmp = bodies[left];
            bodies[left] = bodies[right];
            bodies[right] = tmp;
            left++;
            right--;
        }
        return left;
    }

    /**
     * Determines a pivot point suitable for sorting a range of actors,
     * or -1 if all actors in the range compare equal.
     */
    public static int findPivot(Body[] bodies, int low, int high) {
        int index = low + 1;
        // Only entries comparing equal to the first are skipped; with the index tie-break these
        // are null entries or a y equal to the null marker.
        while (index <= high && compare(bodies, low, index) == 0) {
            index++;
        }
        if (index > high) {
            return -1;
        }
        // Takes the larger of the first two unequal entries, so at least one entry compares below
        // the pivot.
        return compare(bodies, low, index) >= 0 ? low : index;
    }

    /**
     * Executes a Quicksort on a range of actors.
     */
    public static void sortRange(Body[] bodies, int low, int high) {
        // An empty range (high below low, e.g. a count of 0) passes here and gets -1 from
        // findPivot without reading the array.
        if (low == high) {
            return;
        }
        int pivot = findPivot(bodies, low, high);
        if (pivot == -1) {
            return;
        }
        int split = partition(bodies, low, high, pivot);
        sortRange(bodies, low, split - 1);
        sortRange(bodies, split, high);
    }

    /**
     * Sorts all provided actors fully based on their Y-coordinate.
     */
    public static void sort(Body[] bodies) { sortRange(bodies, 0, bodies.length - 1); }

    /**
     * Sorts the first 'count' actors based on their Y-coordinate.
     */
    public static void sortFirst(Body[] bodies, int count) { sortRange(bodies, 0, count - 1); }

    /**
     * Calculates the distance in the X/Y plane between this actor and another actor.
     */
    public long distanceTo(Body other) {
        // Coordinates are cut to whole units before measuring, e.g. 12399 becomes 123, and the
        // result is scaled back, so it is always a multiple of 100.
        return MathUtil.distance(this.x / 100, this.y / 100, other.x / 100, other.y / 100) * 100L;
    }

    /**
     * Repositions the actor in the game world and resets dynamic counters,
     * puts it in state 0.
     */
    public void reset(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.animTime = 0;
        this.frame = 0;
        this.state = 0;
        this.counter = 0;
    }

    /**
     * Checks if the bounding box of this actor intersects with another actor's bounding box.
     *
     * @param other The secondary actor to test against.
     * @return True if there is an overlap, false otherwise.
     */
    public boolean overlaps(Body other) {
        // Strict comparisons mean touching does not count; with both half heights 0, as in
        // PlayerSprite, the z test can never pass.
        return distanceTo(other) < getHalfWidth() + other.getHalfWidth() && other.z + other.getHalfHeight() > this.z && other.z < this.z + getHalfHeight();
    }

    /**
     * Transitions the actor to a new logical state, restarting its animation.
     */
    public void setState(int state) {
        // Setting the current state again keeps the running animation.
        if (this.state != state) {
            this.state = state;
            this.frame = 0;
            this.animTime = 0;
        }
    }
}
