/*
 * Robolectric tests of the login screen. They cover guest entry with no coins, Facebook sign-in
 * that grants 100 coins on the first connect only, and the update offer shown when the settings
 * server reports a newer version. Tests that check for the update dialog use launchAfterSettings,
 * because that check needs the settings before the intro routes.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gameserver.GameServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest
{
	@Test
	public void guestOpensMainMenu() throws Exception
	{
		ViewGroup root = launchAfterSettings().findViewById(R.id.root);
		// Same version as the manifest's: no update offer.
		assertNull(dialog());
		// The last child of the login root is the guest entry, which opens the menu without
		// signing in.
		assertTrue(root.getChildAt(root.getChildCount() - 1).performClick());
		assertTrue(next() instanceof ActivityMain);
		assertEquals(0, mgr().getCoinsCount());
	}

	@Test
	public void connectSignsInAndGrantsLoginCoinsOnce() throws Exception
	{
		Activity login = launch();
		// No player in the graph: sign-in is cancelled and the player stays here.
		click(login, R.id.llConnectFB);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		fillGraph();
		click(login, R.id.llConnectFB);
		Activity main = next();
		assertTrue(main instanceof ActivityMain);
		// The coin count is read only after the menu's pause overlay is gone, when the grant is
		// shown.
		waitFor(() -> main.findViewById(R.id.framePause).getVisibility() == View.GONE);
		assertEquals("100", ((TextView) main.findViewById(R.id.txtCoinsCount)).getText().toString());
		// A second connect from a fresh login screen still opens the menu, but the 100 coins are
		// not granted again.
		click(Robolectric.buildActivity(ActivityLogin.class).setup().get(), R.id.llConnectFB);
		assertTrue(next() instanceof ActivityMain);
		assertEquals(100, mgr().getCoinsCount());
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception
	{
		// The settings server now reports a version above the manifest's, so the login screen
		// offers the update, and its button opens the app's store listing.
		GameServer.setLatestVersion("2.0");
		Activity login = launchAfterSettings();
		Dialog d = dialog();
		assertEquals(login.getString(R.string.newversionavailable), ((TextView) d.findViewById(R.id.txtMessage)).getText().toString());
		assertTrue(d.findViewById(R.id.btnUnlock).performClick());
		assertEquals("market://details?id=com.fenlalor.brandomania",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	/** Like launch(), but the intro routes only once the settings have arrived. */
	private static Activity launchAfterSettings() throws Exception
	{
		// The intro's 2 s delay starts at setup; idling the looper only after the settings land
		// makes the routing run with them present.
		Robolectric.buildActivity(ActivityIntro.class).setup();
		waitFor(() -> mgr().data.latest_version != null);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return next();
	}
}
