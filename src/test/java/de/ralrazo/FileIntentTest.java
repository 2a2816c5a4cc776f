/*
 * Checks how Dot3dActivity turns incoming and picked files into paths for the core. For files
 * arriving at launch or while running, the test reads the call strings the core logged. Content
 * URIs are served from streams registered on the shadow content resolver, and the activity is
 * expected to copy them into its cache storage under the URI's last segment. Picked files come
 * back through PickedFiles, which answers cursor queries from the URI's own query parameters. Each
 * finder call is made from a core thread, and the chooser's result is handed back with
 * receiveResult.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.fromCoreThread;
import static de.ralrazo.CoreTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileIntentTest {
    /** A provider of picked files: each URI's query parameters are the columns it answers. */
    public static class PickedFiles extends androidx.core.content.FileProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection becomes the cursor's column names as given, so the answer has exactly
            // the columns that were asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                row[i] = uri.getQueryParameter(projection[i]);
            cursor.addRow(row);
            return cursor;
        }
    }

    /**
     * Whatever the activity reads from this URI through its resolver is these bytes, encoded with
     * the platform default charset.
     */
    private static Uri content(Activity activity, String uri, String text) {
        Uri contentUri = Uri.parse(uri);
        shadowOf(activity.getContentResolver()).registerInputStream(contentUri, new ByteArrayInputStream(text.getBytes()));
        return contentUri;
    }

    @Test
    public void scanFileOpensAtLaunchAndWhileRunning() throws Exception {
        File scan = new File(Environment.getExternalStorageDirectory(), "scan.dp");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(scan));
        // A file URI at launch reaches the core as the file's own path; no copy is made.
        Robolectric.buildActivity(Dot3dActivity.class, view).setup();
        assertTrue(core().contains("onReceivedStartWithFileLoadIntent(" + scan.getPath() + ")"));

        ActivityController<Dot3dActivity> controller = launch();
        Dot3dActivity activity = controller.get();
        Uri uri = content(activity, "content://mail.attachments/42/room.dp", "points");
        // A content URI arriving while the activity runs is expected to be copied to room.dp in
        // cached storage, and the copy's path is what the core receives.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream"));
        File copy = new File(activity.getCachedStorageDir(), "room.dp");
        assertTrue(core().contains("onReceivedFileLoadIntent(" + copy.getPath() + ")"));
        assertEquals("points", FileUtils.readFileToString(copy, "UTF-8"));

        // A .jpg only shows the toast. The count of 1 proves nothing further reached
        // onReceivedFileLoadIntent after room.dp.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, content(activity, "content://mail.attachments/43/photo.jpg", "jpg")));
        assertEquals("The requested file could not be loaded in Dot3D", ShadowToast.getTextOfLatestToast());
        assertEquals(1, core().stream().filter(call -> call.startsWith("onReceivedFileLoadIntent")).count());
    }

    @Test
    public void everyKindOfIntentGivesItsPath() {
        Dot3dActivity activity = launch().get();
        // An http URI and a file URI ending in .ply both give null.
        assertNull(activity.getFilePathFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/a.dp"))));
        assertNull(activity.getFilePathFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.ply"))));
        // The custom action's path extra is returned unchanged.
        assertEquals("/sdcard/shared.dp", activity.getFilePathFromIntent(
                new Intent("de.ralrazo.SENDDATA").putExtra("shared_file_path", "/sdcard/shared.dp")));
        // ACTION_SEND with a content URI gives the path of its copy in cached storage.
        Intent send = new Intent(Intent.ACTION_SEND, content(activity, "content://mail.attachments/44/sent.dp", "x"));
        assertEquals(new File(activity.getCachedStorageDir(), "sent.dp").getPath(), activity.getFilePathFromIntent(send));
        assertNull(activity.getFilePathFromIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://gone/1/a.dp"), "application/octet-stream")));
    }

    @Test
    public void pickedFilesReachTheCoreAsPaths() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        Dot3dActivity activity = launch().get();
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg");
        FileUtils.writeStringToFile(image, "jpg", "UTF-8");

        // The finder starts a chooser. Its EXTRA_INTENT holds the real request, whose action tells
        // which picker was used.
        fromCoreThread(() -> { activity.findImageFile(); return null; });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A result whose _data column holds a path gives the core that path directly.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/images/7?_data=" + image.getPath())));

        fromCoreThread(() -> { activity.findDataFile("Open", false, false, "", "", ""); return null; });
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // With only a display name, the content is expected to be copied into getCacheDir() under
        // that name (not getCachedStorageDir()), and the core gets the copy's path.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(content(activity, "content://picked/doc/9?_display_name=cloud.dp", "cloud")));

        fromCoreThread(() -> { activity.findDataFile("Open", false, false, "", "", ""); return null; });
        // The same image reached through a _data column on a document URI gives back its own path
        // again.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/doc/3?_data=" + image.getPath())));

        // For a save, the suggested name travels as EXTRA_TITLE. A cancelled result reaches the
        // core as false with an empty path.
        fromCoreThread(() -> { activity.findDataFile("Save", false, true, "", "new.dp", ""); return null; });
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("new.dp", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);

        fromCoreThread(() -> { activity.findDataFile("Folder", true, false, "/sdcard/Dot3D", "", ""); return null; });
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("/sdcard/Dot3D", started.getStringExtra("startDirectory"));
        // The folder picker answers with a base path and names, and the core gets them joined:
        // /sdcard/Dot3D/ plus Scans gives /sdcard/Dot3D/Scans with a single slash.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/Dot3D/")
                .putStringArrayListExtra("names", new ArrayList<>(Arrays.asList("Scans"))));

        // The core calls come in the same order the five results were delivered.
        assertEquals(Arrays.asList("onReturnedFromFindFile(true, " + image.getPath() + ")",
                "onReturnedFromFindFile(true, " + new File(activity.getCacheDir(), "cloud.dp").getPath() + ")",
                "onReturnedFromFindFile(true, " + image.getPath() + ")",
                "onReturnedFromFindFile(false, )", "onReturnedFromFindFile(true, /sdcard/Dot3D/Scans)"),
                core().stream().filter(call -> call.startsWith("onReturnedFromFindFile")).collect(java.util.stream.Collectors.toList()));
    }
}
