/*
 * Stand-in for the aFileChooser library's FileUtils, which no registry reached here serves,
 * written from this project's callers.
 */
package com.ipaulpro.afilechooser.utils;

import android.content.Context;
import android.net.Uri;

public class FileUtils {

    /** The file path behind a file Uri, the kind that FileChooserActivity returns. */
    public static String getPath(Context context, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            throw new IllegalArgumentException("Not a file Uri: " + uri);
        }
        return uri.getPath();
    }
}
