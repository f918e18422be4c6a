/*
 * Builds the settings screen as a vertical list: a header row, then one row for each StItem, each
 * inflated from shared cell layouts. addStore rebuilds the whole list and calls addItemToView for
 * each row, which keeps the sound and Facebook buttons in fields so later clicks can change their
 * look. The sound row toggles in place. The region, stats, rating, feedback and Facebook rows
 * share onClickL, which dispatches on the ItemSettings stored as the view's tag. Returning from a
 * child screen or from the Facebook login flow goes through onActivityResult, which rebuilds and
 * rescales the list so changes such as a new region icon appear.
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
import com.fenlalor.brandomania.model.Region;

public class ActivitySettings extends ActivityBase 
{
	/**
	 * Shared game state from GameManager.getGameManager. It is read for levels, region, sound and
	 * Facebook status, and written on sound toggles, rating and logoff.
	 */
	private GameManager mgr;
	private LinearLayout llMain;
	private LayoutInflater inflater;
	/**
	 * Assigned in addItemToView when the SOUND row is built, so updateSoundBtn can change its
	 * background after each toggle.
	 */
	private Button btnSound;
	/**
	 * Kept so the Facebook row's label can switch between login and logout text from inside the
	 * click handlers.
	 */
	private Button btnFB;
    	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.mgr = GameManager.getGameManager(this.getApplicationContext()); 
        
        // With no levels loaded, all view setup is skipped, so no layout is set and llMain,
        // inflater and the buttons stay null.
        if(this.mgr.levels.size() == 0) return;
        
	    this.setContentView(R.layout.activity_settings);	    
	    this.llMain = (LinearLayout)this.findViewById(R.id.llMain);
	    this.inflater=(LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    this.findViewById(R.id.rlTop).bringToFront();
	    
	    this.addStore();
	    
	    // Scaling runs after addStore so the freshly inflated rows are included in the pass over
	    // the root view.
	    this.scaleRoot(this.findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));
	    
	    ((Button)this.findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
		@Override
		public void	onClick(View v) {
			SoundManager.playButtonSound();
	       	finish();
		}});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The list is rebuilt because a child screen such as ActivityRegion may have changed the
    	// selected region, whose icon the region row shows. The new rows are then scaled, this
    	// time from llMain only.
    	this.addStore();
    	this.scaleRoot(this.llMain, false, Resources.getFont(this.getApplicationContext()));
    	((TextView)findViewById(R.id.txtHeader)).setText(this.getText(R.string.settings));
    	// Only results that carry data are passed to the Facebook authorizer, which completes a
    	// login started from the FB row.
    	if(data!=null) this.mgr.fb.authorizeCallback(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Identifies each settings row. addItemToView and onClickL branch on this value, not on the
     * row's position.
     */
    enum StItem { SOUND, REGION, STATS, RATE, FEEDBACK, FB }
        
    private class ItemSettings
    {
    	public String name;
    	public StItem id;
    	public String btn;
    }
    
    private void addStore()
    {     	
    	// Clears the previous rows so repeated calls, such as the one from onActivityResult, do
    	// not duplicate the list.
    	this.llMain.removeAllViews();
        View row = inflater.inflate(R.layout.level_top, null);
        row.setBackgroundResource(R.drawable.top_blue_cell);
        row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), (int)this.getResources().getDimension(R.dimen.level_top_h)));
        ((TextView)row.findViewById(R.id.txtLevelPakName)).setText(this.getText(R.string.settings));
        this.llMain.addView(row);
        
        ItemSettings pack;
        
        pack = new ItemSettings();
        pack.name = this.getString(R.string.sound);
        pack.id = StItem.SOUND;
        this.addItemToView(this.llMain, pack, false, R.drawable.sound_icon, null);
                
        pack = new ItemSettings();
        pack.name = this.getString(R.string.region);
        pack.id = StItem.REGION;               
        // The region row's icon comes from the region at the selected index of the manager's
        // region list.
        Region r = this.mgr.getRegionList().get(this.mgr.getRegionList().getSelectedIndex()); 
        this.addItemToView(this.llMain, pack, false, r.icon, null);
        
        pack = new ItemSettings();
        pack.name = this.getString(R.string.stats);
        pack.id = StItem.STATS;
        this.addItemToView(this.llMain, pack, false, R.drawable.stats_icon, null);
        
        pack = new ItemSettings();
        pack.name = this.getString(R.string.rate_app);
        pack.id = StItem.RATE;
        this.addItemToView(this.llMain, pack, false, R.drawable.rate_icon, null);
        
        pack = new ItemSettings();
        pack.name = this.getString(R.string.feedback);
        pack.id = StItem.FEEDBACK;
        this.addItemToView(this.llMain, pack, false, R.drawable.feedback_icon, null);
        
        pack = new ItemSettings();
        pack.name = this.getString(R.string.facebook);
        pack.btn = "$?.??";
        pack.id = StItem.FB;
        // FB is added last and passes isBottom true, so it gets the bottom cell background and the
        // taller bottom height.
        this.addItemToView(this.llMain, pack, true, R.drawable.fb_icon, null);
    }
    
    /**
     * Mirrors the manager's sound flag onto btnSound's background. btnSound must already be set,
     * which happens when the SOUND row is added.
     */
    private void updateSoundBtn()
    {
    	if(this.mgr.isSoundEnabled()) this.btnSound.setBackgroundResource(R.drawable.sound_on);
    	else this.btnSound.setBackgroundResource(R.drawable.sound_off);
    }
    
    /**
     * Inflates one level_cell row, sizes it and fills in the icon and title, then picks click
     * handling by id. SOUND gets an inline toggle, FB gets a visible login/logout button, and
     * every other row hides its button and makes the whole row clickable through onClickL.
     */
    private void addItemToView(LinearLayout llMain, ItemSettings settings, boolean isBottom, int iconID, OnClickListener onClick)
    {    	
    	View row = inflater.inflate(R.layout.level_cell, null);
    	row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), (int)this.getResources().getDimension(R.dimen.level_cell_h)));
    	if(isBottom)
    	{
    		row.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.down_cell);
    		// Bottom rows replace the layout params set above with the bottom cell height.
    		row.setLayoutParams(new LayoutParams((int)this.getResources().getDimension(R.dimen.main_element_w), (int)this.getResources().getDimension(R.dimen.level_cell_down_h)));
    	}
    	
    	ImageView imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
    	imgIcon.setImageResource(iconID);
    	
    	((TextView)row.findViewById(R.id.txtLevelName)).setText(settings.name);
    	((TextView)row.findViewById(R.id.txtLevelProgress)).setVisibility(View.GONE);
    	
    	Button b = ((Button)row.findViewById(R.id.btnStart));
    	if(settings.id == StItem.SOUND)
    	{
    		this.btnSound = b;    		
    		b.getLayoutParams().width = (int)this.getResources().getDimension(R.dimen.btn_sound_w);
        	b.getLayoutParams().height = (int)this.getResources().getDimension(R.dimen.btn_sound_h);
        	b.setText("");
        	// Called after btnSound is assigned, so the first background matches the stored
        	// setting.
        	this.updateSoundBtn();
        	
        	b.setOnClickListener(new OnClickListener() {
    			@Override
    			public void	onClick(View v) {
    				// The flag is flipped before the redraw so updateSoundBtn reads the new value.
    				ActivitySettings.this.mgr.setSoundEnabled(!ActivitySettings.this.mgr.isSoundEnabled());
    				ActivitySettings.this.updateSoundBtn();
    				SoundManager.playButtonSound();
    		}});
    	}
    	else if(settings.id == StItem.FB)
    	{    		
    		this.btnFB = b;
    		b.setText(this.getText(this.mgr.fb.isAuthorized() ? R.string.logout : R.string.login));
    		b.setOnClickListener(this.onClickL);
	    	// For FB the tag goes on the button itself, because the button is the view handed to
	    	// onClickL.
	    	b.setTag(settings);
    	}
    	else
    	{
	    	b.setVisibility(Button.INVISIBLE);
	    	// Other rows put the tag on the row, which is the clicked view. The row's system click
	    	// sound is turned off because onClickL plays the button sound.
	    	row.setTag(settings);
	    	row.setOnClickListener(this.onClickL);
	    	row.setSoundEffectsEnabled(false);
    	}
    	llMain.addView(row);
    }
    
    /**
     * Shared handler for every row except SOUND. It casts the clicked view's tag to ItemSettings,
     * so any view it is attached to must carry one.
     */
    OnClickListener onClickL = new OnClickListener() {
		@Override
		public void	onClick(View v) {
			SoundManager.playButtonSound();
			ItemSettings pack = (ItemSettings)v.getTag();
			if(pack.id == StItem.REGION)
			{
				// Region and stats both use request code 0. On return, onActivityResult rebuilds
				// the list either way.
				ActivitySettings.this.startActivityForResult(new Intent(ActivitySettings.this, ActivityRegion.class), 0);
			}
			else if(pack.id == StItem.STATS)
			{
				ActivitySettings.this.startActivityForResult(new Intent(ActivitySettings.this, ActivityStats.class), 0);
			}
			else if(pack.id == StItem.RATE)
			{				
				Intent browserIntent = new Intent("android.intent.action.VIEW");
                // Rate coins are added on every click, before the store page opens.
                ActivitySettings.this.mgr.addRateCoins(); 
				// The store details URI targets the pro package when the manager reports ad-free,
				// and the base package otherwise.
				String appPackage = ActivitySettings.this.mgr.isAdFree() ? "com.fenlalor.brandomania.pro" : "com.fenlalor.brandomania"; 
                browserIntent.setData(Uri.parse("market://details?id="+appPackage)); // app uri 
                ActivitySettings.this.startActivity(browserIntent);
			}
			else if(pack.id == StItem.FEEDBACK)
			{
				// Without feedback data in the manager, the click does nothing beyond the button
				// sound.
				if(ActivitySettings.this.mgr.data == null || ActivitySettings.this.mgr.data.feedback == null) return;
				Intent browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse(ActivitySettings.this.mgr.data.feedback));
                ActivitySettings.this.startActivity(browserIntent);
			}
			else if(pack.id == StItem.FB)
			{
				try
				{
					// An authorized user is logged off. Otherwise authorize starts the login flow,
					// and its runnable records the login and switches the label to logout.
					if(ActivitySettings.this.mgr.fb.isAuthorized())
					{
						ActivitySettings.this.mgr.fb.logOff();
						ActivitySettings.this.btnFB.setText(ActivitySettings.this.getText(R.string.login));
						// Logging off returns RESULT_LOGOFF to the caller. It resets progress
						// and clears update_code before closing this screen.
						ActivitySettings.this.setResult(ActivityMain.RESULT_LOGOFF);
						ActivitySettings.this.mgr.resetGameProgress(false);
						ActivitySettings.this.mgr.update_code = null;
						ActivitySettings.this.finish();
					}
					else 
					{
						ActivitySettings.this.mgr.fb.authorize(ActivitySettings.this, new Runnable(){
		                    public void run() 
		                    {
		                    	ActivitySettings.this.mgr.fbLogin();
		                    	ActivitySettings.this.btnFB.setText(ActivitySettings.this.getText(R.string.logout));
		                    }});
					}
				}
	        	catch(Exception ex) { }
			}
	}};
}
