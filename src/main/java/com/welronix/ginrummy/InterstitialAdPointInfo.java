/*
 * Holds the settings for one interstitial ad point, built in one of two forms. One form has a
 * group name, with global timing off and every interval zero. The other has explicit timing values
 * and a null group name. A caller can tell the forms apart by whether getGroupName returns null.
 * After construction only the last displayed time can change, through its setter.
 */
package com.welronix.ginrummy;

public class InterstitialAdPointInfo
{
	private String groupName;
	private boolean globalTimingEnabled;
	private int firstTimeInterval;
	private int startAppTimeInterval;
	private int timeInterval;
	private boolean disregardTiming;
	/**
	 * This is the only field with a setter; all the others are fixed once the constructor has run.
	 */
	private long lastInterstitialDisplayedTime;
	
	//Constructor for when a group name is used
	public InterstitialAdPointInfo(String groupName, boolean disregardTiming, long lastInterstitialDisplayedTime)
	{
		this.groupName = groupName;
		// In the group-name form the timing fields carry no values: global timing is false and the
		// intervals are zero.
		this.globalTimingEnabled = false;
		this.firstTimeInterval = 0;
		this.startAppTimeInterval = 0;
		this.timeInterval = 0;
		this.disregardTiming = disregardTiming;
		this.lastInterstitialDisplayedTime = lastInterstitialDisplayedTime;
	}
	
	//Constructor for when the timing values are given directly
	public InterstitialAdPointInfo(boolean globalTimingEnabled, int firstTimeInterval, int startAppTimeInterval, int timeInterval, boolean disregardTiming, long lastInterstitialDisplayedTime)
	{
		// A null group name marks this explicit-timing form, as opposed to the group-name form.
		this.groupName = null;
		this.globalTimingEnabled = globalTimingEnabled;
		this.firstTimeInterval = firstTimeInterval;
		this.startAppTimeInterval = startAppTimeInterval;
		this.timeInterval = timeInterval;
		this.disregardTiming = disregardTiming;
		this.lastInterstitialDisplayedTime = lastInterstitialDisplayedTime;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public boolean isGlobalTimingEnabled()
	{
		return globalTimingEnabled;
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

	public boolean getDisregardTiming() {
		return disregardTiming;
	}

	public long getLastInterstitialDisplayedTime() {
		return lastInterstitialDisplayedTime;
	}

	public void setLastInterstitialDisplayedTime(long lastInterstitialDisplayedTime) {
		this.lastInterstitialDisplayedTime = lastInterstitialDisplayedTime;
	}
}
