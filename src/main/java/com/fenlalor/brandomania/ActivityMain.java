/*
 * Main menu showing the coin count, the score and a list of level packs, where each pack offers a
 * start, unlock or pro action. onCreate wires the header buttons and then calls updateStatsFirst
 * to fill the list. When Facebook is authorized, that method runs syncManager.syncLoad on a
 * background thread behind the framePause overlay and rebuilds the list when the sync finishes;
 * otherwise it rebuilds directly. Every child activity started here returns through
 * onActivityResult, which rebuilds the list and then either goes back to login on RESULT_LOGOFF or
 * refreshes again. The shared isFirstUpdate flag decides whether the overlay shows during a sync
 * and whether the invite prompt may appear.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Const;
import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.core.Settings;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.TasksList;
import com.fenlalor.brandomania.util.ImageUtil;
import com.flurry.android.FlurryAgent;

public class ActivityMain extends ActivityBase {

	private GameManager mgr;
	private LayoutInflater inflater;
	private LinearLayout llMain;
	private TextView txtCoinsCount;
	private TextView txtScore;
	
	/**
	 * Result code a child activity returns to make this screen finish and reopen ActivityLogin.
	 */
	public static final int RESULT_LOGOFF = 101;
	/**
	 * Overlay shown during a Facebook sync; it is brought to the front so it covers the list and
	 * header.
	 */
	FrameLayout framePause;
	
	/**
	 * Created while the activity is built on the UI thread, so tasks posted to it can touch views,
	 * such as the delayed close-button reveal.
	 */
	final Handler handler = new Handler();

	/**
	 * True until the first authorized sync completes, or until a Facebook login is made from the
	 * friends button. It controls the overlay in onPreExecute and allows the invite prompt.
	 */
	boolean isFirstUpdate = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mgr = GameManager.getGameManager(this.getApplicationContext());
		// Without levels, nothing is set up here, not even the content view.
		if (mgr.levels.size() == 0) {
			return;
		}
		
		setContentView(R.layout.activity_main);
		llMain = (LinearLayout) findViewById(R.id.llMain);
		inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		txtCoinsCount = (TextView) findViewById(R.id.txtCoinsCount);
		txtScore = (TextView) findViewById(R.id.txtScore);
		framePause = (FrameLayout) findViewById(R.id.framePause);

		// The header container is raised first; framePause is raised further down, so the overlay
		// ends up above it.
		this.findViewById(R.id.relativeLayout1).bringToFront();
		
		((Button) findViewById(R.id.btnAddCoins)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundManager.playButtonSound();

				Intent intent = new Intent(ActivityMain.this, ActivityStore.class);
				startActivityForResult(intent, 0);
			}
		});
		
		((Button) findViewById(R.id.btnSettings)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundManager.playButtonSound();

				Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);
				startActivityForResult(intent, 0);
			}
		});
		
		((Button) findViewById(R.id.btnFriends)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SoundManager.playButtonSound();
				
				// When already authorized, the friends screen opens directly. Otherwise it opens
				// only after a successful authorization. In that case isFirstUpdate is cleared, so
				// the refresh after returning skips the overlay and the invite prompt.
				if (mgr.fb.isAuthorized()) {
					Intent intent = new Intent(ActivityMain.this, ActivityFriends.class);
					startActivityForResult(intent, 0);
				} else {
					mgr.fb.authorize(ActivityMain.this, new Runnable() {
						
						@Override
						public void run() {
							if (mgr.fb.isAuthorized()) {
								mgr.fbLogin();
								isFirstUpdate = false;
								Intent intent = new Intent(ActivityMain.this, ActivityFriends.class);
								startActivityForResult(intent, 0);
							}
						}
					});
				}
				
				
			}
		});
		
		framePause.bringToFront();
		
		scaleRoot(this.findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));
		
		updateStatsFirst();
		
        // After five or more launches without a Facebook login, a connect prompt appears on every
        // creation of this screen.
        if (mgr.getStartCount() >= 5 && !mgr.isFBlogined()) {
			
			final Dialog dialog = new Dialog(this, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_unlock);
			dialog.setCancelable(false);
			
			scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(this.getApplicationContext()));
			
			dialog.show();

			((TextView) dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.pleaseconnectwithfacebook));

			((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SoundManager.playButtonSound();
						dialog.dismiss();
					}
				});

			((Button) dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.connect));
			((Button) dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						SoundManager.playButtonSound();
						dialog.dismiss();
						
						mgr.fb.authorize(ActivityMain.this, new Runnable() {
							
							@Override
							public void run() {
								if (mgr.fb.isAuthorized()) {
									mgr.fbLogin();
									// The overlay is shown explicitly because onPreExecute shows
									// it only while isFirstUpdate is true; the refresh that
									// follows then rebuilds the list from synced data.
									framePause.setVisibility(View.VISIBLE);
									updateStatsFirst();
								}
							}
						});
					}
				});

		}
	}
	
	
	
	/**
	 * Refreshes the header and the level list. The unauthorized branch rebuilds only while
	 * isFirstUpdate is true; later calls just hide the overlay. This relies on callers such as
	 * onActivityResult having rebuilt the list already.
	 */
	private void updateStatsFirst(){
		if (mgr.fb.isAuthorized()) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					if (isFirstUpdate) framePause.setVisibility(View.VISIBLE);
				}
				@Override
				protected String doInBackground(Void... params) {
					// Runs off the UI thread, so only the sync happens here; every view change
					// waits for onPostExecute on the UI thread.
					mgr.syncManager.syncLoad();
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					updateTexts();
					addLevels();
					scaleRoot(llMain, false, Resources.getFont(getApplicationContext()));
					
					framePause.setVisibility(View.GONE);
					
					// The invite prompt appears only on the first authorized refresh, after five
					// launches, with no friend invited yet, while this screen is still open.
					if (!isFinishing() && mgr.getStartCount() >= 5 && mgr.getFriendInvited() == 0 && isFirstUpdate) {
						
						final Dialog dialog = new Dialog(ActivityMain.this, R.style.Dialog);
						dialog.setContentView(R.layout.dialog_unlock);
						dialog.setCancelable(false);
						
						scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(getApplicationContext()));
						
						dialog.show();

						((TextView) dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.pleaseinvitesomefriends));

						((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									SoundManager.playButtonSound();
									dialog.dismiss();
								}
							});

						((Button) dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.invite));
						((Button) dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new OnClickListener() {

								public void onClick(View v) {
									SoundManager.playButtonSound();
									dialog.dismiss();
									
									Intent intent = new Intent(ActivityMain.this, ActivityFriends.class);
									startActivityForResult(intent, 0);
									
								}
							});
						
					}
					// Cleared after the first authorized refresh completes, so later syncs run
					// without the overlay and cannot show the invite prompt again.
					isFirstUpdate = false;
				}
			}.execute();
		} else {
			// The unauthorized branch never clears isFirstUpdate, so a later successful Facebook
			// connect still counts as a first update.
			if (isFirstUpdate) {
				updateTexts();
				addLevels();
				scaleRoot(llMain, false, Resources.getFont(this.getApplicationContext()));
				framePause.setVisibility(View.GONE);
			} else framePause.setVisibility(View.GONE);
		}
		
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, pairing it with the visible
		// lifetime of the screen.
		FlurryAgent.onStartSession(this, Settings.FlurryAppKey);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The rebuild runs before the result code is checked, so coins, unlocks or progress
		// changed in a child screen show at once.
		updateTexts();
		addLevels();
		scaleRoot(llMain, false, Resources.getFont(this.getApplicationContext()));
		
		// Facebook's callback gets only results that carry data; child activities that return none
		// skip it.
		if (data != null) {
			mgr.fb.authorizeCallback(requestCode, resultCode, data);
		}
		
		// Log-off closes this screen and opens the login screen. Any other result triggers another
		// refresh, which syncs again if authorized.
		if (resultCode == RESULT_LOGOFF) {
			finish();
			Intent intent = new Intent(ActivityMain.this, ActivityLogin.class);
			startActivity(intent);
		} else {
			updateStatsFirst();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	void updateTexts() {
		// The notification badge shows from the third launch on while the player is not logged in
		// to Facebook; otherwise it stays invisible so its space is kept.
		if (mgr.getStartCount() >= 3 && !mgr.isFBlogined()) findViewById(R.id.imgNotification).setVisibility(View.VISIBLE);
		else findViewById(R.id.imgNotification).setVisibility(View.INVISIBLE);

		txtCoinsCount.setText(String.valueOf(mgr.getCoinsCount()));
		txtScore.setText(String.format(getString(R.string.score), mgr.getScore()));
	}

	/**
	 * Builds, in order: a header, packs 0–6, a pro header, packs 7–9, then the store and
	 * more-games buttons. It clears the list first, so repeated calls never duplicate rows. It
	 * needs at least ten entries in getLevels().
	 */
	private void addLevels() {
		llMain.removeAllViews();
		View view;

		view = inflater.inflate(R.layout.level_top, null);
		view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.main_element_w), (int) getResources().getDimension(R.dimen.level_top_h)));
		llMain.addView(view);

		// i == 6 marks pack 6 as the last cell of the first group, which gives it the bottom
		// background and height.
		for (int i = 0; i < 7; i++) {
			addLevelsToView(llMain, i, i == 6);
		}

		view = inflater.inflate(R.layout.level_top, null);
		((TextView) view.findViewById(R.id.txtLevelPakName)).setText(getText(R.string.pro_levels));
		view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.main_element_w), (int) getResources().getDimension(R.dimen.level_top_h)));
		llMain.addView(view);

		for (int i = 0; i < 3; i++) {
			// Pro packs use indices 7, 8 and 9; i == 2 gives pack 9 the bottom styling.
			addLevelsToView(llMain, i + 7, i == 2);
		}
		
		view = inflater.inflate(R.layout.main_button, null);
		view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.btn_main_w), (int) getResources().getDimension(R.dimen.btn_main_h)));
		((Button) view).setText(getText(R.string.store));
		((Button) view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				
				Intent intent = new Intent(ActivityMain.this, ActivityStore.class);
				startActivityForResult(intent, 0);
			}
		});
		llMain.addView(view);
		
		view = inflater.inflate(R.layout.main_button, null);
		view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.btn_main_w), (int) getResources().getDimension(R.dimen.btn_main_h)));
		view.setBackgroundResource(R.drawable.btn_main_more_game);
		((Button) view).setText(getText(R.string.more_games));
		((Button) view).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				
				Intent intent = new Intent(ActivityMain.this, ActivityMoreGames.class);
				startActivityForResult(intent, 0);
			}
		});
		llMain.addView(view);
		
	}
	
	

	/**
	 * Inflates one pack cell and gives it one of three states: pro-only (non-pro build with an
	 * index of 7 or more), unlocked (free or already bought), or locked. The cell is then appended
	 * to llView.
	 */
	private void addLevelsToView(LinearLayout llView, int levelID, boolean isBottom) {
		TasksList pack = mgr.getLevels().get(levelID);
		final View view = inflater.inflate(R.layout.level_cell, null);
		view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.main_element_w), (int) getResources().getDimension(R.dimen.level_cell_h)));
		final TextView txtProgress = (TextView) view.findViewById(R.id.txtLevelProgress);
		((TextView) view.findViewById(R.id.txtLevelName)).setText(pack.name);

		boolean isUnlock = false;
		// A pack costing 0 coins is always open; any other pack reads its stored unlock flag from
		// the manager.
		if (pack.coins_to_unlock == 0) {
			isUnlock = true;
		} else {
			isUnlock = mgr.getLevelUnlock(levelID);
		}

		if (isBottom) {
			view.findViewById(R.id.llLevelCell).setBackgroundResource(R.drawable.down_cell);
			view.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.main_element_w), (int) getResources().getDimension(R.dimen.level_cell_down_h)));
		}

		final Button button = (Button) view.findViewById(R.id.btnStart);
		// The shared listeners read the pack index back from this tag, so a single listener
		// instance serves every cell.
		button.setTag(new Integer(levelID));

		if (!Const.IS_PRO_APP && levelID >= 7) {
			button.setOnClickListener(onProClick);
			button.setText(getString(R.string.pro));
			((ImageView) view.findViewById(R.id.imgIcon)).setImageBitmap(ImageUtil.getLogoImage(this.getApplicationContext(), "stage/" + pack.icon, (int) getResources()
					.getDimension(R.dimen.level_icon_wh)));
			txtProgress.setText("");
		} else {
			if (isUnlock) {
				button.setOnClickListener(onStartClick);
				// Progress is an integer percentage. For example, 13 guessed of 40 gives 1300 / 40
				// = 32. The pack size must be non-zero.
				txtProgress.setText(String.format(getString(R.string.level_progress), mgr.getLogoGuessedForLevel(levelID) * 100 / pack.getPackSize()));
				((ImageView) view.findViewById(R.id.imgIcon)).setImageBitmap(ImageUtil.getLogoImage(this.getApplicationContext(), "stage/" + pack.icon, (int) getResources()
						.getDimension(R.dimen.level_icon_wh)));
			} else {
				button.setOnClickListener(onUnlockClick);
				button.setText(getString(R.string.unlock));
				txtProgress.setText(String.format(getString(R.string.coins_to_unlock), pack.coins_to_unlock));
				((ImageView) view.findViewById(R.id.imgIcon)).setImageResource(R.drawable.lock_stage);
				button.setBackgroundResource(R.drawable.btn_grey);
			}
		}

		// Tapping the icon repeats the button's choice of handler and passes the button, so the
		// handler reads the same tag.
		final boolean unlocked = isUnlock;
		((ImageView) view.findViewById(R.id.imgIcon)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Const.IS_PRO_APP && levelID >= 7) {
					onProClick.onClick(button);
				} else if (!unlocked) {
					onUnlockClick.onClick(button);
				} else {
					onStartClick.onClick(button);
				}

			}
		});

		llView.addView(view);
	}

	/**
	 * Shows the full-screen pro banner only when isCanVisibleFullBanner(true) allows it; otherwise
	 * the click just plays the sound. After showing it, setStoreCurrentTime is called. Tapping the
	 * banner opens pro_banner_url.
	 */
	OnClickListener onProClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SoundManager.playButtonSound();
			
			if (mgr.isCanVisibleFullBanner(true)) {
				FlurryAgent.logEvent("probannerShown", null, false);
				
				final Dialog dialog = new Dialog(ActivityMain.this, R.style.Dialog);
				dialog.setContentView(R.layout.dialog_banner);
				dialog.setCancelable(true);
				
				scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(ActivityMain.this.getApplicationContext()));
				
				dialog.show();

				((ImageView) dialog.findViewById(R.id.imgFullBanner)).setImageBitmap(mgr.data.fullBanner);

				final Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
				btnClose.setVisibility(View.INVISIBLE);
				btnClose.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							SoundManager.playButtonSound();
							dialog.dismiss();
						}
					});

				((ImageView) dialog.findViewById(R.id.imgFullBanner)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							SoundManager.playButtonSound();
							FlurryAgent.logEvent("probannerClicked", null, false);
							
							dialog.dismiss();
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(mgr.data.pro_banner_url));
							startActivity(i);
						}
					});

				// The close button only appears after a short delay
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							btnClose.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}

					}
				}, 2000);

				// Called only after the banner is shown, so a click refused by the check above
				// records nothing here.
				mgr.setStoreCurrentTime();
			}
		}
	};

	/**
	 * Checks the player's coins when opened. The dialog either asks for more coins, or confirms
	 * the purchase using a one-based pack number (levelID + 1) and the cost.
	 */
	OnClickListener onUnlockClick = new OnClickListener() {

		public void onClick(final View view) {
			SoundManager.playButtonSound();

			final Integer levelID = (Integer) view.getTag();

			final TasksList pack = mgr.getLevels().get(levelID);
			boolean isNeedCoins = false;
			// For example, a cost of 50 with 30 coins sets isNeedCoins, so the confirm button
			// becomes "buy coins" and opens the coin store.
			if (pack.coins_to_unlock > mgr.getCoinsCount()) {
				isNeedCoins = true;
			}

			final Dialog dialog = new Dialog(ActivityMain.this, R.style.Dialog);
			dialog.setContentView(R.layout.dialog_unlock);
			dialog.setCancelable(false);
			
			scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(ActivityMain.this.getApplicationContext()));
			
			dialog.show();

			((TextView) dialog.findViewById(R.id.txtMessage)).setText(isNeedCoins ? getText(R.string.need_coins) : String.format(
					getText(R.string.dialog_unlock).toString(), levelID + 1, pack.coins_to_unlock));

			((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
				}
			});

			if (isNeedCoins) {
				((Button) dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.buy_coins));
			}

			final boolean needCoins = isNeedCoins;
			((Button) dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();

					if (needCoins) {
						SoundManager.playButtonSound();
						
						Intent intent = new Intent(ActivityMain.this, ActivityStoreCoins.class);
						startActivityForResult(intent, 0);
					} else if (pack.coins_to_unlock > mgr.getCoinsCount()) {
						onUnlockClick.onClick(view);
					} else {
						SoundManager.playButtonSound();
						
						// The unlock flag is set, then the cost is subtracted through a negative
						// addCoins; for example, 120 coins and a cost of 50 leave 70. A full
						// rebuild then shows the cell as unlocked.
						mgr.setLevelUnlock(levelID, true);
						mgr.addCoins(-pack.coins_to_unlock);

						updateTexts();
						addLevels();
						scaleRoot(llMain, false, Resources.getFont(ActivityMain.this.getApplicationContext()));
					}
				}
			});

		}
	};

	/**
	 * Opens logo selection for the tagged pack under the "packId" extra. The return goes through
	 * onActivityResult, which rebuilds the list with updated progress.
	 */
	OnClickListener onStartClick = new OnClickListener() {

		public void onClick(View v) {
			SoundManager.playButtonSound();

			Integer levelID = (Integer) v.getTag();

			Intent intent = new Intent(ActivityMain.this, ActivitySelectLogo.class);
			intent.putExtra("packId", levelID);
			startActivityForResult(intent, 0);
		}
	};

}
