/*
 * Downloads a settings JSON document on its own HandlerThread and parses it with Gson into
 * SettingsData. It then saves the data to SharedPreferences, tries to fetch the banner bitmap, and
 * hands the data to the listener. If any exception escapes the parse-and-save step, the same
 * runnable is posted again after RETRY_INTERVAL, and the worker thread quits only after an attempt
 * succeeds. SettingsData values can be overridden per region by nested blocks chosen from the
 * currently selected region.
 */
package com.fenlalor.brandomania.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.model.Region;
import com.google.gson.Gson;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class SettingsGetter implements Runnable {
	/**
	 * One hour in milliseconds between download attempts.
	 */
	private static final int RETRY_INTERVAL = 60*60*1000;

	/**
	 * Field names match the JSON keys Gson reads and writes. The class has a no-argument
	 * constructor, so the price defaults stay in place when the JSON omits those keys.
	 */
	public static class SettingsData {
		public String latest_version;
		String price_100coins = "$1.99";
		String price_300coins = "$4.99";
		String price_1000coins = "$9.99";
		String price_3500coins = "$24.99";
		String ask_text;
		public String facebook;
		public String twitter;
		public String feedback;
		/**
		 * Assigned only after save has run, and Gson skips null fields by default, so the stored
		 * JSON never contains it.
		 */
		public Bitmap fullBanner = null;
		public String pro_banner_url;
		public float more_games_frequency;
		String pro_banner_image;
		boolean opengraph;
		
		
		/**
		 * Nested blocks with the same shape as the top level, one per country code; only their
		 * string values are read, through getValueString.
		 */
		SettingsData uk, au, ru, es, de, it, fr;

		public enum StringValue {
			STR_VALUE_100coins,
			STR_VALUE_300coins,
			STR_VALUE_1000coins,
			STR_VALUE_3500coins,
			STR_VALUE_ask_text
		}

		/**
		 * Falls back to the top-level value when no locale block applies or the block's value is
		 * null or empty; for example, a region block with no ask_text still yields the top-level
		 * ask_text.
		 */
		public String getValueString(StringValue value) {
			String valStr;
			SettingsData localeSet = getLocaleSettingsData();
			if (localeSet == null) {
				valStr = getValue(value);
			} else {
				valStr = localeSet.getValue(value);
				if (valStr == null || valStr.length()<=0) {
					valStr = getValue(value);
				}
			}
			return valStr;
		}
		
		/**
		 * Takes the part after the first underscore in the region's locale string and compares it
		 * exactly with lowercase codes. Any other code leaves the result null, which sends callers
		 * to the top-level values.
		 */
		SettingsData getLocaleSettingsData() {
			SettingsData res = null;
			GameManager m = GameManager.getGameManager( null );
			Region r = m.getRegionList().get( m.getRegionList().getSelectedIndex() );
			if( r != null ) {
				String l = r.locale.toString();
				l = l.split("_")[1];
				if("uk".equals(l)) {
					res = uk;
				} else if("au".equals(l)) {
					res = au;
				} else if("ru".equals(l)) {
					res = ru;
				} else if("es".equals(l)) {
					res = es;
				} else if("de".equals(l)) {
					res = de;
				} else if("it".equals(l)) {
					res = it;
				} else if("fr".equals(l)) {
					res = fr;
				}
			}
			return res;
		}
		
		public String getValue(StringValue value) {
			String key = null;
			switch (value) {
				case STR_VALUE_100coins: {
					key = price_100coins;
					break;
				}
	
				case STR_VALUE_300coins: {
					key = price_300coins;
					break;
				}
	
				case STR_VALUE_1000coins: {
					key = price_1000coins;
					break;
				}
				
				case STR_VALUE_3500coins: {
					key = price_3500coins;
					break;
				}
				
				case STR_VALUE_ask_text: {
					key = ask_text;
					break;
				}
			}
			return key;
		}
		

		/**
		 * Serializes the whole object, nested locale blocks included, under "settings_index";
		 * commit writes synchronously before returning.
		 */
		public void save(Context c) {
			String gsonStr = getJSON(this);
			SharedPreferences p = c.getSharedPreferences("Prefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = p.edit();
			editor.putString("settings_index", gsonStr).commit();
		}

		public static SettingsData load(Context c) {
			SharedPreferences p = c.getSharedPreferences("Prefs",
					Context.MODE_PRIVATE);
			String json = p.getString("settings_index", "");
			// Gson returns null for an empty string, which is the result when nothing has been
			// saved yet, so a default instance is built below.
			SettingsData ret = gson.fromJson(json, SettingsData.class);
			if (ret == null) {
				ret = new SettingsData();
			}
			return ret;
		}

		public static String getJSON(SettingsData data) {
			return gson.toJson(data);
		}
	}

	static Gson gson = new Gson();

	Context mContext;
	HandlerThread thread;
	Looper looper;
	Handler handler;
	OnCompleteListener listener;

	public static void get(Context c, OnCompleteListener l) {
		new SettingsGetter(c, l).post();
	}

	public SettingsGetter(Context c, OnCompleteListener l) {
		mContext = c;
		// Every instance starts its own thread, and run executes on that thread's looper.
		thread = new HandlerThread("worker for SettingsGetter");
		thread.start();
		looper = thread.getLooper();
		handler = new Handler(looper);
		listener = l;
	}

	void post() {
		handler.post(this);

	}

	@Override
	public void run() {
		try {
			String json = downloadSettings();
			SettingsData data = gson.fromJson(json, SettingsData.class);
			// If the parse yields null, this call throws NullPointerException, which is caught
			// below and leads to a retry.
			data.save(mContext);
			try {
				// Banner failures are caught here so that a missing banner still reaches the
				// listener and does not cause a retry.
				data.fullBanner = ImageUtil.loadBitmap( data.pro_banner_image );
			} catch ( Exception e ) {
			}

			if (listener != null) {
				listener.onDone(data);
			}

			// Quitting after success ends the worker; the return skips the delayed retry below.
			thread.quit();
			return;
		} catch (JSONException e) {
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		// Reached only when an exception escaped the block above; the runnable is re-queued on the
		// same thread.
		handler.postDelayed(this, RETRY_INTERVAL);
	}

	String downloadSettings() throws IOException, JSONException {
		HttpGet httpGet = new HttpGet(
				"http://www.game-settings.example/settings/googleplay.json");
		HttpClient httpClient = new DefaultHttpClient(httpGet.getParams());

		// Creates a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler() {
			@Override
			public String handleResponse(HttpResponse response)
					throws HttpResponseException, IOException {
				// Returns the body decoded as UTF-8 without checking the HTTP status code.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		};

		return httpClient.execute(httpGet, responseHandler);
	}

	public interface OnCompleteListener {
		void onDone(SettingsData data);
	}
}
