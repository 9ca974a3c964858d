// Stand-in for Google Mobile Ads' AdListener: no ad network is served here. Only what the app calls.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
