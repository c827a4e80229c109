/*
 * Shows an Amazon banner through the banner adapter base class. The constructor sets the app key
 * and picks an Amazon banner size from the ad point's maximum size, comparing against dp sizes
 * scaled by screen density. loadAd builds the AdLayout once and then requests through
 * loadFreshBannerAd. The adapter is the layout's listener, turning expand and collapse into click
 * and modal show/hide notifications.
 */
package com.welronix.sauron.ads.adapters;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.BannerAdAdapter;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.welronix.util.Size;

public class AmazonBannerAdapter extends BannerAdAdapter implements AdListener
{
	AdLayout bannerView;
	AdSize bannerSize;
	
	protected AmazonBannerAdapter(Dictionary inConfig, AdPoint inAdPoint) 
	{
		super(inConfig, inAdPoint);
		AdRegistration.setAppKey(inConfig.getString("appID"));
		
		Size size = ((BannerAdPoint)inAdPoint).getMaxBannerSize();
		float density = ConcreteApplication.getConcreteApplication().getResources().getDisplayMetrics().density;
		// Sizes are tested in order against dp values times density. At density 2, a 1500x180 px
		// maximum gives 728x90. A 2100x100 px maximum fails both 90-high sizes and gets 1024x50.
		if (size.width >= (728 * density) && size.height >= (90 * density))
		{
			bannerSize = AdSize.SIZE_728x90;
		}
		else if(size.width >= (600 * density) && size.height >= (90 * density))
		{
			bannerSize = AdSize.SIZE_600x90;
		}
		else if(size.width >= (1024 * density))
		{
			bannerSize = AdSize.SIZE_1024x50;
		}
		else if(size.width >= (320 * density))
		{
			bannerSize = AdSize.SIZE_320x50;
		}
		else
		{
			bannerSize = AdSize.SIZE_300x50;
		}
	}

	@Override
	protected void unloadAd()
	{
		bannerView = null;
	}
	
	@Override
	protected void loadFreshBannerAd() 
	{
		if(bannerView == null)
		{
			loadAd();
		}
		else
		{
			// Each refresh reuses the existing layout with default targeting options.
			bannerView.loadAd(new AdTargetingOptions());
		}
	}

	@Override
	protected void loadAd() 
	{
		if(bannerView == null)
		{
			bannerView = new AdLayout(ConcreteApplication.getConcreteApplication(), bannerSize);
			
			
			float density = ConcreteApplication.getConcreteApplication().getResources().getDisplayMetrics().density;
			// The chosen size's dimensions are scaled to pixels and the view is anchored
			// bottom-centre within a FrameLayout.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int)(bannerSize.getWidth()*density), (int)(bannerSize.getHeight()*density), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			bannerView.setLayoutParams(frameParams);
			bannerView.setListener(this);
			loadFreshBannerAd();
		}

	}

	@Override
	public String getType() {
		return "Amazon";
	}

	@Override
	protected View getView() {
		return bannerView;
	}

	@Override
	public void onAdCollapsed(AdLayout inAdLayout) 
	{
		willHideModalView();
		didHideModalView();
	}

	@Override
	public void onAdExpanded(AdLayout inAdLayout) 
	{
		// Expansion counts as a click and comes before the modal show notifications.
		adClicked();
		
		willShowModalView();
		didShowModalView();
	}

	@Override
	public void onAdFailedToLoad(AdLayout inAdLayout,
			AdError inAdError)
	{
		failedToLoadAd(inAdError, false);
	}

	@Override
	public void onAdLoaded(AdLayout inAdLayout, AdProperties inAdProperties) 
	{
		loadedAd();
	}
}
