/*
 * Decodes bitmaps either from whatever a URL returns or from files in the app's assets.
 * getLogoImage adds ".png" to a name that has no dot. When a density is given, it first calls
 * getImageWidth, which decodes only the image bounds. That pixel width becomes the source density,
 * so the decoder scales the logo to the target density.
 */
package com.fenlalor.brandomania.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtil {

	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private static final int SOURCE_IMAGE_SIZE = 150;

	public static Bitmap loadBitmap(String url) throws MalformedURLException, IOException {
		// The content object is cast to InputStream, so this only works for URL types whose
		// content handler returns a stream, such as HTTP.
		return BitmapFactory.decodeStream((InputStream) new URL(url).getContent());
	}

	public static Bitmap getLogoImage(Context c, String logoName, int density) {
		Bitmap res = null;
		try {
			if( !logoName.contains(".")) {
				logoName += ".png";
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if( density != 0 ) {
				opts.inScaled = true;
				// Passing the image width as inDensity makes the decoded width land near the
				// target density value: a 300-pixel-wide logo with density 150 decodes at 300 *
				// 150 / 300 = 150 pixels wide.
				opts.inDensity = getImageWidth(logoName, c);
				opts.inTargetDensity = density;
				
		        int screenSize = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		        boolean isScreenSmall = (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL);
		        if( isScreenSmall ) {
		        	// ARGB_4444 uses two bytes per pixel instead of the four of ARGB_8888.
		        	opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		        }
			}
			AssetFileDescriptor afd = c.getAssets().openFd(logoName);
		    Rect outPadding = new Rect();
			FileInputStream fis = afd.createInputStream();
			res = BitmapFactory.decodeStream(fis, outPadding, opts);
			fis.close();
			afd.close();
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// Running out of memory is rethrown with the asset name attached, while every other
			// failure leaves res null.
			throw new RuntimeException( e.getMessage() + ", image: " + logoName, e );
		}
		return res;
	}

	static int getImageWidth(String assetFileName, Context c) throws IOException {
		AssetFileDescriptor afd;
		FileInputStream fis;
		afd = c.getAssets().openFd(assetFileName);
		fis = afd.createInputStream();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode allocates no pixels and just fills outWidth and outHeight.
		opts.inJustDecodeBounds = true;
	    Rect outPadding = new Rect(); 
		BitmapFactory.decodeStream(fis, outPadding, opts);
		fis.close();
		afd.close();
		return opts.outWidth;
	}	
}
