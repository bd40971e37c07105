/*
 * Launches whatever activity the manifest marks as launcher, on a 360x640 dp xhdpi screen, and
 * saves a picture of its first screen. The launch intent comes from the package manager and its
 * component class is loaded by name. AsyncTask work runs inline and the main looper is drained
 * before drawing, so the picture, title and cell count show the settled screen.
 */
package com.mivorio.dev623845.app1068115;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Starts the app as a launcher would, on a phone screen; writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // AsyncTask work then runs on the calling thread, so loading the activity starts is done
        // before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // At xhdpi one dp is two pixels, so a decor view filling the 360x640 dp screen gives a
        // 720x1280 pixel picture.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Makes the folder first so opening the stream can't fail for want of it; an existing
        // folder is left as it is.
        new File("target").mkdirs();
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The cast throws if the launcher is not an AppCompatActivity.
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        // RecyclerView holds children only for cells laid out on screen, so this counts the photos
        // visible, not all of them.
        System.out.println("photos shown: " + grid.getChildCount());
        System.out.println("screenshot: target/start.png");
    }
}
