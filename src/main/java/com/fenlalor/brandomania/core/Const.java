package com.fenlalor.brandomania.core;

public class Const {
	/** This build is the free app; the pro packs stay locked behind the pro app. */
	public static final boolean IS_PRO_APP = false;

	/** Product ids of the coin packs in the store. */
	public static final String STORE_COINS_100 = "coins_100";
	public static final String STORE_COINS_300 = "coins_300";
	public static final String STORE_COINS_1000 = "coins_1000";
	public static final String STORE_COINS_3500 = "coins_3500";
}
