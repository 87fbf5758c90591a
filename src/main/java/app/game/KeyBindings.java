/*
 * Supplies the picker with nine control labels, each with two language variants, and passes the
 * chosen languageIndex to it. keyMasks is a separate table of seventeen single-bit values.
 */
package app.game;

import app.engine.PickerModel;

public class KeyBindings extends PickerModel {

    public static final String[][] keyLabels =
            {{"[↑]：UP", "[↑]:上"},
                    {"[↓]：DOWN", "[↓]:下"},
                    {"[←]：LEFT", "[←]:左"},
                    {"[→]：RIGHT", "[→]:右"},
                    {"[Ａ]：SHOOT", "[Ａ]:ｼｭｰﾄ"},
                    {"[Ｂ]：PASS1", "[Ｂ]:ﾊﾟｽ"},
                    {"[Ｃ]：PASS2", "[Ｃ]:ｼｮｰﾄﾊﾟｽ"},
                    {"GOAL CURSOR←", "ｺﾞｰﾙｶｰｿﾙ←"},
                    {"GOAL CURSOR→", "ｺﾞｰﾙｶｰｿﾙ→"}};

    /**
     * Each entry is a distinct power of two, so masks can be combined with bitwise OR.
     */
    public static final int[] keyMasks =
            new int[]{1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 1048576,
                    131072, 524288, 65536, 262144};

    public KeyBindings(int languageIndex) {
        super(keyLabels, null, languageIndex);
    }
}
