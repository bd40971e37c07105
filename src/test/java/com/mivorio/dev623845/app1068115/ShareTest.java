/*
 * Checks both share paths. The index shares the asset itself through FileAssetProvider's content
 * URI. The viewer, from the action bar and from the context menu, shares a copy through a
 * FileProvider, and a copy that can't be written starts nothing.
 */
package com.mivorio.dev623845.app1068115;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The asset folder of the photos; the index's URIs use it as their path.
     */
    private static final String FOLDER = "Gallery225944/gallery_1068115_623845_225944/";

    private ContentResolver resolver;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * readAllBytes needs Java 9 or later; the try closes the stream either way.
     */
    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] asset(String name) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(FOLDER + name));
    }

    /** The stream of the SEND intent inside the chooser that the activity started. */
    private static Uri sharedStream(Activity activity, String type) {
        // Takes the next started activity, so each call consumes one intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void indexSharesTheAssetThroughTheFileAssetProvider() throws IOException {
        Gallery225944 index = Robolectric.setupActivity(Gallery225944.class);
        ShadowLooper.idleMainLooper();
        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(1).performLongClick();
        // Item 1 of the long-press menu is Share, as IndexTest checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Uri stream = sharedStream(index, "image/jpeg");
        // The authority is the provider's class name and the path is the asset path; the second
        // cell is green_circle.jpg.
        assertEquals("content://com.mivorio.dev623845.app1068115.provider.FileAssetProvider/" + FOLDER + "green_circle.jpg",
                stream.toString());
        // The type comes from FileAssetProvider.getType, guessed from the .jpg name.
        assertEquals("image/jpeg", resolver.getType(stream));
        // The stream matches the bundled asset byte for byte, read through openAssetFile.
        assertArrayEquals(asset("green_circle.jpg"), read(resolver.openInputStream(stream)));

        try {
            // A missing asset must surface as FileNotFoundException from openAssetFile.
            resolver.openInputStream(Uri.parse("content://com.mivorio.dev623845.app1068115.provider.FileAssetProvider/" + FOLDER + "missing.jpg"));
            fail("a missing asset must not open");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void viewerSharesACopyThroughTheFileProviderFromTheActionBarAndTheContextMenu() throws IOException {
        // Position 2 is the third photo, blue_triangle.jpg.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery225944_Content.class).putExtra("index_position", 2);
        Gallery225944_Content viewer = Robolectric.buildActivity(Gallery225944_Content.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        shadowOf(viewer).clickMenuItem(R.id.share);
        Uri stream = sharedStream(viewer, "image/*");
        assertEquals("com.mivorio.dev623845.app1068115.provider", stream.getAuthority());
        assertArrayEquals(asset("blue_triangle.jpg"), read(resolver.openInputStream(stream)));

        viewer.pagerAdapter.fragments.get(2).get().getView().findViewById(R.id.photo).performLongClick();
        // The photo's context menu, item 1 again, shares through the same FileProvider path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        stream = sharedStream(viewer, "image/*");
        assertArrayEquals(asset("blue_triangle.jpg"), read(resolver.openInputStream(stream)));

        // A copy that can't be written gives no share intent: the action bar's share starts nothing.
        File files = viewer.getFilesDir();
        // Emptied first, because File.delete fails on a directory that still holds files.
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
