/*
 * Lists the regions in the manager's RegionList as tappable rows and marks the selected region
 * with a check image. addStore inflates a header and one cell per region, appending each cell's
 * check button to buttons in region order. updateButtons uses that order to show only the button
 * at the selected index. Tapping a row opens a confirmation dialog; continuing resets progress,
 * stores the new selection, reloads levels and closes the screen.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Context;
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
import com.fenlalor.brandomania.model.Region;
import com.fenlalor.brandomania.model.RegionList;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ActivityRegion extends ActivityBase {
	private RegionList regionList;
	private GameManager mgr;
	private LayoutInflater inflater;
	private LinearLayout llMain;
	private Button btnSound;
	private Button btnFB;
	/**
	 * Holds one check button per region at the same index as its region, because addStore appends
	 * them in loop order; updateButtons depends on this match.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgr = GameManager.getGameManager(getApplicationContext());
		if (mgr.levels.size() == 0) return;
		
		regionList = mgr.getRegionList();
		
	    setContentView(R.layout.activity_settings);
	    
	    llMain = (LinearLayout)findViewById(R.id.llMain);

		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		findViewById(R.id.rlTop).bringToFront();
		
		addStore();
		
		// Has to follow addStore, since buttons stays empty until addStore fills it.
		updateButtons();

	    scaleRoot(findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));

		((Button)findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SoundManager.playButtonSound();
				finish();
			}
		});
	}
	
	private void updateButtons(){
		// Example: with three regions and selectedIndex 1, only the second check is VISIBLE. The
		// others are INVISIBLE rather than GONE, so they keep their space and the rows stay
		// aligned; an index outside the list hides every check.
		int selectedIndex = regionList.getSelectedIndex();
		for(int x=0; x<buttons.size(); x++){
			Button button = buttons.get(x);
			button.setVisibility(x==selectedIndex?View.VISIBLE:View.INVISIBLE);
		}
	}
	
	private void addStore() {
		llMain.removeAllViews();
		
		//top row
		View view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h)));
		((TextView)(view.findViewById(R.id.txtLevelPakName))).setText(getText(R.string.settings));
		llMain.addView(view);
		
		//cells
		for(int x=0; x<regionList.size(); x++){
			Region item = regionList.get(x);
			view = inflater.inflate(R.layout.level_cell, null);
			view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_h)));			
			
			if (x==regionList.size()-1){ //last
				view.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.down_cell);
				view.setLayoutParams(new LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_down_h)));			
			}			
			
			((ImageView)(view.findViewById(R.id.imgIcon))).setImageResource(item.icon);
			
			((TextView)(view.findViewById(R.id.txtLevelName))).setText(item.name);
			((TextView)(view.findViewById(R.id.txtLevelProgress))).setVisibility(View.GONE);
			
			Button button = ((Button)(view.findViewById(R.id.btnStart)));
			// The start button is shrunk to a square of statusImageSize, its text is cleared and
			// it is given the check drawable, so it works as a status mark rather than a button
			// with a label.
			button.getLayoutParams().width = (int)getResources().getDimension(R.dimen.statusImageSize);
			button.getLayoutParams().height = (int)getResources().getDimension(R.dimen.statusImageSize);
			button.setText("");
			button.setBackgroundResource(R.drawable.check2);
			buttons.add(button);
			

			// The whole row takes the click, and its tag is the row's index, read back when
			// Continue is pressed in the dialog.
			view.setOnClickListener(onClick);
			// Platform click sounds are turned off so that only playButtonSound is heard on a tap.
			view.setSoundEffectsEnabled(false);
			view.setTag(new Integer(x));
			
			llMain.addView(view);
		}
	}
	
	
	OnClickListener onClick = new OnClickListener() {
		public void onClick(View view) {
			SoundManager.playButtonSound();
			
			// Every tap builds a new dialog; Close and Cancel only dismiss it and leave the
			// selection unchanged.
			final Dialog dialog = new Dialog(ActivityRegion.this, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_switch_region);
			dialog.setCancelable(true);
			
			scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(getApplicationContext()));

			dialog.show();
			
			((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
					
				}
			});
			((Button)dialog.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
				}
			});
			((Button)dialog.findViewById(R.id.btnContinue)).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SoundManager.playButtonSound();
					
					// view is the tapped row captured from the outer onClick, so its tag gives the
					// index of that row's region.
					Integer index = (Integer)view.getTag();
					FlurryAgent.logEvent("regionChanged", null, false);
					
					// Progress is reset first, and loadLevels runs only after setSelectedIndex, so
					// it sees the new selection.
					mgr.resetGameProgress(true);
					regionList.setSelectedIndex(index);
					mgr.loadLevels();
					dialog.dismiss();
					// The activity finishes instead of refreshing its check marks.
					finish();
				}
			});

		}
	};
	
	
}
