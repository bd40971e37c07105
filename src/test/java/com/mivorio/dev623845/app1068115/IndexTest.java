/*
 * Launches the index as the launcher would, then checks the action bar, the three square
 * thumbnails and their pixels, a tap's intent, and the long-press menu.
 */
package com.mivorio.dev623845.app1068115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * NATIVE graphics makes decoded bitmaps hold real pixels, and the fixed 360x640dp xhdpi screen
 * keeps the grid's layout the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IndexTest {

    private Gallery225944 index;
    private RecyclerView grid;

    @Before
    public void launch() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this also proves Gallery225944 is the
        // launcher activity; otherwise the cast fails.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        index = (Gallery225944) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().get();
        // Lets the tasks' posted results and the grid's layout run before the tests look.
        ShadowLooper.idleMainLooper();
        grid = index.findViewById(R.id.recycler);
    }

    @Test
    public void opensOnAGridOfSquareThumbnailsEachShowingItsPhoto() {
        assertEquals("Gallery", index.getSupportActionBar().getTitle());
        assertTrue(index.getSupportActionBar().isShowing());
        // All three photos of the index are laid out on this screen.
        assertEquals(3, grid.getChildCount());
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // Samples the middle column an eighth of the height below centre, for example (100,
            // 125) in a 200x200 bitmap.
            colours[i] = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2 + bitmap.getHeight() / 8);
        }
        // red square, green circle, blue triangle: each cell is dominated by its own channel
        assertTrue(android.graphics.Color.red(colours[0]) > 150 && android.graphics.Color.green(colours[0]) < 100);
        // Green's threshold is lower, 100, against 150 for red and blue.
        assertTrue(android.graphics.Color.green(colours[1]) > 100 && android.graphics.Color.red(colours[1]) < 100);
        assertTrue(android.graphics.Color.blue(colours[2]) > 150 && android.graphics.Color.red(colours[2]) < 100);
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() {
        // Taps the second cell; the started viewer intent carries its position, 1, under
        // index_position.
        grid.getChildAt(1).performClick();
        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery225944_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressShowsTheMenuWithWallpaperAndShareForThatPhoto() {
        // Long-pressing the third cell opens the context menu, which Robolectric shows as an alert
        // dialog titled Photo.
        grid.getChildAt(2).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        // Group ids 1 and 3 and item id 2 are pinned here, so changing them in the menu code
        // breaks this test.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals("Share", share.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(2, share.getItemId());
    }
}
