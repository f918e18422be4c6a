/*
 * Tests the settings, region and stats screens through the real navigation and list rows. Child 0
 * of each llMain appears to be a header, so row(a, i) for i from 1 onward picks the items in
 * order. The settings test reaches settings from a guest login, checks each row's target, and
 * follows the Facebook log in and log out back to the login screen. The region test confirms a
 * switch through a dialog. The stats test reads six values before and after a confirmed reset.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest
{
	private static View row(Activity a, int i)
	{
		return ((ViewGroup)a.findViewById(R.id.llMain)).getChildAt(i);
	}

	@Test
	public void settingsRowsAndFacebookLogout() throws Exception
	{
		ActivityLogin login = (ActivityLogin)launch();
		waitFor(() -> mgr().data.feedback != null);
		login.loginGuest(null);
		Activity main = next();
		click(main, R.id.btnSettings);
		Activity s = next();
		String[] names = { "Sound", "Region", "Stats", "Rate the app", "Feedback", "Facebook" };
		// Rows 1 to 6 hold the six settings items, in this order.
		for (int i = 0; i < names.length; i++) assertEquals(names[i], text(row(s, i + 1), R.id.txtLevelName));

		Button sound = (Button)row(s, 1).findViewById(R.id.btnStart);
		sound.performClick();
		assertFalse(mgr().isSoundEnabled());
		sound.performClick();
		assertTrue(mgr().isSoundEnabled());

		row(s, 2).performClick();
		assertEquals(ActivityRegion.class.getName(), started().getComponent().getClassName());
		row(s, 3).performClick();
		assertEquals(ActivityStats.class.getName(), started().getComponent().getClassName());
		row(s, 4).performClick();
		// The rate row opens the market listing of the app itself.
		assertEquals("market://details?id=com.fenlalor.brandomania", started().getDataString());
		row(s, 5).performClick();
		assertEquals("mailto:feedback@game-settings.example", started().getDataString());

		fillGraph();
		Button fb = (Button)row(s, 6).findViewById(R.id.btnStart);
		assertEquals("Log in", fb.getText().toString());
		fb.performClick();
		assertEquals("Log out", fb.getText().toString());
		waitFor(() -> mgr().me != null);
		// 30 for the rating, 100 for the login
		assertEquals(130, mgr().getCoinsCount());
		fb.performClick();
		assertFalse(mgr().fb.isAuthorized());
		// Logging out zeroes the coins, finishes settings with RESULT_LOGOFF, and the main screen
		// reacts to that result by returning to login.
		assertEquals(0, mgr().getCoinsCount());
		assertTrue(s.isFinishing());
		assertEquals(ActivityMain.RESULT_LOGOFF, shadowOf(s).getResultCode());
		// Passes the result back to the main screen by hand, as Android would after settings
		// finishes.
		shadowOf(main).receiveResult(s.getIntent(), ActivityMain.RESULT_LOGOFF, null);
		assertTrue(main.isFinishing());
		assertEquals(ActivityLogin.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void regionSwitchResetsProgressAndLoadsPacks() throws Exception
	{
		ActivityRegion r = open(ActivityRegion.class);
		mgr().addCoins(40);
		// Row 8 is the region at index 7. The start button is visible only on the row of the
		// selected region, which is row 1 here.
		View ru = row(r, 8);
		assertEquals("Россия", text(ru, R.id.txtLevelName));
		assertEquals(View.VISIBLE, row(r, 1).findViewById(R.id.btnStart).getVisibility());
		assertEquals(View.INVISIBLE, ru.findViewById(R.id.btnStart).getVisibility());

		ru.performClick();
		// Cancelling keeps the region and the 40 coins.
		dialog().findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog().isShowing());
		assertEquals(0, mgr().getRegionList().getSelectedIndex());
		assertEquals(40, mgr().getCoinsCount());

		ru.performClick();
		// Confirming selects the region, resets the coins, switches the app locale and reloads the
		// packs, whose logo names then carry the "ru_" prefix.
		dialog().findViewById(R.id.btnContinue).performClick();
		assertTrue(r.isFinishing());
		assertEquals(0, mgr().getCoinsCount());
		assertEquals(7, mgr().getRegionList().getSelectedIndex());
		assertEquals("ru", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.toString().substring(0, 2));
		assertTrue(mgr().getLevels().get(0).logos.get(0).name.startsWith("ru_"));

		r = open(ActivityRegion.class);
		assertEquals(View.INVISIBLE, row(r, 1).findViewById(R.id.btnStart).getVisibility());
		// On reopening, the marker has moved from row 1 to row 8.
		assertEquals(View.VISIBLE, row(r, 8).findViewById(R.id.btnStart).getVisibility());
	}

	@Test
	public void statsShowProgressAndResetZeroesIt() throws Exception
	{
		// Opens the game on pack 0, logo 0, and uses one hint and one bomb, which the stats report
		// as 1 and 1.
		ActivityGame g = game(0, 0);
		((Button)ReflectionHelpers.getField(g, "btnHint")).performClick();
		((Button)ReflectionHelpers.getField(g, "btnBomb")).performClick();
		settle();
		mgr().addScore(3);
		mgr().setLogoGuessed(ActivityGame.gameTask.name, false);
		mgr().addCoins(10);
		mgr().setLevelUnlock(2, true);

		ActivityStats st = open(ActivityStats.class);
		// The values are score, coins, unlocked packs, guessed logos, hints used and bombs used.
		// Resetting leaves 2/7 packs open, so the third open pack comes from the unlock of pack 2.
		String[] before = { "3", "10", "3/7", "1/42", "1", "1" };
		String[] after = { "0", "0", "2/7", "0/42", "0", "0" };
		for (int i = 0; i < before.length; i++) assertEquals(before[i], text(row(st, i + 1), R.id.txtStatValue));
		// Row 7 is the reset row, and it acts only after the dialog is confirmed.
		row(st, 7).performClick();
		dialog().findViewById(R.id.btnContinue).performClick();
		for (int i = 0; i < after.length; i++) assertEquals(after[i], text(row(st, i + 1), R.id.txtStatValue));
	}
}
