package com.fenlalor.brandomania.manager;

import android.content.Context;

import com.android.vending.billing.PlayStore;
import com.fenlalor.brandomania.core.Const;

/**
 * Coin packs through Play billing. Coins change only when the store reports a purchase or a
 * refund; those reports arrive on the UI thread, after GameManager exists.
 */
public class GoogleBillingManager implements BillingManager, PlayStore.Observer {
	private Context context;
	private BillingUpdateListener listener = null;

	public GoogleBillingManager(Context context) {
		this.context = context;
	}

	@Override
	public void init() {
		PlayStore.setObserver(this);
	}

	@Override
	public void setUpdateListener(BillingUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void buyCoins(BuyCoins coins) {
		switch (coins) {
			case STORE_COINS_100: PlayStore.requestPurchase(Const.STORE_COINS_100); break;
			case STORE_COINS_300: PlayStore.requestPurchase(Const.STORE_COINS_300); break;
			case STORE_COINS_1000: PlayStore.requestPurchase(Const.STORE_COINS_1000); break;
			case STORE_COINS_3500: PlayStore.requestPurchase(Const.STORE_COINS_3500); break;
		}
	}

	@Override
	public void onPurchaseStateChange(String productId, PlayStore.State state) {
		GameManager mgr = GameManager.getGameManager(context);
		if (state == PlayStore.State.PURCHASED) {
			mgr.productPurchased(productId);
		} else if (state == PlayStore.State.REFUNDED) {
			mgr.productReturned(productId);
		} else {
			// a cancelled or refused purchase changes nothing
			return;
		}
		if (listener != null) {
			listener.onCoinsUpdated();
		}
	}
}
