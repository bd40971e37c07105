/*
 * Covers setting a photo as wallpaper from the index's long-press menu and from the viewer's menu.
 * The photo is copied into a "Light Wallpaper" folder under the public Pictures directory, a
 * MediaStore row is inserted for it, and a chooser is started for ATTACH_DATA on that row. Without
 * the storage permission the viewer first explains why and asks, and acts only on a grant. When no
 * app answers the chooser the wallpaper is set straight through WallpaperManager, whose shadow
 * here records the bytes or throws on request, and the success toast waits for the
 * wallpaper-changed broadcast.
 */
package com.mivorio.dev623845.app1068115;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The shadow replaces WallpaperManager's methods for every test in this class, so all its tests go
 * through setStream below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperTest.RecordingWallpaperManager.class)
public class WallpaperTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so
     * WallpaperManager can't load under it; this one keeps what setStream is given.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static, so it keeps the bytes from an earlier test until a test clears it, as the
         * direct-set test does first.
         */
        static byte[] wallpaper;
        /**
         * Static and shared across tests; a test that sets it must set it back before anything
         * else calls setStream.
         */
        static boolean refuse;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            if (refuse) {
                throw new IOException("the wallpaper could not be set");
            }
            wallpaper = data.readAllBytes();
            return 1;
        }
    }

    private Application app;
    private File folder;

    @Before
    public void setUp() {
        // AsyncTask work runs inline, so the copy and the insert are done by the time a click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
        // The folder the app is expected to copy wallpapers into; assertions look files up here by
        // name.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Light Wallpaper");
    }

    private Gallery225944 index() {
        Gallery225944 index = Robolectric.setupActivity(Gallery225944.class);
        // Idling lets the grid lay out its cells, which setFromIndex then long-presses by
        // position.
        ShadowLooper.idleMainLooper();
        return index;
    }

    private Gallery225944_Content viewer(int position) {
        Intent intent = new Intent(app, Gallery225944_Content.class).putExtra("index_position", position);
        Gallery225944_Content viewer = Robolectric.buildActivity(Gallery225944_Content.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return viewer;
    }

    /** Long-presses the index's cell and picks "set as wallpaper". */
    private static void setFromIndex(Gallery225944 index, int position) {
        ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
        // Item 0 of the long-press menu is taken as the set-as-wallpaper action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    }

    private byte[] asset(String name) throws IOException {
        // Reads the photo straight from the app's assets, giving the bytes a copied file must
        // match.
        try (InputStream in = app.getAssets().open("Gallery225944/gallery_1068115_623845_225944/" + name)) {
            return in.readAllBytes();
        }
    }

    /** The second photo copied to the file, and the chooser started for ATTACH_DATA on its MediaStore row. */
    private void assertCopiedAndOffered(Activity activity, String fileName) throws IOException {
        File file = new File(folder, fileName);
        // Both callers set the photo at position 1, the green circle.
        assertArrayEquals(asset("green_circle.jpg"), Files.readAllBytes(file.toPath()));
        // Consumes the started intent, so a second call sees the next one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // The newest insert into the content resolver is taken as the row for this copy, and its
        // DATA column must hold the copied file's full path.
        ContentValues row = shadowOf(app.getContentResolver()).getInsertStatements().get(
                shadowOf(app.getContentResolver()).getInsertStatements().size() - 1).getContentValues();
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void indexWithPermissionCopiesThePhotoAndOffersItToSetAs() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery225944 index = index();

        setFromIndex(index, 1);
        assertCopiedAndOffered(index, "wallpaper.jpg");
        // A second copy of the same photo must not overwrite the first: wallpaper.jpg exists, so
        // the new file is wallpaper1.jpg.
        setFromIndex(index, 1);
        assertCopiedAndOffered(index, "wallpaper1.jpg");
    }

    @Test
    public void viewerAsksWithARationaleThenSetsOnGrantAndDoesNothingOnDenial() throws IOException {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a rationale due, the viewer shows its explanation dialog before asking for the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery225944_Content viewer = viewer(1);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the positive button is what leads to the permission request, made with request
        // code 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Robolectric starts an activity for the permission request; it is taken off the queue so
        // the denial check below sees only what comes after.
        shadowOf(viewer).getNextStartedActivity(); // the system's permission screen

        // A denial starts nothing and writes no file.
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertTrue(!new File(folder, "wallpaper.jpg").exists());

        // The same request code with a grant then copies the photo and starts the chooser as if
        // permission had been held all along.
        viewer.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertCopiedAndOffered(viewer, "wallpaper.jpg");
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndToastedOnceOrItsFailureToasted() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric then throws ActivityNotFoundException for an intent nothing resolves, so the
        // chooser can't start and the direct set is taken.
        shadowOf(app).checkActivities(true);
        Gallery225944 index = index();

        // Cleared because the static field may still hold bytes from an earlier test.
        RecordingWallpaperManager.wallpaper = null;
        setFromIndex(index, 0);
        // Position 0 of the index is the red square.
        assertArrayEquals(asset("red_square.jpg"), RecordingWallpaperManager.wallpaper);
        // Setting alone toasts nothing; the toast waits for the broadcast.
        assertNull(ShadowToast.getLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second broadcast adds no toast, so the success toast is shown only once for one set.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());

        // the viewer: where setting fails, the failure toast, and no success toast after it
        RecordingWallpaperManager.refuse = true;
        Gallery225944_Content viewer = viewer(2);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // Reset at once, so the static flag can't make later sets fail.
        RecordingWallpaperManager.refuse = false;
        assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        // Two toasts in all, the earlier success and the failure, so the broadcast after a failure
        // adds no success toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
