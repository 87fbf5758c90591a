/*
 * Keeps one shared static bit set; clearFlags removes given bits.
 */
package app.game;

public abstract class BitFlags {

    public static int flags;

    public static void clearFlags(int flags) {
        BitFlags.flags &= ~flags;
    }
}
