/*
 * Fills in InterstitialHelperBase's hooks with the ad network's static calls. Readiness is the
 * network's loaded flag, the timing comes from AdConfig, and show hands the network a callback.
 */
package com.mivorio.dev623845.app1068115;

import android.app.Activity;

import adnetwork.AdNetwork;

/** The interstitial of the ad network. */
final class InterstitialHelper extends InterstitialHelperBase {

    /** The network is built into the app, so its interstitial can always be asked for. */
    @Override
    protected boolean isAvailable() {
        return true;
    }

    @Override
    protected boolean isAdReady() {
        return isAvailable() && isLoaded();
    }

    @Override
    protected boolean canShowFrom(Activity activity) {
        // A finishing activity can't host the ad, so show treats it as dismissed at once.
        return !activity.isFinishing();
    }

    @Override
    protected int getState() {
        return AdConfig.interstitialState;
    }

    @Override
    protected boolean isLoaded() {
        return AdNetwork.isInterstitialLoaded();
    }

    @Override
    protected void loadAd() {
        if (isAvailable()) {
            AdNetwork.loadInterstitial();
        }
    }

    /** Shows the ready ad; where it can't show, it counts as dismissed. */
    void show(Activity activity) {
        // Short-circuits: with a finishing activity the network isn't asked. Both ways of ending,
        // a refused show or the network's callback, go through dismissAndNotify.
        if (!canShowFrom(activity) || !AdNetwork.showInterstitial(activity, new Runnable() {
            @Override
            public void run() {
                dismissAndNotify();
            }
        })) {
            dismissAndNotify();
        }
    }
}
