/*
 * Moves Tapjoy points into the game's coin balance. Whenever an update reports a nonzero total, or
 * points are earned, it asks Tapjoy to spend that amount. Once the spend succeeds, it adds the
 * same amount as coins. The field spent carries the amount from the spend request to its response.
 */
package com.fenlalor.brandomania.util;

import android.content.Context;

import com.fenlalor.brandomania.manager.GameManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class TapjoyPointsListener implements TapjoySpendPointsNotifier , TapjoyEarnedPointsNotifier, TapjoyNotifier {
	Context context;
	GameManager mgr;
	int spent;
	public TapjoyPointsListener( Context c ) {
		mgr = GameManager.getGameManager(c);
	}

	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		mgr.addCoins(spent);
		// Reset so that a later spend response with no new request adds nothing.
		spent = 0;
	}

	@Override
	public void getSpendPointsResponseFailed(String error) {
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// A total of zero skips the spend call.
		if( pointTotal != 0 ) {
			System.out.println("getUpdatePoints " + pointTotal);
			spent = pointTotal;
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints( pointTotal, this);
		}
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	@Override
	public void earnedTapPoints(int pointsEarned) {
		System.out.println("earnedTapPoints " + pointsEarned);
		spent = pointsEarned;
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints( pointsEarned, this);
	}
}
