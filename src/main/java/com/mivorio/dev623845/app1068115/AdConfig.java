/*
 * Holds the app's ad settings: the one placement the banner slots use, and the interstitial's
 * timing.
 */
package com.mivorio.dev623845.app1068115;

/** Where ads go, and when the interstitial lets the next screen open. */
final class AdConfig {
    enum AdPlacement { CONTENT }

    /** One of the InterstitialState values. */
    static int interstitialState = InterstitialState.ON_DISMISS;

    private AdConfig() {
    }
}
