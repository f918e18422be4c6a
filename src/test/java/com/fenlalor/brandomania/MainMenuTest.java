/*
 * Tests the main menu screen (ActivityMain) by setting state on the game manager from mgr(),
 * opening the activity and then reading its views, the current dialog and the activities it
 * starts. The tests cover pack rows with their progress and unlock prices, unlocking a pack with
 * coins, the pro-pack banner, the navigation buttons, and the connect-then-invite prompts shown on
 * later starts. The row helper turns a pack index into a child of llMain by skipping the section
 * headers. assertStarted idles the main looper before it reads the next started intent, so work
 * posted by a click has already run.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalor.brandomania.model.TasksList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainMenuTest extends AppTest
{
	@Test
	public void menuShowsPacksAndUnlocksWithCoins() throws Exception
	{
		TasksList first = mgr().getLevels().get(0);
		// Marks six of the first pack's logos as guessed. With 24 logos in a pack this is 6/24,
		// which gives the "25% done" checked below.
		for (int i = 0; i < 6; i++) mgr().setLogoGuessed(first.getLogo(i).name, false);
		mgr().addCoins(120);
		mgr().addScore(7);
		ActivityMain main = open(ActivityMain.class);
		assertEquals("120", text(main.findViewById(R.id.txtCoinsCount)));
		assertEquals("Score: 7", text(main.findViewById(R.id.txtScore)));
		// 2 headers, 7 + 3 packs, store and more games
		assertEquals(14, ((ViewGroup) main.findViewById(R.id.llMain)).getChildCount());
		assertEquals("25% done", text(row(main, 0).findViewById(R.id.txtLevelProgress)));
		// Index 2 is the third pack, which starts locked and costs 50 coins.
		assertEquals("50 coins to unlock", text(row(main, 2).findViewById(R.id.txtLevelProgress)));
		// Index 7 is the first row after the seven regular packs, so it is a pro pack.
		assertEquals("Pro", text(row(main, 7).findViewById(R.id.btnStart)));

		row(main, 2).findViewById(R.id.btnStart).performClick();
		assertEquals("Unlock pack 3 for 50 coins?", message());
		dialog().findViewById(R.id.btnUnlock).performClick();
		// The unlock spends 50 of the 120 coins, leaving 70.
		assertEquals("70", text(main.findViewById(R.id.txtCoinsCount)));
		assertEquals("0% done", text(row(main, 2).findViewById(R.id.txtLevelProgress)));

		// Pack 4 costs 100.
		row(main, 3).findViewById(R.id.btnStart).performClick();
		// 70 coins is below the price of 100, so the dialog asks for more coins instead of
		// offering the unlock.
		assertEquals(main.getString(R.string.need_coins), message());
		dialog().findViewById(R.id.btnUnlock).performClick();
		assertStarted(ActivityStoreCoins.class);
		// The dialog's button leads to the coin store, and the pack must stay locked.
		assertFalse(mgr().getLevelUnlock(3));
	}

	@Test
	public void proPackShowsBannerOpeningProListing() throws Exception
	{
		launch();
		// The banner bitmap arrives with the settings download started by launch(), so the test
		// waits for it before opening the menu.
		waitFor(() -> mgr().data.fullBanner != null);
		ActivityMain main = open(ActivityMain.class);
		row(main, 7).findViewById(R.id.btnStart).performClick();
		ImageView banner = dialog().findViewById(R.id.imgFullBanner);
		assertSame(mgr().data.fullBanner, ((BitmapDrawable) banner.getDrawable()).getBitmap());
		banner.performClick();
		// The class is null here because the started intent is a market URI, so only its data
		// string is checked.
		assertEquals("market://details?id=com.fenlalor.brandomania.pro", assertStarted(null).getDataString());
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception
	{
		fillGraph();
		ActivityMain main = open(ActivityMain.class);
		// No settings downloaded, so no banner: a pro pack shows nothing.
		row(main, 8).findViewById(R.id.btnStart).performClick();
		assertNull(dialog());
		row(main, 0).findViewById(R.id.btnStart).performClick();
		// The pack screen receives the tapped pack's index in the "packId" extra.
		assertEquals(0, assertStarted(ActivitySelectLogo.class).getIntExtra("packId", -1));
		click(main, R.id.btnAddCoins);
		assertStarted(ActivityStore.class);
		click(main, R.id.btnSettings);
		assertStarted(ActivitySettings.class);
		// Signs in first.
		click(main, R.id.btnFriends);
		assertStarted(ActivityFriends.class);
		ViewGroup ll = main.findViewById(R.id.llMain);
		// Children 0 to 11 are the first header, 7 packs, the second header and 3 packs, so child
		// 12 is the store row and child 13 is the more-games row.
		ll.getChildAt(12).performClick();
		assertStarted(ActivityStore.class);
		ll.getChildAt(13).performClick();
		assertStarted(ActivityMoreGames.class);
	}

	@Test
	public void connectThenInvitePrompts() throws Exception
	{
		// Four starts are not enough to trigger the connect prompt. The fifth start, added below,
		// is.
		for (int i = 0; i < 4; i++) mgr().addStartCount();
		open(ActivityMain.class);
		assertNull(dialog());
		mgr().addStartCount();
		fillGraph();
		ActivityMain main = open(ActivityMain.class);
		assertEquals(main.getString(R.string.pleaseconnectwithfacebook), message());
		dialog().findViewById(R.id.btnUnlock).performClick();
		// Signed in: the first refresh asks for invites.
		waitFor(() -> message().equals(main.getString(R.string.pleaseinvitesomefriends)));
		dialog().findViewById(R.id.btnUnlock).performClick();
		assertStarted(ActivityFriends.class);
		mgr().addFriendInvited();
		ActivityMain again = open(ActivityMain.class);
		// framePause going hidden marks the end of the refresh. Once an invite has been recorded,
		// no dialog is left showing.
		waitFor(() -> again.findViewById(R.id.framePause).getVisibility() == View.GONE);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void leavingDuringFirstSyncShowsNoInvitePrompt() throws Exception
	{
		for (int i = 0; i < 5; i++) mgr().addStartCount();
		fillGraph();
		ActivityMain main = open(ActivityMain.class);
		dialog().findViewById(R.id.btnUnlock).performClick();
		// Finishing the screen before the first sync ends must stop the invite prompt, so the
		// dialog keeps the connect text.
		main.finish();
		waitFor(() -> main.findViewById(R.id.framePause).getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.pleaseconnectwithfacebook), message());
	}

	private static View row(Activity main, int pack)
	{
		// Packs 0 to 6 come after one header and later packs after two. For example, pack 7 maps
		// to child 9.
		return ((ViewGroup) main.findViewById(R.id.llMain)).getChildAt(pack < 7 ? pack + 1 : pack + 2);
	}

	private static String message()
	{
		return text(dialog().findViewById(R.id.txtMessage));
	}

	/** The next started activity, of class c unless c is null. */
	private static Intent assertStarted(Class<?> c)
	{
		// Idling first runs any startActivity that a click posted. getNextStartedActivity consumes
		// the intent, so each call returns the next one.
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (c != null) assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
}
