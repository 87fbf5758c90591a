/*
 * Backs a three-row picker whose middle row selects a team level. readLevel and writeLevel move
 * that row's index to and from the team record through RosterStore, and previous and next step the
 * current row with wrap-around.
 */
package app.game;

import app.engine.Palette;
import app.engine.PickerModel;

// Choice menu: PLAYERS / TEAM LEVEL / INITIALIZE.
public class ChoiceItem extends PickerModel {

	public static final String[][] titles = { 
			{"PLAYERS", "選手データ"}, {"TEAM LEVEL", "チームレベル"}, {"INITIALIZE", "初期化"}, 
	};
	public final static String digits[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }; 
	/**
	 * Rows with a null entry have no values, so previous and next leave them alone.
	 */
	public static final String[][] options = { null, digits, null };
	public String[] tags = new String[2];

	public ChoiceItem (int language){ 
		super (titles, options, language); 
	}

	public void readLevel (Palette store,int team){ 
		RosterStore roster = new RosterStore(team);  
		roster.decodeAll (store, false); 
		selectedIndices[1] = roster.rank; 
	} 

	public void writeLevel (Palette store,int team){ 
		RosterStore roster = new RosterStore(team);  
		roster.decodeAll (store, false);
		// The selected index is stored as it is, so the label "1" is saved as level 0.
		roster.rank = (byte) selectedIndices[1]; 
		roster.encodeTo (store, false);
	}
	
	public void previous(){
		if (labels != null && labels[currentRow] != null){
			if (--selectedIndices[currentRow] < 0){
				selectedIndices[currentRow] = labels[currentRow].length - 1;
			}   
		}  
	}
	public void next(){
		if (labels != null && labels[currentRow] != null){
			if (++selectedIndices[currentRow] >= labels[currentRow].length){
				selectedIndices[currentRow] = 0; 
			}  
		}  
	}
	
}
