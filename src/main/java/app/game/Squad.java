/*
 * Holds the static tables for 53 teams, read from block 1 records, and the match state of one
 * team: eleven Racer slots, the board and the attack direction. loadTables must run before
 * getGrid, findGridCell or RosterStore.decodeAll, because they use grids. For a match, initSlots
 * fills the slots from a RosterStore, arrange stores the board and places the slots, and planMoves
 * then hands the work to that board. The pick methods choose a field player by stats or by
 * position.
 */
package app.game;

import app.engine.Graphics;
import app.engine.MiscUtils;
import app.engine.Palette;

// Formation and on-field positions for one team (11 racers, slot 0 is the keeper).
public class Squad {
	public Racer slots[];
	public Board board;
	public static String teamNames[];

	public int teamIndex; public int control; public int kit; public int side; public int level;
	public int direction;
	public static String teamCodes[];
	public static String teamDetails[];
	/**
	 * Three consecutive numbers per team, starting at mapped team * 3; for example, team 4 gets
	 * 12, 13 and 14.
	 */
	public static int slotIndices[][];
	public static int kits[][];

	public static int ranks[];  
	/**
	 * 81 cells per team, indexed by mapped team number; each cell holds a slot number, and
	 * RosterStore reads and writes these rows.
	 */
	public static int grids[][];  
	
	/**
	 * Slots stay null until initSlots runs.
	 */
	public Squad(int team,int side,int control,int kit,int level){
		teamIndex=team;
		this.side = side;
		this.control = control;
		this.kit = kit;
		this.level = level;
	}
	
	// Returns the grid cell holding the given slot number, -2 for slot 0, -1 if not found.
	public static int findGridCell (int team,int slotNumber){
		// If cell 40 of the team's grid holds 5, findGridCell(team, 5) returns 40; slot 0 is
		// answered without searching.
		if(slotNumber<0){return -1;}
		if(slotNumber==0){return -2;}
		for(int i=0;i<81;i++){
			if(grids[GameTables.yearTeams[SoccerGame.year][team]][i]==slotNumber){return i;}			
		}		
		return -1;		
	}

	/** Allocates the tables for all 53 teams and loads each team record. */
	public static void loadTables (Palette store){
		teamNames = new String[53]; teamCodes = new String[53];
		teamDetails = new String[53]; slotIndices = new int[53][3];
		kits = new int[53][4]; ranks = new int[53];
		grids = new int[53][81];
		// Each i is mapped through GameTables.yearTeams, so the tables are filled at the mapped
		// positions.
		for(int i=0;i<53;i++){loadRecord(store,i);}
	}

	public static void loadRecord (Palette store,int team){
		byte[] record = store.readBlock(1, GameTables.yearTeams[SoccerGame.year][team]);  
		// name (20 bytes), team code (3 bytes), details (40 bytes)
		teamNames[GameTables.yearTeams[SoccerGame.year][team]] = new String(record, 0, 20).trim();
		teamCodes[GameTables.yearTeams[SoccerGame.year][team]] = new String(record, 20, 3).trim();
		teamDetails[GameTables.yearTeams[SoccerGame.year][team]] = new String(record, 23, 40).trim();
		slotIndices[GameTables.yearTeams[SoccerGame.year][team]][0] = GameTables.yearTeams[SoccerGame.year][team] * 3;
		slotIndices[GameTables.yearTeams[SoccerGame.year][team]][1] = GameTables.yearTeams[SoccerGame.year][team] * 3 + 1;
		slotIndices[GameTables.yearTeams[SoccerGame.year][team]][2] = GameTables.yearTeams[SoccerGame.year][team] * 3 + 2;
		// two kit codes followed by the two kit colours (RGB)
		kits[GameTables.yearTeams[SoccerGame.year][team]][0] = record[0x3F];
		kits[GameTables.yearTeams[SoccerGame.year][team]][1] = record[0x40];
		// & 0xFF turns the signed byte into a value from 0 to 255, so -1 becomes 255.
		kits[GameTables.yearTeams[SoccerGame.year][team]][2] = Graphics.rgb(record[0x41] & 0xFF, record[0x42] & 0xFF, record[0x43] & 0xFF);
		kits[GameTables.yearTeams[SoccerGame.year][team]][3] = Graphics.rgb(record[0x44] & 0xFF, record[0x45] & 0xFF, record[0x46] & 0xFF);

		ranks[GameTables.yearTeams[SoccerGame.year][team]] = record[0x47];
		for(int u=0;u<81;u++){grids[GameTables.yearTeams[SoccerGame.year][team]][u] = record[1892 + u];}
	}

