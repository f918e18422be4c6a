/*
 * Tests that progress and region return after a new install through the sync server. The game is
 * played in the UK region while signed in through Facebook, and the test waits for the server's
 * record for "p1" to hold the final save. It then clears both preference files and the manager
 * singleton, signs in again from the US default, and expects the coins, score, region, unlock and
 * guessed logo to be restored. The balance is 100 login coins - 50 + 3 = 53, while the saved total
 * of coins ever received is 103.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.example.gameserver.GameServer;
import com.fenlalor.brandomania.manager.GameManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

public class SyncTest extends AppTest
{
	@Test
	public void progressAndRegionComeBackOnNewInstall() throws Exception
	{
		fillGraph();
		Activity login = launch();
		// plays in the UK packs
		mgr().getRegionList().setSelectedIndex(1);
		mgr().loadLevels();
		click(login, R.id.llConnectFB);
		next();
		String logo = mgr().getLevels().get(0).getLogo(0).name;
		mgr().setLevelUnlock(2, true);
		mgr().addCoins(-50);
		mgr().addScore(3);
		mgr().setLogoGuessed(logo, true);
		mgr().addCoins(3);
		// the last save holds the 100 login coins plus 3 and has ended
		Map<String, String> records = ReflectionHelpers.getStaticField(GameServer.class, "players");
		// Also waits for the manager to report the post as accepted, so that no save is still in
		// flight when the preferences are cleared.
		waitFor(() -> String.valueOf(records.get("p1")).contains("\"coins_total\":103") && mgr().isPostAccepted());

		// a new install on a US device
		mgr().getRegionList().setSelectedIndex(0);
		Context app = RuntimeEnvironment.getApplication();
		// Clears both preference files the app writes, so nothing local survives apart from the
		// server record.
		app.getSharedPreferences("logoquiz2.prefs", 0).edit().clear().commit();
		app.getSharedPreferences("Prefs", 0).edit().clear().commit();
		setStatic(GameManager.class, "instance", null);
		login = launch();
		assertEquals(0, mgr().getRegionList().getSelectedIndex());
		click(login, R.id.llConnectFB);
		Activity main = next();
		TextView coins = (TextView)main.findViewById(R.id.txtCoinsCount);
		waitFor(() -> "53".equals(coins.getText().toString()));
		assertEquals("Score: 3", ((TextView)main.findViewById(R.id.txtScore)).getText().toString());
		// The region is restored from the sync data even though the device started on index 0.
		assertEquals(1, mgr().getRegionList().getSelectedIndex());
		assertTrue(mgr().getLevelUnlock(2));
		// The guessed logo comes from the UK packs, so the restored pack data is the UK set.
		assertTrue(logo.startsWith("uk_"));
		assertEquals(1, mgr().getLogoGuessedForLevel(0));
		assertTrue(mgr().isLogoGuessed(logo));
	}
}
