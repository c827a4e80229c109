/*
 * Shows an AdMob banner through the banner adapter base class. The constructor picks one AdMob
 * size from the configured size, or from the ad point's maximum banner size. loadAd builds the
 * AdView once and hands off to loadFreshBannerAd, which sends each request with targeting from
 * UserInfoHelper. The view's listener turns SDK events into loaded, failed, clicked and modal
 * show/hide notifications. Static helpers provide request targeting, also used by the interstitial
 * adapter, and a cached MD5 device hash.
 */
package com.welronix.sauron.ads.adapters;

import android.location.Location;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.UserInfoHelper;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.BannerAdAdapter;
import com.welronix.sauron.ads.BannerAdPoint;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.welronix.util.Size;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AdMobAdapter extends BannerAdAdapter
{
	private AdSize adSize;
	private String publisherID;
	private AdView adMobAd;
	/**
	 * Static, so once computed the hash is shared by every adapter for the rest of the process.
	 */
	private static String deviceHash = null;
	/**
	 * Time of the last counted click in ms. It starts at 0, so the first click always counts.
	 */
	private long lastClick;

	protected AdMobAdapter(Dictionary inConfig, AdPoint inAdPoint) 
	{
		super(inConfig, inAdPoint);
		publisherID = inConfig.getString("key");
		
		Size configuredSize =  inConfig.getSize("adSize", null);
		
		int adWidth, adHeight;
		if(configuredSize != null)
		{
			adWidth = (int)configuredSize.width;
			adHeight = (int)configuredSize.height;
		}
		else
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			ConcreteApplication.getConcreteApplication().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Converts the ad point's pixel size to density-independent units, which the
			// thresholds below use. For example, 1080x300 px at density 3.0 gives 360x100.
			float scale = 1.0f / displayMetrics.density;
			
			Size bannerSize = ((BannerAdPoint)inAdPoint).getMaxBannerSize();
			adWidth = (int)(bannerSize.width * scale);
			adHeight = (int)(bannerSize.height * scale);
		}
		
		// The first match wins, so medium rectangle is preferred over leaderboard: 1024x300 picks
		// MEDIUM_RECTANGLE, while 360x100 fails every test and gets BANNER.
		if(adWidth >= 300 && adHeight >= 250)
		{
			adSize = AdSize.MEDIUM_RECTANGLE;
		}
		else if(adWidth >= 728 && adHeight >= 90)
		{
			adSize = AdSize.LEADERBOARD;
		}
		else if(adWidth >= 468 && adHeight >= 60)
		{
			adSize = AdSize.FULL_BANNER;
		}
		else
		{
			adSize = AdSize.BANNER;
		}
	}

	static String getAdMobDeviceID() {
		if(deviceHash == null) {
			String id = Settings.Secure.getString(ConcreteApplication.getConcreteApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
			// If the result is null, then we are on the emulator, so we hash a fixed placeholder string instead.
			String hash = md5Hash(id == null ? "emulator" : id);
			if(hash == null) return null;
			// Upper-cased with a fixed locale so the ID does not depend on the device language.
			deviceHash = hash.toUpperCase(Locale.US);
		}
		return deviceHash;
	}

	private static String md5Hash(String inContents)
	{
		if(inContents == null || inContents.length() <= 0)
			return null;

		String result = null;
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");        
			digest.update(inContents.getBytes(),0,inContents.length());
			// %032X restores the leading zeros that BigInteger drops, keeping the result at 32 hex
			// digits.
			result = String.format("%032X", new BigInteger(1, digest.digest()));
		} 
		catch (NoSuchAlgorithmException e)
		{
			result = inContents.substring(0, 32);
		}

		return result;
	}
	
	@Override
	protected void unloadAd()
	{
		// Dropping the view makes the next loadFreshBannerAd build a new one through loadAd.
		adMobAd = null;
	}

	@Override
	protected void loadFreshBannerAd() {
		// With no view yet, loadAd creates one and calls back here, so the request is sent once
		// the view exists.
		if(adMobAd == null) {
			loadAd();
		} else {
			Sauron.logV("CS AdMob: Sending a request");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			setupRequestWithUserInfo(adRequestBuilder);
			
			adMobAd.loadAd(adRequestBuilder.build());
		}
	}

	public static void setupRequestWithUserInfo(
			AdRequest.Builder inBuilder) {
		if(UserInfoHelper.getGender() != null) 
		{
			// The match is case-insensitive, and any value other than male is sent as female.
			if(UserInfoHelper.getGender().toLowerCase().equals("male"))
			{
				inBuilder.setGender(AdRequest.GENDER_MALE);
			}
			else
			{
				inBuilder.setGender(AdRequest.GENDER_FEMALE);
			}
		}
		
		if(UserInfoHelper.getBirthdayAsDate() != null) 
		{
			inBuilder.setBirthday(UserInfoHelper.getBirthdayAsDate());
		}
		
		String interests = UserInfoHelper.getInterests();
		
		if(interests != null) {
			
			// Splits on commas only, so spaces after commas stay in the keywords: "golf, chess"
			// adds "golf" and " chess".
			String[] iArray = interests.split(",");
			
			for(String i : iArray) {
				
				inBuilder.addKeyword(i);
			}
			
		}
		
		Location location = UserInfoHelper.getLocation();
		
		if(location != null) 
		{
			inBuilder.setLocation(location);
		}
	}

	@Override
	protected void loadAd() {
		if(adMobAd == null)
		{
			adMobAd = new AdView(ConcreteApplication.getConcreteApplication());
			adMobAd.setAdSize(adSize);
			adMobAd.setAdUnitId(publisherID);
			
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(0, 0);
			adMobAd.setLayoutParams(rp);

			adMobAd.setAdListener(new AdListener() {
			      	@Override
			      	public void onAdLoaded() {
			      		Sauron.logV("CS AdMob: Did receive ad");
			      	loadedAd();
			      	}
			    	@Override
			    	public void onAdFailedToLoad(int code) {
			    		Sauron.logV("CS AdMob: Did fail to receive ad");
			    		failedToLoadAd(code, false);
					}
					@Override
					public void onAdOpened() {
						Sauron.logV("CS AdMob: onAdOpened");
						// This callback and onAdLeftApplication both report clicks, and doAdClick
						// merges those that come within a second of each other.
						doAdClick();
						
						willShowModalView();
						didShowModalView();
					}
					
					@Override
					public void onAdClosed() {
						Sauron.logV("CS AdMob: onAdClosed");
						willHideModalView();
						didHideModalView();
					}
					
					@Override
					public void onAdLeftApplication() {
						doAdClick();
					}
			});
			
			loadFreshBannerAd();
		}
	}

	@Override
	public View getView() {
		return adMobAd;
	}

	@Override
	public String getType() {
		return "AdMob";
	}
	
	/**
	 * Debounces clicks: a call 1000 ms or less after the last counted click is ignored.
	 */
	private void doAdClick() {
		long time = System.currentTimeMillis();
		if(time - lastClick > 1000) {
			adClicked();
			lastClick = time;
		}
	}
}
