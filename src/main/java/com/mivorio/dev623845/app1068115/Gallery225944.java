/*
 * Shows a grid of photos bundled as assets and lets the user open one, set it as wallpaper or
 * share it through a long-press menu. onCreate sizes square thumbnails from the display, builds
 * the RecyclerView with PhotoAdapter, and registers a receiver for wallpaper-change broadcasts
 * that onDestroy unregisters. A tap goes through PhotoViewHolder.onClick to onItemClick, which
 * starts the content activity at that position; a long press builds a context menu whose group id
 * picks the action and whose item id carries the adapter position. The wallpaper action first
 * secures write-storage permission, keeping the position in pendingMenuPosition across the
 * asynchronous request, then either copies the asset into a shared pictures folder and offers it
 * to an attach-data chooser or streams it straight to WallpaperManager. The wallpaperSetPending
 * flag links a direct wallpaper write to the receiver's success toast.
 */
package com.mivorio.dev623845.app1068115;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Index of photos */
public class Gallery225944 extends MivorioActivity implements ItemClickListener {

    /** Whether the wallpaper context menu entry is offered. */
    private static boolean canSetWallpaper = !FeatureCheck.isLimited();

    /** Whether the share context menu entry is offered. */
    private static boolean shareEnabled = true;

    /** Decides whether the content ad is enabled. */
    private static SettingsHelper settingsHelper = new SettingsHelper();

    /** Code to be used for the permission request. */
    int permissionRequestCode;
    /** ID of context menu item pending storage permissions. */
    private int pendingMenuPosition;

    /**
     * -1 means not yet chosen; onCreate asks LayoutIdProvider only while it is still -1, so a
     * value set before onCreate is kept.
     */
    int layoutId = -1;

    private int selectedIndex = -1;

    /**
     * Built in onCreate only when the layout contains the recycler view; it stays null otherwise.
     */
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    /**
     * Chosen from layoutType in onCreate: a grid with spanCount columns for 1, a vertical list for
     * 0 or any other value.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver's toast or by a
     * failed write, so wallpaper changes that arrive while no direct write is pending show no
     * toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Non-static inner class, so it reads and clears the activity's pending flag; clearing it
     * gives one toast per direct write even if the broadcast arrives more than once.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * The same instance must be passed to registerReceiver in onCreate and unregisterReceiver in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square cell, computed in onCreate; 0 until then.
     */
    private int thumbnailSize = 0;
    /**
     * Grid column count computed in onCreate from the display width.
     */
    private int spanCount = 0;
    /**
     * 1 selects the grid with spacing decoration; 0 selects a plain list.
     */
    private int layoutType = 1;

