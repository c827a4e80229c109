/* Stand-in for the NativeX SDK's OnInterstitialDownloadComplete: the answer to fetchInterstitial. */
package com.nativex.monetization.listeners;

public interface OnInterstitialDownloadComplete {
	void downloadComplete(boolean success);
}
