/*
 * Keeps one Facebook session for the app across restarts. The constructor restores the token and
 * expiry saved in prefs. authorize saves them again once sign-in completes, and logOff clears both
 * along with the game manager's current player. authorizeCallback passes activity results to the
 * library, which finishes the sign-in that authorize began. post uploads a logo from the app's
 * assets on a background thread, with the question text from the game settings, and keeps the
 * caller's dialog up until the request returns.
 */
package com.fenlalor.brandomania.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.util.SettingsGetter;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The Facebook session, kept in the given prefs so a valid one survives a restart.
 */
public class FacebookManager {
	private static final String KEY_ACCESS_TOKEN = "fb_access_token";
	private static final String KEY_ACCESS_EXPIRES = "fb_access_expires";

	public Facebook facebook;
	private Context context;
	private SharedPreferences prefs;
	private GameManager mgr;

	public FacebookManager(Context context, SharedPreferences prefs, GameManager mgr) {
		this.context = context;
		this.prefs = prefs;
		this.mgr = mgr;
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// With nothing saved, the token is null and the expiry 0, so isAuthorized reports no
		// session until authorize succeeds.
		facebook.setAccessToken(prefs.getString(KEY_ACCESS_TOKEN, null));
		facebook.setAccessExpires(prefs.getLong(KEY_ACCESS_EXPIRES, 0));
	}

	public boolean isAuthorized() {
		return facebook.isSessionValid();
	}

	/**
	 * onAuthorized runs only once the player is signed in.
	 */
	public void authorize(Activity activity, final Runnable onAuthorized) {
		facebook.authorize(activity, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// commit writes before onAuthorized runs, so anything it starts already finds the
				// session stored for the next launch.
				prefs.edit().putString(KEY_ACCESS_TOKEN, facebook.getAccessToken())
						.putLong(KEY_ACCESS_EXPIRES, facebook.getAccessExpires()).commit();
				onAuthorized.run();
			}

			// Errors and cancel leave prefs unchanged and never run onAuthorized, so the caller
			// stays on its screen.
			@Override
			public void onFacebookError(FacebookError e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void logOff() {
		facebook.logout(context);
		// Clears the player held by GameManager as well as the stored token, so nothing of the old
		// session remains in memory or prefs.
		mgr.me = null;
		prefs.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_ACCESS_EXPIRES).commit();
	}

	public String getFacebookAccessToken() {
		return facebook.getAccessToken();
	}

	/**
	 * Posts the logo with the settings' question to the player's wall, showing the dialog
	 * meanwhile.
	 */
	public void post(final GameTask task, final Dialog dialog) {
		// Shown here on the calling thread. onPostExecute dismisses it on the UI thread even when
		// the upload fails, because the catch below takes every exception.
		dialog.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					InputStream in = context.getAssets().open("logos/" + task.image);
					ByteArrayOutputStream picture = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) picture.write(buffer, 0, n);
					in.close();
					Bundle p = new Bundle();
					p.putByteArray("picture", picture.toByteArray());
					p.putString("message", mgr.data.getValueString(SettingsGetter.SettingsData.StringValue.STR_VALUE_ask_text));
					// This request blocks, which is why it sits in doInBackground; its response is
					// not read.
					facebook.request("me/photos", p, "POST");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
			}
		}.execute();
	}
}
