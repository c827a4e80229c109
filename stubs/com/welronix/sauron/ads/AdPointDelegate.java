/* Stand-in for Sauron's AdPointDelegate: what an ad point tells its owner, on the engine thread. */
package com.welronix.sauron.ads;

public interface AdPointDelegate {
	void adDidReceiveAd(AdPoint adPoint);

	/** All adapters failed. delay[0] is the retry delay in seconds (may be changed); true retries after it. */
	boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint adPoint, float[] delay);

	void adWillShowModalView(AdPoint adPoint);

	void adDidShowModalView(AdPoint adPoint);

	void adWillHideModalView(AdPoint adPoint);

	void adDidHideModalView(AdPoint adPoint);

	void adClicked(AdPoint adPoint);
}
