// Stand-in for the Facebook SDK (sign-in, Graph requests, dialogs): answers from the in-memory Graph and sends nothing.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;

/**
 * A session is an access token from Graph with its expiry time (0: never expires). Callbacks run
 * at once on the caller's thread.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in Graph's current player; cancels when there is none.
	 */
	public void authorize(Activity activity, DialogListener listener) {
		String token = Graph.signIn();
		if (token == null) {
			listener.onCancel();
			return;
		}
		accessToken = token;
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/**
	 * Sign-in ends inside authorize, so no activity result is ever pending.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public void logout(Context context) {
		Graph.signOut(accessToken);
		accessToken = null;
		accessExpires = 0;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params) throws IOException {
		return request(graphPath, params, "GET");
	}

	/**
	 * Returns the Graph's JSON answer; a bad session or path answers {"error": ...}.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		try {
			if ("POST".equals(httpMethod)) {
				return Graph.post(accessToken, graphPath, params);
			}
			return Graph.get(accessToken, appId, graphPath);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Only the "apprequests" dialog: the request is sent to params "to" and completes with its
	 * id under "request".
	 */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		if (!"apprequests".equals(action)) {
			listener.onError(new DialogError("Unknown dialog: " + action));
			return;
		}
		String id = Graph.appRequest(accessToken, params);
		if (id == null) {
			listener.onFacebookError(new FacebookError("Invalid OAuth access token."));
			return;
		}
		Bundle values = new Bundle();
		values.putString("request", id);
		listener.onComplete(values);
	}
}
