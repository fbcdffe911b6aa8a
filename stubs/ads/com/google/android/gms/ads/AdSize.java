/*
 * Stand-in for Google's ad size: only the banner size the screens ask for.
 */
package com.google.android.gms.ads;

public final class AdSize {
	/**
	 * This BANNER carries no size, unlike the library's, which is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
