package com.mivorio.dev623845.app1068115;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/** A content URI, of the FileProvider declared in the manifest, for a file of the app. */
final class FileProviderWrapper {
    private FileProviderWrapper() {
    }

    static Uri getUriForFile(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
