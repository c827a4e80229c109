/* Stand-in for the AdColony SDK's AdColonyAd: an ad and how its show attempt went. */
package com.jirbo.adcolony;

public class AdColonyAd {
	boolean shown, notShown;

	public boolean shown() {
		return shown;
	}

	public boolean notShown() {
		return notShown;
	}
}