	//// Init a match team: create 11 slots, load stats from the roster
	public void initSlots (RosterStore rosterStore){
		slots = new Racer[11]; 
		for (int i=0; i<slots.length; i++){ slots[i] = new Racer(); slots[i].assign (this,i);
			slots[i].setTicks (MiscUtils.nextRandom (100000)); 
			// Slot i takes the roster entry whose id equals i.
			int idx = rosterStore.findIndexById (i); 
			// SoccerGame.language picks the English (0) or Japanese (1) name.
			slots[i].loadStats (rosterStore.names[idx][SoccerGame.language], rosterStore.shirtNumbers[idx], rosterStore.levels[idx], idx, rosterStore.ratings[idx]); 
		}
		// Role 1 marks the keeper, and the pick methods skip it.
		slots[0].role = 1;  
	} 

	/** Formation grid (81 cells) of this team. */
	public int[] getGrid () {
		return grids[GameTables.yearTeams[SoccerGame.year][teamIndex]]; 
	}
		
	public int indexOfSlot (int s){
		// Compares each Racer's slot field, not its array index, and returns -1 if none matches.
		for (int i=0; i<slots.length; i++){ if (s == slots[i].slot){ return i; }}
		return -1;  
	} 

	public int pickBestSlotFor (int x, int y, int count){
		int[] nearest = Board.nearestIndices (slots, x, y,count, false, false); 
		// The strict comparison keeps the earlier of two equal candidates, so values 120, 150, 150
		// pick the first 150; if no candidate scores above 0, index 0 is returned.
		int best = 0, bestValue = 0; 
		for (int t=0; t<nearest.length; t++){
			Racer p = slots[nearest[t]]; if (p.isOut || p.role == 1){ continue; }  
			int value = p.dribbleStat + p.staminaStat;  
			if (bestValue < value){ bestValue = value; best = nearest[t]; } 
		}
		return best; 
	} 
	public int pickBestSlot (){
		int best = 0, bestValue = 0;   
		for (int t=0; t<slots.length; t++){
			Racer p = slots[t]; 
			if (p.isOut || p.role == 1){continue; }  
			int value = p.dribbleStat + p.staminaStat;    
			if (bestValue < value){ bestValue = value; best = t; }   
		}
		return best; 
	}  
	
	public int pickExtremeSlot (int x, int y, int count){
		// Direction 0 looks for the largest y, any other direction for the smallest; for example,
		// ys 300 and 450 give 450 for direction 0, and 0 is returned if every candidate is
		// skipped.
		int bestValue = (direction == 0 ? 0 : 9999999), best = 0;  
		int[] nearest = Board.nearestIndices (slots, x, y,count, false, true); 
		for (int t=0; t<nearest.length; t++){
			Racer p = slots[nearest[t]]; if (p.isOut || p.role == 1){ continue; }  
			int value;  
			if (direction == 0){ value = p.y;
				if (bestValue >= value){ continue; }
				}else{ value = p.y; if (bestValue <= value){ continue; } 
			} 
			bestValue = value; best = nearest[t]; 
		}
		return best; 
	} 

	/** Lets the board plan the moves of this team against the rival. */
	public void planMoves (Ball ball, Racer[] rival, boolean passive, boolean includeKicker){
		// The board is set only by arrange, so arrange must come before this call.
		board.planMoves (slots, rival, ball, direction, passive, includeKicker);
	} 

	//// Places the slots on the board for the given action
	public void arrange (Board board, int dir, int placement, int restartSide){
		this.board = board;  
		direction = dir;  
		// Placement 5 or any other unlisted value leaves the slots where they are.
		switch (placement){  
			case 0:board.setReserve (slots, dir, restartSide); break;
			case 1:board.setFrontLine (slots, dir, restartSide); break;
			case 2:board.setCorner (slots, dir, restartSide); break;
			case 3:board.setWideLine (slots, dir, restartSide); break;
			case 6:board.setWideLineNoLead (slots, dir, restartSide); break;
			case 4:board.setFormation (slots, dir, restartSide); break;  
		}
	}
	
}
