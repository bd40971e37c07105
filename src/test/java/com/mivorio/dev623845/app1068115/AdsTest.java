/*
 * Checks the ad wiring end to end under Robolectric. Banner fill and the content-ad setting decide
 * the slot, and a ready interstitial holds the viewer's start until one dismissal. The audio
 * receiver reacts only to Paused while audio is pending, and Glide's configuration is picked up.
 * AdNetwork's fill and dismiss hooks drive the network.
 */
package com.mivorio.dev623845.app1068115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;

import adnetwork.AdNetwork;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs AsyncTasks inline, so thumbnail decodes finish inside the call that starts them.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * AdLoader's interstitial is static and outlives each test, so the fill is cleared and the
     * helper reloaded with nothing to give.
     */
    @After
    public void noFill() {
        AdNetwork.fillBanner(null);
        AdNetwork.fillInterstitial(false);
        AdLoader.onInterstitialFinished();
    }

    private Gallery225944 index() {
        Gallery225944 index = Robolectric.setupActivity(Gallery225944.class);
        // Runs the work posted to the main looper during setup before the test looks at views.
        ShadowLooper.idleMainLooper();
        return index;
    }

    /**
     * Built with an intent that carries no index_position extra.
     */
    private Gallery225944_Content viewer() {
        Gallery225944_Content viewer = Robolectric.buildActivity(Gallery225944_Content.class,
                new Intent(app, Gallery225944_Content.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    private static ViewGroup slot(Activity activity) {
        return activity.findViewById(R.id.contentAdLayout);
    }

    @Test
    public void adSlotStaysEmptyAndHiddenWithoutFillAndShowsTheBannerWhenGivenOneAndSettingOn() {
        // With no banner fill, the index slot is GONE and the viewer's slot is empty.
        assertEquals(View.GONE, slot(index()).getVisibility());
        assertEquals(0, slot(viewer()).getChildCount());

        AdNetwork.fillBanner(new TextView(app));
        assertEquals(View.GONE, slot(index()).getVisibility()); // the setting is off
        // commit, not apply, so the value is written before the next activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("none", true).commit();
        Gallery225944 index = index();
        assertEquals(View.VISIBLE, slot(index).getVisibility());
        assertEquals(1, slot(index).getChildCount());
        // Detaches the TextView; since a view can sit in only one parent, the viewer is given a
        // new TextView next.
        slot(index).removeAllViews();

        AdNetwork.fillBanner(new TextView(app));
        Gallery225944_Content viewer = viewer();
        assertEquals(View.VISIBLE, slot(viewer).getVisibility());
        assertEquals(1, slot(viewer).getChildCount());
    }

    @Test
    public void aReadyInterstitialHoldsTheViewerUntilItIsDismissedOnce() {
        // onInterstitialFinished then makes the helper load again, now with an ad to give.
        AdNetwork.fillInterstitial(true);
        AdLoader.onInterstitialFinished();
        Gallery225944 index = index();
        RecyclerView grid = index.findViewById(R.id.recycler);

        grid.getChildAt(0).performClick();
        // The ad is ready, so the tap starts nothing yet.
        assertNull(shadowOf(index).getNextStartedActivity());
        AdNetwork.dismissInterstitial();
        assertEquals(Gallery225944_Content.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        // A second dismissal starts nothing: the held start runs once.
        AdNetwork.dismissInterstitial();
        assertNull(shadowOf(index).getNextStartedActivity());

        // with no ad left to give, the next tap opens the viewer at once
        AdNetwork.fillInterstitial(false);
        AdLoader.onInterstitialFinished();
        grid.getChildAt(1).performClick();
        // The viewer opens at once, at the tapped cell's position.
        assertEquals(1, shadowOf(index).getNextStartedActivity().getIntExtra("index_position", -1));
    }

    @Test
    public void pausedBroadcastWhileAudioIsPendingIsCapturedOnceAndOtherStatesAreNot() {
        viewer();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);

        // Pending is set by hand; only a Paused state should clear it.
        InterstitialHelperBase.audioPending = true;
        // Sent synchronously, so the receiver has run before the assertion; Playing leaves the
        // flag set.
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", PlaybackController.PlaybackState.Playing.name()));
        assertTrue(InterstitialHelperBase.audioPending);

        // the state and the item share the one (hidden) extra name, so no AudioItem rides along
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", PlaybackController.PlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.audioPending);
        assertNull(InterstitialHelperBase.currentAudio);
    }

    @Test
    public void glideFindsTheModuleInTheManifestAndPrefersArgb8888() throws Exception {
        // getDecodeFormat isn't public, so reflection reads the format Glide was built with,
        // showing that the app's module from the manifest was applied.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }
}
