/*
 * Maps a file or content Uri to a filesystem path by branching on scheme and provider authority.
 * getPath returns file Uris' paths directly. It decodes document ids from three known documents
 * providers into either a path or a content query, and it sends other content Uris straight to
 * getDataColumn. getDataColumn reads the DATA column of the first row and closes its cursor on
 * every path. An unknown provider, a malformed id or a failed query ends in null.
 */
package com.dordaren.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked or captured picture's Uri, so it can be decoded and downsized
 * from a path.
 */
public class RealPathUtil {

    /**
     * file:// gives its path. content:// is looked up in the provider's DATA column; document Uris
     * from the storage, downloads and media providers are first turned into that form. Returns
     * null when no path is known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Checked before the plain content branch: document Uris also use the content scheme, but
        // only the Uris derived from their ids are queried.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // The limit of 2 keeps any later colons in the second part: "primary:a:b" gives
            // "primary" and "a:b".
            String[] split = docId.split(":", 2);
            // String.valueOf turns a null authority into "null", so the switch does not throw and
            // falls to default.
            switch (String.valueOf(uri.getAuthority())) {
                case "com.android.externalstorage.documents":
                    // "primary:DCIM/photo.jpg"
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // A "raw" id already holds the file path, which is returned as is.
                    if ("raw".equals(split[0]) && split.length > 1) {
                        return split[1];
                    }
                    try {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        return getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    // "image:42"
                    Uri contentUri;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    // Without an id part there is nothing to select, so the result is null.
                    // "image:42" queries the images table with _id=42.
                    return split.length > 1 ? getDataColumn(context, contentUri, "_id=?", new String[]{split[1]}) : null;
                default:
                    return null;
            }
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the column is absent, which gives null here.
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // A provider that refuses the query or has no DATA column.
            return null;
        } finally {
            // Runs on every exit, including the returns inside try and catch, so an opened cursor
            // is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
