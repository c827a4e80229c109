package com.welronix.sauron.ads.adapters;

import android.content.Context;
import android.os.Bundle;

import com.welronix.sauron.Sauron;
import com.welronix.sauron.ads.AdPoint;
import com.welronix.sauron.ads.InterstitialAdAdapter;
import com.welronix.sauron.ads.LoadAdListener;
import com.welronix.system.ConcreteApplication;
import com.welronix.util.Dictionary;
import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

/**
 * Reports a load both from the placement callback and by polling through listenForLoad. The
 * notified flag makes sure only one of them is reported, and a failed placement stops the polling.
 */
public class PlayHavenAdapter extends InterstitialAdAdapter implements PlacementListener, LoadAdListener {

    private Placement placement;
    private String token;
    private String secret;

    private boolean notified;

    private int timeout;
    private String placementStr;

    protected PlayHavenAdapter(Dictionary dictionary, AdPoint adPoint) {
        super(dictionary, adPoint);
        token = dictionary.getString("token");
        secret = dictionary.getString("secret");
        placementStr = dictionary.getString("placement");
        try {
            PlayHaven.configure(getContext(), token, secret);
            // Start the session.
            OpenRequest openRequest = new OpenRequest();
            openRequest.send(getContext());
        } catch (Exception e) {
            // A configuration failure is reported as a load failure at construction, and the
            // adapter is still created.
            failedToLoadAd(null, true);
            Sauron.logV("PlayhavenInterstitial failed to initialize "+e);
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return ConcreteApplication.getConcreteApplication().getApplicationContext();
    }

    @Override
    public String getType() {
        return "PlayHaven";
    }

    @Override
    public void contentDismissed(Placement arg0, PlayHavenView.DismissType arg1, Bundle arg2) {
    }

    @Override
    public void contentFailed(Placement arg0, PlayHavenException arg1) {
        Sauron.logV("PlayhavenInterstitial failed "+arg1);
        // Reported here, so polling stops without reporting it again.
        notified = true;
        failedToLoadAd(arg1, false);
    }

    @Override
    public void contentLoaded(Placement arg0) {
        Sauron.logV("PlayhavenInterstitial loaded");
        // Either this notification occurs after we are checking, or it doesn't. We protect for both cases.
        notified = true;
        timeout = 0;
        loadedAd();
    }

    @Override
    protected void showInterstitial() {
        // Mark "will show" and "did show" in immediate succession.
        Sauron.logV("PlayhavenInterstitial show");
        willShowModalView();
        didShowModalView();
        // Hide is reported as soon as the activity is started, not when it is dismissed, because
        // contentDismissed does nothing.
        ConcreteApplication.getConcreteApplication().startActivity(
                FullScreen.createIntent(getContext(), placement));
        willHideModalView();
        didHideModalView();
    }

    @Override
    protected void loadAd() {
        Sauron.logV("PlayhavenInterstitial load ad");
        timeout = 0;
        notified = false;
        // An already preloaded placement is reused instead of being requested again.
        if (placement != null && placement.isLoaded()) {
            notified = true;
            loadedAd();
            return;
        }
        // Polling is registered before the preload starts, so the checks cover the whole load.
        listenForLoad(this, 1000);
        placement = new Placement(placementStr);
        // Set the listener
        placement.setListener(this);

        // Load the placement
        placement.preload(getContext());

    }

    @Override
    public boolean isAdLoaded() {
        // Valid only after loadAd has created a placement; before that the field is null.
        return placement.isLoaded();
    }

    @Override
    public boolean shouldNotifyAdLoaded() {
        // Returns true at most once per load. If contentLoaded has already set notified, the
        // polled report is suppressed.
        if (notified) {
            return false;
        }
        notified = true;
        return true;
    }

    @Override
    public boolean shouldContinueChecking() {
        if (!notified) {
            // timeout counts unanswered checks. The 20th one reports the failure and stops
            // polling.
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
