/*
 * Drives the photo viewer activity through Robolectric, opened at a position given as the
 * "index_position" extra, with three photos whose second and third are a green circle and a blue
 * triangle. Each test opens it through open(), which keeps the controller so a test can recreate
 * the activity, and then reads pages through the pager adapter's fragments. Caption visibility is
 * checked per page, including the fade on the current page, which needs the main looper idled for
 * a second to finish. The static TextureLimits fields are changed by one test and read by another,
 * so they are put back after each test.
 */
package com.mivorio.dev623845.app1068115;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewerTest {

    /**
     * Kept so a test can call recreate() and then fetch the new activity with get().
     */
    private ActivityController<Gallery225944_Content> controller;
    private Gallery225944_Content viewer;

    @Before
    public void setUp() {
        // Runs AsyncTask work inline, so photos are decoded and set before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /**
     * TextureLimits fields are static and outlive a test; without this reset, the 100x80 limits
     * set in one test would shrink photos in the tests run after it.
     */
    @After
    public void restoreLimits() {
        TextureLimits.maxBitmapWidth = 2048;
        TextureLimits.maxBitmapHeight = 2048;
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs the work it posted, such as laying out the pager's pages.
     */
    private void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery225944_Content.class)
                .putExtra("index_position", position);
        controller = Robolectric.buildActivity(Gallery225944_Content.class, intent).setup();
        viewer = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private View page(int position) {
        // Works only for a page whose fragment the pager has created; opened at 1, pages 0, 1 and
        // 2 are all live.
        return viewer.pagerAdapter.fragments.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Gives the caption panel's visibility constant, so callers compare against View.VISIBLE or
     * View.GONE.
     */
    private static int captions(View page) {
        return page.findViewById(R.id.caption_panel).getVisibility();
    }

    @Test
    public void opensOnThePositionGivenAndPagesWithTitleAndCaption() {
        open(1);
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Gallery", viewer.getSupportActionBar().getTitle());
        // The viewer is expected to run under the DetailOverrides_PinnedNoImage theme.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getThemeId());
        assertEquals("Green circle", text(page(1), R.id.title));
        assertEquals("A green circle on white.", text(page(1), R.id.caption));
        assertEquals(View.VISIBLE, captions(page(1)));
        ImageView photo = page(1).findViewById(R.id.photo);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // A smooth scroll moves over several frames, so the looper is run for a second before page
        // 2 is read.
        viewer.pager.setCurrentItem(2, true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Blue triangle", text(page(2), R.id.title));
        assertEquals("A blue triangle on white.", text(page(2), R.id.caption));
    }

    @Test
    public void captionsToggleFromTheMenuFadingOnTheCurrentPageAndHoldAcrossRecreation() {
        open(1);
        shadowOf(viewer).clickMenuItem(R.id.captions);
        // the current page fades out; the other live pages switch at once
        assertEquals(View.VISIBLE, captions(page(1)));
        assertEquals(View.GONE, captions(page(0)));
        assertEquals(View.GONE, captions(page(2)));
        // A second of looper time lets the fade end, leaving the current page GONE too.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, captions(page(1)));

        // The hidden state must survive the activity being destroyed and built again.
        controller.recreate();
        viewer = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, captions(page(viewer.pager.getCurrentItem())));

        shadowOf(viewer).clickMenuItem(R.id.captions);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Showing captions again reaches every live page, 0 to 2, not just the current one.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, captions(page(i)));
        }
    }

    @Test
    public void pagingBringsAPageOutOfLineBackToTheCaptionState() {
        open(1);
        // Hides captions everywhere and lets the fade on page 1 finish.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ((PhotoViewerFragment) viewer.pagerAdapter.fragments.get(2).get()).setCaptionsVisible(true, false);

        // Without smooth scrolling the move is immediate, so a plain idle is enough before
        // checking that page 2 follows the hidden state again.
        viewer.pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, captions(page(2)));
    }

    @Test
    public void longPressOnThePhotoOpensTheActivityContextMenu() {
        open(0);
        // Robolectric shows the activity's context menu as an AlertDialog whose list items are the
        // MenuItems, which is how the titles are read below.
        page(0).findViewById(R.id.photo).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(dialog).getTitle().toString());
        ListAdapter items = dialog.getListView().getAdapter();
        assertEquals("Set as wallpaper", ((MenuItem) items.getItem(0)).getTitle().toString());
        assertEquals("Share", ((MenuItem) items.getItem(1)).getTitle().toString());
    }

    @Test
    public void firstDrawOfTheRootTurnsDrawingOffAndASoftwareCanvasLeavesTheLimits() {
        open(0);
        // The first child of the content frame is the root of the activity's own layout.
        View root = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root instanceof MaxTextureSizeLinearLayout);
        assertFalse(root.willNotDraw());
        // A Canvas over a bitmap is a software canvas, so drawing on it leaves the limits at their
        // 2048 defaults while still turning drawing off.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(root.willNotDraw());
        assertEquals(2048, TextureLimits.maxBitmapWidth);
        assertEquals(2048, TextureLimits.maxBitmapHeight);
    }

    @Test
    public void aPhotoLargerThanTheTextureLimitsIsDecodedWithinThem() {
        // The limits are lowered before the viewer opens so the decode of page 2 already sees
        // 100x80.
        TextureLimits.maxBitmapWidth = 100;
        TextureLimits.maxBitmapHeight = 80;
        open(2);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) page(2).findViewById(R.id.photo)).getDrawable()).getBitmap();
        // Only bounds are checked, so any scale that fits inside 100x80 and keeps the photo
        // non-empty passes.
        assertTrue(bitmap.getWidth() > 0 && bitmap.getWidth() <= 100);
        assertTrue(bitmap.getHeight() > 0 && bitmap.getHeight() <= 80);
    }
}
