/*
 * Friends leaderboard screen. After laying out, it starts a background task that fetches the
 * user's friends and the app's scores through the manager's Facebook client. The task merges the
 * scores by user id, adds the user and a placeholder row, shortens names, and sorts the list.
 * onPostExecute hides the progress bar and hands the list to FriendsAdapter. Facebook
 * authorization results are forwarded to the manager's client.
 */
package com.fenlalor.brandomania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenlalor.brandomania.core.Resources;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.model.Friend;
import com.fenlalor.brandomania.model.Friends;
import com.fenlalor.brandomania.model.Score;
import com.fenlalor.brandomania.model.Scores;
import com.fenlalor.brandomania.util.Utils;
import com.fenlalor.brandomania.view.FriendsAdapter;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Comparator;

public class ActivityFriends extends ActivityBase
{
	/**
	 * Replaced by the background task. If the first request throws, this initial instance is what
	 * reaches the adapter.
	 */
	private Friends friends = new Friends();

	ListView listFriends;
	private GameManager mgr;
	
	Handler handler = new Handler();
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.logEvent("friendScreenLoaded", null, false);
		
		mgr = GameManager.getGameManager(getApplicationContext());
		if (mgr.levels.size() != 0)
		{
			setContentView(R.layout.activity_friends);
			this.scaleRoot(findViewById(R.id.root), false, Resources.getFont(getApplicationContext()));
			
			// Keeps the top bar drawn above the list.
			findViewById(R.id.rlTop).bringToFront();
			
			listFriends = (ListView)findViewById(R.id.listFriends);
		
			LoadFriends();
			
			((Button)findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					SoundManager.playButtonSound();
					finish();
				}
				
			});
		}
	}
	
	void LoadFriends()
	{
		// The string argument is not read by the task.
		new DownloadFriendTask().execute("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only non-null result data is forwarded to the Facebook client.
		if (data != null)
		    mgr.fb.authorizeCallback(requestCode, resultCode, data);  
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class DownloadFriendTask extends AsyncTask<String, Void, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			
			try
			{
			    Bundle p = new Bundle();
			    p.putString("fields","id,name,picture.type(normal)");
				// Runs on a worker thread. Any exception skips every later step, leaving friends
				// as last assigned.
				String json = mgr.fb.facebook.request("me/friends", p);
			
				friends = Utils.getFriends(json);
			
				//load scores
				json = mgr.fb.facebook.request("YOUR_FACEBOOK_APP_ID/scores");
				Scores scores = Utils.getScores(json);
				

				// The user's profile is fetched once and then cached on the manager.
				if (mgr.me == null)
				{
					json = mgr.fb.facebook.request("me", p);
					
					mgr.me = Utils.getMe(json);
				}
				

				// The user is added to the list so that their score is merged and ranked alongside
				// the friends.
				friends.data.add(mgr.me);
				
				Friend topFriend = new Friend();
				// A near-maximum score sorts this empty-named row to the top of the list.
				topFriend.score = Integer.MAX_VALUE - 100;
				topFriend.id = "";
				topFriend.name = "";
				
				friends.data.add(topFriend);
				
				// Each friend whose id matches a score's user id takes that score; a later
				// matching score overwrites an earlier one.
				for (int x = 0; x < scores.data.size(); x++)
				{
					Score score = scores.data.get(x);
					
					for (int y = 0; y < friends.data.size(); y++)
					{
						Friend friend = friends.data.get(y);
						if (friend.id.equals(score.user.id))
						{
							friend.score = score.score;
						}
					}
				}
				
				
				for (int y = 0; y < friends.data.size(); y++)
				{
					Friend friend = friends.data.get(y);
					// "Anna Maria Lopez" becomes "Anna M.", and "Anna  Lopez" splits with an empty
					// middle part that is skipped, giving "Anna L.". Single words and the empty
					// placeholder are left unchanged.
					String[] parts = friend.name.split(" ");
					if (parts.length > 1)
					{

						for (int x = 1; x < parts.length; x++)
						{
							if (parts[x] != null && parts[x].length() > 0)
							{
								friend.name = parts[0] + " " + parts[x].substring(0, 1) + ".";
								break;
							}
						}
					}
				}
				
				
				Collections.sort(friends.data, new Comparator<Friend>()
				{
					public int compare(Friend s1, Friend s2)
					{
						// Higher scores come first: comparing 500 with 300 gives 300 - 500 = -200,
						// so 500 is placed first. Equal scores fall back to a case-insensitive
						// name order.
						int result = s2.score - s1.score;
						if (result == 0)
						{
							result = s1.name.compareToIgnoreCase(s2.name);
						}
						return result;
					}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}

		
		@Override
		protected void onPostExecute(String result)
		{
			
			// Runs on the UI thread after the background work, whether or not the fetch succeeded.
			findViewById(R.id.llProgressBar).setVisibility(View.INVISIBLE);
			
			if ((friends != null) && friends.data != null)
			{
				FriendsAdapter friendsAdapter = new FriendsAdapter(ActivityFriends.this, handler, friends.data, ActivityFriends.this, mgr.me);
				listFriends.setAdapter(friendsAdapter);
			}
			
			super.onPostExecute(result);
		}
		
	}
	
	
}
