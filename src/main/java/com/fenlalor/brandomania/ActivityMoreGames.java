/*
 * Builds a list of other games taken from the game manager and lets the player open each one.
 * onCreate sets up the layout. addStore then fills llMain with a header row and one cell per
 * MoreGame, and each cell's download button carries its game as a tag. The shared onClick listener
 * reads that tag back and opens the game's URL through an ACTION_VIEW intent, while the back
 * button just finishes the activity.
 */
package com.fenlalor.brandomania;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.MoreGame;

import java.util.ArrayList;

public class ActivityMoreGames extends ActivityBase {
	private GameManager mgr;
	private LayoutInflater inflater;
	private LinearLayout llMain;
	private ArrayList<MoreGame> moreGames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgr = GameManager.getGameManager(getApplicationContext());
		// When the manager holds no levels, onCreate returns before setContentView, so no views or
		// listeners are set up.
		if (mgr.levels.size() == 0) return;
		
	    setContentView(R.layout.activity_more_games);
	    
	    llMain = (LinearLayout)findViewById(R.id.llMain);

		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		findViewById(R.id.rlTop).bringToFront();
		
		moreGames = mgr.getMoreGames();
		
		addStore();
		
	    scaleRoot(findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));

		((Button)findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SoundManager.playButtonSound();
				finish();
			}
		});
	}
	
	private void addStore(){
		// Clears earlier children so that calling this again cannot stack duplicate rows.
		llMain.removeAllViews();
		
		//top row
		View view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h)));
		((TextView)(view.findViewById(R.id.txtLevelPakName))).setText(getText(R.string.more_games));
		llMain.addView(view);
		
		//cells
		for(int x=0; x<moreGames.size(); x++){
			MoreGame mGame = moreGames.get(x);
			view = inflater.inflate(R.layout.level_cell, null);
			view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_h)));			
			
			// The last cell gets the bottom-cap background and the level_cell_down_h height, which
			// replace the params set just above; with a single game, that one cell is both the
			// first and the last.
			if (x==moreGames.size()-1){ //last
				view.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.down_cell);
				view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_down_h)));			
			}			
			
			((ImageView)(view.findViewById(R.id.imgIcon))).setImageBitmap(mGame.getBitmap());
			
			((TextView)(view.findViewById(R.id.txtLevelName))).setText(mGame.getName());
			((TextView)(view.findViewById(R.id.txtLevelProgress))).setText(mGame.getDescription());
			
			Button button = ((Button)(view.findViewById(R.id.btnStart)));
			button.setText(getString(R.string.download));
			// The tag ties the button to its game, so one shared listener can serve every row.
			button.setTag(mGame);
			button.setOnClickListener(onClick);
			
			llMain.addView(view);
		}
	}
	
	
	/**
	 * Shared by every download button; it depends on each button's tag being the MoreGame set in
	 * addStore.
	 */
	OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			MoreGame mGame = (MoreGame)v.getTag(); 
			SoundManager.playButtonSound();
			
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse(mGame.getUrl()));
	        startActivity(intent);
		}
	};

}
