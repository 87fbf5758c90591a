/*
 * Converts one team record, held in block 1 of a Palette store, into per-player arrays and back
 * again. The record is a 0x48-byte header, then 26 player entries of 70 bytes, then an 81-byte
 * formation grid at 0x48 + 26 * 70 = 1892, for 1973 bytes in all. decodeAll fills the arrays,
 * count, rank and the shared Squad.grids row. encodeTo rebuilds the record from them, or in
 * tournament mode writes only the ids and grid to block 0.
 */
package app.game;

import android.content.Context;

import app.engine.AssetLoader;
import app.engine.Palette;

// Per-team roster data: 26 player records, team level and formation grid.
public class RosterStore {
	/**
	 * Number of leading entries with a nonzero shirt number, set by decodeAll.
	 */
	public int count;		
	public byte[] shirtNumbers; public byte[] levels; public byte[] ids;
	/**
	 * Seven ratings per player, each the stored byte times ten; stored values up to 12 fit in a
	 * byte and come back unchanged after decode and encode.
	 */
	public byte[][] ratings; 
	public String[][] names; 
	/** Team level (byte 0x47 of the team record). */
	public int rank;
	
	public int teamIndex;

	public RosterStore (int team){
		names = new String[ 26][2 ]; shirtNumbers = new byte[26];
		levels = new byte[ 26]; ids = new byte[26];  
		ratings = new byte[26][7]; 
		teamIndex = team; 
	}

	/** Reads the team record and stores its ids and formation grid in block 0. */
	public static void reloadAndSave (Palette store,int team){
		RosterStore roster = new RosterStore(team);
		roster.decodeAll (store, false);   
		roster.encodeTo (store, true);  
	} 

	/** Reads one player name from the team record, in English (language 0) or Japanese. */
	public static String readField (Palette store,int team,int idx,int language){
		// Uses team directly as the block index, unlike decodeAll, which maps teamIndex through
		// GameTables.yearTeams. Each player entry starts 0x46 (70) bytes after the previous one,
		// so the English name of idx 2 is at 0x49 + 140 = 0xD5.
		byte[] record = store.readBlock (1, team); 
		try{ 
			return language == 0 ? new String (record, 0x49 + idx * 0x46, 20).trim() 
			: new String (record, 0x5D + idx * 0x46, 40).trim(); 
		}catch (Exception e){}   
		return "";  
	}

	public int findIndexById (int roleId){
		for (int i=0; i<26; i++){
			if (ids[i] == roleId){ return i; } 
		} 
		// An id with no match yields entry 0.
		return 0; 
	}
 
	public void decodeAll (Palette store, boolean tournamentLineup){
		byte[] record = store.readBlock (1, GameTables.yearTeams[SoccerGame.year][teamIndex]); 
		rank = record[0x47];  
		if (tournamentLineup){ 
			// ids and formation grid come from block 0
			byte[] b0 = store.readBlock (0, 0x1F);
			for (int i=0; i<26; i++){ record[ i * 70 + 0x86] = b0[i]; }
			System.arraycopy (store.readBlock (0, 0x20), 0, record, 1892, 81);
		}
		for (int i=0; i<26; i++){ decodeRecord (record, i); }
		for (int u=0; u<81; u++){ 
			// Squad.loadTables must have allocated Squad.grids before this runs.
			Squad.grids[GameTables.yearTeams[SoccerGame.year][teamIndex]][u] = record[u + 1892]; 
		}
		// count the records up to the first empty shirt number
		count = 0; 
		// For example, shirt numbers 1 to 22 followed by zeros give a count of 22.
		for (int i=0; i<26; i++){ if (shirtNumbers[i] == 0){ break; }
			count++; 
		} 
	}

