/*
 * Creates four sprites at the four pairings of two base x and two base y values, then loops their
 * animation frames from accumulated time.
 */
package app.game;

/**
 * A sprite placed at one of four fixed positions, animated through a frame
 * sequence that depends on its state.
 */
public class PlayerSprite extends Body {
    public static final int[] baseX = {23000, 837000, 23000, 837000};
    public static final int[] baseY = {49000, 49000,  1297000, 1297000};
    public  static final int[][] frameSequences = {{0}, {0, 1}};

    public int spriteIndex;

    @Override
    public int getWidth()      { return 36; }
    @Override
    public int getHeight()     { return 16; }
    @Override
    public int getHalfWidth()  { return 0;  }
    @Override
    public int getHalfHeight() { return 0;  }

    public PlayerSprite(int index) {
        spriteIndex = index;
        x = baseX[index];
        // Starts 36000 (26000 + 10000) past the base y, which is 360 world units at the ×100
        // scale.
        y = baseY[index] + 26000 + 10000;
    }

    public static PlayerSprite[] createAll() {
        PlayerSprite[] result = {
            new PlayerSprite(0), new PlayerSprite(1),
            new PlayerSprite(2), new PlayerSprite(3)
        };
        for (int i = 0; i < 4; i++)
            result[i].setState(1);
        return result;
    }

    /**
     * The frame is taken before animTime grows, so it reflects the previous time. In state 1, one
     * 400-unit cycle gives frame 0 for animTime 0 to 199 and frame 1 for 200 to 399, then animTime
     * wraps by modulo.
     */
    public void advanceFrame() {
        // each frame of the sequence lasts 200 time units
        frame = (animTime / 200) % frameSequences[state].length;
        animTime += SoccerGame.frameDelta;
        if (animTime >= frameSequences[state].length * 200)
            animTime %= frameSequences[state].length * 200;
    }

    public int getFrameOffset() { return frameSequences[state][frame] * 16; }
    public int getLayer()       { return 0; }
}
