/*
 * Shows the player's statistics as a list of label and value rows built from GameManager, followed
 * by a reset button. addStore clears and rebuilds the whole list, calling addItemToView once for
 * each stat. The reset button opens a confirmation dialog. Only the dialog's continue button logs
 * the event, resets progress and rebuilds the list so the rows show the cleared values.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Const;
import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.flurry.android.FlurryAgent;

public class ActivityStats extends ActivityBase 
{
	private GameManager mgr;
	private LinearLayout llMain;
	private LayoutInflater inflater;
	private TextView txtCoinsCount;
	private TextView txtHintCount;
	private TextView txtBombCount;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.mgr = GameManager.getGameManager(this.getApplicationContext()); 
        
        // With no levels loaded, setup stops before the layout is set, leaving llMain and inflater
        // null.
        if(this.mgr.levels.size() == 0) return;
        
	    this.setContentView(R.layout.activity_stats);	    
	    this.llMain = (LinearLayout)this.findViewById(R.id.llMain);
	    this.inflater=(LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    this.findViewById(R.id.rlTop).bringToFront();
	    
	    this.addStore();
	    
	    this.scaleRoot(this.findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));
	    
	    ((Button)this.findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
		@Override
		public void	onClick(View v) {
			SoundManager.playButtonSound();
	       	finish();
		}});
    }
    
    private void addStore()
    {     	
    	// Clears old rows so the rebuild after a reset replaces the list instead of appending to
    	// it.
    	this.llMain.removeAllViews();
    	
        View row = inflater.inflate(R.layout.level_top, null);
        row.setBackgroundResource(R.drawable.top_blue_cell);
        row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), (int)this.getResources().getDimension(R.dimen.level_top_h)));
        ((TextView)row.findViewById(R.id.txtLevelPakName)).setText(this.getText(R.string.stats));
        this.llMain.addView(row);
        
        this.addItemToView(llMain, false, R.string.total_score, String.valueOf(this.mgr.getScore()));
        this.addItemToView(llMain, false, R.string.coins, String.valueOf(this.mgr.getCoinsCount()));        
        int cl = 0;
        // Pro builds count every level; others count only the first 7, so getLevels must hold at
        // least that many entries.
        int total = Const.IS_PRO_APP ? this.mgr.getLevels().size() : 7;
        // A level counts if it is unlocked or free (coins_to_unlock of 0). For example, out of 7
        // levels with levels 0 and 1 free and level 3 unlocked, the row reads 3/7.
        for(int i=0; i<total; i++) if(this.mgr.getLevelUnlock(i) || this.mgr.getLevels().get(i).coins_to_unlock==0) cl++;        
        this.addItemToView(llMain, false, R.string.levels_unlock, String.valueOf(cl) + '/' + String.valueOf(total));
        this.addItemToView(llMain, false, R.string.logos_guessed, String.valueOf(this.mgr.totalGuessedCount()) + "/" + String.valueOf(this.mgr.totalCount()));
        this.addItemToView(llMain, false, R.string.hints_used, String.valueOf(this.mgr.getHintsUsed()));
        // Only the last stat row passes isBottom true, so only it gets the bottom cell background.
        this.addItemToView(llMain, true, R.string.bombs_used, String.valueOf(this.mgr.getBombsUsed()));
        
        // The reset button is added after the stat rows, as its own view outside the cell rows.
        row = inflater.inflate(R.layout.main_button, null);
        row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.btn_main_w), (int)this.getResources().getDimension(R.dimen.btn_main_h)));
        ((Button)row).setText(this.getText(R.string.btn_reset_game));
        ((Button)row).setBackgroundResource(R.drawable.btn_reset_game);
        
        ((Button)row).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	SoundManager.playButtonSound();
            	final Dialog dialog = new Dialog(ActivityStats.this, R.style.Dialog);
            	// Reuses the region-switch dialog layout and replaces its message with the reset
            	// warning.
            	dialog.setContentView(R.layout.dialog_switch_region);
            	dialog.setCancelable(true);        
            	((TextView)dialog.findViewById(R.id.txtMessage)).setText(ActivityStats.this.getText(R.string.reset_warning)); 
            	// The dialog's root is scaled on its own because it is not under this activity's
            	// root view.
            	ActivityStats.this.scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(ActivityStats.this.getApplicationContext()));                       
            	dialog.show();
               
            	((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
                public void onClick(View v) { SoundManager.playButtonSound(); dialog.dismiss(); }  });
            	
	        	((Button)dialog.findViewById(R.id.btnContinue)).setOnClickListener(new OnClickListener() {
		        public void onClick(View v)
		        {
		            SoundManager.playButtonSound();
		            FlurryAgent.logEvent("progressReset", null, false);
		            dialog.dismiss();
		            // Progress is reset first, then the list is rebuilt and llMain rescaled so the
		            // new rows match the earlier scaling.
		            ActivityStats.this.mgr.resetGameProgress(true);
		            ActivityStats.this.addStore();
		            ActivityStats.this.scaleRoot(ActivityStats.this.findViewById(R.id.llMain), false, Resources.getFont(ActivityStats.this.getApplicationContext()));
		        }});}});
        
        llMain.addView(row);
    }
    
    /**
     * Inflates one stats_cell row with a label from the given string resource id and an already
     * formatted value.
     */
    private void addItemToView(LinearLayout llMain, boolean isBottom, int name, String value)
    {    	
    	View row = inflater.inflate(R.layout.stats_cell, null);
    	row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), (int)this.getResources().getDimension(R.dimen.level_cell_h)));
    	if(isBottom)
    	{
    		row.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.down_cell_small);
    		// Both branches replace the level_cell_h params set above with literal heights, which
    		// LayoutParams takes as pixels.
    		row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), 86));
    	}
    	else
    	{
    		row.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.middle_cell_small);
    		row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), 77));
    	}
    	
    	((TextView)row.findViewById(R.id.txtStatName)).setText(this.getString(name));
    	((TextView)row.findViewById(R.id.txtStatValue)).setText(value);

    	llMain.addView(row);
    }
}
