/*
 * Keeps a quiz game's player progress in one private SharedPreferences file and hands it out
 * through a single lazily created instance. Coins, bombs and hints are each stored as a granted
 * total and a used total, and the amount available is their difference. Level packs are loaded
 * from locale-specific JSON assets into levels, and per-logo guessed flags and coin values are
 * keyed by logo name, with guessed flags also cached in memory. Progress is packed into a SyncData
 * for upload and restored from one, during which the put helpers queue writes in a shared batch
 * editor. Other methods decide when ads, reward dialogs and promoted games appear.
 */
package com.fenlalor.brandomania.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.fenlalor.brandomania.ActivityBase;
import com.fenlalor.brandomania.billing.Base64;
import com.fenlalor.brandomania.billing.Base64DecoderException;
import com.fenlalor.brandomania.core.Const;
import com.fenlalor.brandomania.model.Friend;
import com.fenlalor.brandomania.model.MoreGame;
import com.fenlalor.brandomania.model.RegionList;
import com.fenlalor.brandomania.model.SyncData;
import com.fenlalor.brandomania.model.TasksList;
import com.fenlalor.brandomania.util.SettingsGetter;
import com.fenlalor.brandomania.util.Utils;
import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameManager{

	public BillingManager billingManager;
	
	private static GameManager instance = null;	
	private Context context;
	private Random random = new Random();
	/**
	 * Starts true, so getAdType offers nothing until the guessed count first leaves a multiple of
	 * 30 and resets this to false.
	 */
	private boolean adShowed = true;
	private RegionList regionList;
	public ArrayList<TasksList> levels;
	/**
	 * In-memory copy of the guessed flags keyed by logo name. isLogoGuessed fills it lazily and
	 * resetGameProgress clears it after deleting the stored flags.
	 */
	private HashMap<String,Boolean>isGuessedForLogos;
	public SettingsGetter.SettingsData data = null;
	
	/**
	 * Taken from SyncData in syncWithData and sent back unchanged by saveProgressToJSON.
	 */
	public String update_code = null;
	
	/**
	 * While non-null, the put helpers queue writes here instead of committing each one.
	 * syncWithData sets it, commits it once, and sets it back to null.
	 */
	SharedPreferences.Editor editorGlobal = null;
	
    private SharedPreferences prefs;
    public FacebookManager fb;
    public SyncManager syncManager;
    
    private List<MoreGame> moreGames;
    public Friend me; 
    /**
     * prefs is assigned before FacebookManager, which receives it. loadMoreGames only starts a
     * request, so moreGames stays empty until the response arrives. Settings data is loaded last
     * and is read by getAdGameIndex and isCanVisibleFullBanner.
     */
    private GameManager(Context context){

    	this.context = context;
    	billingManager = new GoogleBillingManager(context);
    	billingManager.init();
    	regionList = new RegionList(context);
        syncManager = new SyncManager(context, this);
    	prefs = context.getSharedPreferences(Preferences, Context.MODE_PRIVATE);
    	
    	levels = new ArrayList<TasksList>();
    	isGuessedForLogos = new HashMap<String, Boolean>();
        moreGames = new ArrayList<MoreGame>();
        
        loadMoreGames();
    	
        fb = new FacebookManager(context,prefs,this);
        
        data = SettingsGetter.SettingsData.load(context);
    }

    public static final String KEY_LEVEL_UNLOCK = "level_unlock_";
    public static final String KEY_ADD_START_COUNT = "start_count";
    public static final String KEY_ADD_FRIEND_INVITED = "friend_invited";
    public static final String KEY_FB_LOGIN = "fb_login";
    public static final String KEY_FB_LOGIN_COINS = "fb_login_coins";
    public static final String KEY_BOMBS_COUNT = "bombs_count";
    public static final String KEY_COINS_COUNT = "coins_count";
    public static final String KEY_HINTS_USED = "hints_used";
    public static final String KEY_HINTS_COUNT = "hints_count";
    public static final String KEY_BOMBS_USED = "bombs_used";
    public static final String KEY_SCORE = "score";
    public static final String KEY_PRO_COINS = "pro_coins";
    public static final String KEY_COINS_COUNT_SPENDED = "coins_count_spended";
    public static final String KEY_RESET_COUNT = "reset_count";
    public static final String KEY_IS_GET_ACCEPTED = "is_get_accepted";
    public static final String KEY_LOCALE = "game_locale";
    public static final String KEY_NEED_SAVE  = "need_save";
    public static final String KEY_COINS_FOR_LOGO  = "coins_for_";
    public static final String KEY_IS_LOGO_GUESSED  = "is_guessed_for_";
    
    /**
     * Held only in memory, unlike the get-accepted flag in prefs, so each new instance starts with
     * it true.
     */
    boolean isPostAcceptedFlag = true;
    
	/**
	 * Returns -1 until 10 logos are guessed, when throttled, when the random draw misses, or while
	 * the catalog list is still empty. The stored value counts minutes since 1970.
	 */
	public int getAdGameIndex() {
    	int index = -1;
    	if (totalGuessedCount()<10) {
    		return index;
    	}
        Calendar c = Calendar.getInstance();  
        // A gap greater than 2 means at least 3 minutes: stored 1000 and now 1003 passes, now 1002
        // does not. The time is stored before the list check, so an empty catalog still starts a
        // new wait.
        int minutes = (int) (c.getTimeInMillis() / 60000);
        int stored = getInt("stored_date_game",0);
        if (minutes - stored > 2 && random.nextFloat() < data.more_games_frequency) {  
        	putInt("stored_date_game", minutes);
        	if (moreGames.size() != 0) {
        		index = random.nextInt(moreGames.size());        		
        	}
        }
		return index;
	}

	/**
	 * A counter rather than a flag: each true call adds 1 and each false subtracts 1. Two true
	 * calls and one false leave 1, so getNeedSave still reports true; reset sets it back to 0.
	 */
	public void setNeedSave(boolean isNeed, boolean reset) {
		if (reset) {
			putInt(KEY_NEED_SAVE,0);
		}else{
			int value = getInt(KEY_NEED_SAVE, 0);
			putInt(KEY_NEED_SAVE, value + (isNeed?1:-1));
		}
	}

	public boolean getNeedSave() {
		return getInt(KEY_NEED_SAVE, 0) > 0;
	}
	
	public boolean isGetAccepted(){
		return getBoolean(KEY_IS_GET_ACCEPTED,true);
	}

	public boolean isPostAccepted(){
		return isPostAcceptedFlag;
	}
	
	public void setGetAccepted(boolean accept){
		putBoolean(KEY_IS_GET_ACCEPTED, accept);
	}

	public void setPostAccepted(boolean accept){
		isPostAcceptedFlag = accept;
	}
	
	/**
	 * Bomb and hint totals default to 3, matching getBombCount and getHintCount. Reads me.id, so
	 * loadMe must have succeeded first. The region is the part after "_" in the selected locale,
	 * for example "US" from "en_US".
	 */
	public String saveProgressToJSON() {
		SyncData syncData = new SyncData();
		syncData.coins_total = getInt(KEY_COINS_COUNT,0);
		syncData.coins_spent = getInt(KEY_COINS_COUNT_SPENDED,0);
		syncData.bombs_total = getInt(KEY_BOMBS_COUNT,3);
		syncData.bombs_used = getInt(KEY_BOMBS_USED,0);
		syncData.hints_total =  getInt(KEY_HINTS_COUNT,3);
		syncData.hints_used =  getInt(KEY_HINTS_USED,0);
		syncData.score_count = getInt(KEY_SCORE,0);
		syncData.reset_count = getInt(KEY_RESET_COUNT,0);
		syncData.update_code = this.update_code;
		syncData.access_token = fb.getFacebookAccessToken();
		syncData.facebook_id  = me.id;
		syncData.region = this.regionList.get(this.regionList.getSelectedIndex()).locale.toString().split("_")[1];
		// Covers indexes 0 to 9, named L1 to L7 and P1 to P3, so levels must hold at least 10
		// packs. Locked levels that cost coins are left out of user_data.
		for (int x=0; x< 10; x++) {
			if (!getLevelUnlock(x) && levels.get(x).coins_to_unlock != 0) {
				continue;
			}
			String level = "";
			if (x < 7) {
				level = "L" + String.valueOf(x+1);
			}else{
				level = "P" + String.valueOf(x-7+1);
			}
			TasksList list = levels.get(x);
			// four 2-bit logo scores are packed into each byte
			int len = (list.getPackSize()/4) + (((list.getPackSize() % 4) == 0)?0:1);
			byte[] buffer = new byte[len];
			for(int i=0;i<buffer.length;i++) {
				// Logo i*4 takes the lowest two bits and logo i*4+3 the highest two. Each value is
				// the logo's coin value if it is guessed, otherwise 0.
				int v1 = getLogoBit(list, i*4);
				v1 += getLogoBit(list, i*4 + 1)<<2;
				v1 += getLogoBit(list, i*4 + 2)<<4;
				v1 += getLogoBit(list, i*4 + 3)<<6;
				buffer[i] = (byte) v1;
			}
			syncData.user_data.put(level, Base64.encode(buffer));
		}
		return Utils.saveSyncData(syncData);
	}

	/**
	 * Replaces local progress with a downloaded SyncData. If region is null or matches no entry,
	 * index 0 is selected.
	 */
	public void syncWithData(SyncData syncData) {
		int locale_index = 0;
		update_code = syncData.update_code;
		if (syncData.region != null) {
			for (int x=0;x<regionList.size();x++) {
				if (syncData.region.equals(regionList.get(x).locale.toString().split("_")[1])) {
					locale_index = x;
					break;
				}
			}
		}
		
		// Runs before the batch editor exists, so its own commit finishes first. With isUser false
		// it removes the reset count and starts no upload.
		this.resetGameProgress(false);
		
		editorGlobal = prefs.edit();
		
		// Levels are reloaded only when the selected index changes, so level indexes below refer
		// to freshly loaded packs.
		if (getRegionList().getSelectedIndex() != locale_index) {
			getRegionList().setSelectedIndex(locale_index);
			loadLevels();
		}
		        putInt(KEY_COINS_COUNT,syncData.coins_total);
        putInt(KEY_COINS_COUNT_SPENDED, syncData.coins_spent);
        
        putInt(KEY_BOMBS_COUNT, syncData.bombs_total);
        putInt(KEY_BOMBS_USED, syncData.bombs_used);

        putInt(KEY_HINTS_COUNT, syncData.hints_total);
        putInt(KEY_HINTS_USED, syncData.hints_used);
        
        putInt(KEY_SCORE, syncData.score_count);
        putInt(KEY_RESET_COUNT, syncData.reset_count);
		
        // Keys are a letter and a digit: "L3" maps to index 2, and any other letter adds 7, so
        // "P2" maps to 8. Only the second character is read, and indexes outside levels are
        // skipped.
        for(Map.Entry<String,String>entry:syncData.user_data.entrySet()){
        	String name = entry.getKey();
        	String base64 = entry.getValue();
        	if (name == null || base64 == null || name.length() < 2 || !Character.isDigit(name.charAt(1))) {
        		continue;
        	}
        	String letter = name.substring(0,1);
        	int level = Integer.valueOf(name.substring(1,2)) - 1;
        	if (!letter.equals("L")) {
        		level += 7;
        	}
        	if (level < 0 || level >= levels.size()) {
        		continue;
        	}
        	// Marks each restored level as unlocked.
        	setLevelUnlock(level,false);
        	TasksList task_list = levels.get(level);
			try {
				byte[] buffer = Base64.decode(base64);
				
        	    int index=0;
        	    // Reverses the packing in saveProgressToJSON, reading the low bits first. A value
        	    // of 0 means not guessed, and setLogoScore ignores it.
        	    for(byte b:buffer) {
        	    	int v = b & 0x03;
        	    	setLogoScore(task_list,index++,v);
        	    	v = (b>>2)&0x03;
        	    	setLogoScore(task_list,index++,v);
        	    	v = (b>>4)&0x03;
        	    	setLogoScore(task_list,index++,v);
        	    	v = (b>>6)&0x03;
        	    	setLogoScore(task_list,index++,v);
        	    }
			} catch (Base64DecoderException e) {
				e.printStackTrace();
			}			
        }
			// Commits all queued writes at once. Nulling the editor makes later puts commit
			// immediately again.
			editorGlobal.commit();
			
			editorGlobal = null;
	}
		
	/**
	 * Granted once, as recorded by a flag in prefs. The coins go into syncData, not into prefs, so
	 * the caller has to apply syncData for them to count. A pro app with post_required gets 300.
	 * Returns whether the bonus was granted this time.
	 */
	public boolean addBonusCoinsOnLogin(SyncData syncData) {
		boolean result = getInt(KEY_FB_LOGIN_COINS,0) == 0;
		if (result) {
			putInt(KEY_FB_LOGIN_COINS,1);
			if (Const.IS_PRO_APP) {
				syncData.coins_total += 200;
			}
			if (syncData.post_required) {
				syncData.coins_total += 100;
			}
		}
		
		return result;
	}

	/**
	 * A nonzero score stores the coin value and marks the logo guessed without analytics or a
	 * Facebook post. Padding indexes past the pack size are ignored.
	 */
	private void setLogoScore(TasksList task_list, int index, int v) {
		if (v > 0) {
			if (index < task_list.getPackSize()) {
				String name = task_list.logos.get(index).name;
				setCoinsForLogo(name,v);
				setLogoGuessed(name,false);
			}
		}
	}
    
    private int getLogoBit(TasksList task_list, int index) {
    	if (index >= task_list.getPackSize()){
    		return 0;
    	}else{
    		String name = task_list.logos.get(index).name;
    		if (isLogoGuessed(name)) {
    			return getCoinsForLogo(name);
    		}else{
    			return 0;
    		}
    	}
	}

	/**
	 * Offers a dialog at most once per multiple of 30 guessed logos. At 29, adShowed becomes
	 * false; at 30, one pick is made and adShowed becomes true, so further calls at 30 return
	 * none. Only reward dialogs not yet claimed are candidates, and one is chosen at random.
	 */
	public ActivityBase.DialogType getAdType() {
        int count = totalGuessedCount();
        if (count % 30 > 0) {
        	adShowed = false;
        	return ActivityBase.DialogType.TYPE_NONE;
        }
        if (adShowed) {
        	return ActivityBase.DialogType.TYPE_NONE;
        }
		adShowed = true;
        ActivityBase.DialogType candidates[] = new ActivityBase.DialogType[10];
        int n = 0;
        if (!getBoolean("fb_coins",false)) {
        	candidates[n++] = ActivityBase.DialogType.TYPE_FB;
        }
        if (!getBoolean("tw_coins",false)) 
            	candidates[n++] = ActivityBase.DialogType.TYPE_TW;
        
        if (!getBoolean("rate_coins",false))
        	candidates[n++] = ActivityBase.DialogType.TYPE_RATE;
        if (n==0) return ActivityBase.DialogType.TYPE_NONE;
        return candidates[random.nextInt(n)];
	}
	
	/**
	 * The event is logged on every call, but the 30 coins are granted only the first time.
	 */
	public void addFBCoins() {
        
        FlurryAgent.logEvent("likedOnFacebook", null, false);   
		boolean rewarded = getBoolean("fb_coins",false);
        if (!rewarded) {
        	putBoolean("fb_coins",true);
        	addCoins(30);
        }
	}

	public void addTWCoins() {
        FlurryAgent.logEvent("followedOnTwitter", null, false);        
		boolean rewarded = getBoolean("tw_coins",false);
        if (!rewarded) {
        	putBoolean("tw_coins",true);
        	addCoins(30);
        }
	}

	public void addRateCoins() {

        FlurryAgent.logEvent("reviewWritten", null, false);   
		boolean rewarded = getBoolean("rate_coins",false);
        if (!rewarded) {
        	putBoolean("rate_coins",true);
        	addCoins(30);
        }
	}

	/**
	 * Pro builds and missing banner settings give false. The first page gives true. Otherwise at
	 * least 10 guessed logos and more than 180 seconds since setStoreCurrentTime are required:
	 * stored 1000 and now 1181 passes.
	 */
	public boolean isCanVisibleFullBanner(boolean first_page) {
		if (Const.IS_PRO_APP || data==null || data.fullBanner == null) return false;
		if (!first_page) {
			if (totalGuessedCount() < 10) {
				return false;
			}
	        Calendar c = Calendar.getInstance();  
	        int seconds = (int) (c.getTimeInMillis() / 1000);
	        int stored = getInt("stored_date",0);
	        if (seconds - stored > 180) {  
	        	return true;
	        }
	        return false;
		}
		return true;		
	}
	
	/**
	 * Seconds since 1970 cast to int, compared in isCanVisibleFullBanner.
	 */
	public void setStoreCurrentTime() {
        Calendar c = Calendar.getInstance();  
        int seconds = (int) (c.getTimeInMillis() / 1000);
        putInt("stored_date",seconds);		
	}
	
	/**
	 * The flag is removed by resetGameProgress, so the 200 pro coins are granted again after each
	 * reset. Nothing is uploaded here.
	 */
	public void AddProCoins() {
		if (Const.IS_PRO_APP && getInt(KEY_PRO_COINS,0)==0 ) {
        	putInt(KEY_PRO_COINS,1);
        	addCoins(200, false);
        }
	}
    
    private static final String Preferences = "logoquiz2.prefs";

    /**
     * Synchronized, so concurrent first calls build one instance. Only the first caller's context
     * is kept, and the sound manager is set up once alongside it.
     */
    public static synchronized GameManager getGameManager(Context context){
        if(instance==null){
            instance = new GameManager(context);
            SoundManager.getInstance(context);
        }
        return instance;
    }

	public RegionList getRegionList() {
		return regionList;
	}

	/**
	 * Per-logo keys and unlock flags are cleared only for unlocked or free levels, so progress in
	 * locked paid levels remains. A user reset increments the reset count and uploads; a sync
	 * reset removes the count. The cache is cleared after the commit so later reads go back to
	 * prefs.
	 */
	public void resetGameProgress(boolean isUser) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int x=0; x< levels.size(); x++) {
        	TasksList pack = levels.get(x);
        	if (!this.getLevelUnlock(x) && pack.coins_to_unlock != 0) continue;
			for (int i = 0; i<pack.getPackSize(); i++) {
				editor.remove(KEY_IS_LOGO_GUESSED+pack.getLogo(i).name);
				editor.remove(KEY_COINS_FOR_LOGO+pack.getLogo(i).name);
			}
	        editor.remove(KEY_LEVEL_UNLOCK+String.valueOf(x));
		}
        
        editor.remove(KEY_COINS_COUNT);
        editor.remove(KEY_COINS_COUNT_SPENDED);
        
        editor.remove(KEY_BOMBS_COUNT);
        editor.remove(KEY_HINTS_COUNT);

        
        editor.remove(KEY_SCORE);
        
        editor.remove(KEY_HINTS_USED);
        editor.remove(KEY_BOMBS_USED);
        editor.remove(KEY_PRO_COINS);
        editor.remove(KEY_NEED_SAVE);
        
        if (!isUser) {
            editor.remove(KEY_RESET_COUNT);
        }else{
            editor.putInt(KEY_RESET_COUNT, getInt(KEY_RESET_COUNT,0)+1);
            syncManager.saveFBScore();
        }
        editor.commit();
        isGuessedForLogos.clear();
        AddProCoins();
        if(isUser) syncManager.asyncSave();
	}

	public int getHintsUsed() {
		return getInt(KEY_HINTS_USED,0);
	}

	/**
	 * Raises the used count, which lowers getHintCount by the same amount, and then uploads.
	 */
	public void addHintsUsed(int value) {
		putInt(KEY_HINTS_USED,getInt(KEY_HINTS_USED,0)+value);
		syncManager.asyncSave();
	}

	public void setLocale(String locale) {
		putString(KEY_LOCALE, locale);		
	}
	
	public String getLocale() {
		return getString(KEY_LOCALE,null);
	}

	public int getBombsUsed() {
		return getInt(KEY_BOMBS_USED,0);
	}

	public void addBombsUsed(int value) {
		putInt(KEY_BOMBS_USED,getInt(KEY_BOMBS_USED,0)+value);
		syncManager.asyncSave();
	}

	public int getScore() {
		return getInt(KEY_SCORE,0);
	}

	/**
	 * Pushes the new score to Facebook but does not start asyncSave.
	 */
	public void addScore(int value) {
        putInt(KEY_SCORE, getInt(KEY_SCORE,0) + value);
        syncManager.saveFBScore();
	}

    /**
     * Returns 3 when no value is stored for the logo.
     */
    public int getCoinsForLogo(String logo) {
    	return getInt(KEY_COINS_FOR_LOGO+logo, 3);
    }

    public void setCoinsForLogo(String logo, int value) {
		putInt(KEY_COINS_FOR_LOGO+logo, value);
    }

    
    /**
     * Earned minus spent: 500 earned and 120 spent gives 380.
     */
    public int getCoinsCount() {
        return getInt(KEY_COINS_COUNT,0) - getInt(KEY_COINS_COUNT_SPENDED,0);
    }
    
    public void addCoins(int Count) {
    	addCoins(Count, true);
    }
    
    /**
     * A negative count is recorded as spending instead of lowering the total, so -100 adds 100 to
     * the spent count.
     */
    public void addCoins(int Count, boolean autoSave) {
    	if (Count < 0) spendCoins(-Count);
    	else{
	        int result = getInt(KEY_COINS_COUNT,0) + Count;
	        putInt(KEY_COINS_COUNT, result);
    	}
        if (autoSave) {
        	syncManager.asyncSave();
        }
    }

    private void spendCoins(int Count) {          
        int result = getInt(KEY_COINS_COUNT_SPENDED,0) + Count;          
        putInt(KEY_COINS_COUNT_SPENDED, result);
    }

    
    /**
     * The total defaults to 3, so a new player has 3 bombs.
     */
    public int getBombCount() {
        return getInt(KEY_BOMBS_COUNT,3) - getInt(KEY_BOMBS_USED,0);
    }

    /**
     * The logged amount is the new total, not the number just added.
     */
    public void addBomb(int count) {
        int result = getInt(KEY_BOMBS_COUNT,3) + count;
        putInt(KEY_BOMBS_COUNT, result);
        Map<String, String> params = new HashMap<String, String>();
    	params.put("amount", String.valueOf(result));
        FlurryAgent.logEvent("bombsBought", params, false);
	    syncManager.asyncSave();
    }

    public int getHintCount() {
        return getInt(KEY_HINTS_COUNT,3) - getInt(KEY_HINTS_USED,0);
    }

    public void addHint(int count) {
        int result = getInt(KEY_HINTS_COUNT,3)+count;
        putInt(KEY_HINTS_COUNT, result);
        Map<String, String> params = new HashMap<String, String>();
    	params.put("amount", String.valueOf(result));
        FlurryAgent.logEvent("hintsBought", params, false);
	    syncManager.asyncSave();
    }
	
    public boolean getLevelUnlock(int level) {
			return getBoolean(KEY_LEVEL_UNLOCK+String.valueOf(level), false);
	}
	
	/**
	 * Stores true under the key plus the level index.
	 */
	public void setLevelUnlock(int level, boolean save) {
			putBoolean(KEY_LEVEL_UNLOCK+String.valueOf(level), true);
	}

	public void submitScores() {
	}

	public void submitAchievements() {
	}

	public void showHighScores() {	
	}

	/**
	 * Uses the country part of the device locale in upper case, so "en_US" loads
	 * "levels/US_Level1.json". Indexes 0 to 6 hold regular packs and 7 to 9 hold pro packs, whose
	 * level numbers start again at 1.
	 */
	public void loadLevels() {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
	
		isNewVersion();

		levels.clear();        
        String locale = conf.locale.toString().split("_")[1].toUpperCase();
        for(int x=1;x<=7;x++){
        	TasksList list = Utils.getTaskListFromAssets(this.context,"levels/"+locale+"_Level"+x+".json");
        	list.InitIndex();
        	list.level = x;
            levels.add(list);
        }
        for(int x=1;x<=3;x++){
        	TasksList list = Utils.getTaskListFromAssets(this.context,"levels/"+locale+"_ProLevel"+x+".json");
        	list.InitIndex();
        	list.level = x;
            levels.add(list);
        }
	}
	
	/**
	 * Asynchronous; moreGames is filled on success under its own lock. The game's own package is
	 * skipped, and a JSON error is logged while games parsed before it are kept.
	 */
	public void loadMoreGames() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://games-catalog.example/moregames.json", new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String response) {
				synchronized (moreGames) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						JSONArray jsonGames = jsonObj.getJSONArray("googleplay");
						for(int i=0;i<jsonGames.length();i++) {
							MoreGame game = MoreGame.parseFromJson(jsonGames.getJSONObject(i));
							if (!game.getId().equals("com.fenlalor.brandomania")) moreGames.add(game);
						}
					} catch (JSONException e) {
						Log.e("brandomania",e.getMessage(),e);
					}
				}
			}            		
		});
	}
	
	/**
	 * Returns a copy made under the lock, so callers can iterate while a response is being added.
	 */
	public ArrayList<MoreGame> getMoreGames() {
		synchronized (moreGames) {
			return new ArrayList<MoreGame>(moreGames);
		}
	}
	
	/**
	 * Loads levels lazily the first time they are asked for.
	 */
	public ArrayList<TasksList> getLevels() {
		if (levels.size() == 0) {
			this.loadLevels();
		}
		return levels;
	}

	public TasksList getPackWithNumber(int i) {
		return levels.get(i);
	}

    public boolean isSoundEnabled() {
            return getBoolean("is_sound_enabled", true);
    }

    public void setSoundEnabled(boolean value) {
	        putBoolean("is_sound_enabled", value);	
    }

    /**
     * Non-pro builds count only the first 7 packs, which leaves out the pro packs.
     */
    public int totalGuessedCount() {
    	int count = 0;
    	int countLevel = Const.IS_PRO_APP?levels.size():7;
    	for (int i = 0; i < countLevel; i++){
    		count +=this.getLogoGuessedForLevel(i);
    	}
    	return count;
	}

	public int totalCount() {
    	int count = 0;
    	int countLevel = Const.IS_PRO_APP?levels.size():7;
    	for (int i = 0; i < countLevel; i++){
    		count +=this.levels.get(i).getPackSize();
    	}
    	return count;
	}

	public boolean isAdFree() {
		if (Const.IS_PRO_APP) return true;
        return getBoolean("ad_free", false);
	}

	public void setAdFree(boolean value) {
        putBoolean("ad_free", value);
	}

    /**
     * The first read of a logo goes to prefs and is cached; later reads use the map.
     */
    public boolean isLogoGuessed(String logo) {

    	boolean result = false;
    	
    	if (isGuessedForLogos.containsKey(logo)){
    		result = isGuessedForLogos.get(logo);
    	}else{
    		result = getBoolean(KEY_IS_LOGO_GUESSED+logo, false);
    		isGuessedForLogos.put(logo, result);
    	}
    	
    	return result;
	}
    

    /**
     * Passing false for addinfo, as restore does, skips the analytics event and the Facebook post.
     */
    public void setLogoGuessed(String logo, boolean addinfo) {
    	isGuessedForLogos.put(logo, true);
        putBoolean(KEY_IS_LOGO_GUESSED+logo, true);
        if (addinfo) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("total", String.valueOf(this.totalGuessedCount()));
            FlurryAgent.logEvent("logoGuessed", params, false);
                syncManager.saveLogoToFB(logo);
        }
	}
    

	public int getLogoGuessedForLevel(int levelID) {
		int result = 0;		
		TasksList pack = levels.get(levelID);
        for (int x=0; x<pack.getPackSize();x++)
            if (isLogoGuessed(pack.getLogo(x).name))
            	result++;
        return result;
	}

    /**
     * The put helpers either commit one value immediately or, during syncWithData, add it to the
     * shared batch editor.
     */
    private void putString(String key, String value)
    {
    	if(editorGlobal==null){
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString(key, value);
	        editor.commit();
    	}else{
    		editorGlobal.putString(key, value);
    	}
    }

    private void putInt(String key, int value)
    {
    	if(editorGlobal==null){
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putInt(key, value);
	        editor.commit();
    	}else{
    		editorGlobal.putInt(key, value);
    	}
    }

    private void putBoolean(String key, boolean value)
    {
    	if(editorGlobal==null){
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean(key, value);
	        editor.commit();
    	}else{
    		editorGlobal.putBoolean(key, value);
    	}
    }

    private void putLong(String key, long value)
    {
    	if(editorGlobal==null){
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong(key, value);
	        editor.commit();
    	}else{
    		editorGlobal.putLong(key, value);
    	}
    }

    private String getString(String key, String defvalue){ return prefs.getString(key, defvalue); }
    private int getInt(String key, int defvalue)         { return prefs.getInt(key, defvalue); }
    private boolean getBoolean(String key, boolean defvalue){ return prefs.getBoolean(key, defvalue); }
    private long getLong(String key, long defvalue)      { return prefs.getLong(key, defvalue); }
    
	/**
	 * Each known product id adds its coins and uploads. The event is logged for any id, known or
	 * not.
	 */
	public void productPurchased(String productid) {
		if (productid.equals(Const.STORE_COINS_100)) this.addCoins(100);
		if (productid.equals(Const.STORE_COINS_300)) { this.addCoins(300); }
		if (productid.equals(Const.STORE_COINS_1000)) { this.addCoins(1000); }
		if (productid.equals(Const.STORE_COINS_3500)) { this.addCoins(3500); }
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("productId",productid);
		FlurryAgent.logEvent("productPurchased",params,false);
	}
	
	/**
	 * Refunds go through addCoins with a negative count, so they increase the spent total.
	 */
	public void productReturned(String productid) {
		if (productid.equals(Const.STORE_COINS_100)) this.addCoins(-100);
		if (productid.equals(Const.STORE_COINS_300)) { this.addCoins(-300); }
		if (productid.equals(Const.STORE_COINS_1000)) { this.addCoins(-1000); }
		if (productid.equals(Const.STORE_COINS_3500)) { this.addCoins(-3500); }
	}

	/**
	 * The flag is set the first time the stored key reads 0. Once set, it keeps returning true.
	 */
	public boolean isNewVersion() {
		boolean result = getBoolean("new_version",false);
		if (!result) {
			if (getInt("guessed_for_pack_1",0)==0){
				putBoolean("new_version",true);
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

	/**
	 * When me is null, loadMe runs on a background thread. The first login grants 100 coins
	 * without uploading, and the flag stops it from being granted again.
	 */
	public void fbLogin() {
		if (me == null) {
			new AsyncTask<Void, Void, String>(){
				@Override
				protected String doInBackground(Void... params) {
					loadMe();
					return null;
				}
			}.execute();
		}
		boolean login = getBoolean(KEY_FB_LOGIN, false);
		if (!login) {
			putBoolean(KEY_FB_LOGIN, true);
				addCoins(100, false);
		}
		
	}

	/**
	 * A blocking network request, so it must run off the main thread. me is set back to null when
	 * the reply has no id, and an exception is printed and leads to false.
	 */
	public boolean loadMe() {
		if(me==null) {
            Bundle params = new Bundle();
            params.putString("fields", "id,name,picture.type(normal)");
            try {
				String str = fb.facebook.request("me", params);
				me = Utils.getMe(str);
				if (me.id == null) me = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return me != null;
	}

	public void addFriendInvited() {
		this.putInt(KEY_ADD_FRIEND_INVITED, this.getInt(KEY_ADD_FRIEND_INVITED, 0)+1);
	}
	
	public int getFriendInvited(){
		return this.getInt(KEY_ADD_FRIEND_INVITED, 0);
	}
	
	public void addStartCount() {
		this.putInt(KEY_ADD_START_COUNT, this.getInt(KEY_ADD_START_COUNT, 0)+1);
	}
	
	public int getStartCount(){
		return this.getInt(KEY_ADD_START_COUNT, 0);
	}

	public boolean isFBlogined() {
		return this.getBoolean(KEY_FB_LOGIN, false);
	}
	
}
