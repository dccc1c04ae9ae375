// Stand-in for Google Mobile Ads (not served by a registry): the listener that AdView calls.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
