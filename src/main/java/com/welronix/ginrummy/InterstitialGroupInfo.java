/*
 * Holds one interstitial group's three timing intervals and its global-timing flag. They are set
 * once in the constructor and only read afterwards, and they match the timing fields of the
 * explicit-timing form of InterstitialAdPointInfo.
 */
package com.welronix.ginrummy;

public class InterstitialGroupInfo
{
	private int firstTimeInterval;
	private int startAppTimeInterval;
	private int timeInterval;
	private boolean globalTimingEnabled;
	
	public InterstitialGroupInfo(int firstTimeInterval, int startAppTimeInterval, int timeInterval, boolean globalTimingEnabled)
	{
		this.firstTimeInterval = firstTimeInterval;
		this.startAppTimeInterval = startAppTimeInterval;
		this.timeInterval = timeInterval;
		this.globalTimingEnabled = globalTimingEnabled;
	}
	
	
	public int getFirstTimeInterval()
	{
		return firstTimeInterval;
	}
	
	public int getStartAppTimeInterval()
	{
		return startAppTimeInterval;
	}
	
	public int getTimeInterval()
	{
		return timeInterval;
	}
	
	public boolean isGlobalTimingEnabled()
	{
		return globalTimingEnabled;
	}
	
}
