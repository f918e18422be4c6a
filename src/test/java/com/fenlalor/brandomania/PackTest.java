/*
 * Tests the pack screen opened from the main menu. Its logo tiles sit in GridView pages inside a
 * ViewPager, and coming back from ActivityGame refreshes the progress and tiles. pack() taps the
 * start button of a regular pack and returns the screen it starts. playTile() skips the real game:
 * it marks the logo guessed on the manager and sends a cancelled result back to the pack screen.
 * The tests also check the rate, like or follow offer that appears at 30 guessed logos, and the
 * full-screen banner that the screen opens at most once within its time window.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.model.TasksList;
import com.google.ads.AdView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PackTest extends AppTest
{
	/** Taps pack n on the main menu and returns the pack screen it opens. */
	private static Activity pack(Activity main, int n) throws Exception
	{
		ViewGroup list = main.findViewById(R.id.llMain);
		// Child n+1 skips the header row above the regular packs, so n must be below 7.
		assertTrue(list.getChildAt(n + 1).findViewById(R.id.btnStart).performClick());
		return next();
	}

	private static GridView page(Activity a, int i)
	{
		return (GridView) ((ViewPager) a.findViewById(R.id.logo_view_pager)).getChildAt(i);
	}

	/** Taps tile i of the first page, then comes back from the game as Android would. */
	private static void playTile(Activity a, int i) throws Exception
	{
		GridView g = page(a, 0);
		// Both the position and the id are i. The click must be handled, because next() expects a
		// game screen.
		assertTrue(g.performItemClick(g.getChildAt(i), i, i));
		Activity game = next();
		assertTrue(game instanceof ActivityGame);
		// ActivityGame reads the tapped task from the static gameTask, so it must be the adapter's
		// item itself.
		assertSame(g.getAdapter().getItem(i), ActivityGame.gameTask);
		mgr().setLogoGuessed(ActivityGame.gameTask.name, true);
		game.finish();
		// The pack screen refreshes from onActivityResult, so even a cancelled result updates its
		// progress.
		shadowOf(a).callOnActivityResult(0, Activity.RESULT_CANCELED, null);
		settle();
	}

	@Test
	public void packShowsPagesAndRefreshesAfterGuess() throws Exception
	{
		Activity a = pack(open(ActivityMain.class), 0);
		// 24 logos at 20 per page make 2 pages, and the indicator has one dot per page.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.logo_view_pager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0)).getChildCount());
		assertEquals("0/24", text(a, R.id.txtLeverProgress));
		assertEquals("0", text(a, R.id.txtCoinsCount));
		assertTrue(((ViewGroup) a.findViewById(R.id.ad_frame)).getChildAt(0) instanceof AdView);
		// page 2's tiles get their pictures from the worker thread
		waitFor(() -> ((ImageView) page(a, 1).getChildAt(3).findViewById(R.id.logoImageView)).getDrawable() != null);

		playTile(a, 0);
		assertEquals("1/24", text(a, R.id.txtLeverProgress));
		View tile = page(a, 0).getChildAt(0);
		// A guessed tile is dimmed to alpha 85 and shows its status mark. Unguessed tiles keep the
		// mark invisible.
		assertEquals(85, ((ImageView) tile.findViewById(R.id.logoImageView)).getImageAlpha());
		assertEquals(View.VISIBLE, tile.findViewById(R.id.logoStatusView).getVisibility());
		assertEquals(View.INVISIBLE, page(a, 0).getChildAt(1).findViewById(R.id.logoStatusView).getVisibility());
		assertNull(dialog());

		// 29 more make 30 guessed: the next return offers rate, like or follow
		for (TasksList p : mgr().getLevels())
		{
			for (GameTask t : p.logos)
			{
				// Marks logos pack by pack until the total reaches 30, with tile 0 already
				// counted.
				if (mgr().totalGuessedCount() < 30) mgr().setLogoGuessed(t.name, false);
			}
		}
		playTile(a, 1);
		assertEquals(30, mgr().totalGuessedCount());
		assertTrue(dialog().isShowing());
		String message = ((TextView) dialog().findViewById(R.id.txtMessage)).getText().toString();
		assertTrue(message, Arrays.asList(a.getString(R.string.offertorate), a.getString(R.string.offertolike), a.getString(R.string.offertofollow)).contains(message));
	}

	@Test
	public void fullBannerShowsOncePerThreeMinutes() throws Exception
	{
		launch();
		waitFor(() -> mgr().data.fullBanner != null);
		for (int i = 0; i < 10; i++)
		{
			// Marks the first ten logos of pack 0 as guessed before the menu opens.
			mgr().setLogoGuessed(mgr().getLevels().get(0).logos.get(i).name, false);
		}
		Activity main = open(ActivityMain.class);
		pack(main, 0);
		// The banner is started right after the pack screen, so it is the next started activity.
		Activity banner = next();
		assertTrue(banner instanceof ActivityBanner);
		View close = banner.findViewById(R.id.btnClose);
		assertEquals(View.INVISIBLE, close.getVisibility());
		// The close button stays hidden until 2 seconds of looper time have passed.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertTrue(banner.findViewById(R.id.imgFullBanner).performClick());
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.fenlalor.brandomania.pro", store.getDataString());
		// Tapping the banner opens the pro listing and closes the banner.
		assertTrue(banner.isFinishing());

		pack(main, 1);
		// peek does not consume the intent, so null means nothing, and in particular no second
		// banner, was started within the time window.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
