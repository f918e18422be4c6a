/*
 * Tests the item store and the coin store. buy() taps a row's button and idles the looper.
 * Coin-pack purchases are credited only when the PlayStore billing object reports them purchased,
 * and a refund takes them back. The Facebook like reward is paid once. Tapjoy points are taken
 * into coins when the store screen resumes, and pauseResume() drives that by hand through
 * Instrumentation.
 */
package com.fenlalor.brandomania;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

public class StoreTest extends AppTest
{
	/** Taps the button of row i in the store's list. */
	private static void buy(Activity a, int i)
	{
		assertTrue(((ViewGroup) a.findViewById(R.id.llMain)).getChildAt(i).findViewById(R.id.btnStart).performClick());
		ShadowLooper.idleMainLooper();
	}

	private static void pauseResume(Activity a)
	{
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bombsCostCoinsAndTooFewOffersCoinStore() throws Exception
	{
		mgr().addCoins(150);
		Activity a = open(ActivityStore.class);
		// Starting with 150 coins, 10 bombs for 100 leaves 50 coins and 3 + 10 = 13 bombs.
		buy(a, 1); // 10 bombs for 100
		assertEquals("13", text(a, R.id.txtBombCount));
		assertEquals("50", text(a, R.id.txtCoinsCount));
		// With only 50 coins the purchase fails, the bomb count stays 13, and the dialog offers
		// the coin store.
		buy(a, 1);
		assertEquals(13, mgr().getBombCount());
		assertEquals(a.getString(R.string.need_coins), ((TextView) dialog().findViewById(R.id.txtMessage)).getText().toString());
		assertTrue(dialog().findViewById(R.id.btnUnlock).performClick());
		assertEquals(ActivityStoreCoins.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void coinPacksCreditOnlyWhatTheStoreReportsPaid() throws Exception
	{
		Activity a = open(ActivityStoreCoins.class);
		buy(a, 2); // 300 coins: the store answers unpaid
		assertEquals("0", text(a, R.id.txtCoinsCount));
		assertEquals(0, mgr().getCoinsCount());
		// Crediting waits for the billing side to report the purchase, and a refund takes the 300
		// coins back off the display.
		PlayStore.reportPurchased("coins_300");
		ShadowLooper.idleMainLooper();
		assertEquals("300", text(a, R.id.txtCoinsCount));
		PlayStore.reportRefunded("coins_300");
		ShadowLooper.idleMainLooper();
		assertEquals("0", text(a, R.id.txtCoinsCount));
	}

	@Test
	public void freeCoinsForLikeOnceAndForTapjoyPoints() throws Exception
	{
		launch();
		waitFor(() -> mgr().data.facebook != null);
		Activity a = open(ActivityStoreCoins.class);
		buy(a, 6); // like on Facebook
		assertEquals(mgr().data.facebook, started().getDataString());
		// The like row opens the Facebook page from the settings and credits 30 coins. A second
		// tap adds nothing.
		assertEquals("30", text(a, R.id.txtCoinsCount));
		buy(a, 6);
		assertEquals(30, mgr().getCoinsCount());

		TapjoyConnect.awardTapPoints(25);
		pauseResume(a);
		// On resume the 25 awarded points are added to the 30 coins, making 55.
		assertEquals(55, mgr().getCoinsCount());
		final int[] balance = {-1};
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier()
		{
			public void getUpdatePoints(String currencyName, int pointTotal)
			{
				balance[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error)
			{
			}
		});
		// The points balance is back at 0 after crediting, so the next resume leaves the coins at
		// 55.
		assertEquals(0, balance[0]);
		pauseResume(a);
		assertEquals("55", text(a, R.id.txtCoinsCount));
	}
}
