/*
 * Shows the logos of one pack as pages of grids in a ViewPager. onCreate reads packId from the
 * intent extras and looks up the pack. calcSizes then derives logo size, row count and spacing
 * from the visible window, updateTexts fills the coin and progress labels, and initPages cuts the
 * pack into pages of LogosPerPage logos. Tapping a logo passes it to ActivityGame through static
 * fields. When any started activity returns, onActivityResult refreshes the texts, rebuilds the
 * pages and the ad, and restores the current page.
 */
package com.fenlalor.brandomania;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.core.Settings;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.model.TasksList;
import com.fenlalor.brandomania.view.LogoViewAdapter;
import com.fenlalor.brandomania.view.SamplePagerAdapter;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivitySelectLogo extends ActivityBase {
	/**
	 * Columns stay fixed at MAX_COLS, while calcSizes may lower the row count below MAX_ROWS.
	 */
	private static final int MAX_COLS = 4;
	private static final int MAX_ROWS = 5;

	// game manager
	private GameManager mgr;
	
	// this pack id
	private int packId = 0;

	// text views
	private TextView txtCoinsCount;
	private TextView txtLevel;
	private TextView txtLeverProgress;
	private LinearLayout llProgress;
	
	// view pager for logo grid views
	private ViewPager viewPager;
	
	// adapter for logo view pager
	private SamplePagerAdapter pagerAdapter;
	
	// properties for dynamic layout resize
	private int logoCols = MAX_COLS;
	private int logoRows = MAX_ROWS;
	/**
	 * Starts at 20 from the maxima and is recomputed at the end of calcSizes, so initPages must
	 * run after calcSizes.
	 */
	private int LogosPerPage = logoCols * logoRows;
	/**
	 * Pixel width of each logo cell, set by calcSizes.
	 */
	int logoSize;
	/**
	 * Vertical gap between grid rows; it starts at 0 so that the spacing loop in calcSizes is
	 * entered.
	 */
	int logoHSpacing;
	
	private TasksList pack = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mgr = GameManager.getGameManager(getApplicationContext());
		if (mgr.levels.size() == 0) return;
		
	    setContentView(R.layout.activity_select_logo);
	    
		// get controls from layout
		txtCoinsCount = (TextView) findViewById(R.id.txtCoinsCount);
		txtLeverProgress = (TextView) findViewById(R.id.txtLeverProgress);
        txtLevel = (TextView)findViewById(R.id.txtLevel);	
        llProgress = (LinearLayout)findViewById(R.id.llProgress);	
		
        // get packId
		Bundle extras = getIntent().getExtras();
		// Without extras, packId stays 0 and pack number 0 is looked up.
		if (extras != null) {
			packId = extras.getInt("packId");
		}
		pack = mgr.getPackWithNumber(packId);
		
		// set font size
	    scaleRoot(findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));

	    // Must come before initPages, which reads logoCols, logoSize, logoHSpacing and
	    // LogosPerPage.
	    calcSizes();
			    
	    updateTexts();
	    
	    //pages
		initPages();

		//indicator
        PageIndicator mIndicator = (IconPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);
        
		((Button)findViewById(R.id.btnBack)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SoundManager.playButtonSound();
								
				finish();
			}
		});
		
		((Button)findViewById(R.id.btnAddCoins)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SoundManager.playButtonSound();

				// go to store	
				Intent myIntent = new Intent(ActivitySelectLogo.this, ActivityStore.class);
				startActivityForResult(myIntent, 0);
			}
		});
	    
		initAd();

		// When the manager allows it, a full-screen banner activity is started on top; its return
		// also passes through onActivityResult.
		if (mgr.isCanVisibleFullBanner(false)){
			Intent intent = new Intent(this, ActivityBanner.class);
	        startActivityForResult(intent, 0);
		}	        
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	@Override
	public void onStart() {
	   super.onStart();
	   FlurryAgent.onStartSession(this.getApplicationContext(), Settings.FlurryAppKey);

	}

	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this.getApplicationContext());

	}

	private void initAd(){
	    LinearLayout adLayout = (LinearLayout)findViewById(R.id.ad_frame);
	    
	    if (mgr.isAdFree()){
	    	// Ad-free players get a zero-height ad frame, which matches the zero ad height
	    	// subtracted in calcSizes.
	    	adLayout.getLayoutParams().height = 0;
	    	
	    } else {
		    adLayout.removeAllViews();

		    AdView adView = getAdLayout(ActivitySelectLogo.this);
		    adLayout.addView(adView);

		    adLayout.getLayoutParams().height = (int)(getResources().getDimension(R.dimen.adbanner_h) * screenCoef);
	    }	    
	}
	
	private void initPages(){
	    LayoutInflater inflater = getLayoutInflater();
	    List<View> pages = new ArrayList<View>();
	    
	    // Ceiling division: 45 logos at 20 per page gives 45/20 = 2, and since 2*20 = 40 < 45, a
	    // third page is added for logos 40 to 44.
	    int pageCount = pack.getPackSize()/LogosPerPage;
	    if (LogosPerPage*pageCount<pack.getPackSize()){
	    	pageCount++;
	    }
	    
	    for (int i=0; i<pageCount; i++){
	    	ArrayList<GameTask> logos = pack.getLogoSublist(LogosPerPage*i, LogosPerPage);
	    	
	        GridView gridView = (GridView)inflater.inflate(R.layout.logo_grid_view, null);
		    gridView.setNumColumns(logoCols);
		    gridView.setVerticalSpacing(logoHSpacing);
		    // Half the row gap is used as top padding, so the first row is not flush with the top
		    // edge.
		    gridView.setPadding(0, logoHSpacing/2, 0, 0);
		    LogoViewAdapter logoViewAdapter = new LogoViewAdapter(this, logos, logoSize);
		    // Only page 0 is marked as the first page.
		    logoViewAdapter.setFirstPage(i>0?false:true);
		    gridView.setAdapter(logoViewAdapter);		    	        
		    gridView.setOnItemClickListener(onItemClickListener);
		    gridView.setSoundEffectsEnabled(false);
		    
	        pages.add(gridView);
	    }
	    
	    pagerAdapter = new SamplePagerAdapter(pages);

        viewPager = (ViewPager)findViewById(R.id.logo_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps two pages on each side of the current one alive, so they are not rebuilt while
        // swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setSoundEffectsEnabled(false);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    showAdDialog();

        updateTexts();
        
		// initPages resets the pager to page 0, so the page index is saved before the rebuild and
		// restored after it, and the rebuilt grids open on the same page.
		int curItem = viewPager.getCurrentItem();
		initPages();
		initAd();
		viewPager.setCurrentItem(curItem);
    }

	@Override
	void updateTexts() {
		txtCoinsCount.setText(String.valueOf(mgr.getCoinsCount()));

		int guessedCount = mgr.getLogoGuessedForLevel(packId);
		txtLeverProgress.setText(String.format("%d/%d", guessedCount, pack.getPackSize()));
		// The bar width is the guessed share of the full width. For example, 10 of 40 guessed,
		// with progress_w 200 and screenCoef 1, gives 10*200*1/40 = 50 px; getDimension makes the
		// arithmetic float before the cast.
		llProgress.getLayoutParams().width = (int)(guessedCount*getResources().getDimension(R.dimen.progress_w)*screenCoef/pack.getPackSize());
		
		txtLevel.setText(String.valueOf(pack.level));
	}
	
	// Listener for grid view click	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    	{
    		GridView gridView = (GridView)parent;    		
    		// The item comes from the adapter of the grid that was clicked, so position counts
    		// only within that page.
    		GameTask logo = (GameTask) gridView.getAdapter().getItem(position);         
            // show game screen
    		logoSelected(gridView, logo);
    	}
    };
    
    public void logoSelected(GridView gridView, GameTask logo){
       		SoundManager.playButtonSound();

    	// The logo and pack id reach ActivityGame through its static fields rather than intent
    	// extras, and they are set before the activity starts.
    	ActivityGame.gameTask = logo;
    	ActivityGame.packId = this.packId;
    	
		Intent myIntent = new Intent(ActivitySelectLogo.this, ActivityGame.class);
		startActivityForResult(myIntent, 0);
    }

    /**
     * Calculates logo size and spacing in accordance with screen size.
     */
    void calcSizes(){
    	// get drawing area
		Rect wnd = new Rect();
		// Area of the screen visible to this window, in pixels.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(wnd);
		
		android.content.res.Resources res = getResources();
    	
    	// get selector padding
		GridView grid = (GridView)getLayoutInflater().inflate(R.layout.logo_grid_view, null);
		
    	Drawable selector = grid.getSelector();
    	int selectorVPadding = 0;
    	if (null != selector) {
    		Rect r = new Rect();
    		selector.getPadding(r);
    		
    		// The selector's top and bottom padding are subtracted from the available height
    		// below.
    		selectorVPadding = r.top + r.bottom;
    	}
		
		// available height
    	int height = wnd.height() 
    			 - (int)(res.getDimensionPixelSize(R.dimen.game_up_bar) * screenCoef)
    			 - (int)(24 * screenCoef) // page indicator height
                 - (mgr.isAdFree()?0:(int)(getResources().getDimension(R.dimen.adbanner_h) * screenCoef));
    	
    	// available width 
    	int width = wnd.width();
   	

    	// calculate indent before and after logo 
    	int indent = width/22;
    	logoSize = (width - indent*2*logoCols) / logoCols;
    	
    	// calculate amount of rows
    	logoRows = Math.round(((float)height - (float)indent*2.0f) / ((float)logoSize+(float)indent));
    	logoRows = Math.min(logoRows, MAX_ROWS);
    	    	
   	
    	// correct spacing and amount of rows so that the rows fit
    	while (logoHSpacing<=0){
    		logoHSpacing = (height - logoSize*logoRows - selectorVPadding) / logoRows;
    		if (logoHSpacing == 0){
    			break;
    		}
    		
    		if (logoHSpacing<0){
    			logoHSpacing = 0;
    	    	if (logoRows==1){
    	    		break;
    	    	}
        		logoRows--;
    		}    		    		
    	}
    	    
    	// Recomputed from the final row count so that the pages hold exactly one full grid each.
    	LogosPerPage = logoCols*logoRows;
    }
}
