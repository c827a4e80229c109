/*
 * Loads and shows an AdMob interstitial for the interstitial adapter base class. Each loadAd
 * builds a new InterstitialAd with targeting from AdMobAdapter. Its listener maps SDK events to
 * loaded, failed, clicked and modal show/hide notifications.
 */
package com.welronix.sauron.ads.adapters;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAdapter extends InterstitialAdAdapter {
	
	private InterstitialAd adMobAd;
	
	private final String adUnitID;
	
	protected AdMobInterstitialAdapter(Dictionary inConfig, AdPoint inAdPoint) {
		super(inConfig, inAdPoint);
		
		adUnitID = inConfig.getString("key");
		
	}
	
	@Override
	protected void showInterstitial() {
		
		// Only show the interstitial if it is loaded. onAdOpened reports the show.
		if(adMobAd != null && adMobAd.isLoaded()) {
			adMobAd.show();
		} else {
			Sauron.logV("CS AdMob Interstitial: showInterstitial called when no interstitial ready!");
			// Doing all the will and did calls so that it doesn't hang up.
			willShowModalView();
			didShowModalView();
			willHideModalView();
			didHideModalView();
		}
	}
	
	@Override
	protected void loadAd() {
		Sauron.logV("CS AdMob Interstitial: Load Ad");
		if(adUnitID == null) {
			// With no ad unit configured, the load fails right away with no cause and no request
			// is sent.
			super.failedToLoadAd(null, true);
			return;
		}
		
		if(adMobAd != null) {
			// Detaching the old ad's listener keeps its late callbacks from reaching this adapter
			// once that ad is replaced.
			adMobAd.setAdListener(null);
		}
		
		adMobAd = new InterstitialAd(ConcreteApplication.getConcreteApplication());
		adMobAd.setAdUnitId(adUnitID);
		adMobAd.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				Sauron.logV("CS AdMob Interstitial: Receive ad");
				loadedAd();
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Sauron.logV("CS AdMob Interstitial: Failed to recieve ad");
				failedToLoadAd(errorCode, false);
			}
			
			@Override
			public void onAdOpened() {
				Sauron.logV("CS AdMob Interstitial: Ad Opened");
				willShowModalView();
				didShowModalView();
			}
			
			@Override
			public void onAdClosed() {
				Sauron.logV("CS AdMob Interstitial: Ad Closed");
				willHideModalView();
				didHideModalView();
			}
			
			@Override
			public void onAdLeftApplication() {
				Sauron.logV("CS AdMob Interstitial: Leave application");
				// Only leaving the application counts as a click here. Opening the ad only sends
				// the modal show notifications.
				adClicked();
			}
		});
		
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		AdMobAdapter.setupRequestWithUserInfo(adRequestBuilder);
		
		adMobAd.loadAd(adRequestBuilder.build());
	}

	@Override
	public String getType() {
		return "AdMobInterstitial";
	}

}
