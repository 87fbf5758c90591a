/*
 * Menu model for editing the CUSTOM ball, type 6. Rows 0 and 5 hold the image and bound type
 * indices directly, while rows 1–4 map curling, bound speed, sensitivity and gravity onto slots
 * between SLOT_MIN and SLOT_MAX. loadFromTuning fills the picker from Ball's tables, and
 * saveToTuning writes it back.
 */
package app.game;

import app.engine.PickerModel;

public class TuningOption extends PickerModel {
    public static final String[][] LABELS = {{"IMAGE", "画像"}, {"CURLING", "変化レベル"}, {"BOUND SPEED", "バウンド速度"}, {"SENSITIVITY", "感度"}, {"GRAVITY", "重力"}, {"BOUND TYPE", "バウンド種別"}};
    /**
     * Eleven null entries, matching the slots 0..10 that valueToSlot produces for rows 1–4.
     */
    public static final String[] EMPTY_LABELS = new String[11];
    public static final String[][] OPTION_VALUES = new String[][]{new String[17], EMPTY_LABELS, EMPTY_LABELS, EMPTY_LABELS, EMPTY_LABELS, {"NORMAL", "RANDOM", "TURN-L", "TURN-R", "BACK"}};
    /**
     * Indexed by row − 1 for rows 1–4: curling 0–25000, bound speed 0–1000, sensitivity 0–40000,
     * gravity 5500–20500.
     */
    public static final int[] SLOT_MIN = {0, 0, 0, 5500};
    public static final int[] SLOT_MAX = {25000, 1000, 40000, 20500};

    public TuningOption(int language) {
        super(LABELS, OPTION_VALUES, language);
    }

    /**
     * Rounds down to a slot, e.g. gravity 8500 gives (8500 − 5500)·10/15000 = 2, and getValue(4)
     * turns slot 2 back into 8500.
     */
    public static int valueToSlot(int row, int value) {
        int i = row - 1;
        return (value - SLOT_MIN[i]) * 10 / (SLOT_MAX[i] - SLOT_MIN[i]);
    }

    public int getValue(int row) {
        int i = row - 1;
        return this.selectedIndices[row] * (SLOT_MAX[i] - SLOT_MIN[i]) / 10 + SLOT_MIN[i];
    }

    public void nextOption() {
        // Moving past the last entry wraps the index to 0; previousOption wraps the other way, to
        // the last entry.
        if (this.labels != null && this.labels[this.currentRow] != null && ++this.selectedIndices[this.currentRow] >= this.labels[this.currentRow].length) {
            this.selectedIndices[this.currentRow] = 0;
        }
    }

    public void loadFromTuning() {
        this.selectedIndices[0] = Ball.image[6];
        // Rows 1–4 go through valueToSlot, so a stored value between slots is rounded down to the
        // slot below.
        this.selectedIndices[1] = TuningOption.valueToSlot(1, Ball.PARAMETER_TABLE[1][6]);
        this.selectedIndices[2] = TuningOption.valueToSlot(2, Ball.PARAMETER_TABLE[2][6]);
        this.selectedIndices[3] = TuningOption.valueToSlot(3, Ball.PARAMETER_TABLE[3][6]);
        this.selectedIndices[4] = TuningOption.valueToSlot(4, Ball.PARAMETER_TABLE[4][6]);
        this.selectedIndices[5] = Ball.boundType[6];
    }

    public void saveToTuning() {
        Ball.image[6] = this.selectedIndices[0];
        Ball.PARAMETER_TABLE[1][6] = this.getValue(1);
        Ball.PARAMETER_TABLE[2][6] = this.getValue(2);
        Ball.PARAMETER_TABLE[3][6] = this.getValue(3);
        Ball.PARAMETER_TABLE[4][6] = this.getValue(4);
        Ball.boundType[6] = this.selectedIndices[5];
    }

    public void previousOption() {
        if (this.labels != null && this.labels[this.currentRow] != null && --this.selectedIndices[this.currentRow] < 0) {
            this.selectedIndices[this.currentRow] = this.labels[this.currentRow].length - 1;
        }
    }
}
