/*
 * Base activity for the game's screens. When the game manager has no levels, onCreate hands
 * control to the intro screen; otherwise it turns off the title and notification bar and derives
 * screenCoef from the display width. Subclasses call scaleRoot after setting content, which walks
 * the view tree and multiplies sizes, paddings, margins and text sizes by that coefficient while
 * applying a font. It also keeps one static ad view that all activities share, and builds two
 * dialogs: one for another game, and one offering rate, like or follow. That second dialog opens a
 * link, credits coins through the manager and then calls the updateTexts hook.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.core.Settings;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.MoreGame;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ActivityBase extends Activity
{
	/**
	 * Ratio of the screen width to a 480-pixel reference: a 720 px wide screen gives 1.5, so a 40
	 * px layout height becomes 60. It stays 0 when onCreate redirects to the intro.
	 */
	public float screenCoef;
	Paint bmResizePaint;
	/**
	 * One request object, reused for the single ad load.
	 */
	static final AdRequest request = new AdRequest();
	/**
	 * Static, so the same ad view outlives the activity that first created it and is reused by
	 * later screens.
	 */
	static AdView admobView = null;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GameManager mgr = GameManager.getGameManager(getApplicationContext());
		
		//Don't show the activity content if the application is not initialized.
		if (mgr.levels == null || mgr.levels.size() == 0)
		{
			// CLEAR_TOP removes activities above an existing intro in the task. The return skips
			// the window setup, which leaves screenCoef at 0.
			Intent i = new Intent(getBaseContext(), ActivityIntro.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		else
		{
			//Remove the title
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			//Remove the notification bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			//Calculate screen coef
			Display display = getWindowManager().getDefaultDisplay(); 
			// Width 480 gives 1.0 and 1080 gives 2.25; the cast to float keeps the fraction.
			int w = display.getWidth();
			screenCoef = (float)w / 480;
			
		}
	}
	
	@Override
	protected void onResume()
	{
		
		GameManager mgr = GameManager.getGameManager(getApplicationContext());
		// Unlike onCreate, only a null level list redirects here, and this activity is not
		// finished, so it stays under the intro.
		if (mgr.levels == null)
		{
			Intent i = new Intent(getBaseContext(), ActivityIntro.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		
		super.onResume();
	}
	
	@Override
	protected void onRestart()
	{
		
		super.onRestart();
	}
	
	/**
	 * Returns the shared ad view, creating and loading it on first use.
	 * The view is detached from its previous parent before it is returned.
	 * @param activty The current Activity.
	 * @return The shared ad view.
	 */
	public static AdView getAdLayout(Activity activty)
	{
		// Later calls detach the view from its previous parent so the caller can add it to a new
		// layout, since a view may have only one parent.
		if (admobView == null)
		{
			admobView = new AdView(activty, AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID"); // Put ad's ID into the second argument.
			admobView.loadAd(request);
		}
		else
		{
			if (admobView.getParent() != null)
				((ViewGroup)admobView.getParent()).removeView(admobView);	
		}
		return admobView;
	}
	
	/**
	 * With includeRoot false the root keeps its own size and padding while all descendants are
	 * scaled. Recursive calls pass true, so each nested view is scaled once per call. Running it
	 * twice on the same tree multiplies the values again.
	 */
	public void scaleRoot(View root, boolean includeRoot, Typeface f)
	{
		if (includeRoot)
			scaleView(root, f);
		
		if (root instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)root;
			for (int i = 0; i < vg.getChildCount(); i++)
			{
				View child = vg.getChildAt(i);
				this.scaleRoot(child, true, f);
			}
		}
		else
			return;
	}
	
	/**
	 * Button is tested before TextView because Button extends TextView; otherwise buttons would
	 * never reach their own branch.
	 */
	private void scaleView(View v, Typeface f)
	{
		scaleLayoutParams(v.getLayoutParams());
		
		v.setPadding((int)(v.getPaddingLeft() * screenCoef),
					 (int)(v.getPaddingTop() * screenCoef),
					 (int)(v.getPaddingRight() * screenCoef),
					 (int)(v.getPaddingBottom() * screenCoef));
		
		if (v instanceof Button)
		{
			Button button = (Button)v;
			// getTextSize returns pixels, so setting the size in PX units avoids applying density
			// a second time.
			button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, button.getTextSize() * screenCoef);
			button.setSoundEffectsEnabled(false);
			button.setTypeface(f);
			// A button with no left padding gets 8 px times the coefficient on each side (12 px at
			// 1.5), and its vertical padding is set to 0.
			if (button.getPaddingLeft() == 0)
				button.setPadding((int)(8 * screenCoef),
								  0,
								  (int)(8 * screenCoef),
								  0);
		}
		else if (v instanceof TextView)
		{
			TextView tv = (TextView)v;
			tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * screenCoef);
			tv.setTypeface(f);
		}
		else if (v instanceof ImageView)
		{
			ImageView image = (ImageView)v;
			image.setSoundEffectsEnabled(false);
		}
		
	}
	
	
	/**
	 * Only positive sizes are scaled. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 pass through
	 * unchanged.
	 */
	private void scaleLayoutParams(ViewGroup.LayoutParams lp)
	{
		if (lp.height > 0)
			lp.height = (int)(lp.height * screenCoef);
		
		if (lp.width > 0)
			lp.width = (int)(lp.width * screenCoef);
		
		if (lp instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)lp;
			ll.bottomMargin = (int)(ll.bottomMargin * screenCoef);
			ll.leftMargin = (int)(ll.leftMargin * screenCoef);
			ll.rightMargin = (int)(ll.rightMargin * screenCoef);
			ll.topMargin = (int)(ll.topMargin * screenCoef);
		}
		else if(lp instanceof RelativeLayout.LayoutParams)
		{
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)lp;

			rl.bottomMargin = (int)(rl.bottomMargin * screenCoef);
			rl.leftMargin = (int)(rl.leftMargin * screenCoef);
			rl.rightMargin = (int)(rl.rightMargin * screenCoef);
			rl.topMargin = (int)(rl.topMargin * screenCoef);
		}
		else if(lp instanceof AbsoluteLayout.LayoutParams)
		{
			AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)lp;
			
			rl.x = (int)(rl.x * screenCoef);
			rl.y = (int)(rl.y * screenCoef);
		}
		
        // This is a separate if rather than an else-if, but FrameLayout params are not Linear or
        // Relative params, so margins are still scaled at most once.
        if(lp instanceof FrameLayout.LayoutParams)
        {
            FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)lp;
            ll.bottomMargin = (int) (ll.bottomMargin * screenCoef);
            ll.leftMargin = (int) (ll.leftMargin * screenCoef);
            ll.rightMargin = (int) (ll.rightMargin * screenCoef);
            ll.topMargin = (int) (ll.topMargin * screenCoef);
        }
		
	}
	
	/**
	 * gameIndex must be a valid position in the manager's more-games list, or get throws before
	 * the dialog is filled in.
	 */
	void showAdGameDialog(int gameIndex)
	{
		GameManager mgr = GameManager.getGameManager(getApplicationContext());
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_more_game);
		dialog.setCancelable(true);
		
		// includeRoot is true here so the dialog's root view is scaled as well.
		this.scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(getApplicationContext()));

		dialog.show();
		
		((TextView)dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.downloadfreegame));
		
		
		
		final MoreGame mGame = mgr.getMoreGames().get(gameIndex);
		((TextView)dialog.findViewById(R.id.txtGameName)).setText(mGame.getName());
		((TextView)dialog.findViewById(R.id.txtGameDescription)).setText(mGame.getDescription());
		((ImageView)dialog.findViewById(R.id.imgIcon)).setImageBitmap(mGame.getBitmap());
		
		((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playButtonSound();
				dialog.dismiss();
			}
		});
		
		
		((Button)dialog.findViewById(R.id.btnDownload)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playButtonSound();
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(mGame.getUrl()));
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * Values come from the manager's getAdType and decide which dialog, if any, showAdDialog
	 * builds.
	 */
	public enum DialogType{TYPE_NONE, TYPE_MORE_GAME, TYPE_RATE, TYPE_FB, TYPE_TW};
	
	void showAdDialog()
	{
		final GameManager mgr = GameManager.getGameManager(getApplicationContext());
		
		final DialogType type = mgr.getAdType();
		
		// These two types produce no dialog from this method.
		if (type == DialogType.TYPE_NONE || type == DialogType.TYPE_MORE_GAME)
			return;

		
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_unlock);
		dialog.setCancelable(true);
		
		scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(getApplicationContext()));

		dialog.show();
		
		((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playButtonSound();
				
				dialog.dismiss();
			}
		});
		
		// The switch has no default; after the early return, only these three types can reach it.
		switch (type)
		{
			case TYPE_RATE:
				((TextView)dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.offertorate));
				((Button)dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.rate_review));
				break;
			case TYPE_FB:
				((TextView)dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.offertolike));
				((Button)dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.like));
				break;
			case TYPE_TW:
				((TextView)dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.offertofollow));
				((Button)dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.follow));
				break;
		}
		
		((Button)dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				SoundManager.playButtonSound();
				dialog.dismiss();
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				switch (type)
				{
					case TYPE_RATE:
						// Coins are credited as soon as the link is launched, without waiting for
						// a result. Request code 0 is not handled in this class.
						intent.setData(Uri.parse(Settings.StoreLink));
						startActivityForResult(intent, 0);
	
						mgr.addRateCoins();
						updateTexts();
						break;
					case TYPE_FB:
						// The Facebook and Twitter links come from the settings data; while it is
						// null, the dialog just closes with no link and no coins.
						if (mgr.data != null)
						{
							intent.setData(Uri.parse(mgr.data.facebook));
							startActivityForResult(intent, 0);
					
							mgr.addFBCoins();
							updateTexts();
						}
						break;
					case TYPE_TW:
						if (mgr.data != null)
						{
							intent.setData(Uri.parse(mgr.data.twitter));
							startActivityForResult(intent, 0);
							
							mgr.addTWCoins();
							updateTexts();
						}
						break;
				}
			}
		});
		
	} 
	
	/**
	 * Does nothing here. It is called after coins are added so that subclasses can override it.
	 */
	void updateTexts()
	{
		
	}
}
