/*
 * Stand-in for Google's ad request: built and handed to AdView.loadAd, which ignores it.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			// Builds an empty request; the library's Builder also takes keywords and other
			// settings.
			return new AdRequest();
		}
	}
}
