package com.fenlalor.brandomania.manager;

/**
 * Buys coin packs from a store and reports the coins it credits.
 */
public interface BillingManager {

	enum BuyCoins { STORE_COINS_100, STORE_COINS_300, STORE_COINS_1000, STORE_COINS_3500 }

	interface BillingUpdateListener {
		void onCoinsUpdated();
	}

	void init();

	void setUpdateListener(BillingUpdateListener listener);

	void buyCoins(BuyCoins coins);
}
