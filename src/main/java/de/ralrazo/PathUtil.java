/*
 * Resolves picked URIs to local paths. File URIs give their path directly. Primary
 * external-storage documents are rebuilt from the document id, and other content is looked up in
 * the provider's data column. Where no path exists, downloadFromRemote copies the content into the
 * app cache instead. installProjDbFromAssets copies a bundled asset folder into a given folder.
 */
package de.ralrazo;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local paths of the files the user picks, copies of those that have none, and the files installed from
 * the assets.
 */
public class PathUtil {
    // Copies the assets under proj_db into the folder.
    public static void installProjDbFromAssets(AssetManager assets, String folder)
    {
        new File(folder).mkdirs();
        try {
            // One IOException ends the whole loop, so files after a failing one are not copied.
            // Existing files of the same name are overwritten.
            for (String fileName : assets.list("proj_db")) {
                try (InputStream input = assets.open("proj_db/" + fileName);
                     OutputStream output = new FileOutputStream(new File(folder, fileName))) {
                    PTools.copyStreams(input, output);
                }
            }
        }
        catch (IOException ex) {
            PLog.e("installProjDbFromAssets(): " + ex);
        }
    }

    // The local file path of a file: or content: URI, null where there is none.
    public static String getPath(Context context, Uri uri)
    {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Only the external storage's documents have a path: their id is "primary:<path below it>".
            String[] documentId = DocumentsContract.getDocumentId(uri).split(":", 2);
            // For the id "primary:Dot3D/a.dp" this returns the external storage folder followed by
            // "/Dot3D/a.dp". Other volumes and other document providers give null.
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equals(documentId[0]))
                return Environment.getExternalStorageDirectory() + "/" + documentId[1];
            return null;
        }
        // Remaining content URIs, such as media store entries, fall back to the provider's data
        // column, or null when it is absent.
        return queryColumn(context, uri, MediaStore.MediaColumns.DATA);
    }

    public static String getDisplayName(Context context, Uri uri)
    {
        return queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
    }

    // Copies the document into a local file named fileName and returns its path, "" on failure.
    public static String downloadFromRemote(Context context, Uri uri, String fileName)
    {
        try {
            File target = new File(context.getCacheDir(), fileName);
            try (InputStream input = context.getContentResolver().openInputStream(uri);
                 OutputStream output = new FileOutputStream(target)) {
                PTools.copyStreams(input, output);
            }
            return target.getAbsolutePath();
        }
        catch (Exception ex) {
            PLog.e("downloadFromRemote(): could not copy " + uri + ": " + ex);
            // Unlike PTools.filePathFromUri, failure here gives an empty string rather than null,
            // so callers test for "".
            return "";
        }
    }

    private static String queryColumn(Context context, Uri uri, String column)
    {
        // try-with-resources skips closing when query returns a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            // Only the first row is read. A null cursor, no rows or an absent column all end in
            // null.
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(column) >= 0)
                return cursor.getString(cursor.getColumnIndex(column));
        }
        catch (Exception ex) {
            PLog.e("queryColumn(): " + column + " of " + uri + ": " + ex);
        }
        return null;
    }
}
