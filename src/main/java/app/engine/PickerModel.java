/*
 * Models a vertical list box. items[row][column] is each row's text, and labels[row], when
 * present, holds choices, of which selectedIndices[row] picks one. setData, run by the
 * constructor, loads the rows and resets every choice to 0. configure then stores the Graphics and
 * glyph sizes, measures the widest row and label, and fixes the box's position, size and text
 * area. indexAt and handleTap map a tap to a row using that box, so configure must run before taps
 * or any measuring call.
 */
package app.engine;

public class PickerModel {

    public String[][] items;

    public String[][] labels;

    /**
     * One entry per items row; labels[row][selectedIndices[row]] is that row's chosen label.
     */
    public int[] selectedIndices;

    public int currentRow;

    /**
     * Selects which entry of each items row is shown and measured.
     */
    public int column;

    /**
     * Cached by measureWidest; setColumn and setData leave it as it was.
     */
    public int widestRow;

    public int widestLabelRow;

    public int widestLabelColumn;

    public float left;

    /**
     * The box's size, not its right and bottom edges. containsPoint passes them to rectsOverlap as
     * sizes.
     */
    public float boxWidth;

    public float top;

    public float boxHeight;

    /**
     * Unscaled height of one row, multiplied by the row count and scaleY in computeSize.
     */
    public float maxHeight;

    public float textX;

    public float textY;

    /**
     * Holds an extent, not an x coordinate: boxWidth minus the left padding, 5 scaled units and,
     * when labels are shown, the widest label plus 40 units.
     */
    public float textRight;

    public float rowHeight;

    public Graphics graphics;

    public BitmapImage fontImage;

    public float glyphWidth;

    public float glyphHeight;

    public boolean hasIcon;

    public boolean hasBorder;

    public boolean hasShadow;

    public boolean centered;

    /**
     * Set when a tap lands inside the box; cleared by configure and resetTouch.
     */
    public boolean touched;

    public PickerModel(String[][] labelValues, String[][] columnLabels, int columnIndex) {
        column = columnIndex;
        touched = false;
        setData(labelValues, columnLabels);
    }

    public boolean containsPoint(float x, float y) {
        // A 1 x 1 square centred on the point is tested, so points up to half a unit outside an
        // edge still hit.
        return MathUtil.rectsOverlap(x - 0.5f, y - 0.5f, 1.0f, 1.0f, left, top, boxWidth, boxHeight);
    }

    public final int indexAt(float x, float y) {
        if (containsPoint(x, y)) {
            // The rows sit between 10 scaled units of padding at the top and bottom. Example with
            // top 100, boxHeight 220, scaleY 1 and 4 rows: rows are 50 tall, y = 175 gives (175 -
            // 110) / 50 = 1, and y = 319 gives 4, clamped to 3.
            float itemHeight = (boxHeight - 20.0f * graphics.scaleY) / items.length;
            int index = (int) ((y - (top + 10.0f * graphics.scaleY)) / itemHeight);
            if (index > items.length - 1) {
                return items.length - 1;
            }
            return index < 0 ? 0 : index;
        }
        return -1;
    }

    public String textAt(int row) {
        return items[row][column];
    }

    public int getWidestRow() {
        return widestRow;
    }

    public int getCurrentIndex() {
        return selectedIndices[currentRow];
    }

    public int getIndex(int row) {
        return selectedIndices[row];
    }

    public String getCurrentText() {
        // Null when labels, or this row's labels, are absent.
        return labels != null && labels[currentRow] != null ? labels[currentRow][selectedIndices[currentRow]] : null;
    }

    public String textOfRow(int row) {
        return labels != null && labels[row] != null ? labels[row][selectedIndices[row]] : null;
    }

    public String cellText(int row, int col) {
        return labels != null && labels[row] != null ? labels[row][col] : null;
    }

    public int getWidestLabelRow() {
        return widestLabelRow;
    }

    public int getWidestLabelColumn() {
        return widestLabelColumn;
    }

    /**
     * Width is the widest row, plus 18 for an icon, plus the widest label and 40 when any row has
     * labels. Height is maxHeight per row times graphics.scaleY.
     */
    public int[] computeSize() {
        // Width starts from the widest row found by the last measureWidest, so that call must come
        // first.
        String sizingText = textAt(getWidestRow());
        int width;
        if (fontImage != null && MiscUtils.isHalfWidth(sizingText)) {
            // Half-width text is sized as length * (glyphWidth - 1) + 1 units instead of being
            // measured.
            width = (int) ((sizingText.length() * (glyphWidth - 1.0f) + 1.0f) * graphics.scaleX);
        } else {
            width = (int) (graphics.textStyle.measureWidth(sizingText) + 2.0f * graphics.scaleX);
        }

        int height = (int) (maxHeight * getRowCount());
        boolean showLabel = false;
        // True if any row has a label array, even one whose entries are null.
        for (int i = 0; i < getRowCount(); i++) {
            if (!isRowEmpty(i)) {
                showLabel = true;
            }
        }
        if (hasIcon) {
            width = (int) (width + 18.0f * graphics.scaleX);
        }
        if (showLabel) {
            String overflowText = cellText(getWidestLabelRow(), getWidestLabelColumn());
            if (overflowText != null) {
                if (fontImage != null && MiscUtils.isHalfWidth(overflowText)) {
                    // Example with glyphWidth 8, scaleX 1 and a 5-character half-width label: 5 *
                    // 7 + 1 = 36 units are added, then 40 more.
                    width = (int) (width + (overflowText.length() * (glyphWidth - 1.0f) + 1.0f) * graphics.scaleX);
                } else {
                    width = (int) (width + graphics.textStyle.measureWidth(overflowText));
                }
                width = (int) (width + 40.0f * graphics.scaleX);
            }
        }

        // Only height is scaled here; each width term was scaled as it was added.
        return new int[]{width, (int) (height * graphics.scaleY)};
    }

