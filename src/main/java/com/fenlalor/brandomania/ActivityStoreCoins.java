/*
 * Shows the ways to get coins: paid packs bought through BillingManager, and free rows that open a
 * Facebook page, a Twitter page or the app's store listing. Paid rows pass their
 * BillingManager.BuyCoins value to mgr.billingManager and learn of the outcome only through a
 * listener. That listener is registered in onResume and cleared in onPause, and it refreshes the
 * counters. Free rows call the matching GameManager add method right after launching the page. The
 * screen reuses the activity_store layout and hides its own add-coins button.
 */
package com.fenlalor.brandomania;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.core.Settings;
import com.fenlalor.brandomania.manager.BillingManager;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.util.SettingsGetter;
import com.fenlalor.brandomania.util.TapjoyPointsListener;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

public class ActivityStoreCoins extends ActivityBase
{
	private GameManager mgr;
	private LayoutInflater inflater;

	private TextView txtHintCount;
	private TextView txtBombCount;
	private TextView txtCoinsCount;
	
	private LinearLayout llMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("buyCoinsScreenLoaded", null, false);	
		mgr = GameManager.getGameManager(getApplicationContext());
		
		// With no levels loaded it returns before any layout, views or Tapjoy connection are set
		// up.
		if (mgr.levels.size() == 0)
			return;
		
		setContentView(R.layout.activity_store);
		
		llMain = (LinearLayout)findViewById(R.id.llMain);
		inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		

		txtHintCount = (TextView)findViewById(R.id.txtHintCount);
		txtBombCount = (TextView)findViewById(R.id.txtBombCount);
		txtCoinsCount = (TextView)findViewById(R.id.txtCoinsCount);

		findViewById(R.id.rlTop).bringToFront();
		
		addStore();
		updateTexts();
		
		Button btnCoins = (Button)findViewById(R.id.btnAddCoins);
		// INVISIBLE keeps the button's space in the top bar while hiding a link to this same
		// screen.
		btnCoins.setVisibility(View.INVISIBLE);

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
				
		// Initiate Tapjoy
		if (TapjoyConnect.getTapjoyConnectInstance() == null)
			TapjoyConnect.requestTapjoyConnect(getApplicationContext(), Settings.TapJoyAppId, Settings.TapJoySecretKey);		
 	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The counters are re-read on every resume, since balances can change while another screen
		// or app is in front.
		updateTexts();
		
		// check FB
		mgr.fb.isAuthorized();
		