    /**
     * Copies the asset at a gallery position into a shared pictures folder under a name that
     * clashes with no existing file, then asks the media scanner to index it. Returns the
     * destination file URI, or null when the destination could not be built; after a failed copy
     * the URI is still returned but the file has been deleted.
     */
    private Uri copyPhotoToPictures(int position, boolean asWallpaper) {
        Uri dstUri = null;
        File dstFile = null;
        String sourceRelFileName = getPhotoPath(position);
        if (sourceRelFileName != "") {
            Uri sourceUri = Uri.parse(sourceRelFileName);
            if (sourceUri != null) {
                // The last path segment is the bare file name, e.g. a path ending in sunset.png
                // gives sunset.png.
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: sunset.png gives .png.
                String ext = fileName.substring(fileName.lastIndexOf("."));
                String name = fileName;
                // A wallpaper copy is renamed to wallpaper plus the source extension, so repeated
                // copies become wallpaper.png, wallpaper1.png and so on through uniqueFileUri.
                if (asWallpaper) {
                    if ((fileName != null) && (!"".equals(fileName))) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        name = "wallpaper";
                    }
                    else {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                }
                else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        name = "image";
                        ext = ".jpg";
                    }
                }
                File pictureDir;
                // From API 8 the platform's public pictures directory is used; earlier versions
                // build a Pictures folder by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Light Wallpaper");
                }
                else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Light Wallpaper");
                }
                // mkdirs also creates missing parents; if the folder still cannot be made, opening
                // the output stream throws and the catch below handles it.
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                String dstFilePath = pictureDir.getAbsolutePath();
                if (dstFilePath != null) {
                    dstFilePath = uniqueFileUri(dstFilePath, name, ext);
                }
                if (dstFilePath != null) {
                    dstUri = Uri.parse(dstFilePath);
                    if (dstUri != null) {
                        dstFile = new File(dstUri.getPath());
                    }
                }
                if (dstFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        // openFd needs the asset to be stored uncompressed in the package and
                        // throws IOException otherwise, which lands in the catch.
                        AssetFileDescriptor fd = assets.openFd(sourceRelFileName);
                        copyAssetToFile(fd, dstFile);
                        // The scan broadcast lets the media store index the new file;
                        // findOrInsertMediaUri inserts the row itself if it is not there yet.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dstUri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        // A failed copy is deleted, so findOrInsertMediaUri finds no file and no
                        // chooser offers it.
                        e.printStackTrace();
                        dstFile.delete();
                    }
                }

            }
        }
        return dstUri;
    }

    // strings for uri to media store
    private static final String MEDIA_DATA = MediaStore.Images.Media.DATA;

    // get the Media Store URI for this file
    private static Uri findOrInsertMediaUri(Context context, File file) {
        // Looks up the image row whose DATA column equals the absolute path and builds a content
        // URI from its _ID, e.g. id 42 gives the images URI with /42 appended. If no row matches
        // but the file exists, a row holding only the path is inserted and its URI returned;
        // otherwise the result is null.
        String filePath = file.getAbsolutePath();
        // find image in media store
        Cursor c = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MEDIA_DATA + "=? ",
                new String[] { filePath }, null);
        // get file, if it exists
        Uri uri = null;
        // moveToFirst is false on an empty result, which sends control to the insert branch.
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            // insert into image store
            ContentValues values = new ContentValues();
            values.put(MEDIA_DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The cursor is closed on both branches before the URI is returned.
        if (c != null) {
            c.close();
        }
        return uri;
    }

    // get a file uri with a unique filename
    private static String uniqueFileUri(String directory, String name, String ext) {
        int suffix = 0;
        String fileName = name + ext;
        File file = new File(directory, fileName);
        while (file.exists()) {
            suffix++;
            fileName = name+suffix + ext;
            file = new File(directory, fileName);
        }
        return "file://"+directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the destination in 8 KB chunks; read returns -1 at the end, and each
     * write takes only the len bytes actually read. Errors are logged and rethrown so the caller
     * can delete the partial file, and finally closes the input and then the output, rethrowing a
     * close failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buff = new byte[ 8192 ];
            inputStream = new BufferedInputStream(fd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            int len;
            while( (len = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, len);
            }
        }
        catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }catch(IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    /**
     * Maps a position to an asset path by prefixing the gallery folder to the entry in the photo
     * files array; a position outside the array throws ArrayIndexOutOfBoundsException. Positions
     * come from the adapter, which reads a separate index array, so both arrays must list the same
     * photos in the same order.
     */
    private String getPhotoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery225944_photo_files);
        if (photoFiles[position] != "") {
            String fileRef = photoFiles[position];
            photoPath = "Gallery225944/gallery_1068115_623845_225944/" + fileRef;
        }
        return photoPath;
    }

    /**
     * Runs the wallpaper menu action once permission is granted; nothing happens when
     * canSetWallpaper is false.
     */
    private void setWallpaperFromAsset(int position) {
        if (canSetWallpaper) {
            // API 9 and later, or WallpaperFallback.useChooser(), go through the copy-and-chooser
            // path. Older builds write the asset stream straight to the WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser()) {
                setAsPhoto(position);
            }
            else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // the receiver reports success once the wallpaper has changed
                        wallpaperSetPending = true;
                        // setStream reads the asset stream to set the wallpaper before the stream
                        // is closed.
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                        myWallpaperManager.setStream(is);
                        is.close();
                    } catch (IOException e) {
                        // Clearing the flag on failure keeps the receiver from reporting success
                        // for a later, unrelated change.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the asset to shared storage, resolves its media-store URI and offers it through an
     * ACTION_ATTACH_DATA chooser so another app can apply it. If no activity can take the chooser,
     * WallpaperFallback.open runs when available, otherwise the asset is written straight to
     * WallpaperManager.
     */
    private void setAsPhoto(int position) {
        if (canSetWallpaper) {
            String photoPath = getPhotoPath(position);
            // get a file path for the intent data
            if (photoPath != "") {
                // copy and add to MediaStore
                Uri dstUri = copyPhotoToPictures(position, canSetWallpaper);
                File dstFile = new File(dstUri.getPath());
                Uri mediaUri = findOrInsertMediaUri(this, dstFile);

                // create an intent and chooser to set the image as something
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    // indicate new task before launching the chosen activity
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException ex){
                        // no application can handle the chooser, fall back
                        if (WallpaperFallback.isAvailable()) {
                            // The fallback screen is tried before writing the stream directly.
                            WallpaperFallback.open(this);
                        }
                        else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // the receiver reports success once the wallpaper has changed
                                        wallpaperSetPending = true;
                                        // Same direct write as in setWallpaperFromAsset, with the
                                        // flag set first so the receiver can report success.
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                                        myWallpaperManager.setStream(is);
                                        is.close();
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException npe) {
                                // do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the content activity class by name at run time and starts it through Navigator with
     * the tapped position in the index_position extra; if the class is not present the tap does
     * nothing. CLEAR_TOP removes activities above an existing instance of that activity in the
     * task.
     */
    @Override
    public void onItemClick(int position) {
        try {
            Class content = Class.forName("com.mivorio.dev623845.app1068115.Gallery225944_Content");
            Intent i = new Intent(this, content);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.start(this, i);
        }
        catch (ClassNotFoundException ex) {
            // do nothing
        }
    }

    /**
     * The base class gets false here; the content ad slot is loaded separately in onCreate and
     * initAds.
     */
    @Override
    protected final boolean shouldShowAds() {
        return false;
    }

    /**
     * The activity class names come from a string array resource.
     */
    @Override
    public final String[] getClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A fixed, untranslated name, unlike the title below, which comes from resources.
     */
    @Override
    protected final String getActivityName() {
        return "Photo Index";
    }
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery225944_activity_title);
    }
    /**
     * The result comes from the shared static SettingsHelper, queried for this activity with the
     * key none.
     */
    @Override
    protected final boolean isContentAdEnabled() {
        return settingsHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.photo_index_main);
    }

    /** Initialize the ads. */
    @Override
    public final void initAds() {
        // Runs the base set-up, then loads the content ad into contentAdLayout, the same call
        // onCreate makes.
        super.initAds();

        AdLoader.load(this,
                findViewById(R.id.contentAdLayout));
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the adapter position stored by onCreateContextMenu, and the group id
        // selects the action: 1 for wallpaper, 3 for share.
        final int position = item.getItemId();

        // getAdapterPosition gives INVALID_POSITION (-1) when the holder had no position as the
        // menu was built; such items go to the base class.
        if (position != AdapterView.INVALID_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // wallpaper setting requires permissions check
                        // This code must equal the case 2 handled in onRequestPermissionsResult.
                        // The direct request below passes the literal 2 for the same reason.
                        // pendingMenuPosition carries the tapped position across the asynchronous
                        // request.
                        permissionRequestCode = 2;
                        pendingMenuPosition = position;
                        // If permission is already granted the wallpaper is set at once; otherwise
                        // the answer arrives later in onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show confirmation Dialog
                                String message = getString(R.string.file_save_permission_request);
                                // Only the positive button sends the request; cancel drops the
                                // action and no wallpaper is set.
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int choice) {
                                        if (choice == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery225944.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // Permission already granted
                            setWallpaperFromAsset(pendingMenuPosition);
                        }
                    }
                    break;

                // Group 2 is consumed with no action; onCreateContextMenu adds no items to it.
                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = getPhotoPath(position);
                            if (photoPath != "") {
                                // The stream URI points at a content provider path built from the
                                // asset path, so the receiving app reads the asset through that
                                // provider; nothing is copied to storage, so sharing needs no
                                // storage permission.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623845.app1068115.provider.FileAssetProvider/" + photoPath));
                                // Wrapping the intent in a chooser shows the app picker each time.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Handled groups return true, so the event stops here.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers the receiver first, then resolves the layout id and runs setupLayout before
        // looking up the recycler.
        super.onCreate(savedInstanceState);

        // Register to be notified when the wallpaper is changed so success can be reported
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Register the receiver...
        registerReceiver(wallpaperReceiver, intentFilter);

        // Only an unset id is looked up, so a value assigned earlier is kept.
        if (layoutId == -1) {
            layoutId = LayoutIdProvider.getLayoutId(this);
        }

        setupLayout();

        recyclerView = findViewById(R.id.recycler);
        // Sizing for a 1080x1920 display: thumbnailSize = min(360, 640) = 360 and spanCount = 1080
        // / 360 = 3 with no remainder, so the cells stay 360. For 1000x1800: min(333, 600) = 333,
        // 1000 / 333 = 3 but 3 < 3.003, so spanCount becomes 4 and the cells shrink to 1000 / 4 =
        // 250.
        if (recyclerView != null) {
            // get display metrics
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // size cells so that there are at least 3 columns
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // get the number of spans for the current thumbnail size
            spanCount = display.getWidth() / thumbnailSize;
            // adjust span count to ensure thumbnails will fit inside the screen
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                // A remainder would leave a partial strip, so one more column is added and the
                // cell size is then recomputed as width / spanCount.
                spanCount++;
            }
            // adjust thumbnail size so it will fit with the new span count
            thumbnailSize = display.getWidth() / spanCount;
            // A fixed size tells RecyclerView that item changes do not resize the list view
            // itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Create photo adapter
            photoAdapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing decoration is added only for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            // The adapter was built with this activity as its listener, so taps end in
            // onItemClick.
            recyclerView.setAdapter(photoAdapter);
        }

        // The content ad is loaded once the layout exists; initAds issues the same load.
        AdLoader.load(this,
                findViewById(R.id.contentAdLayout));
    }

    /** Create the options menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /** Called when the activity is being destroyed. */
    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        super.onDestroy();
        // destroy the receiver...
        unregisterReceiver(wallpaperReceiver);
    }

    /** React to selection of a menu item. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /** Called when the activity is being paused. */
    @Override
    public void onPause() {
        super.onPause();
    }

    /** Called when a permissions request is denied or granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the wallpaper request from onContextItemSelected, and the position saved then
        // is used now; a denial or an empty result does nothing.
        switch (requestCode) {
            case 2:
                // If request is cancelled/denied, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperFromAsset(pendingMenuPosition);
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /** Called when the activity is being resumed. */
    @Override
    public void onResume() {
        super.onResume();
    }

    /** Called when the activity is being started. */
    @Override
    public void onStart() {
        super.onStart();
    }

    /** Called when the activity is being stopped. */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Static nested adapter that reads the photo index array once at construction, so the item
     * count is that array's length. Binding asks CaptionManager for a drawable by asset path and
     * passes a ThumbnailTask tied to the cell's image view.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private CaptionManager imageLoader = null;

        /** Current thumbnail size. */
        private int thumbnailSize;

        /**
         * Index array whose order must match the photo files array read by getPhotoPath.
         */
        int photoArrayId = R.array.Gallery225944_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = CaptionManager.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder photoHolder = (PhotoViewHolder)holder;
            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    String imageUid = "Gallery225944/gallery_1068115_623845_225944/" + photoFiles[position];
                    ThumbnailTask task = new ThumbnailTask(photoHolder.thumbnail, imageUid);
                    // The tag holds the path of the image this view expects while no drawable has
                    // been set; it is cleared below when a drawable comes back at once.
                    photoHolder.thumbnail.setTag(imageUid);

                    // A non-null drawable is shown immediately; on null nothing is set here and
                    // the tag stays.
                    BitmapDrawable drawable = imageLoader.getDrawable(imageUid, task);
                    if (drawable != null) {
                        photoHolder.thumbnail.setImageDrawable(drawable);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated from index_grid_entry, and its holder fixes the thumbnail to
            // the square size.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }

        /**
         * Handles taps and long-press menus for one cell; both read getAdapterPosition, which is
         * -1 (NO_POSITION) when the holder has no bound position at that moment.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);

                this.listener = listener;

                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one of the two actions is
                // enabled, so no empty menu is built.
                if (canSetWallpaper || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Gives the thumbnail a square size of thumbnailSize on each side.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(linearParams);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not at bind time, so it follows later
                    // inserts or moves.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // The position goes in as the item id and the group id names the action, which
                    // onContextItemSelected reads.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                // Add/show Share item if sharing is enabled
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
