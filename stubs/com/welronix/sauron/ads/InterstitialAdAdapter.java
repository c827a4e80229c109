/*
 * Stand-in for Sauron's InterstitialAdAdapter: an adapter whose ad is shown full screen. A show reports
 * will/did show, then will/did hide; the ad point's caller goes on after did hide.
 */
package com.welronix.sauron.ads;

import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;

public abstract class InterstitialAdAdapter extends AdAdapter {
	private boolean listeningForResume, resumeHookAdded;

	protected InterstitialAdAdapter(Dictionary inConfig, AdPoint inAdPoint) {
		this(inConfig, inAdPoint, false);
	}

	/**
	 * inOwnActivity: the network shows its ad in an activity of its own, so the app pauses and resumes
	 * around it (such adapters hook the app's pause/resume themselves); nothing else differs here.
	 */
	protected InterstitialAdAdapter(Dictionary inConfig, AdPoint inAdPoint, boolean inOwnActivity) {
		super(inConfig, inAdPoint);
	}

	protected abstract void showInterstitial();

	/** Whether an ad became ready after all (inTimeout: its last load was reported failed). */
	protected boolean isAvailableForOverride(boolean inTimeout) {
		return false;
	}

	/** True: when this adapter has an ad ready, the ad point shows it instead of a lower-ranked adapter's. */
	protected boolean shouldOverrideCurrentAdIfAvailable() {
		return false;
	}

	/** Until stopListeningForAppResume, the app's next resume calls resumedBeforeClose. */
	protected void listenForAppResume() {
		listeningForResume = true;
		if (!resumeHookAdded) {
			resumeHookAdded = true;
			ConcreteApplication.getConcreteApplication().runBeforeResume(new Runnable() {
				public void run() {
					if (listeningForResume) {
						listeningForResume = false;
						resumedBeforeClose();
					}
				}
			});
		}
	}

	protected void stopListeningForAppResume() {
		listeningForResume = false;
	}

	/** The app resumed while the ad had not reported its close. */
	protected void resumedBeforeClose() {
	}
}
