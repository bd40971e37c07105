/*
 * Int codes rather than an enum; AdConfig.interstitialState holds one, and
 * InterstitialHelper.getState reports it to the shared base.
 */
package com.mivorio.dev623845.app1068115;

/** When the action behind an interstitial runs. */
final class InterstitialState {
    /** At once, before the ad. */
    static final int IMMEDIATE = 0;
    /** When the ad shows. */
    static final int ON_SHOW = 1;
    /** When the ad is dismissed. */
    static final int ON_DISMISS = 2;
    /** Whenever the ad goes away. */
    static final int ALWAYS = 3;

    private InterstitialState() {
    }
}