		// check Tapjoy points
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyPointsListener(getApplicationContext()));
		
		// Set on each resume and cleared in onPause, so billing updates reach this activity only
		// while it is in the foreground.
		mgr.billingManager.setUpdateListener(mBillingListener);		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mgr.billingManager.setUpdateListener(null);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Any return from a launched page, store listing or other activity refreshes the counters.
    	updateTexts();
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void updateTexts()
	{
		txtHintCount.setText(String.valueOf(mgr.getHintCount()));
		txtBombCount.setText(String.valueOf(mgr.getBombCount()));			
		txtCoinsCount.setText(String.valueOf(mgr.getCoinsCount()));
	}

	private void addStore()
	{
		llMain.removeAllViews();
		// add google market
		View view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h));
		view.setLayoutParams(params);
		TextView txt = (TextView)view.findViewById(R.id.txtLevelPakName);
		txt.setText(getText(R.string.buy_coins));
		llMain.addView(view);
		
		ItemCoinsStore item = new ItemCoinsStore();
		// The coin count in this label is typed separately from the buyCoins value on the same
		// row, so keep each pair in step. The button text is the price string taken from mgr.data.
		item.name = String.format(getString(R.string.coins_count), 100);
		item.descr = "";
		item.btn = mgr.data.getValueString(SettingsGetter.SettingsData.StringValue.STR_VALUE_100coins);
		item.buyCoins = BillingManager.BuyCoins.STORE_COINS_100;		
		// Only the last paid row (3500) and the last free row pass isBottom as true, which closes
		// each section with the bottom cell style.
		addItemToView(llMain, item, false, R.drawable.coins100, onClickMarket);
		
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.coins_count), 300);
		item.descr = "";
		item.btn = mgr.data.getValueString(SettingsGetter.SettingsData.StringValue.STR_VALUE_300coins);
		item.buyCoins = BillingManager.BuyCoins.STORE_COINS_300;
		addItemToView(llMain, item, false, R.drawable.coins300, onClickMarket);
		
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.coins_count), 1000);
		item.descr = "";
		item.btn = mgr.data.getValueString(SettingsGetter.SettingsData.StringValue.STR_VALUE_1000coins);
		item.buyCoins = BillingManager.BuyCoins.STORE_COINS_1000;
		addItemToView(llMain, item, false, R.drawable.coins1000, onClickMarket);
		
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.coins_count), 3500);
		item.descr = "";
		item.btn = mgr.data.getValueString(SettingsGetter.SettingsData.StringValue.STR_VALUE_3500coins);
		item.buyCoins = BillingManager.BuyCoins.STORE_COINS_3500;
		addItemToView(llMain, item, true, R.drawable.coins3500, onClickMarket);
		
		// add earn coins
		view = inflater.inflate(R.layout.level_top, null);
		view.setBackgroundResource(R.drawable.top_blue_cell);
		params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_top_h));
		view.setLayoutParams(params);
		txt = (TextView)view.findViewById(R.id.txtLevelPakName);
		txt.setText(getText(R.string.earncoins));
		llMain.addView(view);
		
		// The 30 shown is label text only. The amount credited comes from addFBCoins, addTWCoins
		// and addRateCoins. Free rows leave buyCoins null and never use onClickMarket.
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.free_coins), 30);
		item.descr = getString(R.string.like_fb);
		item.btn = getString(R.string.free);
		addItemToView(llMain, item, false, R.drawable.free_coins_fb, onClickFB);
		
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.free_coins), 30);
		item.descr = getString(R.string.follow_tw);
		item.btn = getString(R.string.free);
		addItemToView(llMain, item, false, R.drawable.free_coins_tw, onClickTW);
		
		item = new ItemCoinsStore();
		item.name = String.format(getString(R.string.free_coins), 30);
		item.descr = getString(R.string.rate_app);
		item.btn = getString(R.string.free);
		addItemToView(llMain, item, true, R.drawable.free_coins_5star, onClickRate);
	}

	/**
	 * Unlike the item store version, the second text line is always set and never hidden, and the
	 * button keeps its layout size and padding.
	 */
	private void addItemToView(LinearLayout llView, ItemCoinsStore item, boolean isBottom, int iconID, View.OnClickListener onClick)
	{		
		View view = inflater.inflate(R.layout.level_cell, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.main_element_w), (int)getResources().getDimension(R.dimen.level_cell_h));
		view.setLayoutParams(params);
		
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
		txtLevelName.setText(item.name);
		
		TextView txtLevelProgress = (TextView)view.findViewById(R.id.txtLevelProgress);
		// Paid rows pass an empty descr, so this label stays visible but blank.
		txtLevelProgress.setText(item.descr);

		Button btnStart = (Button)view.findViewById(R.id.btnStart);
		btnStart.setBackgroundResource(R.drawable.btn_small_green);
		
		btnStart.setText(item.btn);
		// The tag gives the shared listeners the row's data, including buyCoins for onClickMarket.
		btnStart.setTag(item);
		
		btnStart.setOnClickListener(onClick); 
		
		llMain.addView(view);
	}

	View.OnClickListener onClickMarket = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			SoundManager.playButtonSound();
			
			ItemCoinsStore item = (ItemCoinsStore)v.getTag();
			// No balance changes here. Any coin update arrives later through mBillingListener
			// while the activity is resumed.
			mgr.billingManager.buyCoins(item.buyCoins);
		}
	};
	
	View.OnClickListener onClickFB = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			SoundManager.playButtonSound();
			
			// When no Facebook address is configured, the tap only plays the sound.
			if (mgr.data.facebook != null)
			{
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(mgr.data.facebook));
				startActivityForResult(i, 0);

				// Credited right after the page is launched, without waiting for a result from it.
				mgr.addFBCoins();
				updateTexts();
			}
		}
	};
	
	View.OnClickListener onClickTW = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v)
		{
			SoundManager.playButtonSound();
			
			// As with Facebook, a null address means nothing is opened or credited.
			if (mgr.data.twitter != null)
			{			
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(mgr.data.twitter));
				startActivityForResult(i, 0);
				
				mgr.addTWCoins();
				updateTexts();
			}
		}
	};
	
	View.OnClickListener onClickRate = new View.OnClickListener() 
	{	
		@Override
		public void onClick(View v) 
		{
			SoundManager.playButtonSound();
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Unlike the Facebook and Twitter rows, there is no null check on the address before
			// parsing.
			intent.setData(Uri.parse(Settings.StoreLink));				
			startActivityForResult(intent, 0);
			
			mgr.addRateCoins();
			updateTexts();
		}
	};
	
	/**
	 * Registered in onResume and removed in onPause. Its only job is to re-read the counters when
	 * coins change.
	 */
	private BillingManager.BillingUpdateListener mBillingListener = new BillingManager.BillingUpdateListener() 
	{		
		@Override
		public void onCoinsUpdated()
		{
			updateTexts();
		}
	};
	
	/**
	 * Row model; buyCoins is set only for paid packs.
	 */
	private class ItemCoinsStore
	{
		/**
		 * name is the main label, descr the second line and btn the button text. All three are set
		 * on every row.
		 */
		String name;
		String descr;
		String btn;
		BillingManager.BuyCoins buyCoins;
	}
}
