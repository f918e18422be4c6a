/*
 * Tests GameManager rules directly on the manager, mostly without screens. The tests cover
 * keyboard generation for an answer, splitting a pack into pages, choosing the region, coin, hint
 * and bomb accounting, the save flag, when the offer dialog appears, and the JSON progress round
 * trip. A restart is simulated by clearing the static instance with setStatic, so the next mgr()
 * reads from the "logoquiz2.prefs" preferences, which persist unless cleared. load() selects the
 * stored or default region and loads its packs before any test that needs levels.
 */
package com.fenlalor.brandomania;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fenlalor.brandomania.core.Const;
import com.fenlalor.brandomania.manager.GameManager;
import com.fenlalor.brandomania.model.Friend;
import com.fenlalor.brandomania.model.GameTask;
import com.fenlalor.brandomania.model.RegionList;
import com.fenlalor.brandomania.model.SyncData;
import com.fenlalor.brandomania.model.TasksList;
import com.fenlalor.brandomania.util.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

public class RulesTest extends AppTest
{
	private static final String US = "abcdefghijklmnopqrstuvwxyz";
	private static final String RU = "абвгдеёжзиклмнопрстуфхцшщъыьэюя";

	@Test
	public void keyboardHoldsAnswerFromItsPool() throws Exception
	{
		// Set only if some filler key is a digit, which shows that the digit pool is used for
		// Latin answers that contain a digit.
		boolean digitAdded = false;
		for (int i = 0; i < 50; i++)
		{
			// Cycles through three cases: a Cyrillic answer, a Latin answer with a digit, and
			// Latin answers of 3 to 12 letters, since i % 10 gives 0 to 9.
			String answer = i % 3 == 0 ? "вэкжа" : i % 3 == 1 ? "sargra1" : "zyxwvutsrqpo".substring(0, 3 + i % 10);
			String pool = i % 3 == 0 ? RU : i % 3 == 1 ? US + "0123456789" : US;
			GameTask t = new GameTask();
			t.correct_answer = answer;
			t.generateKeyboard();
			String keys = t.keyboard;
			// The keyboard always has 12 keys, even when the answer itself is 12 letters long.
			assertEquals(12, keys.length());
			// every answer letter has its own key
			StringBuilder left = new StringBuilder(keys);
			for (char c : answer.toCharArray())
			{
				// Each answer letter uses up one key, so a repeated letter needs a repeated key.
				int k = left.indexOf(String.valueOf(c));
				assertTrue(answer + " on " + keys, k >= 0);
				left.setCharAt(k, ' ');
			}
			// After the answer's letters are removed, every remaining filler key must come from
			// the answer's pool.
			for (char c : left.toString().replace(" ", "").toCharArray())
			{
				assertTrue(keys, pool.indexOf(c) >= 0);
				digitAdded |= Character.isDigit(c);
			}
			// slots hold the keys in pool order
			assertPermutation(t.buttonPos);
			char[] bySlot = new char[12];
			// buttonPos[k] is the slot of key k. Inverting it lists the keys in slot order.
			for (int k = 0; k < 12; k++) bySlot[t.buttonPos[k]] = keys.charAt(k);
			// Slots must be in ascending pool order. Equal letters may sit next to each other.
			for (int s = 1; s < 12; s++) assertTrue(keys, pool.indexOf(bySlot[s - 1]) <= pool.indexOf(bySlot[s]));
			t.randomPosition();
			assertPermutation(t.buttonPos);
			t.generateKeyboard();
			// Regenerating gives the same keyboard string as before, even after randomPosition().
			assertEquals(keys, t.keyboard);
		}
		assertTrue(digitAdded);
	}

	private static void assertPermutation(int[] pos)
	{
		// Sorts a copy and checks that it equals 0..11, which proves that each of the 12 slots is
		// used exactly once.
		int[] s = pos.clone();
		Arrays.sort(s);
		for (int k = 0; k < 12; k++) assertEquals(k, s[k]);
	}

