/* Stand-in for the NativeX SDK's ApplicationInputs: the app's ID and package for MonetizationManager. */
package com.nativex.monetization;

public class ApplicationInputs {
	int appId;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setPackageName(String packageName) {
	}
}
