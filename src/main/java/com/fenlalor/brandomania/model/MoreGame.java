/*
 * Holds one catalog entry read from a JSON object. parseFromJson copies the text fields, then
 * starts a separate thread to load the icon and returns at once. getBitmap therefore stays null
 * until that thread finishes, and stays null for good if the load throws.
 */
package com.fenlalor.brandomania.model;

import android.graphics.Bitmap;

import com.fenlalor.brandomania.util.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the games catalog. The icon is fetched in the background, so getBitmap is null
 * until it arrives.
 */
public class MoreGame {
	private String id;
	private String name;
	private String description;
	private String url;
	private Bitmap bitmap;

	public static MoreGame parseFromJson(JSONObject json) throws JSONException {
		final MoreGame game = new MoreGame();
		// getString throws JSONException for any missing key, so an entry lacking one of the five
		// keys yields no object and starts no icon thread.
		game.id = json.getString("id");
		game.name = json.getString("name");
		game.description = json.getString("description");
		game.url = json.getString("url");
		final String icon = json.getString("icon");
		new Thread(new Runnable() {
			public void run() {
				try {
					game.bitmap = ImageUtil.loadBitmap(icon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return game;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
