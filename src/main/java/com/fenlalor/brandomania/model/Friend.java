/*
 * Holds a friend's id, name, picture, score and cached bitmap, and serves as an image-cache entry.
 */
package com.fenlalor.brandomania.model;

import android.graphics.Bitmap;

import com.fenlalor.brandomania.util.ImageDownloader;

public class Friend implements ImageDownloader.CacheObject{
	public String id;
	public String name;
	public Photo picture;
	public int score = -1;
	public Bitmap bitmap;
	public boolean buttonEnabled = true;
	
	@Override
	public String getFileName(String url) {
		// Uses the text after the last slash, e.g. "x/y/p.jpg" becomes "p.jpg". A URL without a
		// slash is returned whole.
		int i = url.lastIndexOf('/');
		return url.substring(i + 1);
	}

	@Override
	public void setBitmap(Bitmap b) {
		this.bitmap = b;
	}

	@Override
	public Bitmap getBitmap() {
		return this.bitmap;
	}
}
