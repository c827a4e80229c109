/*
 * Adapts the AdColony video SDK to the interstitial adapter base class. The first adapter built
 * configures the SDK once per process, passing every AdColony zone found across all ad points in
 * the Sauron config. Each adapter then holds one zone and one video ad. loadAd either reports the
 * ad ready at once or registers the adapter as its own LoadAdListener, whose callbacks count
 * checks against the timeout. SDK callbacks drive the base class's will/did show and hide
 * notifications, and a shown ad is dropped so the next load builds a new one.
 */
package com.welronix.sauron.ads.adapters;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.sauron.ads.LoadAdListener;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.analytics.Analytics;
import com.welronix.system.analytics.concrete.AppInstanceInfo;
import com.welronix.util.Dictionary;
import com.welronix.util.PropertyListFetcher;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.util.ArrayList;
import java.util.List;

public class AdColonyAdapter extends InterstitialAdAdapter implements LoadAdListener, AdColonyAdListener
{
	/**
	 * Static, so it is shared by all instances and the SDK is configured only once per process.
	 */
	private static boolean adColonyConfigured = false;
	/**
	 * Registered once at class load, so the SDK is paused and resumed along with the application.
	 */
	static
	{
		ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable()
		{
			public void run()
			{
				AdColony.pause();
			}
		});
		
		ConcreteApplication.getConcreteApplication().runBeforeResume(new Runnable()
		{
			public void run()
			{
				AdColony.resume(ConcreteApplication.getConcreteApplication());
			}
		});
	}
	
	private String zoneID;
	private AdColonyVideoAd ad;
	private int timeout, timeoutCounter;
	
	protected AdColonyAdapter(Dictionary inConfig, AdPoint inAdPoint) 
	{
		super(inConfig, inAdPoint, true);
		
		if (!adColonyConfigured)
			configureAdColony(inConfig);
		
		// Sample mode uses fixed IDs. Otherwise the zone comes from this adapter's own config, and
		// if that key is absent zoneID stays null and loadAd fails at once.
		if (Sauron.shouldLoadSampleAds()) 
		{
			zoneID = "YOUR_ADCOLONY_ZONE_ID";
		} 
		else if (adColonyConfigured) 
		{
			zoneID = inConfig.getString("zoneID");
		}
		
		// Number of load checks allowed before giving up. It defaults to 10 when the key is
		// missing or cannot be converted.
		timeout = PropertyListFetcher.convertToInt(inConfig.get("timeout"), 10);
	}
	
	private void configureAdColony(Dictionary inConfig) 
	{
		if (!adColonyConfigured)
		{
			// Set before any early return, so a missing appID or config still blocks any later
			// configure attempt.
			adColonyConfigured = true;
			
			AppInstanceInfo.StoreType store = AppInstanceInfo.getStore();
			// Any store other than Amazon is reported to the SDK as Google.
			if (store != AppInstanceInfo.StoreType.AMAZON) 
			{
				store = AppInstanceInfo.StoreType.GOOGLE;
			}
			
			String storeString = store.getStoreName();
			
			String appIdentifier = String.format("version:%s,store:%s", ConcreteApplication.getConcreteApplication().getVersionName(), storeString);
			
			if (Sauron.shouldLoadSampleAds()) 
			{
				AdColony.configure(ConcreteApplication.getConcreteApplication(), appIdentifier, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
			} 
			else 
			{
				String appID = inConfig.getString("appID");
				
				if (appID == null) 
				{
					return;
				}
				
				Dictionary config = Sauron.getConfig();
				
				if(config == null)
				{
					return;
				}
				
				Dictionary adPointMap = config.getDictionary("adPoints", true);
				
				List<String> zones = new ArrayList<String>();
				
				// Walks adPoints, then each point's configs list, then each config dictionary. It
				// keeps the zoneID of every entry whose type matches this adapter's, without
				// duplicates, so two ad points both using zone Z add Z once. Ad points without
				// configs and list items that are not dictionaries are skipped.
				for (String adPoint : adPointMap.keySet()) 
				{
					Dictionary point = adPointMap.getDictionary(adPoint, false);
					if(point == null)
						continue;
					List configs = point.getList("configs");
					
					if(configs == null)
						continue;
					
					for(Object inConfigsObject : configs)
					{
						if(inConfigsObject instanceof Dictionary)
						{
							Dictionary localConfig = (Dictionary)inConfigsObject;
							
							for(String configId : localConfig.keySet())
							{
								Dictionary confDict = localConfig.getDictionary(configId);
								
								if(confDict.getString("type", "").equals(getType()))
								{
									String zoneIDLocal = confDict.getString("zoneID", null);
									if(zoneIDLocal != null && !zones.contains(zoneIDLocal))
									{
										zones.add(zoneIDLocal);
									}
								}
							}
						}
					}
					
				}
				
				AdColony.configure(ConcreteApplication.getConcreteApplication(), appIdentifier, appID, zones.toArray(new String[zones.size()]));
			}
		}
	}

	@Override
	protected void showInterstitial() 
	{
		willShowModalView();
		
		if (ad != null) 
		{
			ad.show();
		}
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd inAd) 
	{
		// An ad that never showed gets a did-show here, so the hide pair that follows is still
		// preceded by a show notification.
		if (ad == null || ad.notShown())
			didShowModalView();
		
		willHideModalView();
		didHideModalView();
		
		// A shown ad is spent, and clearing it makes the next loadAd create a new AdColonyVideoAd.
		// An ad that was not shown is kept for reuse.
		if (ad != null && ad.shown()) 
		{
			ad = null;
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd inAd) 
	{
		didShowModalView();
	}

	@Override
	protected void loadAd() {
		
		if (zoneID == null) {
			
			failedToLoadAd(new RuntimeException("Zone ID or App ID not supplied."), true);
		} else {
			
			if (ad == null) {
				
				ad = new AdColonyVideoAd(zoneID).withListener(this);
			}
			
			if(ad.isReady()) {
				
				loadedAd();
			} else {
				
				// The ad is not ready yet, so the count restarts and readiness is checked through
				// this adapter's LoadAdListener callbacks.
				timeoutCounter = 0;
				listenForLoad(this, 1000);
			}
			
		}
	}

	@Override
	public boolean isAdLoaded() {
		return ad != null && ad.isReady();}

	
	@Override
	public boolean shouldNotifyAdLoaded() 
	{
		// Resets the count once the load is reported, so the next load starts from zero.
		timeoutCounter = 0;
		return true;
	}
	
	@Override
	public boolean shouldContinueChecking() 
	{
		// Pre-increment with timeout 10: checks 1 to 9 return true, and the tenth reports a
		// timeout failure. A null ad fails on the first check.
		if(ad != null && ++timeoutCounter < timeout)
		{
			return true;
		}
		
		
		timeoutCounter = 0;
		super.failedToLoadAd(new RuntimeException("The ad failed to load in a timely manner."), false);
		return false;
	}
	
	@Override
	protected boolean isAvailableForOverride(boolean inTimeout) 
	{
		boolean available = ad != null && ad.isReady(); 
		// When asked about a load that timed out, a ready ad is still offered, and the event is
		// logged to analytics.
		if(available && inTimeout)
		{
			Analytics.logEvent("AdColony - Ad Shown After Failure");
		}
		return available;
	}
	
	@Override
	protected boolean shouldOverrideCurrentAdIfAvailable()
	{
		return true;
	}
	
	@Override
	public String getType() {
		return "adcolony";
	}
}
