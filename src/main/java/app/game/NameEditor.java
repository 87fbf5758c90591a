package app.game;

import app.engine.Palette;
import app.engine.PickerModel;

// Player editor: NUMBER (shirt number, stepped) / NAME (typed in; row 1 shows names[language]).
public class NameEditor extends PickerModel {

	public static final String[][] titles = {
			{"NUMBER", "背番号"}, {"NAME", "名前"},
	};
	public static final String[] numbers = new String[99];
	static {
		for (int i = 0; i < numbers.length; i++) { numbers[i] = String.valueOf(i + 1); }
	}
	/** English name (at most 20 bytes) and Japanese name (at most 40 bytes), as in RosterStore.names. */
	public String[] names = new String[2];

	public NameEditor (int language){
		super (titles, null, language);
		labels = new String[][] { numbers, names };
		selectedIndices[1] = language;
	}

	public void load (Palette store,int team,int slot){
		RosterStore roster = new RosterStore(team);
		roster.decodeAll (store, false);
		names[0] = roster.names[slot][0];
		names[1] = roster.names[slot][1];
		selectedIndices[0] = Math.max(0, roster.shirtNumbers[slot] - 1);
	}

	public void save (Palette store,int team,int slot){
		RosterStore roster = new RosterStore(team);
		roster.decodeAll (store, false);
		roster.names[slot][0] = names[0];
		roster.names[slot][1] = names[1];
		roster.shirtNumbers[slot] = (byte) (selectedIndices[0] + 1);
		roster.encodeTo (store, false);
	}

	// Only the number row steps; the name row keeps showing the name of the language.
	public void previousPage(){
		if (currentRow == 0 && --selectedIndices[0] < 0){
			selectedIndices[0] = numbers.length - 1;
		}
	}
	public void nextPage(){
		if (currentRow == 0 && ++selectedIndices[0] >= numbers.length){
			selectedIndices[0] = 0;
		}
	}

}
