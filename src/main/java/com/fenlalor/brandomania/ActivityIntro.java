/*
 * Entry screen. Before the base onCreate it counts the start, adds pro coins, writes the selected
 * region back, and loads the levels. It then sets the layout, connects Tapjoy, and starts a
 * settings fetch whose result is stored in the manager's data. Two seconds later a background task
 * routes the user: to the main screen when Facebook is authorized and the profile loads, otherwise
 * to login after logging off any session.
 */
package com.fenlalor.brandomania;

import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fenlalor.brandomania.core.Settings;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.util.SettingsGetter;
import com.tapjoy.TapjoyConnect;

import java.lang.ref.WeakReference;

public class ActivityIntro extends ActivityBase
{
	GameManager mgr;
	final Handler handler = new Handler(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Levels are loaded before super.onCreate so that the base class's level check passes
		// instead of redirecting to this same screen.
		mgr = GameManager.getGameManager(getApplicationContext());
		mgr.addStartCount();
		mgr.AddProCoins();
		mgr.getRegionList().setSelectedIndex(mgr.getRegionList().getSelectedIndex());
		
		mgr.loadLevels();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), Settings.TapJoyAppId, Settings.TapJoySecretKey);
		
		SettingsGetter.get(getApplicationContext(), new OnSettingsListener(this));
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				new AsyncTask<Void, Void, String>()
				{
					@Override
					protected String doInBackground(Void... params)
					{
						
						// The authorization check and loadMe run in doInBackground, off the UI
						// thread. startActivity and finish are called from that worker thread.
						if (mgr.fb.isAuthorized() && mgr.loadMe())
						{
							startActivity(new Intent(ActivityIntro.this, ActivityMain.class));
							finish();
						}
						else
						{
							if (mgr.fb.isAuthorized())
								mgr.fb.logOff();

							startActivity(new Intent(ActivityIntro.this, ActivityLogin.class));
							finish();
						}
						return null;
					}
				}.execute();
			}
		}, 2000);
	}
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		mgr.fb.isAuthorized();
	}
	
	boolean isActive;
	
	@Override
	protected void onPause()
	{
		isActive = false;
		
		super.onPause();
	}
	
	/**
	 * The same routing as the delayed task, run at once with no two-second wait.
	 */
	void login()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				if (mgr.fb.isAuthorized() && mgr.loadMe())
				{
					startActivity(new Intent(ActivityIntro.this, ActivityMain.class));

					finish();
				}
				else
				{
					if (mgr.fb.isAuthorized())
						mgr.fb.logOff();

					startActivity(new Intent(ActivityIntro.this, ActivityLogin.class));
					finish();
				}
				return null;
			}
		}.execute();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// A screen left or rotated within the 2000 ms no longer routes.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Unlike the friends screen, the result is forwarded even when data is null.
		mgr.fb.authorizeCallback(requestCode, resultCode, data);  
	}

    public void moregamesAction(View view)
    {
        SoundManager.playButtonSound();
    }

    /**
     * Being a non-static inner class, it reaches mgr through the enclosing activity; the weak
     * reference is not read in onDone.
     */
    class OnSettingsListener implements SettingsGetter.OnCompleteListener
	{

		WeakReference<ActivityIntro> activityWeakReference;

		OnSettingsListener(ActivityIntro activity)
		{
			activityWeakReference = new WeakReference<ActivityIntro>(activity);
		}

		@Override
		public void onDone(SettingsGetter.SettingsData data)
		{
			// This data later supplies the banner image and URL and the Facebook and Twitter links
			// used by the dialogs.
			mgr.data = data;
		}

	}
}
