/* Stand-in for the AdColony SDK's AdColonyAdListener: the callbacks of a show attempt. */
package com.jirbo.adcolony;

public interface AdColonyAdListener {
	void onAdColonyAdStarted(AdColonyAd ad);

	void onAdColonyAdAttemptFinished(AdColonyAd ad);
}
