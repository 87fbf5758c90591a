/*
 * Steps the selection of the current row forward or back, wrapping at both ends, and reads the
 * selected label of any row.
 */
package app.game;

import app.engine.PickerModel;

/**
 * Picker model that cycles through the labels of the current row, wrapping at both ends.
 */
public class TextCycler extends PickerModel {
    public TextCycler( String[][] headers, String[][] labels , int language ) {
        super( headers, labels, language );
    }

    public void nextValue() {
        if( labels == null || labels[currentRow] == null )
            return;
        if( ++selectedIndices[currentRow] >= labels[currentRow].length )
            selectedIndices[currentRow] = 0;
    }

    public void previousValue() {
        if( labels == null || labels[currentRow] == null )
            return;
        if( --selectedIndices[currentRow] < 0 )
            selectedIndices[currentRow] = labels[currentRow].length - 1;
    }

    /**
     * Uses the given row's own selection, not currentRow's; unlike the step methods, it does not
     * check labels[column] for null.
     */
    public String getText( int column ) {
        return labels[column][selectedIndices[column]];
    }
}
