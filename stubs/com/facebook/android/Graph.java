// Stand-in for Facebook's Graph servers: players, friends, scores, sessions and posts kept in memory, filled by whoever drives the app.
package com.facebook.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Graph {

	/** One thing a player sent: a POST (other than a score) or an app request. */
	public static class Post {
		public final String from;
		public final String path;
		public final Bundle params;

		Post(String from, String path, Bundle params) {
			this.from = from;
			this.path = path;
			this.params = params;
		}
	}

	private static Map<String, String[]> players = new HashMap<String, String[]>();
	private static Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private static Map<String, Integer> scores = new HashMap<String, Integer>();
	private static Map<String, String> sessions = new HashMap<String, String>();
	private static List<Post> posts = new ArrayList<Post>();
	private static List<Post> requests = new ArrayList<Post>();
	private static String current = null;
	private static int nextId = 1;

	public static synchronized void addPlayer(String id, String name, String pictureUrl) {
		players.put(id, new String[] { name, pictureUrl });
		friends.put(id, new LinkedHashSet<String>());
	}

	public static synchronized void addFriends(String id, String friendId) {
		friends.get(id).add(friendId);
		friends.get(friendId).add(id);
	}

	public static synchronized void setScore(String id, int score) {
		scores.put(id, score);
	}

	/** The player who signs in next; null makes sign-in cancel. */
	public static synchronized void setCurrentPlayer(String id) {
		current = id;
	}

	public static synchronized List<Post> getPosts() {
		return new ArrayList<Post>(posts);
	}

	public static synchronized List<Post> getRequests() {
		return new ArrayList<Post>(requests);
	}

	public static synchronized void reset() {
		players.clear();
		friends.clear();
		scores.clear();
		sessions.clear();
		posts.clear();
		requests.clear();
		current = null;
	}

	static synchronized String signIn() {
		if (current == null) {
			return null;
		}
		// Access tokens here are short predictable strings ("token1", "token2", ...) from the same
		// counter that numbers posts and requests. Real Graph tokens are long opaque strings, so
		// code that checks their format or length may act differently here.
		String token = "token" + (nextId++);
		sessions.put(token, current);
		return token;
	}

	static synchronized void signOut(String token) {
		sessions.remove(token);
	}

	static synchronized String get(String token, String appId, String path) throws JSONException {
		String me = sessions.get(token);
		if (me == null) {
			return error("Invalid OAuth access token.");
		}
		if (path.equals("me")) {
			return user(me, true).toString();
		}
		JSONArray data = new JSONArray();
		if (path.equals("me/friends")) {
			for (String id : friends.get(me)) {
				data.put(user(id, true));
			}
		} else if (path.equals(appId + "/scores")) {
			List<String> ids = new ArrayList<String>(friends.get(me));
			ids.add(me);
			for (String id : ids) {
				if (scores.containsKey(id)) {
					data.put(new JSONObject().put("user", user(id, false)).put("score", scores.get(id)));
				}
			}
		} else {
			return error("Unknown path components: /" + path);
		}
		return new JSONObject().put("data", data).toString();
	}

	/** "me/scores" sets the player's score; any other POST is kept. */
	static synchronized String post(String token, String path, Bundle params) throws JSONException {
		String me = sessions.get(token);
		if (me == null) {
			return error("Invalid OAuth access token.");
		}
		if (path.equals("me/scores")) {
			// A missing or non-numeric "score" throws NumberFormatException here, and that
			// exception reaches the caller of Facebook.request. The real Graph server would answer
			// with an error instead.
			scores.put(me, Integer.parseInt(params.getString("score")));
			return "true";
		}
		posts.add(new Post(me, path, params));
		return new JSONObject().put("id", String.valueOf(nextId++)).toString();
	}

	/** Returns the new request's id, or null without a session. */
	static synchronized String appRequest(String token, Bundle params) {
		String me = sessions.get(token);
		if (me == null) {
			return null;
		}
		requests.add(new Post(me, "apprequests", params));
		return String.valueOf(nextId++);
	}

	private static JSONObject user(String id, boolean withPicture) throws JSONException {
		JSONObject o = new JSONObject().put("id", id).put("name", players.get(id)[0]);
		if (withPicture) {
			o.put("picture", new JSONObject().put("data", new JSONObject().put("url", players.get(id)[1])));
		}
		return o;
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")).toString();
	}
}
