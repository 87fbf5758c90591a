// Stand-in for the Mobile Ads SDK's ad size (AdSize); i is the 320x50 dp banner
package l0;

public class g_2 {
    public static final g_2 i = new g_2(320, 50);

    public final int width;
    public final int height;

    public g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
