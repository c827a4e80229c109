/*
 * Provides an AppFlood banner view to the banner adapter base class. Loading sends no request of
 * its own. When the SDK reports a connection, a new banner view is created and reported loaded at
 * once; otherwise the load fails with no cause. The adapter makes itself the SDK's global event
 * delegate and acts only on clicks.
 */
package com.welronix.sauron.ads.adapters;

import android.view.View;

import com.appflood.AFBannerView;
import com.appflood.AppFlood;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.BannerAdAdapter;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.welronix.util.Size;

import org.json.JSONObject;

public class AppFloodBannerAdapter extends BannerAdAdapter implements AppFlood.AFEventDelegate
{
	private AFBannerView bannerView;
	private int bannerSize;
	
	protected AppFloodBannerAdapter(Dictionary inConfig, AdPoint inAdPoint) 
	{
		super(inConfig, inAdPoint);
		AppFlood.initialize(ConcreteApplication.getConcreteApplication(), inConfig.getString("appKey"), inConfig.getString("secretKey"), 255);
		AppFlood.setEventDelegate(this);
		
		Size max = ((BannerAdPoint)inAdPoint).getMaxBannerSize();
		// Compared against the raw maximum size, with no density scaling.
		if (max.width >= 790.0F && max.height >= 70.0F)
		{
			bannerSize = 16;
		}
		else
		{
			bannerSize = 17;
		}
	}
	
	@Override
	public void onClick(JSONObject inJSON) 
	{
		adClicked();
	}

	@Override
	public void onClose(JSONObject inJSON) 
	{
	}

	@Override
	public void onFinish(boolean inSuccess, int inBytesLoaded) 
	{
	}

	@Override
	protected void unloadAd() 
	{
		bannerView = null;
	}

	@Override
	protected void loadFreshBannerAd() 
	{
		// Every refresh builds a new banner view through loadAd.
		loadAd();
	}

	@Override
	protected void loadAd() 
	{
		if (!AppFlood.isConnected())
		{
			failedToLoadAd(null, false);
		}
		else
		{
			bannerView = new AFBannerView(ConcreteApplication.getConcreteApplication(), bannerSize);
			loadedAd();
		}
	}

	@Override
	public String getType() {
		return "AppFloodBanner";
	}

	@Override
	protected View getView() {
		return bannerView;
	}
}
