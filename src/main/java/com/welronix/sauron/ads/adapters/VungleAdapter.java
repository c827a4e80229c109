/*
 * Adapts Vungle video ads. loadAd sends no request; it polls isAdLoaded through listenForLoad
 * every 1000, with notified allowing one report and timeout giving up after 20 checks. showingAnAd
 * ties a show to its end. It is set on display and cleared by onVungleAdEnd, which the resume hook
 * also calls when the app returns without an end event. The constructor forwards pause and resume
 * to VunglePub and registers this adapter for Vungle events.
 */
package com.welronix.sauron.ads.adapters;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.sauron.ads.LoadAdListener;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.sound.Sound;
import com.welronix.util.Dictionary;
import com.vungle.sdk.VunglePub;

public class VungleAdapter extends InterstitialAdAdapter implements LoadAdListener, VunglePub.EventListener {

    /**
     * Set once the load is reported or abandoned; after that shouldNotifyAdLoaded and
     * shouldContinueChecking both return false.
     */
    private boolean notified;

    private boolean showingAnAd;

    /**
     * Counts polls without a result: polls 1 to 19 keep checking, and the 20th fails the load and
     * resets the count.
     */
    private int timeout;

    protected VungleAdapter(Dictionary dictionary, AdPoint adPoint) {
        super(dictionary, adPoint, true);
        VunglePub.init(ConcreteApplication.getConcreteApplication(), dictionary.getString("appID"));
        ConcreteApplication.getConcreteApplication().runBeforePause(new Runnable() {
            @Override
            public void run() {
                VunglePub.onPause();
            }
        });
        ConcreteApplication.getConcreteApplication().runBeforeResume(new Runnable() {
            @Override
            public void run() {
                VunglePub.onResume();
                if (showingAnAd) {
                    // The ad end was not reported before resuming, so end it now.
                    Sauron.logV("CS VungleAdapater: In run before resume, even though we thought we were showing a Vungle ad!");
                    onVungleAdEnd();
                }

            }
        });
        VunglePub.setEventListener(this);
    }

    @Override
    protected void showInterstitial() {
        // With no video available, the full show and hide sequence is still emitted so the caller
        // sees a complete open and close.
        if (!VunglePub.isVideoAvailable()) {
            Sauron.logV("CS VungleAdapater: showInterstitial called when no interstitial ready!");
            willShowModalView();
            didShowModalView();
            willHideModalView();
            didHideModalView();
            return;
        }
        // Set before displayAdvert so that onVungleAdEnd and the resume hook treat this show as
        // open.
        showingAnAd = true;

        willShowModalView();

        // Make sure the vungle ad shuts off if the system volume is off:
        VunglePub.setSoundEnabled(Sound.getMasterAudioEnabled());
        VunglePub.displayAdvert();
    }

    @Override
    protected void loadAd() {
        notified = false;
        timeout = 0;
        listenForLoad(this, 1000);
    }

    @Override
    public String getType() {
        return "Vungle";
    }

    @Override
    public void onVungleAdEnd() {
        // An ad the resume hook has already ended is not reported again.
        if (!showingAnAd) {
            return;
        }
        willHideModalView();
        didHideModalView();
        this.showingAnAd = false;
    }

    @Override
    public void onVungleAdStart() {
        // didShowModalView waits for this start callback instead of being sent from
        // showInterstitial.
        didShowModalView();
    }

    @Override
    public void onVungleView(double arg0, double arg1) {
    }

    @Override
    public boolean isAdLoaded() {
        return VunglePub.isVideoAvailable();
    }

    @Override
    public boolean shouldNotifyAdLoaded() {
        // The first call after loadAd returns true and sets the flag, so a load is reported at
        // most once per loadAd.
        if (notified) {
            return false;
        }
        notified = true;
        return true;
    }

    @Override
    public boolean shouldContinueChecking() {
        if (!notified) {
            if (++timeout >= 20) {
                // We've had 20 seconds with no updates, so let's give up.
                notified = true;
                timeout = 0;
                super.failedToLoadAd(null, false);
            } else {
                return true;
            }
        }
        return false;
    }

}
