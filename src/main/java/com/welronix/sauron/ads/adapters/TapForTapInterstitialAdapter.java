/*
 * Wraps TapForTap interstitials. loadAd reports a load at once when an interstitial is already
 * prepared; otherwise it prepares one with this adapter as listener, and onReceiveAd or onFail
 * reports the outcome. Showing opens the modal view and onShow completes it. onDismiss, or an app
 * resume that reaches resumedBeforeClose, closes the view and stops the resume listener.
 */
package com.welronix.sauron.ads.adapters;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.tapfortap.Interstitial;
import com.tapfortap.TapForTap;

public class TapForTapInterstitialAdapter extends InterstitialAdAdapter implements Interstitial.InterstitialListener {

    protected TapForTapInterstitialAdapter(Dictionary dictionary, AdPoint adPoint) {
        super(dictionary, adPoint, true);

        TapForTap.initialize(ConcreteApplication.getConcreteApplication(), dictionary.getString("apiKey"));
    }

    @Override
    protected void resumedBeforeClose() {
        // Mark the ad as closed if the app resumes without a dismiss notification.
        onDismiss();
    }

    @Override
    protected void showInterstitial() {
        // With nothing prepared, the full show and hide sequence is still emitted so the caller
        // sees a complete open and close instead of waiting for callbacks that won't come.
        if (!Interstitial.isPrepared()) {
            Sauron.logV("CS TapForTapInterstitial: showInterstitial called when no interstitial ready!");
            willShowModalView();
            didShowModalView();
            willHideModalView();
            didHideModalView();
            return;
        }
        willShowModalView();
        Interstitial.show(ConcreteApplication.getConcreteApplication());

        // didShowModalView is left to onShow; listening for resume lets resumedBeforeClose close
        // the view if no dismiss arrives.
        listenForAppResume();
    }

    @Override
    protected void loadAd() {
        if (Interstitial.isPrepared()) {
            loadedAd();
        } else {
            Interstitial.prepare(ConcreteApplication.getConcreteApplication(), this);
        }
    }

    @Override
    public String getType() {
        return "TapForTapInterstitial";
    }

    @Override
    public void onDismiss() {
        stopListeningForAppResume();
        willHideModalView();
        didHideModalView();
    }

    @Override
    public void onFail(String reason) {
        failedToLoadAd(reason, false);
    }

    @Override
    public void onReceiveAd() {
        loadedAd();
    }

    @Override
    public void onShow() {
        didShowModalView();
    }

}