	@Test
	public void pagesCoverPackOnce()
	{
		load();
		TasksList pack = mgr().getLevels().get(0);
		assertEquals(24, pack.getPackSize());
		Set<String> seen = new HashSet<String>();
		// Pages hold 20 logos, so the second page, starting at 20, gets the remaining 4.
		assertEquals(20, pack.getLogoSublist(0, 20).size());
		assertEquals(4, pack.getLogoSublist(20, 20).size());
		for (int p = 0; p < 2; p++)
			for (GameTask t : pack.getLogoSublist(p * 20, 20)) assertTrue(seen.add(t.name));
		// The two pages together give 24 distinct names, and every logo of the pack appears among
		// them.
		for (GameTask t : pack.logos) assertTrue(seen.contains(t.name));
	}

	@Test
	public void regionFollowsStoredChoiceThenDeviceLocale()
	{
		RegionList regions = mgr().getRegionList();
		setDeviceLocale(new Locale("en", "GB"));
		// With no stored choice, an en-GB device selects index 1. An unmatched locale such as
		// ja-JP falls back to 0.
		assertEquals(1, regions.getSelectedIndex());
		setDeviceLocale(new Locale("ja", "JP"));
		assertEquals(0, regions.getSelectedIndex());
		setDeviceLocale(new Locale("de", "AT"));
		// An Austrian German locale selects the German region.
		assertEquals("Deutschland", regions.get(regions.getSelectedIndex()).name);
		// A stored choice then overrides any device locale.
		regions.setSelectedIndex(7);
		setDeviceLocale(new Locale("en", "GB"));
		assertEquals(7, regions.getSelectedIndex());
	}

	private static void setDeviceLocale(Locale l)
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Configuration conf = res.getConfiguration();
		conf.locale = l;
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	@Test
	public void coinsHintsBombsUnlockAndSaveCounter() throws Exception
	{
		GameManager m = mgr();
		m.addCoins(250);
		m.productReturned(Const.STORE_COINS_100);
		// Buying removes 100 from the balance. The stored total stays 250 and the spent counter is
		// 100, so the balance is the total minus what was spent.
		assertEquals(150, m.getCoinsCount());
		assertEquals(250, prefs().getInt(GameManager.KEY_COINS_COUNT, 0));
		assertEquals(100, prefs().getInt(GameManager.KEY_COINS_COUNT_SPENDED, 0));

		assertEquals(3, m.getHintCount());
		assertEquals(3, m.getBombCount());
		m.addHint(5);
		m.addHintsUsed(2);
		m.addBomb(5);
		m.addBombsUsed(1);
		// Starting from 3 of each: hints are 3 + 5 - 2 = 6 and bombs are 3 + 5 - 1 = 7.
		assertEquals(6, m.getHintCount());
		assertEquals(7, m.getBombCount());

		m.setNeedSave(true, false);
		m.setNeedSave(true, false);
		// Two requests and one release still leave a save pending. Passing true as the second
		// argument clears it.
		m.setNeedSave(false, false);
		assertTrue(m.getNeedSave());
		m.setNeedSave(false, true);
		assertFalse(m.getNeedSave());

		assertFalse(m.getLevelUnlock(3));
		m.setLevelUnlock(3, true);
		// Dropping the singleton makes the next mgr() read from the preferences, so the unlock of
		// pack 3 must have been stored and pack 4 must stay locked.
		setStatic(GameManager.class, "instance", null);
		assertTrue(mgr().getLevelUnlock(3));
		assertFalse(mgr().getLevelUnlock(4));
	}

	@Test
	public void offerOncePerThirtyGuessed() throws Exception
	{
		load();
		GameManager m = mgr();
		assertEquals(ActivityBase.DialogType.TYPE_NONE, m.getAdType());
		guess(29);
		assertEquals(ActivityBase.DialogType.TYPE_NONE, m.getAdType());
		// claimed rewards are not offered again
		m.addFBCoins();
		m.addTWCoins();
		guess(30);
		assertEquals(ActivityBase.DialogType.TYPE_RATE, m.getAdType());
		// An offer is given once, so the second call returns none.
		assertEquals(ActivityBase.DialogType.TYPE_NONE, m.getAdType());
		// a count already at 30 when the app starts offers nothing
		setStatic(GameManager.class, "instance", null);
		// After a restart, the count is already at 30 when loading, so crossing 30 is not seen
		// again and no offer is made.
		load();
		assertEquals(30, mgr().totalGuessedCount());
		assertEquals(ActivityBase.DialogType.TYPE_NONE, mgr().getAdType());
	}

