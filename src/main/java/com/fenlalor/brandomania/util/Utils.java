/*
 * Static helpers that load drawables from the "logos/" asset folder, read a task list from a JSON
 * asset, and convert JSON strings to and from the model classes. All of them share one Gson
 * instance. The asset loaders return null when the file cannot be opened.
 */
package com.fenlalor.brandomania.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenlalor.brandomania.model.Friend;
import com.fenlalor.brandomania.model.Friends;
import com.fenlalor.brandomania.model.Scores;
import com.fenlalor.brandomania.model.SyncData;
import com.fenlalor.brandomania.model.TasksList;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class Utils {
	
    public static Drawable GetDrawableFromAssets( Context context, String fileName ) {
		Drawable d = null;
		try {
			InputStream is = context.getAssets().open("logos/" + fileName );
			// createFromStream returns null if the data cannot be decoded, so callers get null in
			// that case as well.
			d = Drawable.createFromStream(is, null);
			is.close();
		} catch (IOException e) {
		}
		return d;
	}

    /**
     * One Gson instance is shared by every helper; Gson instances are thread-safe.
     */
    static Gson gson = new Gson();

	public static SyncData getSyncData( String jsonData ){
		return gson.fromJson( jsonData, SyncData.class );
	}
    
	public static String saveSyncData( SyncData syncData ){
		return gson.toJson( syncData );
	}
	public static TasksList getTaskListFromAssets(Context c, String fileName) {
		TasksList tl = null;
		try {
			InputStream is = c.getAssets().open(fileName);
			// InputStreamReader without a charset decodes with the platform default.
			Reader r = new InputStreamReader(is);
			tl = gson.fromJson(r, TasksList.class);
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tl;
	}
	
	/**
	 * These parsers return null for empty input and throw JsonSyntaxException on malformed JSON.
	 */
	public static Friends getFriends(String json) {
		return gson.fromJson( json, Friends.class );
	}

	public static Friend getMe(String json) {
		return gson.fromJson( json, Friend.class );
	}

	public static Scores getScores(String json) {
		return gson.fromJson( json, Scores.class );
	}
}