	public final void decodeRecord (byte[] record, int idx){
		int base = idx * 70; // 70 bytes per record
		shirtNumbers[idx] = record[ base + 0x48];
		
		try{ 
			names[idx][ 0] = new String (record, base + 0x49, 20).trim(); names[idx][1] = new String (record, base + 0x5D, 40).trim(); 
		}catch (Exception e){}
		 
		levels[idx] = record[ base + 0x85];
		
		ids[idx] = record[ base + 0x86]; 
		// Each rating is scaled by ten here and divided by ten again in encodeTo.
		ratings[idx][ 0] = (byte) (record[ base + 0x87] * 10);
		ratings[idx][ 1] = (byte) (record[ base + 0x88] * 10);
		ratings[idx][ 2] = (byte) (record[ base + 0x89] * 10);
		ratings[idx][ 3] = (byte) (record[ base + 0x8A] * 10);
		ratings[idx][ 4] = (byte) (record[ base + 0x8B] * 10);
		ratings[idx][ 5] = (byte) (record[ base + 0x8C] * 10);
		ratings[idx][ 6] = (byte) (record[ base + 0x8D] * 10);
	}

	public void resetFromAsset (Context ctx,Palette store){
		// Replaces the stored record with the numbered CN asset for this team, then decodes it
		// again.
		byte[] asset = AssetLoader.readNumberedAsset (ctx, "CN", GameTables.yearTeams[SoccerGame.year][teamIndex]);  
		store.writeBlock (1, GameTables.yearTeams[SoccerGame.year][teamIndex], asset);  
		decodeAll (store, false); 
	} 

	public void encodeTo (Palette store, boolean tournamentLineup){
		if (tournamentLineup){
			byte[] b0 = new byte[26];  
			for (int i=0; i<26; i++){ b0[i] = ids[i]; }
			store.writeBlock (0, 0x1F, b0);
			byte[] formation = new byte[81];
			for (int u=0; u<81; u++){   
				formation[u] = (byte) Squad.grids[GameTables.yearTeams[SoccerGame.year][teamIndex]][u]; 
			}
			store.writeBlock (0, 0x20, formation);   
			// Tournament mode leaves block 1 unchanged.
			return; 
		}
		byte[] record = store.readBlock (1, GameTables.yearTeams[SoccerGame.year][teamIndex]);
		// A fresh zeroed buffer, so a name shorter than its field is padded with NUL bytes, which
		// trim strips on decode.
		byte[] out = new byte[1973];
		// Set before the header copy so that the new rank lands in the output.
		record[ 0x47] = (byte) rank; 
		
		System.arraycopy (record, 0, out, 0, 0x48);
		for (int i=0; i<26; i++){
			int base = i * 70; out[ base + 0x48] = shirtNumbers[i]; 
			try{
				byte[] nm1 = names[i][0].getBytes ("UTF-8");
				
				System.arraycopy (nm1, 0, out, base + 0x49, nm1.length);
				
				byte[] nm2 = names[i][1].getBytes ("UTF-8");
				System.arraycopy (nm2, 0, out, base + 0x5D, nm2.length);
			}catch (Exception e){}  
			out[ base + 0x85] = levels[i]; 
			out[ base + 0x86] = ids[i]; 
			out[ base + 0x87] = (byte) (ratings[i][ 0] / 10);
			out[ base + 0x88] = (byte) (ratings[i][ 1] / 10);
			out[ base + 0x89] = (byte) (ratings[i][ 2] / 10);
			out[ base + 0x8A] = (byte) (ratings[i][ 3] / 10);
			out[ base + 0x8B] = (byte) (ratings[i][ 4] / 10);
			out[ base + 0x8C] = (byte) (ratings[i][ 5] / 10);
			out[ base + 0x8D] = (byte) (ratings[i][ 6] / 10);
		} 
		for (int u=0; u<81; u++){ out[u + 1892] = (byte) Squad.grids[GameTables.yearTeams[SoccerGame.year][teamIndex]][u]; } 
		 
		store.writeBlock (1, GameTables.yearTeams[SoccerGame.year][teamIndex], out);
	} 
 
}
