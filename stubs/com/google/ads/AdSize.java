// Stand-in for the AdMob SDK's banner sizes.
package com.google.ads;

public class AdSize {
	/** Full width, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
