/*
 * Shows a swipeable pager of photos bundled as app assets, with file names, titles and captions
 * taken from three parallel string-array resources, and offers caption toggling, sharing and
 * set-as-wallpaper through the options menu and a context menu. Page changes and the captions
 * option push the shared captionState into PhotoViewerFragment instances reached through the
 * adapter, and captionState survives recreation under the "CaptionState" key. Sharing copies the
 * asset into internal storage and hands out a FileProvider URI. Setting a wallpaper first passes a
 * WRITE_EXTERNAL_STORAGE check under request code 2. It then either exports the asset to the
 * public Pictures folder and offers its MediaStore URI to an ACTION_ATTACH_DATA chooser, or
 * streams the asset straight to WallpaperManager. A receiver for ACTION_WALLPAPER_CHANGED,
 * registered in onCreate and unregistered in onDestroy, reports success only while
 * wallpaperSetPending is set.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery225944_Content
  extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so every instance of this activity shares it; in this class it is read only by
   * isContentAdEnabled.
   */
  private static MivorioActivity.SettingsHelper settingsHelper = new MivorioActivity.SettingsHelper();
  Gallery225944_Content.PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int pendingIndex = -1;
  
  /**
   * When true, onCreate jumps the pager to the "index_position" extra of the launching intent.
   */
  private boolean restoreIndexFromIntent = true;
  
  /**
   * Fixed at construction from FeatureCheck.isLimited(); it gates the wallpaper menu entries as
   * well as applyWallpaper and setAsWallpaperViaIntent.
   */
  private boolean wallpaperEnabled = !FeatureCheck.isLimited();
  
  /**
   * Gates the share menu entries, createShareIntent and createShareChooser; when false, both
   * builders return null.
   */
  private boolean shareEnabled = true;
  
  /**
   * When false, the captions option is removed from the menu; it also seeds captionState when
   * there is no saved state.
   */
  private boolean captionsEnabled = true;
  
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * Set just before a direct WallpaperManager write and cleared on IOException or by the receiver.
   * The chooser path does not set it, so the success toast follows only writes made directly here.
   */
  private boolean wallpaperSetPending = false;
  /**
   * Current caption visibility for all pages: toggled by the captions option, passed to every new
   * fragment in getItem, and saved in onSaveInstanceState.
   */
  private boolean captionState = captionsEnabled;
  
  /**
   * Obtained in onCreate before the adapter is built, because getItem passes it to each fragment
   * it creates.
   */
  private CaptionManager captionManager = null;
	/**
	 * Set to 2 in checkStoragePermission; onRequestPermissionsResult matches the same literal 2.
	 */
	private int permissionRequestCode;
  
  // Copies the photo asset into the public pictures folder and returns its file URI.
  private Uri exportWallpaperImage(int pagePosition, boolean asWallpaper)
  {
    // An empty path ends the export with a null result. If the copy throws, the error is
    // logged, the partial file is deleted and the URI of the missing file is returned.
    String photoPath = getPhotoPath(pagePosition);
    File outputFile = null;
    if (photoPath != "")
    {
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null)
      {
        String baseName = photoUri.getLastPathSegment();
        // The extension keeps the dot, so "sunset.png" gives ".png".
        String extension = baseName.substring(baseName.lastIndexOf("."));
        // For a wallpaper the base name is replaced but the extension is kept, so "sunset.png" is
        // saved as "wallpaper.png", or "wallpaper1.png" if that name is taken.
        if (asWallpaper)
        {
          if (baseName != null && !"".equals(baseName))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if (baseName == null || "".equals(baseName))
        {
          baseName = "image";
          extension = ".jpg";
        }
        File directory;
        // Both branches point at a "Light Wallpaper" folder under Pictures; the public-directory
        // API is used only from FROYO on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Light Wallpaper");
        } else {
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Light Wallpaper");
        }
        if (!directory.exists()) {
          directory.mkdirs();
        }
        String fileUri = directory.getAbsolutePath();
        if (fileUri != null)
        {
          fileUri = uniqueFileUri(fileUri, baseName, extension);
        }
        Uri savedUri;
        if (fileUri != null)
        {
          // Parsed back to a Uri so that getPath yields the plain filesystem path for the output
          // File.
          savedUri = Uri.parse(fileUri);
          if (savedUri != null)
          {
            outputFile = new File(savedUri.getPath());
          }
        }
        else
        {
          savedUri = null;
        }
        if (outputFile != null)
        {
          try
          {
            AssetFileDescriptor assetFile = getResources().getAssets().openFd(photoPath);
            copyAssetToFile(assetFile, outputFile);
            // The scan is asynchronous; if the file has not been indexed yet, findOrInsertMediaUri
            // inserts the row itself.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
          }
          catch (IOException e)
          {
            e.printStackTrace();
            // A partial copy must not be registered in the MediaStore or offered as wallpaper.
            outputFile.delete();
          }
        }
        return savedUri;
      }
    }
    return null;
  }
  
  /**
   * Looks for an image row whose DATA column equals the file's absolute path and builds a content
   * URI from its _ID; for example, id 42 gives EXTERNAL_CONTENT_URI followed by "/42". With no
   * match it inserts a row holding only DATA and returns the insert's URI, and if the file does
   * not exist it returns null. The cursor is closed on every path.
   */
  private static Uri findOrInsertMediaUri(Context context, File file)
  {
    String absolutePath = file.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { absolutePath }, null);
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }
    if (file.exists())
    {
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, absolutePath);
      return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    return null;
  }
  
  /**
   * Tries baseName plus extension, then adds 1, 2 and so on until no file exists. If
   * "wallpaper.jpg" and "wallpaper1.jpg" are present, the result ends in "wallpaper2.jpg". Only a
   * name is returned; nothing is created.
   */
  private static String uniqueFileUri(String directory, String baseName, String extension) {
		String fileName = baseName + extension;
		
		int i = 0;
		File f = new File(directory, fileName);
		while(f.exists())
		{
			i++;
			fileName = baseName + i + extension;
			f = new File(directory, fileName);
		}
		
		return "file://" + directory + File.separator + fileName;
	}
  
  
  /**
   * Positions outside the adapter's range are ignored, so onPageScrolled may pass position + 1 on
   * the last page. instantiateItem returns the fragment already held for that page or has getItem
   * build one, and it records the fragment in the adapter's weak map either way.
   */
  private void setFragmentCaptions(int position, boolean showCaptions, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(showCaptions, animate);
      }
    }
  }
  
  /**
   * Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and any
   * IOException is logged and rethrown so that exportWallpaperImage can delete the partial file.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFile, File destinationFile)
    throws IOException
  {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    
    try {
    	byte[] buffer = new byte[8192];
    	inputStream = new BufferedInputStream(assetFile.createInputStream());
    	outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
    	int i;
    	while ((i = inputStream.read(buffer)) != -1) {
    		outputStream.write(buffer, 0, i);
    	}
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) inputStream.close();
        if (outputStream != null) outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }
  
  /**
   * OK and Cancel share one listener, which tells them apart by the button argument.
   */
  private void showRationaleDialog(String message, DialogInterface.OnClickListener onClickListener)
  {
  	new AlertDialog.Builder(this).setMessage(message)
  	.setPositiveButton(android.R.string.ok, onClickListener)
  	.setNegativeButton(android.R.string.cancel, onClickListener)
  	.create().show(); 
  }
  
  /**
   * Copies the asset into getFilesDir() under a name made of the current millisecond time plus the
   * asset's extension, then exposes the copy through FileProvider with the authority package name
   * + ".provider". Each call writes a new file. The result is null when sharing is disabled, the
   * path is empty, or any step throws.
   */
  private Intent createShareIntent(int pagePosition)
  {
  	if (shareEnabled) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String photoPath = getPhotoPath(pagePosition);
  
      if (photoPath != "")
      {
        String extension = photoPath.substring(photoPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File outputFile = new File(getFilesDir(), fileName);
        
        InputStream is = null;
        FileOutputStream output = null;
      	try
          {
            is = this.getAssets().open(photoPath);
            byte[] buff = new byte[1024];
            
            output = new FileOutputStream(outputFile);
            int read;
  
            do
            {
              // A non-positive read ends the copy; read returns -1 at the end of the asset.
              read = is.read(buff, 0, 1024);
              if (read <= 0) {
                break;
              }
              output.write(buff, 0, read);
            }
            while (true);
  
            output.close();
            
            is.close();
            
            // getUriForFile throws IllegalArgumentException if no provider path covers the file;
            // the catch below then returns null.
            Uri providerImageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", outputFile);
            
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // This line is required so the external application obtains the necessary permissions (read) to process the given URI of the image file
            shareIntent.putExtra(Intent.EXTRA_STREAM, providerImageUri);        
            
            return shareIntent;  
          }
          catch (Exception e)
          {
            try {
              if (is != null) is.close();
              if (output != null) output.close();
            } catch (IOException closeFailure) {
            }
            return null;
          }
      }  
  	}	
  	return null;
  }
 
  /**
   * Callers must check for null, which comes back when sharing is disabled or the copy failed.
   */
  private Intent createShareChooser(int pagePosition) {
  	if (shareEnabled) {
      Intent shareIntent = createShareIntent(pagePosition);
      if (shareIntent != null)
    	  return Intent.createChooser(shareIntent, getString(R.string.share_using));
  	}  
  	return null;
  }
  
  /**
   * Returns "" for an index outside the array or an empty entry; otherwise it prefixes the same
   * asset folder that PhotoPagerAdapter.getItem uses, so the two must change together.
   */
  private String getPhotoPath(int pagePosition) {
    Resources resources = getResources();
    String[] photoFiles = resources.getStringArray(R.array.Gallery225944_photo_files);
    
    if (pagePosition < 0 || pagePosition >= photoFiles.length || photoFiles[pagePosition] =="" ) return "";
    return "Gallery225944/gallery_1068115_623845_225944/" + photoFiles[pagePosition];
  }
  
  
  /**
   * The chooser path is taken on GINGERBREAD and later, or when WallpaperFallback.useChooser()
   * asks for it; otherwise the asset is streamed straight into WallpaperManager.
   */
  private void applyWallpaper(int currentItem) {
		if (wallpaperEnabled) {
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.useChooser()) {
	    		setAsWallpaperViaIntent(currentItem);
			}
			else
          {
              Resources resources = getResources();
              String photoPath = getPhotoPath(currentItem);
              if (photoPath != "")
              {
                try
                {
                  // Set before the write so that the ACTION_WALLPAPER_CHANGED broadcast triggered
                  // by setStream finds it true.
                  this.wallpaperSetPending = true;
                  InputStream is = resources.getAssets().open(photoPath);
                  WallpaperManager.getInstance(this).setStream(is);
                  is.close();
                }
                catch (IOException e)
                {
                	wallpaperSetPending = false;
                	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
          }
	
    }
	}
  
  /**
   * Because wallpaperEnabled is already true here, the export is named "wallpaper" plus the
   * extension. The exported file is mapped to a MediaStore content URI and offered to apps that
   * accept ACTION_ATTACH_DATA. If none exists, WallpaperFallback is tried first, then a direct
   * WallpaperManager write.
   */
  private void setAsWallpaperViaIntent(int pagePosition)
  {
  	if (wallpaperEnabled) {
  		String photoPath = getPhotoPath(pagePosition);

  	  if (photoPath != "")
        {
          Uri exportedUri = exportWallpaperImage(pagePosition, wallpaperEnabled);
          
          // A content URI is used instead of the file URI so the receiving app can open the image
          // through the resolver.
          Uri mediaUri = findOrInsertMediaUri(this, new File(exportedUri.getPath()));
          if (mediaUri != null) {
          
          	Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          	attachIntent.setDataAndType(mediaUri, "image/*");
          	attachIntent.putExtra("mimeType", "image/*");
          	// The grants let the chosen app read, and possibly crop or rewrite, the image behind
          	// the content URI.
          	attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          	
          	Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
      	  	chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              
              try
              {
                startActivity(chooserIntent);
              }
              catch (ActivityNotFoundException notFoundException)
              { 
            	  if (WallpaperFallback.isAvailable())
                  {
                	  WallpaperFallback.open(this);
                	  return;
                  }
            	    try
                  {
                    if (photoPath != "")
                    {
                      try
                      {
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();
                      }
                      catch (IOException e)
                      {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  }
                  catch (NullPointerException nullPointerException) {}
                        
              }
          }
        }
      }
  	}

  /**
   * With the permission already granted, the wallpaper is applied at once. Otherwise permission is
   * requested, after a rationale dialog when the system asks for one. Declining the dialog does
   * nothing, and a grant continues in onRequestPermissionsResult, which calls applyWallpaper.
   */
  private void checkStoragePermission() {
  	permissionRequestCode = 2;
 if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
 
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
 
            	showRationaleDialog(getString(R.string.file_save_permission_request) , new DialogInterface.OnClickListener() {
    				
    				@Override
    		        public final void onClick(DialogInterface dialog, int button)
    		        {
    		          if (button == DialogInterface.BUTTON_POSITIVE)
    		          {
    		            ActivityCompat.requestPermissions(Gallery225944_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
    		          }
    		        }
    			});
             
            } else {
            	
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            applyWallpaper(pager.getCurrentItem());
        }
    }
   
   /**
    * Shows the success toast only for a change this activity started, then clears the flag so a
    * later change made elsewhere stays silent.
    */
   final class WallpaperSetReceiver extends BroadcastReceiver
   {
     @Override
     public final void onReceive(Context context, Intent intent)
     {
       if (wallpaperSetPending)
       {
         Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
         wallpaperSetPending = false;
       }
     }
   }

@Override
public final void onPageScrollStateChanged(int state) {}

/**
 * While scrolling, both the current page and the next can be on screen, so both are given the
 * current caption state without animation.
 */
@Override
public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  setFragmentCaptions(position, captionState, false);
  setFragmentCaptions(position + 1, captionState, false);
}

@Override
protected final boolean shouldShowAds() {
  return true;
}

@Override
public final void onPageSelected(int position) {
  pager.d = null;
  setFragmentCaptions(position, captionState, false);
}

@Override
public final String[] getClassNames()
{
return getResources().getStringArray(R.array.activity_000_classes);
}

@Override
protected final String getActivityName()
{
return "Photo";
}

@Override
protected final String getActivityTitle()
{
return getString(R.string.Gallery225944_activity_title);
}

@Override
protected final boolean isContentAdEnabled()
{
return settingsHelper.isEnabled(this, "none");
}

@Override
protected final void setMainLayout()
{
  setContentView(R.layout.photo_main);
}

/**
 * Maps each unpinned detail theme to its pinned counterpart and leaves every other theme
 * unchanged.
 */
@Override
protected final int getThemeId()
{
int themeId = super.getThemeId();
if (themeId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
  return R.style.DetailOverrides_PinnedWithBackgroundImage;
}
if (themeId == R.style.DetailOverrides_UnpinnedNoImage) {
  return R.style.DetailOverrides_PinnedNoImage;
}
return themeId;
}

@Override
public final void initAds()
{
super.initAds();
// Loads the content banner into the same contentAdLayout that onCreate also fills.
LinearLayout adContainer = findViewById(R.id.contentAdLayout);
AdLoader.loadBanner(this, adContainer, AdConfig.AdPlacement.CONTENT);
}
  
  @Override
  public void onBackPressed()
  {
  	super.onBackPressed();
  }
  
  
  /**
   * Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares, while 2
   * is consumed with no action. Other groups fall through to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
  	int currentItem = pager.getCurrentItem();
    if (currentItem != -1) {
      switch (item.getGroupId())
      {
      case 1:
       if (wallpaperEnabled) {
         checkStoragePermission();
       }
       return true;
      case 2:
        return true;
      case 3:
        if (shareEnabled)
        {
          Intent shareChooser = createShareChooser(currentItem);
          if (shareChooser != null) {
            startActivity(shareChooser);
          }
        }
        return true;
      }
    }
    return super.onContextItemSelected(item);
  }
  
  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);   
		
    setupActivity();
    
    // Restored before the adapter exists, so the first fragments are created with the saved
    // visibility rather than the default.
    if (savedInstanceState != null) {
      this.captionState = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      this.captionState = this.captionsEnabled;
    }
    
    this.captionManager = CaptionManager.getInstance(this);
    
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, intentFilter);
    
    this.pagerAdapter = new Gallery225944_Content.PhotoPagerAdapter(getSupportFragmentManager());
    
    this.pager = findViewById(R.id.pager);
    // The 16dp margin becomes 32px at density 2.0.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    
    // The value -1 stands for a missing extra and leaves the pager on its first page; a valid
    // index is shown without animation.
    if (restoreIndexFromIntent)
    {
      int position = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        position = extras.getInt("index_position", -1);
      }
      if (position != -1) {
        this.pager.setCurrentItem(position, false);
      }
    }
    
    LinearLayout adContainer = findViewById(R.id.contentAdLayout);
    AdLoader.loadBanner(this, adContainer, AdConfig.AdPlacement.CONTENT);
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
  	super.onCreateContextMenu(menu, v, menuInfo);
  	
  	// Only enabled actions are added, so the group ids in onContextItemSelected never fire for
  	// disabled features.
  	menu.setHeaderTitle(R.string.photo_context_menu_title); 
  	
  	if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
  	}
  	if (shareEnabled) {	
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  	}

  }
  
  /**
   * The inflated menu is pruned of disabled entries, and a share item that is always shown as an
   * action is added when sharing is enabled.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) { 
  	MenuInflater inflater = getMenuInflater();
  	inflater.inflate(R.menu.photo_viewer_options_menu, menu);
  	if (menu != null) {
    if (!captionsEnabled) {
      menu.removeItem(R.id.captions);
    }
    if (!wallpaperEnabled) {
      menu.removeItem(R.id.set_as_wallpaper);
    }
  }
  	
	if (shareEnabled) {
	  MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
	  if (shareItem != null) {
	  	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	  	shareItem.setIcon(R.drawable.ic_share_black_24dp);
	  }
	}

  	return super.onCreateOptionsMenu(menu);  	
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
    
  }
  
  /**
   * The captions option flips captionState, animates the change on the current page, and applies
   * it without animation to every other fragment the adapter still holds.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    default: 
    	return super.onOptionsItemSelected(item);
    case R.id.captions: 
      this.captionState = (!this.captionState);
      
      int position = this.pager.getCurrentItem();
      
      setFragmentCaptions(position, this.captionState, true);
      
      // Update only the fragments the adapter still holds, without creating new ones
      for (int i = 0; i < this.pagerAdapter.getCount(); i++)
      {
        Fragment fragment = null;
        // Entries cleared by destroyItem stay in the map but yield null from get, and such pages
        // are skipped.
        WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(i);
        if (reference != null) {
          fragment = reference.get();
        }
        PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
        if ((i != position) && (photoFragment != null)) {
          photoFragment.setCaptionsVisible(this.captionState, false);
        }
      }
      return true;  
    case R.id.share:
      Intent shareChooser = createShareChooser(this.pager.getCurrentItem());
      if (shareChooser != null) {
        startActivity(shareChooser);
      }
      return true;
    case R.id.set_as_wallpaper: 
      checkStoragePermission();
      return true;
    }
    
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

    /**
     * Code 2 is the value checkStoragePermission requests with. An empty grantResults, as after a
     * cancelled request, counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
          
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                  applyWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

/**
 * A missing key restores as true.
 */
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState)
{
  if (savedInstanceState != null) {
    this.captionState = savedInstanceState.getBoolean("CaptionState", true);
  }
  super.onRestoreInstanceState(savedInstanceState);
}

  @Override
  public void onResume()
  {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", this.captionState);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

/**
 * Creates a PhotoViewerFragment per photo and keeps weak references to live fragments, keyed by
 * position, so the activity can update them without keeping destroyed pages in memory.
 */
public final class PhotoPagerAdapter
  extends FragmentStatePagerAdapter  
{
  Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();
  
  public PhotoPagerAdapter(FragmentManager fragmentManager)
  {
    super(fragmentManager);
  }
  
  /**
   * Clears the reference but leaves the map entry, so lookups for this position return null until
   * the page is instantiated again.
   */
  @Override
  public final void destroyItem(ViewGroup container, int position, Object object)
  {
    super.destroyItem(container, position, object);
    WeakReference<Fragment> reference = this.fragments.get(position);
    if (reference != null) {
      reference.clear();
    }
  }
  
  /**
   * The count comes from the photo file array; the title and caption arrays are indexed by the
   * same position and must be at least as long.
   */
  @Override
  public final int getCount()
  {
    return Gallery225944_Content.this.getResources().getStringArray(R.array.Gallery225944_photo_files).length;
  }
  
  /**
   * Each new fragment gets the current captionState and the shared captionManager, so a page
   * created after a toggle already matches.
   */
  @Override
  public final Fragment getItem(int position)
  {
	  Resources resources = Gallery225944_Content.this.getResources();
	  
	  if (resources != null) {
		  	String[] photoFiles = resources.getStringArray(R.array.Gallery225944_photo_files);
		    String[] photoTitles = resources.getStringArray(R.array.Gallery225944_photo_titles);
		    String[] photoCaptions = resources.getStringArray(R.array.Gallery225944_photo_captions);
		    
		    if (photoFiles != null && photoTitles != null && photoCaptions != null) {
		      String path = "Gallery225944/gallery_1068115_623845_225944/" + photoFiles[position];
		      
		      String title = photoTitles[position];
		      String caption = photoCaptions[position];
		      
		      return PhotoViewerFragment.newInstance(path, title, caption, captionState, captionManager);
		    }
	  }
	  return null;
	  
  }
  
  /**
   * The superclass returns either the fragment already attached for this position or a new one
   * from getItem; the weak map is refreshed either way.
   */
  @Override
  public final Object instantiateItem(ViewGroup container, int position)
  {
    Object item = super.instantiateItem(container, position);
    if (item != null)
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)item;
      WeakReference<Fragment> reference = this.fragments.get(position);
      if (reference != null) {
        reference.clear();
      }
      this.fragments.put(position, new WeakReference<Fragment>(fragment));
    }
    return item;
  }
}
}
