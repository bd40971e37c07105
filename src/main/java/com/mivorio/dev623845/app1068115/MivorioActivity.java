/*
 * A template for each screen. onCreate applies the theme, and setupLayout, run by setupActivity,
 * inflates through the subclass's setMainLayout, sets the title, and calls initAds when
 * shouldShowAds answers true. initAds fills static fields of InterstitialHelperBase that outlive
 * any one screen.
 */
package com.mivorio.dev623845.app1068115;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

/** Base of the app's screens: theme, layout, title and ads. */
public abstract class MivorioActivity extends AppCompatActivity {

    /** Reads the app's on/off settings. */
    public static class SettingsHelper {
        /** Whether the named setting is on; a name that no setting holds reads as off. */
        public boolean isEnabled(Context context, String name) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, false);
        }
    }

    protected abstract boolean shouldShowAds();

    public abstract String[] getClassNames();

    protected abstract String getActivityName();

    protected abstract String getActivityTitle();

    protected abstract boolean isContentAdEnabled();

    protected abstract void setMainLayout();

    /** The theme of the photo index. */
    protected int getThemeId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window and every view inflated later use it.
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
    }

    /** Sets the layout and the title, and the ads where the screen shows them. */
    protected void setupLayout() {
        setMainLayout();
        setTitle(getActivityTitle());
        if (shouldShowAds()) {
            initAds();
        }
    }

    protected void setupActivity() {
        setupLayout();
    }

    /** Sets up, once, what the interstitial helpers share: the app context and the audio-state receiver. */
    public void initAds() {
        // The null check makes this run once per process: later screens find appContext already
        // set and register no second receiver.
        if (InterstitialHelperBase.appContext == null) {
            // The application context, not this activity, so the static field keeps no screen
            // alive after it closes.
            InterstitialHelperBase.appContext = getApplicationContext();
            InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            // Registered only with the local broadcast manager, so it hears only broadcasts sent
            // in-process through it, which is how AdsTest sends the playback states.
            InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
        }
    }
}