	private static void guess(int total)
	{
		int n = 0;
		// Walks the seven regular packs in order and marks the first `total` logos. n keeps
		// counting past total, but nothing more is marked.
		for (TasksList pack : mgr().levels.subList(0, 7))
			for (GameTask t : pack.logos)
				if (n++ < total) mgr().setLogoGuessed(t.name, false);
	}

	@Test
	public void progressRoundTrip() throws Exception
	{
		load();
		GameManager m = mgr();
		m.me = new Friend();
		m.me.id = "p1";
		TasksList l1 = m.levels.get(0);
		TasksList l4 = m.levels.get(3);
		// Marks three logos of the first pack as guessed, with logo coin values 1, 2 and 3.
		int[] at = { 0, 5, 23 };
		for (int i = 0; i < 3; i++)
		{
			m.setLogoGuessed(l1.logos.get(at[i]).name, false);
			m.setCoinsForLogo(l1.logos.get(at[i]).name, i + 1);
		}
		m.setLevelUnlock(3, true);
		m.setLogoGuessed(l4.logos.get(2).name, false);
		m.setCoinsForLogo(l4.logos.get(2).name, 2);
		// Pack index 4 is still locked, so this guess is not saved and the restored total is 3 + 1
		// = 4.
		m.setLogoGuessed(m.levels.get(4).logos.get(0).name, false);
		m.addCoins(120);
		// Leaves 120 - 20 = 100 coins. Hints end at 3 + 2 - 1 = 4 and bombs at 3 - 2 = 1.
		m.addCoins(-20);
		m.addHint(2);
		m.addHintsUsed(1);
		m.addBombsUsed(2);
		m.addScore(40);

		SyncData d = Utils.getSyncData(m.saveProgressToJSON());
		// locked paid packs are left out
		assertEquals(new HashSet<String>(Arrays.asList("L1", "L2", "L4")), d.user_data.keySet());
		// Adds entries under keys the save did not produce. The checks below expect the restored
		// progress to match what was saved regardless.
		d.user_data.put("X", "AA==");
		d.user_data.put("L0", "Aw==");
		d.user_data.put("L9x", "A");
		d.user_data.put("P9", "Aw==");

		// a new install gets it back
		prefs().edit().clear().commit();
		setStatic(GameManager.class, "instance", null);
		load();
		m = mgr();
		m.syncWithData(d);
		for (int i = 0; i < 3; i++)
		{
			assertTrue(m.isLogoGuessed(l1.logos.get(at[i]).name));
			assertEquals(i + 1, m.getCoinsForLogo(l1.logos.get(at[i]).name));
		}
		assertEquals(2, m.getCoinsForLogo(l4.logos.get(2).name));
		assertEquals(4, m.totalGuessedCount());
		assertTrue(m.getLevelUnlock(3));
		assertFalse(m.getLevelUnlock(4));
		assertEquals(100, m.getCoinsCount());
		assertEquals(4, m.getHintCount());
		assertEquals(1, m.getBombCount());
		assertEquals(40, m.getScore());
	}

	/** Selects the region and loads its packs as the intro does. */
	private static void load()
	{
		GameManager m = mgr();
		m.getRegionList().setSelectedIndex(m.getRegionList().getSelectedIndex());
		m.loadLevels();
	}

	private static android.content.SharedPreferences prefs()
	{
		// The same preference file that GameManager stores coins and unlocks in.
		return RuntimeEnvironment.getApplication().getSharedPreferences("logoquiz2.prefs", Context.MODE_PRIVATE);
	}
}
