/*
 * Robolectric tests of the screens that list people and other games. One test signs in through the
 * Graph seeded by fillGraph, then checks friend ranking, avatars and invites. Two others check the
 * catalog games shown in the menu list and in the offer after a solved logo. Icons and avatars
 * arrive on other threads, so each test waits with waitFor before reading views.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.Graph;
import com.fenlalor.brandomania.view.FriendsAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTest
{
	/**
	 * True only once a decoded bitmap is set on the row's icon, which happens after its image load
	 * completes.
	 */
	private static boolean hasBitmap(View v)
	{
		ImageView img = (ImageView)v.findViewById(R.id.imgIcon);
		return img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable)img.getDrawable()).getBitmap() != null;
	}

	@Test
	public void friendsRankedWithAvatarsInviteCounted() throws Exception
	{
		fillGraph();
		Activity login = launch();
		click(login, R.id.llConnectFB);
		Activity main = next();
		click(main, R.id.btnFriends);
		ActivityFriends f = (ActivityFriends)next();
		waitFor(() -> f.listFriends.getAdapter() != null);
		FriendsAdapter ad = (FriendsAdapter)f.listFriends.getAdapter();
		// Three people plus one leading row make four, so the loop below reads adapter rows 1 to
		// 3.
		assertEquals(4, ad.getCount());
		// row 0 is the top row; then by score, ties by name
		String[] names = { "Ann L.", "Bob", "Pat P." };
		String[] infos = { "Score: 50", "Not playing yet", "Not playing yet" };
		String[] buttons = { "Challenge", "Invite", "Invite" };
		View[] cells = new View[3];
		for (int i = 0; i < 3; i++)
		{
			cells[i] = ad.getView(i + 1, null, f.listFriends);
			assertEquals(names[i], text(cells[i], R.id.txtLevelName));
			assertEquals(infos[i], text(cells[i], R.id.txtLevelProgress));
			assertEquals(buttons[i], text(cells[i], R.id.btnStart));
		}
		assertEquals("1", text(cells[0], R.id.txtCount));
		// The third row is the signed-in player p1, after the others by the score-then-name order,
		// and it hides its button.
		assertEquals(View.INVISIBLE, cells[2].findViewById(R.id.btnStart).getVisibility());
		waitFor(() -> hasBitmap(cells[0]) && hasBitmap(cells[1]) && hasBitmap(cells[2]));

		// Inviting f2 sends one request and counts one invite, and the button disables. The
		// challenge to f1 that follows adds a second request but leaves the invite count at 1.
		cells[1].findViewById(R.id.btnStart).performClick();
		assertEquals("f2", Graph.getRequests().get(0).params.getString("to"));
		assertEquals(1, mgr().getFriendInvited());
		assertFalse(cells[1].findViewById(R.id.btnStart).isEnabled());
		cells[0].findViewById(R.id.btnStart).performClick();
		assertEquals("f1", Graph.getRequests().get(1).params.getString("to"));
		assertEquals(1, mgr().getFriendInvited());
	}

	@Test
	public void moreGamesListCatalogWithoutThisApp() throws Exception
	{
		// The catalog and both icons load in the background after start-up, so the test waits for
		// all of them before opening the menu.
		waitFor(() -> mgr().getMoreGames().size() == 2 && mgr().getMoreGames().get(0).getBitmap() != null
				&& mgr().getMoreGames().get(1).getBitmap() != null);
		ActivityMain main = open(ActivityMain.class);
		LinearLayout menu = (LinearLayout)main.findViewById(R.id.llMain);
		// The last child of the menu opens the list of other games.
		menu.getChildAt(menu.getChildCount() - 1).performClick();
		Activity m = next();
		LinearLayout list = (LinearLayout)m.findViewById(R.id.llMain);
		// One child sits ahead of the two catalog rows, so catalog row i is child i + 1.
		assertEquals(3, list.getChildCount());
		String[] names = { "Flag Quiz", "Word Puzzle" };
		String[] infos = { "Guess the flags of the world.", "Find the hidden words." };
		String[] links = { "market://details?id=com.example.flagquiz", "market://details?id=com.example.wordpuzzle" };
		for (int i = 0; i < 2; i++)
		{
			View row = list.getChildAt(i + 1);
			assertEquals(names[i], text(row, R.id.txtLevelName));
			assertEquals(infos[i], text(row, R.id.txtLevelProgress));
			assertTrue(hasBitmap(row));
			row.findViewById(R.id.btnStart).performClick();
			// Each row's button asks to open that game's store link.
			assertEquals(links[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void solvedLogoOffersAnotherGame() throws Exception
	{
		waitFor(() -> mgr().getMoreGames().size() == 2 && mgr().getMoreGames().get(0).getBitmap() != null
				&& mgr().getMoreGames().get(1).getBitmap() != null);
		for (int i = 0; i < 10; i++) mgr().setLogoGuessed(mgr().getLevels().get(0).logos.get(i).name, false);
		// a settings file that offers a game every time, the last offer an hour ago
		mgr().data.more_games_frequency = 1;
		// Stored as whole minutes (milliseconds / 60000) in an int, so subtracting 60 means one
		// hour.
		RuntimeEnvironment.getApplication().getSharedPreferences("logoquiz2.prefs", 0).edit().putInt("stored_date_game", (int) (System.currentTimeMillis() / 60000) - 60).commit();
		click(game(0, 0), R.id.btnOk);
		View d = dialog().findViewById(R.id.root);
		String name = text(d, R.id.txtGameName);
		// Either catalog game may be offered, so the test finds which one by its name and checks
		// the dialog against that entry.
		int i = name.equals("Flag Quiz") ? 0 : 1;
		assertEquals(mgr().getMoreGames().get(i).getName(), name);
		assertEquals(mgr().getMoreGames().get(i).getDescription(), text(d, R.id.txtGameDescription));
		assertTrue(hasBitmap(d));
		d.findViewById(R.id.btnDownload).performClick();
		assertEquals(mgr().getMoreGames().get(i).getUrl(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
