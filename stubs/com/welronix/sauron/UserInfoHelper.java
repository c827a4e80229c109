/* Stand-in for Sauron's UserInfoHelper (ad targeting by the user's profile): the game never gives a profile, so there is none. */
package com.welronix.sauron;

import android.location.Location;

import java.util.Date;

public class UserInfoHelper {
	public static String getGender() {
		return null;
	}

	public static Date getBirthdayAsDate() {
		return null;
	}

	public static String getInterests() {
		return null;
	}

	public static Location getLocation() {
		return null;
	}
}
