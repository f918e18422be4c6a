/*
 * Holds a pack of logo tasks and reads them through a shuffled index. InitIndex must run after
 * logos is set and before getLogo or getLogoSublist, which look up logos through that index.
 */
package com.fenlalor.brandomania.model;

import java.util.ArrayList;
import java.util.Random;

public class TasksList {
	public String name;
	public String icon;
	public int coins_to_unlock;
	public int level;
	public ArrayList<GameTask> logos;
	private int[] index;
	private Random rng = new Random();
	
	public void InitIndex(){
		int pos1,pos2,temp;
		index = new int[logos.size()];
		
		for(int x=0;x<index.length;x++) index[x] = x;
		
		// Makes 100 random swaps of positions; an empty logos list makes nextInt throw
		// IllegalArgumentException.
		for(int x=0;x<100;x++){
			pos1 = rng.nextInt(index.length);
			pos2 = rng.nextInt(index.length);
			temp = index[pos1];
			index[pos1] = index[pos2];
			index[pos2] = temp;
		}
	}

	/** Method for generating task list **/
	public ArrayList<GameTask> getLogoSublist(int beginPos, int count){
		ArrayList<GameTask> list = new ArrayList<GameTask>();
		
		// Positions past the end are skipped, e.g. beginPos 8 and count 5 on 10 logos returns 2
		// tasks.
		for(int x=0;x<count;x++)
			if(beginPos+x >= logos.size()) continue;
			else list.add(getLogo(beginPos+x));
		
		return list;
	}
	
	/** Returns number of tasks in the pack **/
	public int getPackSize(){
		return logos.size();
	}
	
	/** Returns the logo at the given shuffled position **/
	public GameTask getLogo(int id){
		return logos.get(index[id]);
	}
}