    public boolean isRowEmpty(int row) {
        return labels == null || labels[row] == null;
    }

    public boolean isTouched() {
        return touched;
    }

    /**
     * Keeps the first of equally wide rows and skips null rows; rows[0] is measured from the
     * start, so it must be non-null.
     */
    public final int findWidestRow(String[][] rows) {
        int widest = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null && graphics.textStyle.measureWidth(rows[widest][column]) < graphics.textStyle.measureWidth(rows[i][column])) {
                widest = i;
            }
        }
        return widest;
    }

    public final int[] findWidestCells(int rowCount, String[][] rows) {
        // Indexed by row, so labels must not have more rows than rowCount.
        int[] widestColumns = new int[rowCount];
        int index = 0;
        int width = 0;
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                if (rows[i] != null) {
                    for (int j = 0; j < rows[i].length; j++) {
                        // Finds each row's widest non-null label column, starting from column 0.
                        if (rows[i][j] != null && graphics.textStyle.measureWidth(rows[i][widestColumns[i]]) < graphics.textStyle.measureWidth(rows[i][j])) {
                            widestColumns[i] = j;
                        }
                    }
                }
            }
            for (int k = 0; k < rows.length; k++) {
                // Strict greater-than keeps the earliest of equally wide rows; with labels null or
                // every row empty, the result is {0, 0}.
                if (rows[k] != null && rows[k][widestColumns[k]] != null && graphics.textStyle.measureWidth(rows[k][widestColumns[k]]) > width) {
                    width = (int) graphics.textStyle.measureWidth(rows[k][widestColumns[k]]);
                    index = k;
                }
            }
        }
        return new int[] {index, widestColumns[index]};
    }

    public void setIndex(int row, int value) {
        selectedIndices[row] = value;
    }

    public void setData(String[][] labelValues, String[][] columnLabels) {
        currentRow = 0;
        items = labelValues;
        labels = columnLabels;
        // Every choice starts at 0 and the current row returns to the first; widths are not
        // measured again until configure.
        selectedIndices = new int[labelValues.length];
    }

    public void configure(Graphics graphics, int x, int y, int height, BitmapImage image, int charWidth, int charHeight,
            boolean showIcon, boolean showBorder, boolean showShadow, boolean alignCenter, int screenWidth) {
        touched = false;
        this.graphics = graphics;
        fontImage = image;
        glyphWidth = charWidth;
        glyphHeight = charHeight;
        maxHeight = height;
        hasIcon = showIcon;
        hasBorder = showBorder;
        hasShadow = showShadow;
        centered = alignCenter;

        // graphics must already be set, because both calls measure text through it.
        measureWidest();
        int[] size = computeSize();
        left = x;
        top = y;
        // The box adds 24 scaled units of width and 20 of height around the content.
        boxWidth = size[0] + 24.0f * graphics.scaleX;
        boxHeight = size[1] + 20.0f * graphics.scaleY;
        if (centered) {
            // Centring replaces x. Example with screenWidth 480, content width 200 and scaleX 1:
            // left = (480 - 224) / 2 = 128.
            left = (int) ((screenWidth - (size[0] + 24.0f * graphics.scaleX)) / 2.0f);
        }
        // 18 extra units make room for the icon ahead of the 10 units of padding.
        float paddingLeft = ((hasIcon ? 18.0f : 0.0f) + 10.0f) * graphics.scaleX;
        textX = left + paddingLeft;
        textY = top + 14.0f * graphics.scaleY;
        textRight = boxWidth - paddingLeft - 5.0f * graphics.scaleX;
        rowHeight = height;

        boolean showLabel = false;
        for (int i = 0; i < getRowCount(); i++) {
            // Unlike computeSize, labels narrow the text area only when a row also has text and
            // its first label is non-null.
            if (textAt(i) != null && !isRowEmpty(i) && labels[i][0] != null) {
                showLabel = true;
            }
        }
        if (showLabel) {
            String widestLabel = cellText(getWidestLabelRow(), getWidestLabelColumn());
            if (widestLabel != null) {
                if (fontImage != null && MiscUtils.isHalfWidth(widestLabel)) {
                    textRight -= (widestLabel.length() * (charWidth - 1) + 1) * graphics.scaleX;
                } else {
                    textRight -= graphics.textStyle.measureWidth(widestLabel);
                }
                textRight -= 40.0f * graphics.scaleX;
            }
        }
    }

    public void setColumn(int columnIndex) {
        // Changing the column does not measure widths again; measureWidest runs only from
        // configure.
        if (column == columnIndex) {
            return;
        }
        column = columnIndex;
    }

    public final void measureWidest() {
        widestRow = findWidestRow(items);
        int[] widest = findWidestCells(items.length, labels);
        widestLabelRow = widest[0];
        widestLabelColumn = widest[1];
    }

    public int getRowCount() {
        return items.length;
    }

    public boolean handleTap(float x, float y) {
        int newRow = indexAt(x, y);
        // A tap outside the box keeps the current row and leaves touched unchanged.
        if (newRow == -1) {
            newRow = currentRow;
        } else {
            touched = true;
        }
        boolean changed = newRow != currentRow;
        currentRow = newRow;
        // True only when the tap moved the selection to a different row.
        return changed;
    }

    public void resetTouch(float x, float y) {
        touched = false;
    }
}
