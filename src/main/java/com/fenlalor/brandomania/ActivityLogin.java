/*
 * Login screen where the player either authorizes with Facebook or continues as a guest. Both
 * paths start ActivityMain and finish this activity. onCreate gets the shared GameManager and
 * stops setup early when no levels are loaded. The Facebook path calls mgr.fb.authorize, and
 * onActivityResult forwards the returned result to authorizeCallback so the authorize Runnable can
 * run. checkVersion compares the installed version name with the latest version held in the
 * manager's data, and shows an update dialog linking to a store page when the installed one is
 * older.
 */
package com.fenlalor.brandomania;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.flurry.android.FlurryAgent;

public class ActivityLogin extends ActivityBase {

	private GameManager mgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		mgr = GameManager.getGameManager(this.getApplicationContext());
		// With no levels loaded, setup stops here: the layout stays shown, but the Facebook row
		// gets no listener and no version check runs.
		if (mgr.levels.size() == 0) {
			return;
		}
		
		scaleRoot(findViewById(R.id.root), false, Resources.getFont(this.getApplicationContext()));
		
		((LinearLayout) this.findViewById(R.id.llConnectFB)).setSoundEffectsEnabled(false);
		((LinearLayout) this.findViewById(R.id.llConnectFB)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.playButtonSound();
				FlurryAgent.logEvent("connectedWithFacebook", null, false);
				
				loginFB(null);
			}
		});

		checkVersion();
	}

	public void loginFB(View view) {
		mgr.fb.authorize(this, new Runnable() {

			@Override
			public void run() {
				// The callback is rechecked because authorization may have failed or been
				// cancelled; in that case the player stays on this screen.
				if (mgr.fb.isAuthorized()) {
					mgr.fbLogin();
					
					Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	void checkVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Both version strings are parsed as floats. For example, installed "1.2" and latest
			// "1.3" gives 1.2 < 1.3, so the dialog opens. A missing or unparsable value lands in
			// the empty catch, and no dialog appears.
			float currVer = Float.parseFloat(pInfo.versionName);
			float newVer = Float.parseFloat(mgr.data.latest_version);
			if (currVer < newVer) {
				showNewVersion();
				return;
			}
		} catch (Exception e) {
		}
	}

	void showNewVersion() {

		final Dialog dialog = new Dialog(this, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_unlock);
		dialog.setCancelable(false);
		
		scaleRoot(dialog.findViewById(R.id.root), true, Resources.getFont(this.getApplicationContext()));
		
		dialog.show();

		((TextView) dialog.findViewById(R.id.txtMessage)).setText(getText(R.string.newversionavailable));

		((Button) dialog.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
				}
			});

		((Button) dialog.findViewById(R.id.btnUnlock)).setText(getText(R.string.update));
		((Button) dialog.findViewById(R.id.btnUnlock)).setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					SoundManager.playButtonSound();
					dialog.dismiss();
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The ad-free flag picks which of the two store listings to open.
					i.setData(Uri.parse(mgr.isAdFree() ? 
							"market://details?id=com.fenlalor.brandomania.pro" : "market://details?id=com.fenlalor.brandomania"));
					startActivity(i);
				}
			});

	}

	public void loginGuest(View view) {
		SoundManager.playButtonSound();
		FlurryAgent.logEvent("playedAsGuest", null, false);
		
		Intent intent = new Intent(ActivityLogin.this, ActivityMain.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Facebook helper so an authorization started in loginFB can
		// complete and run its callback.
		mgr.fb.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		mgr.fb.isAuthorized();
	}

}
