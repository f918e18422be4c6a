package com.fenlalor.brandomania.core;

public class Settings {
	// Put the service keys here.
	public static final String FlurryAppKey = "YOUR_FLURRY_APP_KEY";
	public static final String TapJoyAppId = "YOUR_TAPJOY_APP_ID";
	public static final String TapJoySecretKey = "YOUR_TAPJOY_SECRET_KEY";

	/** This app's store listing. */
	public static final String StoreLink = "market://details?id=com.fenlalor.brandomania";
}
