/*
 * Tests services around the game: install referrer logging, the settings download with its links,
 * banner and prices per region, and button sounds that depend on the sound setting. Logs are read
 * through ShadowLog. Played sounds are counted by reflecting into SoundManager's SoundPool and
 * reading Robolectric's record of played sounds.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.manager.SoundManager;
import com.fenlalor.brandomania.util.SettingsGetter.SettingsData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTest
{
	@Test
	public void installReferrerIsLogged()
	{
		referrer("utm_source=ads&utm_medium=banner");
		referrer("friend");
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("FlurryAgent"))
			if (l.msg.startsWith("event install-referrer")) events.add(l.msg);
		assertEquals(2, events.size());
		String q = events.get(0);
		// A referrer in query form is logged split into its parameters, with no "referrer=" key.
		assertTrue(q.contains("utm_source=ads") && q.contains("utm_medium=banner") && !q.contains("referrer="));
		// A referrer that is not a query is logged whole under the key "referrer".
		assertEquals("event install-referrer {referrer=friend}", events.get(1));
	}

	@Test
	public void settingsDownloadGivesLinksBannerAndRegionPrices() throws Exception
	{
		launch();
		// The settings are fetched in the background after launch, so the test waits for a field
		// to arrive.
		waitFor(() -> mgr().data.latest_version != null);
		SettingsData d = mgr().data;
		assertEquals("1.0", d.latest_version);
		assertEquals("http://www.facebook.example/logoquiz", d.facebook);
		assertEquals("http://twitter.example/logoquiz", d.twitter);
		assertEquals("market://details?id=com.fenlalor.brandomania.pro", d.pro_banner_url);
		assertNotNull(d.fullBanner);
		assertEquals(0.5f, d.more_games_frequency, 0);
		assertEquals("$4.99", price300(open(ActivityStoreCoins.class)));
		mgr().getRegionList().setSelectedIndex(1);
		// Region index 1 has its own price for 300 coins. Region index 2 has none and falls back
		// to the default price.
		assertEquals("£3.99", price300(open(ActivityStoreCoins.class)));
		// Australia has no override.
		mgr().getRegionList().setSelectedIndex(2);
		assertEquals("$4.99", d.getValueString(SettingsData.StringValue.STR_VALUE_300coins));
		// Kept for the next start.
		setStatic(GameManager.class, "instance", null);
		assertEquals("1.0", mgr().data.latest_version);
	}

	@Test
	public void buttonSoundOnlyWhileSoundIsOn() throws Exception
	{
		ViewGroup ll = open(ActivitySettings.class).findViewById(R.id.llMain);
		// Child 3 of the settings list is the stats row. Tapping it plays one button sound.
		View stats = ll.getChildAt(3);
		stats.performClick();
		assertEquals(1, played());
		// The sound row's button turns sound off.
		ll.getChildAt(1).findViewById(R.id.btnStart).performClick();
		stats.performClick();
		// With sound off, neither the toggle click nor the stats click adds to the one sound
		// counted before.
		assertEquals(1, played());
	}

	private static void referrer(String r)
	{
		// Sends the broadcast that the store sends on install. Idling lets its receiver run before
		// the logs are read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", r));
		ShadowLooper.idleMainLooper();
	}

	private static String price300(Activity store)
	{
		ViewGroup ll = store.findViewById(R.id.llMain);
		// Child 2 of the coin store list is the 300-coin row, and its button shows the price.
		return ((TextView) ll.getChildAt(2).findViewById(R.id.btnStart)).getText().toString();
	}

	private static int played()
	{
		Object sounds = ReflectionHelpers.getStaticField(SoundManager.class, "instance");
		SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
		return ((List<?>) ReflectionHelpers.getField(shadowOf(pool), "playedSounds")).size();
	}
}
