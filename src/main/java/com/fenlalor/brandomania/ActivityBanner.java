/*
 * Shows a full-screen banner bitmap taken from the game manager's settings data and keeps the
 * close button hidden for two seconds before revealing it. It then records the current time
 * through the manager. The download handler closes the screen and opens the banner URL with an
 * ACTION_VIEW intent, while the back handler only closes it.
 */
package com.fenlalor.brandomania;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;

public class ActivityBanner extends ActivityBase
{
	private GameManager mgr;
	private Button btnClose;
	
	final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mgr = GameManager.getGameManager(getApplicationContext());
		// The base class has already finished this activity when no levels are loaded, so in that
		// case no layout is set here.
		if (mgr.levels.size() != 0)
		{
			setContentView(R.layout.activity_banner);
		
			((ImageView)findViewById(R.id.imgFullBanner)).setImageBitmap(mgr.data.fullBanner);
			this.scaleRoot(findViewById(R.id.root), false, Resources.getFont(getApplicationContext()));
			
			btnClose = (Button)findViewById(R.id.btnClose);
			btnClose.setVisibility(View.INVISIBLE);
			
			
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					// Any exception thrown while revealing the button is discarded, so the delayed
					// reveal never crashes the app.
					try {btnClose.setVisibility(View.VISIBLE);}catch (Exception e){}
				}
			}, 2000);

			mgr.setStoreCurrentTime();
		}
	}
	
	public void onClickBack(View view)
	{
		finish();
	}
	
	public void onClickDownload(View view)
	{
		// Because finish runs first, the banner is not returned to after the viewer activity
		// closes.
		finish();
		Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setData(Uri.parse(mgr.data.pro_banner_url));
		startActivity(intent);
	}
}
