/*
 * Fills a screen's ad slot with the network's banner and keeps one interstitial loaded. The
 * interstitial is created on first use, and onInterstitialFinished asks for the next one after
 * each ad ends.
 */
package com.mivorio.dev623845.app1068115;

import android.view.View;
import android.widget.LinearLayout;

import adnetwork.AdNetwork;

/** Fills the screens' ad slots and keeps the interstitial loaded. */
final class AdLoader {

    /**
     * Shared by every screen; it stays null until getInterstitial first runs.
     */
    private static InterstitialHelper interstitial;

    private AdLoader() {
    }

    static void load(MivorioActivity activity, LinearLayout container) {
        loadBanner(activity, container, AdConfig.AdPlacement.CONTENT);
    }

    /** Puts the network's banner into the container; with none, the container stays empty and hidden. */
    static void loadBanner(MivorioActivity activity, LinearLayout container, AdConfig.AdPlacement placement) {
        if (container == null) {
            return;
        }
        // Emptied first, so loading the slot again never leaves an old banner beside the new one.
        container.removeAllViews();
        // The network is asked only when the screen enables content ads; otherwise the slot ends
        // up empty and GONE.
        View banner = activity.isContentAdEnabled() ? AdNetwork.requestBanner(activity, placement.name()) : null;
        if (banner != null) {
            container.addView(banner);
        }
        container.setVisibility(banner != null ? View.VISIBLE : View.GONE);
    }

    static InterstitialHelper getInterstitial() {
        if (interstitial == null) {
            interstitial = new InterstitialHelper();
            interstitial.loadAd();
        }
        return interstitial;
    }

    /** The interstitial is over: the next one is loaded. */
    static void onInterstitialFinished() {
        getInterstitial().loadAd();
    }
}
