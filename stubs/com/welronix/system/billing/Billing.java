/*
 * Stand-in for the app store's billing service (not rebuilt): a purchase is never paid here. It reports as owned only
 * what the store's record ("billing" shared preferences, which nothing in the program writes) already holds.
 */
package com.welronix.system.billing;

import android.content.Context;

public class Billing {
	public interface Listener {
		void purchaseFinished(String product, boolean paid);
	}

	public static boolean isPurchased(Context context, String product) {
		return context.getSharedPreferences("billing", Context.MODE_PRIVATE).getBoolean(product, false);
	}

	/** The purchase flow: the listener hears whether the product is paid for. */
	public static void purchase(Context context, String product, Listener listener) {
		listener.purchaseFinished(product, isPurchased(context, product));
	}
}
