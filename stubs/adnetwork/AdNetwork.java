/*
 * STAND-IN for the ad network, which these machines can't reach. It has no ad to give (no fill):
 * a banner or an interstitial comes only when a test's own call gives it one (fillBanner,
 * fillInterstitial), and the user's dismissal of a shown interstitial is a test's call too.
 */
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class AdNetwork {

    private static View bannerFill;
    private static boolean interstitialFill;
    private static boolean interstitialLoaded;
    private static Runnable onDismissed;

    private AdNetwork() {
    }

    /** Test call: the banner that the network has to give from now on; null for none. */
    public static void fillBanner(View banner) {
        bannerFill = banner;
    }

    /** Test call: whether the network has an interstitial to give from the next load on. */
    public static void fillInterstitial(boolean fill) {
        interstitialFill = fill;
    }

    /** Test call: the user closes the interstitial that is showing. */
    public static void dismissInterstitial() {
        Runnable listener = onDismissed;
        onDismissed = null;
        if (listener != null) {
            listener.run();
        }
    }

    /** The banner for the placement, or null when the network has none. */
    public static View requestBanner(Context context, String placement) {
        return bannerFill;
    }

    public static void loadInterstitial() {
        interstitialLoaded = interstitialFill;
    }

    public static boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    /** Shows the loaded interstitial, which is then spent; false when none is loaded. */
    public static boolean showInterstitial(Activity activity, Runnable onDismissed) {
        if (!interstitialLoaded) {
            return false;
        }
        interstitialLoaded = false;
        AdNetwork.onDismissed = onDismissed;
        return true;
    }
}
