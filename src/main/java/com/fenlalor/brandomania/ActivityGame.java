/*
 * Runs one round of a logo-guessing puzzle. It shows the logo from the static gameTask, a row of
 * empty answer cells and a two-row keyboard of letter buttons, all placed on AbsoluteLayouts in
 * unscaled units on a 480-wide grid. Touching a key moves its letter into the first empty cell,
 * and touching a filled cell returns the letter; cells and keys point at each other through view
 * tags, and every move ends with checkAnswer feeding setNewState. A complete wrong answer lowers
 * the per-logo coin reward, and a correct one awards it through GameManager and shows the coin
 * overlay. Hint and bomb spend GameManager counters, or open the store when none are left;
 * updateTexts reloads the counts on return.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.model.TasksList;
import com.fenlalor.brandomania.util.Utils;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ActivityGame extends ActivityBase {

	/**
	 * Index into mgr.getLevels() of the pack being played; updateTexts and the completion checks
	 * read it, so it has to be set before the activity starts.
	 */
	public static int packId;
	/**
	 * The logo being played; onCreate dereferences it right after the levels check, so it must be
	 * non-null by then. Its keyboard, buttonPos and correct_answer drive all button layout.
	 */
	public static GameTask gameTask;

	/**
	 * Keys per keyboard row; the shuffle and bomb code treat the keyboard as two rows, indices 0
	 * to 11.
	 */
	private static final int MAX_CHAR_IN_LINE = 6;
	private LayoutInflater inflater;
	Random rng = new Random();
	private GameManager mgr;
	private ImageView imgLogo;
	private TextView txthint;
	private Button btnHint,btnBomb;
	private AbsoluteLayout alKeyboard;
	private Button currentCharButton = null;
	private AbsoluteLayout alcorrect;
	/**
	 * None means the answer is not complete yet, Fail means every cell is filled but wrong, and
	 * Correct means solved, after which touches, shuffle, hint and bomb are ignored.
	 */
	enum Check
	{
		None,Fail,Correct
	}
	private Check currentState = Check.None;
	private ImageView imgAnswer;
	/**
	 * Reward for this logo, loaded from GameManager in onCreate and lowered by each wrong answer.
	 */
	private int coins = 3;
	/**
	 * Answer cells in left-to-right order. A filled cell's tag is the key button whose letter it
	 * shows, and that key's tag points back at the cell; a null tag means an empty cell or a free
	 * key.
	 */
	private ArrayList<Button> buttonAnswer = new ArrayList<Button>();
	/**
	 * Keyboard buttons in keyboard-string order, not screen order; gameTask.buttonPos maps each
	 * one to its grid slot.
	 */
	private ArrayList<Button> buttonKey = new ArrayList<Button>();
	/**
	 * Coin images currently in the correct overlay, kept so showNewStateCorrect can remove them
	 * before adding new ones.
	 */
	private ArrayList<ImageView> coinsImage = new ArrayList<ImageView>();
	private TextView txtCoinsCount;
	private TextView txtLeverProgress;
	private TextView txtLevel;
	private LinearLayout llProgress;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game);

		mgr = GameManager.getGameManager(getApplicationContext());
		// With no levels loaded the method stops here, so the layout shows without listeners and
		// every view field stays null.
		if (mgr.levels.size()==0)
			return;

		coins = mgr.getCoinsForLogo(gameTask.name);
		

		txtCoinsCount = (TextView)findViewById(R.id.txtCoinsCount);
		txtLeverProgress = (TextView)findViewById(R.id.txtLeverProgress);
		txtLevel = (TextView)findViewById(R.id.txtLevel);
		llProgress = (LinearLayout)findViewById(R.id.llProgress);
		
		inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		

		imgLogo = (ImageView)findViewById(R.id.imgLogo);
		txthint = (TextView)findViewById(R.id.txtHint);
		alKeyboard = (AbsoluteLayout)findViewById(R.id.alKeyboard);
		imgAnswer = (ImageView)findViewById(R.id.imgAnswer);
		alcorrect = (AbsoluteLayout)findViewById(R.id.alcorrect);

		Button btnOk = (Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				// A non-negative index means GameManager has an ad game to offer before leaving.
				int gameIndex = mgr.getAdGameIndex();
				if (gameIndex>-1)
				{
					showAdGameDialog(gameIndex);
				}
				else
				{
					finish();
				}
			}
		});
		
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				
				finish();
			}
		});

		ImageView imgShuffle = (ImageView)findViewById(R.id.imgShuffle);
		imgShuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentState!=Check.Correct)
				{
					SoundManager.playShuffleSound();

					// New slots are written to gameTask.buttonPos, and each of the 12 keys is then
					// moved there; the loop needs at least 12 keys.
					gameTask.randomPosition();
					for (int x=0;x<MAX_CHAR_IN_LINE*2;x++)
					{
						Button button = buttonKey.get(x);
						Point pxy = getPositionKey(gameTask.buttonPos[x]);
						// getPositionKey returns unscaled units, so they are multiplied by
						// screenCoef before being compared with the button's current layout
						// params.
						pxy.x*=screenCoef;
						pxy.y*=screenCoef;
						AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) button.getLayoutParams();

						// The button jumps to its new slot at once, and the animation starts at
						// old minus new, so it appears to slide from its old place; e.g. old x 70
						// and new x 8 give a start offset of 62 easing to 0.
						TranslateAnimation anim = new TranslateAnimation( lp.x-pxy.x,0, lp.y-pxy.y, 0);
						anim.setDuration(300);
						anim.setFillEnabled(false);
						button.setLayoutParams( new AbsoluteLayout.LayoutParams(lp.width, lp.height, pxy.x, pxy.y));
						// Keys already placed in a cell or removed by a bomb are hidden; they move
						// without animation.
						if (button.getVisibility()==View.VISIBLE)
						{
							button.startAnimation(anim);
						}

					}
				}
			}
		});
		Button btnAddCoins = (Button)findViewById(R.id.btnAddCoins);
		btnAddCoins.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				Intent intent = new Intent(ActivityGame.this,ActivityStore.class);
				startActivityForResult(intent, 0);
			}
		});
		Button btnAskFrends = (Button)findViewById(R.id.btnAskFrends);
		btnAskFrends.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				if (mgr.fb.isAuthorized()) {
					sendMessageToFB();
				} else {
					// The callback logs in and posts only if authorization actually succeeded.
					mgr.fb.authorize(ActivityGame.this, new Runnable() {
						
						@Override
						public void run() {
							if (mgr.fb.isAuthorized()) {
								mgr.fbLogin();
								sendMessageToFB();
								
							}
							
						}
					});
					
				}
			}
		});
		
		
		
		// nextTask creates btnHint and btnBomb, so it must run before updateTexts, which writes
		// their counts.
		nextTask();
		Typeface f = Resources.getFont(getApplicationContext());
		scaleRoot(findViewById(R.id.root),false,f);

		updateTexts();
		

		// For a logo solved earlier, the cells are filled from the first keys in order, which
		// relies on the keyboard string starting with the answer letters.
		// showNewStateCorrect(false) then draws the result without animation or awards.
		if (mgr.isLogoGuessed(gameTask.name))
		{
			currentState = Check.Correct;
			for (int x=0;x<buttonAnswer.size();x++)
			{
				buttonAnswer.get(x).setText(buttonKey.get(x).getText());
			}
			showNewStateCorrect(false);
		}
		initAd();
		
	}

	private void sendMessageToFB() {
		Dialog dialog = new Dialog(this,R.style.Dialog_transparents);
    	dialog.setContentView(R.layout.dialog_delay);
    	dialog.setCancelable(false);
    	scaleRoot(dialog.findViewById(R.id.root),true,Resources.getFont(getApplicationContext()));
		// The dialog is only built and scaled here; showing and dismissing it is left to
		// mgr.fb.post.
		mgr.fb.post(gameTask, dialog);
	}
	private AdView adView = null;
	@Override
	protected void onDestroy() {
		if (adView!=null)
			adView.destroy();
		super.onDestroy();
	}

	private void initAd()
	{
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_frame);
		// Without ads the back image gets 164 units of height; with ads it gets 154 units plus the
		// ad view's height.
		if (mgr.isAdFree())
		{
			adLayout.setVisibility(View.GONE);
			ImageView imgBack = (ImageView)findViewById(R.id.imgBack);

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(164*screenCoef));
			imgBack.setLayoutParams(llParams);
		}
		else
		{
			adLayout.removeAllViews();
			AdView adView = getAdLayout(this);
			adLayout.addView(adView);
			ImageView imgBack = (ImageView)findViewById(R.id.imgBack);

			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(154*screenCoef+adView.getHeight()));
			imgBack.setLayoutParams(llParams);

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Several buttons open the store with request code 0, so on return the coin, hint and bomb
		// counts are reloaded. Non-null data goes to the Facebook helper to finish an
		// authorization started from btnAskFrends.
		updateTexts();
		if (data!=null)
			mgr.fb.authorizeCallback(requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	void updateTexts()
	{
		txtCoinsCount.setText(String.valueOf(mgr.getCoinsCount()));
		int guessedCount = mgr.getLogoGuessedForLevel(packId);
		TasksList pack = mgr.getLevels().get(packId);
		
		txtLeverProgress.setText(String.format("%d/%d", guessedCount,pack.getPackSize()));
		// Bar width is the guessed fraction of the full progress_w width, computed in float and
		// truncated; e.g. 5 of 20 logos gives a quarter of the scaled width.
		llProgress.getLayoutParams().width = (int)(guessedCount*getResources().getDimension(R.dimen.progress_w)*screenCoef/pack.getPackSize());
		
		btnHint.setText(String.valueOf(mgr.getHintCount()));
		btnBomb.setText(String.valueOf(mgr.getBombCount()));
		
		txtLevel.setText(String.valueOf(pack.level));
		
		
	}
	private void nextTask()
	{
		// Resets state and UI for gameTask: the hint and overlay are hidden, generateKeyboard
		// makes a new keyboard, buttons are built, and the cells get default backgrounds.
		currentState = Check.None;
		imgLogo.setImageDrawable(Utils.GetDrawableFromAssets(getApplicationContext(), gameTask.image));
		txthint.setVisibility(View.INVISIBLE);
		alcorrect.setVisibility(View.INVISIBLE);
		
		gameTask.generateKeyboard();
		initButtons();
		
		setNewStateNone();
		
		
	}

	/**
	 * Maps a keyboard slot to unscaled coordinates on a 6-column grid, 62 units apart horizontally
	 * and 71 vertically; e.g. slot 7 is row 1, column 1, giving x 70 and y 186.
	 */
	Point  getPositionKey(int index)
	{
		Point p = new  Point();
		p.y = (index /MAX_CHAR_IN_LINE)*71+115;
		p.x = (index%MAX_CHAR_IN_LINE)*62+8;
		return p;
	}

	/**
	 * isHint picks the hint or bomb texts. The unlock button opens the store, and the new counts
	 * come back through onActivityResult.
	 */
	private void showBuyDialog(final boolean isHint)
	{
		final Dialog dialog = new Dialog(this,R.style.Dialog);
		dialog.setContentView(R.layout.dialog_unlock);
		dialog.setCancelable(true);
		Typeface f = Resources.getFont(getApplicationContext());
		scaleRoot(dialog.findViewById(R.id.root),true,f);
		dialog.show();
		((TextView)dialog.findViewById(R.id.txtMessage)).setText(getText(isHint?R.string.outofhints:R.string.outofbombs));
		((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				dialog.dismiss();
			}
		});
		((Button)dialog.findViewById(R.id.btnUnlock)).setText(getText(isHint?R.string.gethints:R.string.getbombs));
		
		((Button)dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				dialog.dismiss();
				Intent intent = new Intent(ActivityGame.this,ActivityStore.class);
				startActivityForResult(intent, 0);

			}
		});
	}
	private void initButtons() {

		// Answer cells shrink when key_hw plus a 2-unit gap doesn't fit 480 units; e.g. with a
		// hypothetical key_hw of 56 and a 10-letter answer, 580 exceeds 480, so each cell becomes
		// 46.
		int btn_w = getDimention(R.dimen.key_hw);
		
		if ((btn_w+2)*gameTask.correct_answer.length()>480) {
			btn_w = 480/(gameTask.correct_answer.length())-2;
		}
		// dd centers the cell row horizontally and dy centers it in a 94-unit strip; with 10 cells
		// of 46 plus 1-unit gaps, dd is (480-470)/2 = 5.
		int dd = (480 - gameTask.correct_answer.length()*(btn_w+1))/2;
		int dy = (94-btn_w)/2;
		for (int x = 0; x < gameTask.correct_answer.length(); x++) {
			Button button = createButton();

			AbsoluteLayout.LayoutParams alParam = new AbsoluteLayout.LayoutParams(btn_w, btn_w,(btn_w+1)*x+dd,dy);

			button.setLayoutParams(alParam);
			button.setBackgroundResource(R.drawable.key_default);
			buttonAnswer.add(button);
			button.setOnTouchListener(selectCell);
			alKeyboard.addView(button);
		}

		// Keys always use the full key size, however far the answer cells were shrunk.
		btn_w = getDimention(R.dimen.key_hw);

		for (int x = 0; x < gameTask.keyboard.length(); x++) {
			String val = gameTask.keyboard.subSequence(x, x + 1).toString();

			Button button = createButton();

			Point p = getPositionKey(gameTask.buttonPos[x]);

			AbsoluteLayout.LayoutParams alParam = new AbsoluteLayout.LayoutParams(btn_w, btn_w,p.x ,p.y);

			button.setText(val);
			button.setLayoutParams(alParam);
			button.setBackgroundResource(R.drawable.key);
			button.setOnTouchListener(selectChar);
			buttonKey.add(button);
			alKeyboard.addView(button);

		}
		

		// Hint and bomb buttons sit at fixed unscaled positions to the right of the keyboard, one
		// above the other.
		Button button = (Button) inflater.inflate(R.layout.button_key, null);
		AbsoluteLayout.LayoutParams alParam = new AbsoluteLayout.LayoutParams(98, 66,380,111);
		button.setLayoutParams(alParam);
		
		button.setBackgroundResource(R.drawable.btn_hint);
		button.setText(String.valueOf(mgr.getHintCount()));
		button.setPadding(27, 0, 0, 0);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);

		btnHint = button;
		btnHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentState!=Check.Correct)
				{
					if (mgr.getHintCount()==0)
					{
						SoundManager.playButtonSound();
						showBuyDialog(true);
					}
					else
					{
						SoundManager.playHintSound();
						// A hint is spent at most once per activity, because nothing in this class
						// enables the button again.
						btnHint.setEnabled(false);
						mgr.addHintsUsed(1);
						btnHint.setText(String.valueOf(mgr.getHintCount()));
						txthint.setText(gameTask.hint);
						txthint.setVisibility(View.VISIBLE);
						
						// Slides the hint text down from one own-height above into place.
						TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,  0.0f,TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
						animation.setDuration(300);
						txthint.startAnimation(animation);
					}
				}
			}
		});
		alKeyboard.addView(button);
		

		button = (Button) inflater.inflate(R.layout.button_key, null);
		alParam = new AbsoluteLayout.LayoutParams(98, 66,380,180);
		button.setLayoutParams(alParam);
		
		button.setBackgroundResource(R.drawable.btn_bomb);
		button.setText(String.valueOf(mgr.getBombCount()));
		button.setPadding(27, 0, 0, 0);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,20);
		btnBomb=button;
		btnBomb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentState!=Check.Correct)
				{
					if (mgr.getBombCount()==0)
					{
						SoundManager.playButtonSound();
						showBuyDialog(false);
					}
					else
					{
						SoundManager.playBombSound();
						btnBomb.setEnabled(false);
						mgr.addBombsUsed(1);
						btnBomb.setText(String.valueOf(mgr.getBombCount()));
						
						// Every placed letter first goes back to the keyboard, so the revealed
						// letters can take their cells.
						for (Button button:buttonAnswer)
						{
							if (button.getTag()!=null)
							{
								Button tag = (Button)button.getTag();
								tag.setVisibility(View.VISIBLE);
								tag.setTag(null);
								button.setText("");
								setButtonBackground(button, true);
								button.setTag(null);
							}
						}
						// The first cell gets key 0, and for answers longer than 4 the last cell
						// gets key length-1; this relies on the leading keys holding the answer in
						// order. Disabled cells don't run their touch listener, so revealed
						// letters can't be taken back.
						Button answButton = buttonAnswer.get(0);
						Button keyButton = buttonKey.get(0);
						answButton.setTag(keyButton);
						keyButton.setTag(answButton);
						keyButton.setVisibility(View.INVISIBLE);
						answButton.setText(keyButton.getText().toString());
						answButton.setEnabled( false);
						setButtonBackground(answButton,true);

						if (gameTask.correct_answer.length()>4)//hack
						{
							answButton = buttonAnswer.get(gameTask.correct_answer.length()-1);
							keyButton = buttonKey.get(gameTask.correct_answer.length()-1);
							answButton.setTag(keyButton);
							keyButton.setTag(answButton);
							keyButton.setVisibility(View.INVISIBLE);
							answButton.setText(keyButton.getText().toString());
							setButtonBackground(answButton,true);
							answButton.setEnabled(false);
						}
						// Hides keys from max(length, 6) up to 11 as decoys; e.g. a 4-letter
						// answer hides keys 6 to 11 and leaves keys 4 and 5 visible.
						for (int x=Math.max(gameTask.correct_answer.length(), MAX_CHAR_IN_LINE);x<MAX_CHAR_IN_LINE*2;x++)
						{
							buttonKey.get(x).setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
		alKeyboard.addView(button);
	}

	/**
	 * Transitions run only from None or Fail; in Correct no case matches, so the state stays
	 * Correct. Leaving Fail for None first restores the default look. Moving to Fail or Correct
	 * runs that state's effects, and each call with Fail costs a coin.
	 */
	private void setNewState(Check state)
	{
		switch (currentState) {
		case Fail:
			if (state == Check.None)
			{
				setNewStateNone();
			}
			// falls through to apply the new state
		case None:
			switch (state) {
			case Fail:
				setNewStateFail();
				break;
			case Correct:
				setNewStateCorrect();
				break;
			}
			currentState = state;
			break;
		}
	}

	
	private void setNewStateNone() {

		imgAnswer.setImageResource(R.drawable.default_back);
		for (int x=0;x<buttonAnswer.size();x++)
		{
			setButtonBackground(buttonAnswer.get(x), true);
		}
	}
	/**
	 * Each wrong complete answer lowers the reward by one with a floor of 1 and saves it for this
	 * logo; e.g. 3 becomes 2, then 1, then stays 1.
	 */
	private void setNewStateFail() {

		SoundManager.playWrongAnswerSound();
		coins--;
		if (coins<=1)
			coins = 1;
		mgr.setCoinsForLogo(gameTask.name,coins);
		imgAnswer.setImageResource(R.drawable.fail_back);
		for (int x=0;x<buttonAnswer.size();x++)
		{
			buttonAnswer.get(x).setBackgroundResource(R.drawable.key_fail);
		}
	}
	private void setNewStateCorrect() {
		
		SoundManager.playCorrectAnswerSound();
		// The reward goes to both score and coins, and the logo is marked guessed before guessed
		// logos are counted, so the pack-complete check includes this one.
		coins = (coins<1)?1:coins;
		mgr.addScore(coins);
		mgr.setLogoGuessed(gameTask.name,true);
		mgr.addCoins(coins);
		int guessedCount = mgr.getLogoGuessedForLevel(packId);
		TasksList pack = mgr.getLevels().get(packId);
		if (pack.getPackSize()==guessedCount)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("level", String.valueOf(packId));
			
			FlurryAgent.logEvent("levelCompleted",params,false);
			
			final Dialog dialog = new Dialog(this,R.style.Dialog);
			dialog.setContentView(R.layout.dialog_unlock);
			dialog.setCancelable(false);
			Typeface f = Resources.getFont(getApplicationContext());
			scaleRoot(dialog.findViewById(R.id.root),true,f);
			dialog.show();
			((TextView)dialog.findViewById(R.id.txtMessage)).setText(String.format(getText(R.string.level_completed).toString(), pack.level));
			((Button)dialog.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
				}
			});
			((Button)dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.ok));
			
			((Button)dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
					// Only the OK button leaves the game screen; close just dismisses the dialog
					// and keeps the overlay.
					finish();

				}
			});
			
			
			
		}
		showNewStateCorrect(true);
	}
	private void showNewStateCorrect(boolean anim)
	{
		imgAnswer.setImageResource(R.drawable.correct_back);
		for (int x=0;x<buttonAnswer.size();x++)
		{
			buttonAnswer.get(x).setBackgroundResource(R.drawable.key_correct);
		}

		// Old coin images are removed first so repeated calls don't stack coins.
		for (int x=0;x<coinsImage.size();x++)
		{
			alcorrect.removeView(coinsImage.get(x));
		}
		coinsImage.clear();
		
		int animTime = 100;
		int wh = getDimention(R.dimen.coin_smal_wh);
		// Centers the coins 40 units apart in the 480-unit width; e.g. 3 coins with a hypothetical
		// wh of 30 start at (480-30-80)/2 = 185, then 225 and 265, all scaled by screenCoef.
		int dy = (480-wh-(coins-1)*40)/2;
		for (int x=0;x<coins;x++)
		{
			ImageView coinImage = new ImageView(getApplicationContext());
			AbsoluteLayout.LayoutParams alParam = new AbsoluteLayout.LayoutParams(
					(int)(wh*screenCoef),(int)(wh*screenCoef), (int)(dy*screenCoef+x*40*screenCoef), (int)(53*screenCoef));

			coinImage.setLayoutParams(alParam);
			
			if (anim)
			{
				// Each coin rises from wh below its slot to 25 above, then falls back, over two
				// 100 ms steps. Start offsets of 200 + 150 times x stagger them, so the third coin
				// begins at 500 ms.
				TranslateAnimation ta1= new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,0, Animation.ABSOLUTE, (wh)*screenCoef, Animation.ABSOLUTE,-25*screenCoef);
				ta1.setStartOffset(200+x*150);
				ta1.setDuration(animTime);
				TranslateAnimation ta2= new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,0, Animation.ABSOLUTE, -25*screenCoef, Animation.ABSOLUTE,wh*screenCoef);
				ta2.setStartOffset(200+x*150+animTime);
				ta2.setDuration(animTime);
				AnimationSet animSet = new AnimationSet(false);
				animSet.addAnimation(ta1);
				animSet.addAnimation(ta2);

				coinImage.startAnimation(animSet);
			}
			
			coinImage.setImageResource(R.drawable.coin_small);
			alcorrect.addView(coinImage);
			coinsImage.add(coinImage);
		}
		
		
		imgLogo.setImageDrawable(Utils.GetDrawableFromAssets(getApplicationContext(), gameTask.image_full));
		
		alcorrect.bringToFront();
		alcorrect.setVisibility(View.VISIBLE);
		
		updateTexts();
		// Only live solves, with anim true, report the pack event; reopening a solved logo does
		// not.
		if (anim)
		{
			TasksList pack = mgr.getLevels().get(packId);
			if (mgr.getLogoGuessedForLevel(packId) == pack.getPackSize()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Pack index", pack.name);
				params.put("Pack size", Integer.toString(pack.getPackSize()));
				FlurryAgent.logEvent("Pack solved", params, false);
			}
		}
		
		if (anim)
		{
			// Slides the overlay up from one own-height below.
			TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,  0.0f,TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			alcorrect.startAnimation(animation);
		}
	}

	
	
	private Check checkAnswer()
	{
		// Empty cells add nothing, so the joined text stays shorter than the answer until every
		// cell is filled; e.g. answer ABC with cells A, empty, C gives AC and None, while ACB
		// gives Fail.
		String answerButton = "";
		for (int x=0;x<buttonAnswer.size();x++)
		{
			answerButton += buttonAnswer.get(x).getText().toString();
		}
		if  (answerButton.length()!=gameTask.correct_answer.length())
		{
			return Check.None;
		}
		if (gameTask.correct_answer.equals(answerButton))
		{
			return Check.Correct;
		}
		return Check.Fail;
	}

	private void setButtonBackground(Button button, boolean isCell)
	{
		// Empty buttons get the default look; filled ones get the active cell look or the key look
		// depending on isCell.
		button.setBackgroundResource((button.getText().length()==0)?R.drawable.key_default:((isCell)?R.drawable.key_default_active:R.drawable.key));
	}
	/**
	 * On ACTION_DOWN on a filled cell that is not animating, scales the cell up; when that ends,
	 * the letter goes back to its key, both tags are cleared and the answer is checked again.
	 */
	View.OnTouchListener selectCell = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if (currentState == Check.Correct)
				return false;
			
			if (event.getAction() != MotionEvent.ACTION_DOWN )
			{
				return false;
			}
			final Button cButton = (Button) v;
			final Button curButton = (Button) cButton.getTag();
			if (curButton == null)
				return false;
			// A cell still animating is ignored, so a second tap can't return the same letter
			// twice while the tags are still set.
			if (cButton.getAnimation()!=null)
			{
				return false;
			}
			
			SoundManager.playButtonSound();
			ScaleAnimation animS = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animS.setDuration(100);
			AlphaAnimation animA = new AlphaAnimation(1.0f,0.8f);
			animA.setDuration(100);

			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(animS);

			cButton.bringToFront();
			cButton.startAnimation(animSet);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}
				@Override
				public void onAnimationRepeat(Animation arg0) {

				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					ScaleAnimation animS = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					animS.setDuration(100);
					AlphaAnimation animA = new AlphaAnimation(0.8f,1.0f);
					animA.setDuration(100);

					AnimationSet animSet = new AnimationSet(true);
					animSet.addAnimation(animS);
					animSet.addAnimation(animA);

					// Tags are cleared only here, after the animation, so until then the cell
					// counts as filled and selectChar won't pick it.
					curButton.setVisibility(View.VISIBLE);
					curButton.setTag(null);
					cButton.setText("");
					setButtonBackground(cButton, true);
					curButton.bringToFront();
					cButton.setTag(null);
					curButton.startAnimation(animSet);
					// Removing a letter makes the answer incomplete, so a Fail state goes back to
					// None here.
					setNewState(checkAnswer());
				}
			});

			return true;
		}
	};
	/**
	 * On ACTION_DOWN on a free key, claims the first empty cell and animates the key; when that
	 * ends, the key is hidden, its letter is copied into the cell and the answer is checked again.
	 */
	View.OnTouchListener selectChar = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() != MotionEvent.ACTION_DOWN )
			{
				return false;
			}
			if (currentState == Check.Correct)
				return false;
			currentCharButton = (Button) v;
			// A non-null tag means this key is already in a cell.
			if (currentCharButton.getTag() != null)
			{
				return false;
			}
			Button cellButton = null;
			for (int x = 0; x < buttonAnswer.size(); x++) {
				Button btn = buttonAnswer.get(x);
				if (btn.getTag() == null) {
					cellButton = btn;
					break;
				}
			}
			// With every cell claimed, the touch is consumed and nothing changes.
			if (cellButton == null)
				return true;

			// Both tags are linked before the animation, so another key touched meanwhile skips
			// this cell and this key can't be placed twice.
			currentCharButton.setTag(cellButton);
			SoundManager.playButtonSound();

			cellButton.setTag(currentCharButton);
			ScaleAnimation animS = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animS.setDuration(100);
			final AlphaAnimation animA = new AlphaAnimation(1.0f,0.8f);
			animA.setDuration(100);

			final Button cButton = cellButton;
			final Button curButton = currentCharButton;

			AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(animS);
			animSet.addAnimation(animA);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}
				@Override
				public void onAnimationRepeat(Animation arg0) {

				}
				@Override
				public void onAnimationEnd(Animation arg0) {
					ScaleAnimation animS = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					animS.setDuration(100);
					AlphaAnimation animA = new AlphaAnimation(0.8f,1.0f);
					animA.setDuration(100);

					AnimationSet animSet = new AnimationSet(true);
					animSet.addAnimation(animS);
					cButton.setTag(curButton);
					curButton.setVisibility(View.INVISIBLE);
					cButton.setText(curButton.getText().toString());
					setButtonBackground(cButton,true);
					cButton.bringToFront();
					cButton.startAnimation(animSet);

					// Filling the last empty cell completes the answer, which moves the state to
					// Fail or Correct.
					setNewState(checkAnswer());

				}
			});

			currentCharButton.bringToFront();
			currentCharButton.startAnimation(animSet);
			return true;
		}
	};

	private Button createButton()
	{
		// These are LinearLayout params of key size; callers replace them with AbsoluteLayout
		// params before adding the button.
		Button button = (Button) inflater.inflate(R.layout.button_key, null);
		button.setLayoutParams(new LinearLayout.LayoutParams(getDimention(R.dimen.key_hw), getDimention(R.dimen.key_hw)));
		return button;		
	}


	private int getDimention(int id)
	{
		// Truncates the dimension in pixels to an int.
		return (int)getResources().getDimension(id);
	}
}
