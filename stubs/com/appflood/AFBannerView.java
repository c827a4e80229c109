/* Stand-in for the AppFlood SDK's banner view: a blank Android view. */
package com.appflood;

import android.content.Context;
import android.view.View;

public class AFBannerView extends View {
	public AFBannerView(Context context, int bannerType) {
		super(context);
	}
}
