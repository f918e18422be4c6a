// Stand-in for the Google Play store's in-app billing service: every purchase is answered unpaid (cancelled).
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers go to the one observer, on the main thread. Only a test's own call reports a product
 * purchased or refunded.
 */
public class PlayStore {

	public enum State { PURCHASED, CANCELED, REFUNDED }

	public interface Observer {
		void onPurchaseStateChange(String productId, State state);
	}

	private static Observer observer = null;

	public static void setObserver(Observer o) {
		observer = o;
	}

	public static void requestPurchase(String productId) {
		answer(productId, State.CANCELED);
	}

	/** Test only: the store reports the product paid. */
	public static void reportPurchased(String productId) {
		answer(productId, State.PURCHASED);
	}

	/** Test only: the store reports the product refunded. */
	public static void reportRefunded(String productId) {
		answer(productId, State.REFUNDED);
	}

	private static void answer(final String productId, final State state) {
		final Observer o = observer;
		if (o == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				o.onPurchaseStateChange(productId, state);
			}
		});
	}
}
