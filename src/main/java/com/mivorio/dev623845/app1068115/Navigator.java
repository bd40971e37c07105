/*
 * Hands the intent's start to showAd, which answers whether an ad is ready; only then is the ad
 * shown. AdsTest expects the start to come after dismissal, or at once when there is no ad.
 */
package com.mivorio.dev623845.app1068115;

import android.app.Activity;
import android.content.Intent;

/** Opens the next screen around the interstitial ad. */
final class Navigator {
    private Navigator() {
    }

    static void start(final Activity activity, final Intent intent) {
        InterstitialHelper interstitial = AdLoader.getInterstitial();
        boolean adReady = interstitial.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
        if (adReady) {
            interstitial.show(activity);
        }
    }
}
