// Stand-in for the Tapjoy SDK: a points balance kept in memory, 0 until a test's own call awards points.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	private static final String CURRENCY = "points";
	private static TapjoyConnect instance = null;
	private static int points = 0;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Test only: the player earns points with an offer. */
	public static void awardTapPoints(int amount) {
		points += amount;
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low");
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY, points);
	}
}
