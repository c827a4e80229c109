/*
 * Adapts NativeX interstitials to the InterstitialAdAdapter lifecycle. The first instance with a
 * nonzero appID starts advertiser tracking on the UI thread. It also hooks monetization session
 * create, end and release onto the application's resume, pause and shutdown. loadAd fetches
 * directly when MonetizationManager is already initialized; otherwise it initializes it and
 * creates a session, and createSessionCompleted then does the same fetch. Load results arrive
 * through downloadComplete and onEvent, while onResult and onEvent report the close and click
 * signals.
 */
package com.welronix.sauron.ads.adapters;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.nativex.advertiser.AdvertiserManager;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.RichMediaEvent;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.OnInterstitialDownloadComplete;
import com.nativex.monetization.listeners.OnRichMediaEvent;
import com.nativex.monetization.listeners.OnSDKResult;
import com.nativex.monetization.listeners.SessionListener;

public class NativeXInterstitialAdapter extends InterstitialAdAdapter implements OnInterstitialDownloadComplete, OnSDKResult, OnRichMediaEvent, SessionListener {
    /**
     * Static, so the one-time setup is shared by all instances; it is set before the UI-thread
     * work is queued, so a second constructor running in between cannot queue the setup twice.
     */
    private static boolean initialized = false;

    /**
     * Minimum gap between two LEAVING_APPLICATION results that both count as clicks; a result
     * within this many milliseconds of the last counted one is ignored.
     */
    private static final long CLICK_WAIT_MILLIS = 100;

    private int appID;
    private String placement;

    /**
     * Sets up NativeX session tracking once, before any ad has been cached.
     */
    protected NativeXInterstitialAdapter(Dictionary dictionary, AdPoint adPoint) {
        super(dictionary, adPoint, true);
        // A missing appID becomes 0, which skips the static setup below and is also the value
        // loadAd later passes to ApplicationInputs.
        appID = dictionary.getInt("appID", 0);
        // An instance created with appID 0 leaves the flag false, so a later instance with a real
        // appID can still run the setup.
        if (!initialized && appID != 0) {
            Sauron.logV("NativeXInterstitial initialize");
            initialized = true;
            ConcreteApplication.getConcreteApplication().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdvertiserManager.initialize(ConcreteApplication.getConcreteApplication(), true);
                    AdvertiserManager.appWasRun(appID);
                    // The session hooks check isInitialized because MonetizationManager is only
                    // initialized lazily in loadAd; before the first load, resume and pause do
                    // nothing for monetization.
                    ConcreteApplication.getConcreteApplication().runBeforeResume(new Runnable() {
                        @Override
                        public void run() {
                            if (MonetizationManager.isInitialized()) {
                                MonetizationManager.createSession();
                            }
                        }
                    });

                    ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable() {
                        @Override
                        public void run() {
                            if (MonetizationManager.isInitialized()) {
                                MonetizationManager.endSession();
                            }
                        }
                    });

                    ConcreteApplication.getConcreteApplication().runBeforeShutdown(new Runnable() {
                        @Override
                        public void run() {
                            // AdvertiserManager is released unconditionally because it was
                            // initialized above, but MonetizationManager only if loadAd
                            // initialized it.
                            AdvertiserManager.release();
                            if (MonetizationManager.isInitialized()) {
                                MonetizationManager.release();
                            }
                        }
                    });

                }
            });
        }
        placement = dictionary.getString("placement");
    }

    @Override
    protected void showInterstitial() {
        // The hide notifications are not sent here; they come later from onResult (ACTION_COMPLETE
        // or LEAVING_APPLICATION) or from onEvent (DISMISSED).
        willShowModalView();
        MonetizationManager.showInterstitial(ConcreteApplication.getConcreteApplication(), placement);
        didShowModalView();
    }

    @Override
    protected void loadAd() {
        Sauron.logV("NativeXInterstitial Load ad");
        if (MonetizationManager.isInitialized()) {
            Sauron.logV("NativeXInterstitial Load ad is initialized");
            MonetizationManager.setSDKResultListener(this);
            MonetizationManager.fetchInterstitial(ConcreteApplication.getConcreteApplication(), placement, this);
        } else {
            Sauron.logV("NativeXInterstitial Load ad initializing");
            ApplicationInputs inputs = new ApplicationInputs();
            inputs.setAppId(appID);
            inputs.setPackageName(ConcreteApplication.getConcreteApplication().getPackage());
            MonetizationManager.initialize(ConcreteApplication.getConcreteApplication().getApplicationContext(), inputs);
            // No fetch on this path; createSessionCompleted performs it once the session callback
            // arrives.
            MonetizationManager.createSession(this);
        }

    }

    @Override
    public String getType() {
        return "NativeXInterstitial";
    }

    @Override
    public void downloadComplete(boolean success) {
        // A load may be reported both here and by onEvent FETCHED for the same fetch.
        if (success) {
            loadedAd();
        } else {
            failedToLoadAd(null, false);
        }
    }

    private long lastClickedTime;

    @Override
    public void onResult(SDKResult callbackResult, Integer customRewardValue) {
        if (callbackResult == SDKResult.ACTION_COMPLETE) {
            willHideModalView();
            didHideModalView();
        } else if (callbackResult == SDKResult.LEAVING_APPLICATION) {
            // Strictly greater, so with the last counted click at 1000, a result at 1100 is
            // ignored and one at 1101 counts and moves the mark to 1101.
            if (System.currentTimeMillis() > (lastClickedTime + CLICK_WAIT_MILLIS)) {
                lastClickedTime = System.currentTimeMillis();
                adClicked();
                willHideModalView();
                didHideModalView();
            }
        }
    }

    @Override
    public void onEvent(RichMediaEvent richMediaEvent, String arg1) {
        System.out.println("NativeXInterstitialAdapter onEvent:" + arg1 + "|" + richMediaEvent);
        if (richMediaEvent == RichMediaEvent.FETCHED) {
            loadedAd();
        } else if (richMediaEvent == RichMediaEvent.ERROR || richMediaEvent == RichMediaEvent.NO_AD) {
            failedToLoadAd(arg1, false);
        } else if (richMediaEvent == RichMediaEvent.EXPIRED) {
            adExpired();
        } else if (richMediaEvent == RichMediaEvent.DISMISSED) {
            willHideModalView();
            didHideModalView();
        }

    }

    @Override
    public void createSessionCompleted(boolean success, boolean sessionChanged, String arg2) {
        Sauron.logV("NativeXInterstitial session created");
        MonetizationManager.setSDKResultListener(this);
        MonetizationManager.fetchInterstitial(ConcreteApplication.getConcreteApplication(), placement, this);
    }

}
