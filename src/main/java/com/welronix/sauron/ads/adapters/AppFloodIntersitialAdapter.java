/*
 * Shows an AppFlood full-screen ad for the interstitial adapter base class, and a load succeeds
 * whenever the SDK reports a connection. While an ad is on screen, the adapter replaces the SDK's
 * global event delegate with itself and restores the previous one on close. If the app resumes
 * before a close event arrives, the ad is shown again, or treated as closed when there is no
 * connection.
 */
package com.welronix.sauron.ads.adapters;

import com.appflood.AppFlood;
import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;

import org.json.JSONObject;

public class AppFloodIntersitialAdapter extends InterstitialAdAdapter implements AppFlood.AFEventDelegate
{
	/**
	 * Holds the delegate that was set before this ad was shown. It is null until the first show,
	 * and while null onClose leaves the delegate as it is.
	 */
	private AppFlood.AFEventDelegate previousEventDelegate = null;
	
	protected AppFloodIntersitialAdapter(Dictionary inConfig, AdPoint inAdPoint) 
	{
		super(inConfig, inAdPoint, true);
		AppFlood.initialize(ConcreteApplication.getConcreteApplication(), inConfig.getString("appKey"), inConfig.getString("secretKey"), 255);
	}

	@Override
	public void onClick(JSONObject inJSON)
	{
 		adClicked();
	}

	@Override
	public void onClose(JSONObject inJSON) 
	{
		// Ends the resume watch started by showInterstitial before sending the hide notifications
		// and restoring the saved delegate.
		stopListeningForAppResume();
		willHideModalView();
		didHideModalView();
		
		if (previousEventDelegate != null)
			AppFlood.setEventDelegate(previousEventDelegate);
	}

	@Override
	public void onFinish(boolean inSuccess, int inBytesLoaded) 
	{
	}

	@Override
	protected void resumedBeforeClose()
	{
		if (AppFlood.isConnected())
			AppFlood.showFullScreen(ConcreteApplication.getConcreteApplication());
		else
			onClose(null);
	}
	
	@Override
	protected void showInterstitial()
	{
		if (!AppFlood.isConnected())
		{
			Sauron.logV("CS AppFloodInterstitial: showInterstitial called when no interstitial ready!");
			// Doing all the will and did calls so that it doesn't hang up.
			willShowModalView();
			didShowModalView();
			willHideModalView();
			didHideModalView();
		}
		else
		{
			// Saved before this adapter takes over, so onClose can hand event delivery back.
			previousEventDelegate = AppFlood.getEventDelegate();
			AppFlood.setEventDelegate(this);
			
			willShowModalView();
			AppFlood.showFullScreen(ConcreteApplication.getConcreteApplication());
			didShowModalView();
			
			// Lets resumedBeforeClose run if the app comes back without a close event.
			listenForAppResume();
		}
	}

	@Override
	protected void loadAd() 
	{
		if (!AppFlood.isConnected())
			failedToLoadAd(null, false);
		else
			loadedAd();
	}

	@Override
	public String getType()
	{
		return "AppFloodInterstitial";
	}
}
