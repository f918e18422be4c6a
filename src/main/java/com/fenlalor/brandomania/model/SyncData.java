/*
 * Carries the player state exchanged with the sync server: ids, region, update code, key-value
 * user data, coin, hint and bomb counters, and a flag asking the client to post.
 */
package com.fenlalor.brandomania.model;

import java.util.HashMap;

public class SyncData {
	public String region;
	public String update_code;
	public HashMap<String,String> user_data = new HashMap<String, String>();
	
	public String player_id;
	public String facebook_id;
	public String access_token;
	
	public int coins_total;
	public int coins_spent;
	public int score_count;
	public int hints_total;
	public int hints_used;
	public int bombs_total;
	public int bombs_used;
	public int reset_count;
	
	public boolean post_required = false;
}
