/* Stand-in for Sauron's LoadAdListener: what AdAdapter.listenForLoad polls at its interval. */
package com.welronix.sauron.ads;

public interface LoadAdListener {
	boolean isAdLoaded();

	/** Asked when isAdLoaded is true; true reports the load. Polling then stops. */
	boolean shouldNotifyAdLoaded();

	/** Asked when isAdLoaded is false; false stops polling. */
	boolean shouldContinueChecking();
}
