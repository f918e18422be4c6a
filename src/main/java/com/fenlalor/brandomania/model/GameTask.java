package com.fenlalor.brandomania.model;

import java.util.Random;

/** 
 * Class that contains information about a single logo task
 *
 */
public class GameTask {
	/** Name of the task **/
	public String name;
	
	/** Logo image **/
	public String image;
	
	/** Full logo image **/
	public String image_full;
	
	/** Correct answer on this task **/
	public String correct_answer;

	/** Hint for current task **/	
	public String hint;
	
	/** Generated keyboard for current task **/
	public String keyboard = null;
	/**  Positions of each buttons on keyboard layout **/
	public int[] buttonPos = new int[12];
	/**
	 * Button indices ordered by each character's position in the pool. Computed only once,
	 * together with the keyboard.
	 */
	private int[] buttonPosSort = new int[12];
	private String pool;

	private static final String us = "abcdefghijklmnopqrstuvwxyz";
	private static final String ru = "абвгдеёжзиклмнопрстуфхцшщъыьэюя";
	private static final String numb = "0123456789";
	
	private static final Random rng = new Random();
	
	/** Generates keyboard for current logo **/
	public void generateKeyboard(){
		char[] chars ;

		if(keyboard==null){
			boolean us_layour = true;
			boolean numb_layout = false;
			// Matching is case-sensitive. Any Cyrillic letter selects the Russian pool, and any
			// digit adds the digits to it.
			chars = correct_answer.toCharArray();
			
			//Detects type of keyboard layout (Russian, or English)
			for(char c : chars) {
				if(ru.indexOf(c)>-1) us_layour = false;
				if(numb.indexOf(c)>-1) numb_layout = true;
			}
			
			//Inits char pool
			pool = us_layour ? us : ru;
			if(numb_layout) pool += numb;
	
			// The answer's characters always come first, so every needed letter is on the
			// keyboard. Only the first 12 characters get buttons.
			keyboard = correct_answer;
	
			//Adds other elements to keyboard while size of keyboard less than 12
			int pos; 
			
			while(keyboard.length()<12){
				pos = rng.nextInt(pool.length());
				keyboard += pool.substring(pos,pos+1);
			}
			
			for(int x = 0 ; x < 12; x++) buttonPosSort[x] = x;
			
			int cX, cY, temp;
			// Selection sort by pool order, e.g. "cab" puts the indices of 'a', 'b' and 'c' first.
			// Characters not in the pool give -1 and sort first.
			for(int x = 0; x < 12-1; x++){
				cX = pool.indexOf(keyboard.charAt(buttonPosSort[x]));
				for(int y = x+1; y < 12; y++){
					cY = pool.indexOf(keyboard.charAt(buttonPosSort[y]));
					if(cY < cX){
						cX = cY;
						temp = buttonPosSort[y];
						buttonPosSort[y] = buttonPosSort[x];
						buttonPosSort[x] = temp;
					}
				}
			}
		}

		// buttonPos[k] is the slot of keyboard character k. It is rebuilt on every call, which
		// undoes any earlier shuffle.
		for(int x = 0; x < 12; x++) buttonPos[buttonPosSort[x]]=x;
		
	}
	/** Shuffles keyboard **/
	public void randomPosition(){
		int pos1,pos2,temp;

		// Makes 100 random swaps of slots; a swap may pick the same slot twice.
		for(int x = 0; x < 100; x++){
			pos1 = rng.nextInt(12);
			pos2 = rng.nextInt(12);
			temp = buttonPos[pos1];
			buttonPos[pos1] = buttonPos[pos2];
			buttonPos[pos2] = temp;
		}
	}

}
