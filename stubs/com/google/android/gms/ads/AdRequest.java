/* Stand-in for the Google Mobile Ads SDK's AdRequest: the targeting is accepted and not sent anywhere. */
package com.google.android.gms.ads;

import android.location.Location;

import java.util.Date;

public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	public static class Builder {
		public Builder setGender(int gender) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public Builder addKeyword(String keyword) {
			return this;
		}

		public Builder setLocation(Location location) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
