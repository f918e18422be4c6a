/*
 * Shows a remote image in an ImageView, checking three places in turn: the CacheObject's own
 * bitmap, a file under the app's cache directory named by the CacheObject, and then the network. A
 * network load runs in a background task that writes the file and then hands the bitmap to both
 * the object and the view. Because the object keeps the decoded bitmap, a later call for the same
 * object draws at once.
 */
package com.fenlalor.brandomania.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows remote images, looking first at the object's bitmap, then at the file cache, and only
 * then fetching them off the UI thread.
 */
public class ImageDownloader {

	public interface CacheObject {
		String getFileName(String url);

		void setBitmap(Bitmap b);

		Bitmap getBitmap();
	}

	Context context;

	public ImageDownloader(Context c) {
		context = c;
	}

	public void download(String url, ImageView imageView, CacheObject object) {
		File file = new File(context.getCacheDir(), object.getFileName(url));
		// The file only fills an object that has no bitmap yet. decodeFile returns null for a file
		// it cannot decode, and that case falls through to a fresh download.
		if (object.getBitmap() == null && file.exists()) {
			object.setBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
		if (object.getBitmap() != null) {
			imageView.setImageBitmap(object.getBitmap());
		} else {
			new DownloadTask(url, file, imageView, object).execute();
		}
	}

	class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		String url;
		File file;
		ImageView imageView;
		CacheObject object;

		DownloadTask(String url, File file, ImageView imageView, CacheObject object) {
			this.url = url;
			this.file = file;
			this.imageView = imageView;
			this.object = object;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				Bitmap b = ImageUtil.loadBitmap(url);
				// Written aside and renamed, so another row never reads a half-written file.
				File part = new File(file.getPath() + ".part");
				FileOutputStream out = new FileOutputStream(part);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				part.renameTo(file);
				return b;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap b) {
			// A failed load returns null, leaving the view and the object as they were.
			if (b != null) {
				object.setBitmap(b);
				imageView.setImageBitmap(b);
			}
		}
	}
}
