/*
 * Runs an in-game store where coins are spent on packs of bombs and hints. onCreate builds two
 * fixed lists of StoreItem packs. addStore turns each list into a header row followed by one
 * inflated cell per pack, and each buy button carries its StoreItem as a tag for a shared bomb or
 * hint listener. A purchase deducts coins and adds items through the shared GameManager, then
 * updateTexts refreshes the three counters. When funds are short, a dialog leads to
 * ActivityStoreCoins, and returning from that screen refreshes the counters again.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.StoreItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ActivityStore extends ActivityBase
{
	/**
	 * Shared game state from GameManager.getGameManager. All coin, bomb and hint balances here are
	 * read and written only through it.
	 */
	private GameManager mgr;
	/**
	 * Pack definitions in display order. The last entry of each list is drawn with the bottom cell
	 * style.
	 */
	private ArrayList<StoreItem> bombs;
	private ArrayList<StoreItem> hints;
	private ArrayList<StoreItem> coins;
	private LayoutInflater inflater;

	private TextView txtHintCount;
	private TextView txtBombCount;
	private TextView txtCoinsCount;
	
	private LinearLayout llMain;

	/**
	 * Created with the activity on its thread and used only to delay the purchase sound.
	 */
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("storeScreenLoaded", null, false);	
		mgr = GameManager.getGameManager(getApplicationContext());
		
		// With no levels loaded the method returns before any layout is set, so none of the view
		// fields or click listeners below are assigned.
		if (mgr.levels.size() == 0)
			return;
		
		setContentView(R.layout.activity_store);
		
		// Raised so the top bar with the counters draws above the store list.
		findViewById(R.id.rlTop).bringToFront();
		
		llMain = (LinearLayout)findViewById(R.id.llMain);
		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		txtHintCount = (TextView)findViewById(R.id.txtHintCount);
		txtBombCount = (TextView)findViewById(R.id.txtBombCount);
		txtCoinsCount = (TextView)findViewById(R.id.txtCoinsCount);

		// prepare bombs
		bombs = new ArrayList<StoreItem>();
		// cost is the coin price charged as given, and itemCount is the amount added on purchase.
		// discount only feeds the label text, and a value of 0 hides that label.
		StoreItem bombSmall = new StoreItem();
		bombSmall.cost = 100;
		bombSmall.discount = 0;
		bombSmall.itemCount = 10;
		bombs.add(bombSmall);

		// For example, this pack charges 180 coins for 20 bombs and shows a discount label of 10.
		StoreItem bombMedium = new StoreItem();
		bombMedium.cost = 180;
		bombMedium.discount = 10;
		bombMedium.itemCount = 20;
		bombs.add(bombMedium);
		
		StoreItem bombLarge = new StoreItem();
		bombLarge.cost = 400;
		bombLarge.discount = 20;
		bombLarge.itemCount = 50;
		bombs.add(bombLarge);

		// prepare hints
		hints = new ArrayList<StoreItem>();
		StoreItem hintSmall = new StoreItem();
		hintSmall.cost = 100;
		hintSmall.discount = 0;
		hintSmall.itemCount = 10;
		hints.add(hintSmall);

		StoreItem hintMedium = new StoreItem();
		hintMedium.cost = 180;
		hintMedium.discount = 10;
		hintMedium.itemCount = 20;
		hints.add(hintMedium);
		
		StoreItem hintLarge = new StoreItem();
		hintLarge.cost = 400;
		hintLarge.discount = 20;
		hintLarge.itemCount = 50;
		hints.add(hintLarge);

		// Must come after inflater, llMain and both lists are set, and updateTexts must come after
		// the three counter views are found.
		addStore();
		updateTexts();
		
		// Called after addStore so the inflated store rows are already part of the root view
		// passed to it.
		scaleRoot(findViewById(R.id.root), false, Resources.getFont(getApplicationContext()));
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{	
				SoundManager.playButtonSound();
				finish();
			}
		});
		
		Button btnCoins = (Button)findViewById(R.id.btnAddCoins);
		btnCoins.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				SoundManager.playButtonSound();
				Intent intent = new Intent(ActivityStore.this, ActivityStoreCoins.class);
				// Request code 0. onActivityResult refreshes the counters whatever the result code
				// is.
				startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Coins may have been bought on the coin screen, so the counters are re-read from mgr.
    	updateTexts();
    }
	
	@Override
	void updateTexts()
	{
		txtHintCount.setText(String.valueOf(mgr.getHintCount()));
		txtBombCount.setText(String.valueOf(mgr.getBombCount()));		
		txtCoinsCount.setText(String.valueOf(mgr.getCoinsCount()));
	}

	private void addStore()
	{
		// Clearing first means a second call rebuilds the rows instead of appending duplicates.
		llMain.removeAllViews();
		// add bombs
		View view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		// The header size comes from dimension resources, truncated to whole pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h));
		view.setLayoutParams(params);
		TextView txt = (TextView)view.findViewById(R.id.txtLevelPakName);
		txt.setText(getText(R.string.bombs));
		llMain.addView(view);
		
		for (int i=0; i<bombs.size(); i++)
		{
			StoreItem item = bombs.get(i);
			// Only the last index gets isBottom, so with three packs only i == 2 is true.
			addItemToView(llMain, item, (i == bombs.size()-1), R.string.bombs_count, R.drawable.bomb_big, onClickBomb);
		}
		
		// add hints
		view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h));
		view.setLayoutParams(params);
		txt = (TextView)view.findViewById(R.id.txtLevelPakName);
		txt.setText(getText(R.string.hints));
		llMain.addView(view);		
		
		for (int i=0; i<hints.size(); i++)
		{
			StoreItem item = hints.get(i);
			addItemToView(llMain, item, (i == hints.size()-1), R.string.hints_count, R.drawable.hint_big, onClickHint);
		}
	}

	private void addItemToView(LinearLayout llView, StoreItem item, boolean isBottom, int nameID, int iconID, View.OnClickListener onClick)
	{		
		View view = inflater.inflate(R.layout.level_cell, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_h));
		view.setLayoutParams(params);
		
		// The bottom cell swaps in the down_cell background and the level_cell_down_h height in
		// place of the regular cell height.
		if (isBottom)
		{
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.llLevelCell);
			ll.setBackgroundResource(R.drawable.down_cell);
			
			params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_down_h));
			view.setLayoutParams(params);
		}
		
		ImageView imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
		imgIcon.setImageResource(iconID);
		
		TextView txtLevelName = (TextView)view.findViewById(R.id.txtLevelName);
		// nameID is a format string that receives itemCount, so the 20-item pack fills 20 into
		// bombs_count or hints_count.
		txtLevelName.setText(String.format(getText(nameID).toString(), item.itemCount));
		
		// Packs with discount 0 set the discount text to GONE, so it takes no space in the cell.
		if (item.discount > 0)
		{
			TextView txtLevelProgress = (TextView)view.findViewById(R.id.txtLevelProgress);
			txtLevelProgress.setText(String.format(getText(R.string.discount).toString(), item.discount));
		}
		else
		{
			TextView txtLevelProgress = (TextView)view.findViewById(R.id.txtLevelProgress);
			txtLevelProgress.setVisibility(View.GONE);	
		}

		Button btnStart = (Button)view.findViewById(R.id.btnStart);
		btnStart.setBackgroundResource(R.drawable.btn_buy);
		params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.buy_btn_w), (int)getResources().getDimension(R.dimen.buy_btn_h));
		btnStart.setLayoutParams(params);
		
		// The button shows the price. The tag holds the StoreItem so one shared listener can tell
		// which pack was tapped.
		btnStart.setText(String.valueOf(item.cost));
		btnStart.setTag(item);
		
		btnStart.setPadding((int)getResources().getDimension(R.dimen.store_text_button_left), 0, 0, 0);
		
		btnStart.setOnClickListener(onClick); 
		
		llMain.addView(view);
	}

	/**
	 * Reads the pack from the button tag and buys only when the balance covers the cost. For
	 * example, with 150 coins the 180 pack opens the need-coins dialog, while with 180 coins the
	 * balance drops to 0 and 20 bombs are added.
	 */
	View.OnClickListener onClickBomb = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			StoreItem item = (StoreItem)v.getTag();
			SoundManager.playButtonSound();
			
			if (mgr.getCoinsCount() >= item.cost)
			{			
				mgr.addCoins(-item.cost);
				mgr.addBomb(item.itemCount);
				updateTexts();
				
				// The purchase sound is delayed 150 ms so it follows the button sound played at
				// the start of the click.
				handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						SoundManager.playPurchaseSound();
					}
				}, 150);
			}
			else
			{
				showNeedCoinsDialog();
			}			
		}
	};
	
	/**
	 * Same flow as onClickBomb, except that the items are credited with addHint.
	 */
	View.OnClickListener onClickHint = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			StoreItem item = (StoreItem)v.getTag();
			SoundManager.playButtonSound();
			
			if (mgr.getCoinsCount() >= item.cost)
			{
				mgr.addCoins(-item.cost);
				mgr.addHint(item.itemCount);
				updateTexts();
				
				handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						SoundManager.playPurchaseSound();
					}
				}, 150);
			}
			else
			{
				showNeedCoinsDialog();
			}
		}
	};
	
	/**
	 * Reuses the dialog_unlock layout with its message and unlock button text replaced. It can be
	 * cancelled with back, and the close button dismisses it.
	 */
	private void showNeedCoinsDialog()
	{
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_unlock);
		dialog.setCancelable(true);
		
		scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(getApplicationContext()));
		
		dialog.show();
		
		// The views are looked up through the dialog, after show, from the layout set above.
		TextView txt = (TextView)dialog.findViewById(R.id.txtMessage);
 		txt.setText(getText(R.string.need_coins));
 		
 		Button btnClose = (Button)dialog.findViewById(R.id.btnClose);
 		btnClose.setOnClickListener(new View.OnClickListener() 
 		{	
 			@Override
 			public void onClick(View v) 
 			{
 				SoundManager.playButtonSound();
 				dialog.dismiss();
 			}
 		});
 		
 		Button btnBuyCoins = (Button)dialog.findViewById(R.id.btnUnlock);
 		btnBuyCoins.setText(getText(R.string.buy_coins));
 		btnBuyCoins.setOnClickListener(new View.OnClickListener() 
 		{	
 			@Override
 			public void onClick(View v) 
 			{
 				SoundManager.playButtonSound();
 				// Dismissed before launching the coin screen. Request code 0 routes the return
 				// through onActivityResult, which refreshes the counters.
 				dialog.dismiss();
 				Intent intent = new Intent(ActivityStore.this, ActivityStoreCoins.class);
				startActivityForResult(intent, 0);
 			}
 		});
	}
}
