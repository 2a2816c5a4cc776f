/*
 * Robolectric tests of the activity methods that the native core calls. Each test launches the
 * activity and calls those methods, some by name through jni and some from a separate thread
 * through fromCoreThread. It then checks started intents, dialogs, shadow state, recorded core
 * calls and log lines. Two helpers cover flows that block or end the process. triesToExit turns
 * System.exit into a detectable event. answerPermissions plays the user's side of dialogs and
 * permission requests while a blocking call waits on another thread.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.field;
import static de.ralrazo.CoreTestSupport.fromCoreThread;
import static de.ralrazo.CoreTestSupport.jni;
import static de.ralrazo.CoreTestSupport.launch;
import static de.ralrazo.CoreTestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class CoreCallsTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the call with System.exit refused, and tells whether the call tried to exit. */
    private static boolean triesToExit(Callable<?> call) throws Exception {
        // checkPermission is overridden to allow everything, so only exit is refused and the rest
        // of the call runs as usual.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {}

            @Override
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            call.call();
            return false;
        }
        catch (SecurityException exit) {
            return true;
        }
        finally {
            // Removed in finally so a failing call cannot leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
    }

    /** Plays the user through permission dialogs and requests (granting all but the refused one) until the core's call returns or quitting is offered. */
    private static List<String> answerPermissions(Dot3dActivity activity, Callable<Object> call, String refused) throws Exception {
        // The core's call may wait for the user, and this thread has to deliver the answers by
        // idling the main looper, so the call runs elsewhere. Making the thread a daemon keeps a
        // stuck call from holding the JVM open.
        FutureTask<Object> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        List<String> seen = new ArrayList<>();
        // Starting from the current last request and dialog keeps those left by an earlier call
        // from being answered a second time.
        ShadowActivity.PermissionsRequest answered = shadowOf(activity).getLastRequestedPermission();
        AlertDialog clicked = ShadowAlertDialog.getLatestAlertDialog();
        // Polls every 2 ms, for at most 10 seconds or until the call returns.
        for (long end = System.currentTimeMillis() + 10000; !task.isDone() && System.currentTimeMillis() < end; Thread.sleep(2)) {
            // Idling runs the main-thread work the call has posted, such as showing a dialog.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != clicked && dialog.isShowing()) {
                clicked = dialog;
                seen.add(String.valueOf(shadowOf(dialog).getTitle()));
                // The refusal dialog is recorded but not clicked, so the caller decides what to do
                // with it. The call itself is left running.
                if (seen.contains("Permissions Required"))
                    return seen;
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                seen.addAll(Arrays.asList(request.requestedPermissions));
                // Only the first permission decides the answer, and the result array carries that
                // single answer, so each request is expected to name one permission.
                int answer = request.requestedPermissions[0].equals(refused) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
                // The grant must be held by the application shadow as well. Otherwise a later
                // check would still see the permission denied and ask again, and the second base
                // call below would not come back empty.
                if (answer == PackageManager.PERMISSION_GRANTED)
                    shadowOf(app()).grantPermissions(request.requestedPermissions);
                // as the system answers: through the activity's own dispatch
                Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
                // The method is not public, so reflection opens it. Going through it, rather than
                // calling onRequestPermissionsResult directly, runs the activity's full result
                // path.
                dispatch.setAccessible(true);
                dispatch.invoke(activity, request.requestCode, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {answer}));
            }
        }
        // Rethrows whatever the call threw, wrapped in an ExecutionException.
        task.get();
        return seen;
    }

    @Test
    public void permissionsAreExplainedRequestedAndRefusalQuits() throws Exception {
        Dot3dActivity activity = launch().get();
        // The first call explains each permission in a dialog titled as listed and then requests
        // it. The order is storage read, storage write, then phone state.
        assertEquals(Arrays.asList("Permission to read from storage", Manifest.permission.READ_EXTERNAL_STORAGE,
                "Permission to write to storage", Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "Permission to read Phone State", Manifest.permission.READ_PHONE_STATE),
                answerPermissions(activity, () -> jni(activity, "obtainBasePermissions"), null));
        // All three permissions are now granted, so a second call shows and requests nothing.
        assertEquals(Arrays.asList(), answerPermissions(activity, () -> jni(activity, "obtainBasePermissions"), null));
        // With all three flags false nothing is requested, and the call returns null at once.
        assertNull(jni(activity, "obtainSpecificPermissions", false, false, false));

        // Flags (false, true, true) ask for camera and location. Refusing location brings up the
        // "Permissions Required" dialog, which ends the list.
        assertEquals(Arrays.asList("Permission to access the device camera", Manifest.permission.CAMERA,
                "Permission to access location information", Manifest.permission.ACCESS_FINE_LOCATION, "Permissions Required"),
                answerPermissions(activity, () -> jni(activity, "obtainSpecificPermissions", false, true, true), Manifest.permission.ACCESS_FINE_LOCATION));
        // Confirming that dialog makes the app try to exit.
        assertTrue(triesToExit(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }));
    }

    @Test
    public void deviceFacts() throws Exception {
        AccountManager accounts = AccountManager.get(app());
        shadowOf(accounts).addAccount(new Account("a@x.org", "com.google"));
        shadowOf(accounts).addAccount(new Account("nick", "com.other"));
        shadowOf(accounts).addAccount(new Account("b@y.org", "com.google"));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory is set in bytes, and 512 << 20 bytes is expected back as 512, so the getters
        // report whole mebibytes.
        memory.availMem = 512L << 20;
        memory.totalMem = 2048L << 20;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PackageInfo infiPoints = new PackageInfo();
        infiPoints.packageName = "jp.elysium.InfiPoints";
        shadowOf(app().getPackageManager()).installPackage(infiPoints);
        // This installer name is what makes wasInstalledThroughPlayStore true below.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Dot3dActivity activity = launch().get();

        // Only accounts of type com.google are kept, each preceded by a slash, in the order they
        // were added. The com.other account is left out.
        assertEquals("/a@x.org/b@y.org", fromCoreThread(() -> jni(activity, "getDeviceAccountEmails")));
        assertEquals(512L, (long) fromCoreThread(activity::getDeviceAvailableMemory));
        assertEquals(2048L, (long) fromCoreThread(activity::getDeviceTotalMemory));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE, activity.getPlatformInfoString());
        assertEquals("1.0", Dot3dActivity.getAppVersion(activity));
        assertEquals(true, fromCoreThread(() -> jni(activity, "wasInstalledThroughPlayStore")));
        assertTrue(activity.isInfipointsInstalled());

        String serial = (String) fromCoreThread(() -> jni(activity, "getDeviceSerial"));
        String[] parts = serial.split("-", -1);
        // The serial must have five dash-separated groups of 10, 10, 7, 7 and 7 characters. The -1
        // limit keeps empty groups, so an extra trailing dash would fail the count.
        assertEquals(Arrays.asList(10, 10, 7, 7, 7), Arrays.asList(parts[0].length(), parts[1].length(), parts[2].length(), parts[3].length(), parts[4].length()));
        assertEquals(serial, fromCoreThread(() -> jni(activity, "getDeviceSerial")));

        // a phone id that cannot be read leaves the lock free
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        DeviceUID refused = new DeviceUID(activity);
        assertThrows(SecurityException.class, refused::run);
        // The lock taken inside run must be released even though run threw.
        assertFalse(refused.mLock.isLocked());
    }

    @Test
    public void filesAreHandedToOtherApps() throws Exception {
        Dot3dActivity activity = launch().get();
        // The path is turned into a file-provider content URI under its root entry and typed by
        // its extension. Read permission is granted to the app that views it.
        activity.openFileExternally("/sdcard/Dot3D/scan.jpg");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("content://de.ralrazo.dot3d.fileprovider/root/sdcard/Dot3D/scan.jpg", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        fromCoreThread(() -> { activity.openViewImageIntentForFile("/sdcard/shot.png"); return null; });
        // openViewImageIntentForFile always uses the wildcard image type, whatever the extension.
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
        fromCoreThread(() -> { activity.sendToInfipoints("/sdcard/scan.ply"); return null; });
        Intent infiPoints = shadowOf(activity).getNextStartedActivity();
        // The point file travels as the point_data_path extra on a custom action.
        assertEquals("android.intent.action.infipoints.CREATEPRIMITIVES", infiPoints.getAction());
        assertEquals("/sdcard/scan.ply", infiPoints.getStringExtra("point_data_path"));
        fromCoreThread(() -> { activity.sendToPlatinumStairlifts("/sdcard/stairs.ply"); return null; });
        Intent store = shadowOf(activity).getNextStartedActivity();
        // sendToPlatinumStairlifts opens the store's details page for a package and still attaches
        // the path as the same extra.
        assertEquals(Uri.parse("market://details?id=cloud.vertx.platinum"), store.getData());
        assertEquals("/sdcard/stairs.ply", store.getStringExtra("point_data_path"));
    }

    @Test
    public void scansAreMailedWithTheirExistingFiles() throws Exception {
        Dot3dActivity activity = launch().get();
        File first = new File(Environment.getExternalStorageDirectory(), "first.png");
        File latest = new File(Environment.getExternalStorageDirectory(), "latest.png");
        FileUtils.writeStringToFile(first, "1", "UTF-8");
        FileUtils.writeStringToFile(latest, "2", "UTF-8");
        // The screenshot methods take their paths separated by newlines.
        String both = first + "\n" + latest;

        fromCoreThread(() -> { activity.sendLatestScreenShot(both); return null; });
        // Mail intents come wrapped in a chooser, so the actual send intent is read from
        // EXTRA_INTENT.
        Intent latestMail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, latestMail.getAction());
        assertEquals("ScanCo Scan Data", latestMail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the last path in the list is sent, as the single stream.
        assertTrue(latestMail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/latest.png"));
        fromCoreThread(() -> { activity.sendAllScreenShots(both); return null; });
        Intent allMail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, allMail.getAction());
        // Both files go out as a multiple-stream send.
        assertEquals(2, allMail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        fromCoreThread(() -> { activity.sendDpFile(first.getPath()); return null; });
        Intent dpMail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(dpMail.getStringExtra(Intent.EXTRA_TEXT).contains(".DP point cloud file"));
        // A missing file is dropped from a multi-file mail. A single missing file starts no
        // activity at all, as the null check at the end shows.
        fromCoreThread(() -> { activity.sendDpFiles(first + "\n/sdcard/gone.dp"); activity.sendDpFile("/sdcard/gone.dp"); return null; });
        Intent dpFilesMail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(dpFilesMail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString().endsWith("/first.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void analyticsReachTheTrackersOnlyWhileEnabled() throws Exception {
        Dot3dActivity activity = launch().get();
        jni(activity, "setPlRelease", true);
        jni(activity, "GAEnable", true);
        // A one-value event repeats the category as both action and label. Events with two or
        // three strings fill the action and then the label.
        jni(activity, "GAEvent", "Scan", 1);
        jni(activity, "GAEvent", "Scan", "Start", 2);
        jni(activity, "GAEvent", "Scan", "Start", "Fast", 3);
        Map<String, Object> batch = new LinkedHashMap<>();
        batch.put("Name", "x");
        batch.put("Empty", "");
        batch.put("Count", 5);
        batch.put("On", true);
        batch.put("Ratio", 1.5);
        // A map sends one event per entry, with the entry's value as label. Strings, integers and
        // booleans pass. The empty string produces no event, and the Double is logged as an
        // unsupported type.
        jni(activity, "GAEvent", "Batch", batch, 4);
        jni(activity, "GAScreen", "Main");
        jni(activity, "GASetDeviceId", "dev1");
        // System information is an event whose action is the Android release and whose label is
        // the model.
        jni(activity, "GASystemInformation");
        // A rating becomes category UserRating_ plus the name and action Star_ plus the stars,
        // with the comment as label and the stars as value.
        jni(activity, "GARating", "Scan", 4, "nice");
        jni(activity, "GAEnable", false);
        // This event is sent after disabling and must not reach the tracker.
        jni(activity, "GAEvent", "Off", 1);

        List<String> hits = log("GoogleAnalytics");
        assertTrue(hits.containsAll(Arrays.asList("UA-00000000-1 enableAdvertisingIdCollection(false)",
                "UA-00000000-1 send screen=null {type=event, category=Scan, action=Scan, label=Scan, value=1}",
                "UA-00000000-1 send screen=null {type=event, category=Scan, action=Start, label=Start, value=2}",
                "UA-00000000-1 send screen=null {type=event, category=Scan, action=Start, label=Fast, value=3}",
                "UA-00000000-1 send screen=Main {type=screenview}", "UA-00000000-1 setClientId dev1",
                "UA-00000000-1 send screen=Main {type=event, category=SystemInformation, action=Android " + Build.VERSION.RELEASE + ", label=" + Build.MODEL + ", value=1}",
                "UA-00000000-1 send screen=Main {type=event, category=UserRating_Scan, action=Star_4, label=nice, value=4}")));
        assertEquals(Arrays.asList("x", "5", "true"), hits.stream().filter(hit -> hit.contains("category=Batch"))
                .map(hit -> hit.replaceAll(".*label=(.*), value=4}", "$1")).collect(java.util.stream.Collectors.toList()));
        assertFalse(hits.stream().anyMatch(hit -> hit.contains("category=Off")));
        assertTrue(log("PurpleRayJavaLog").contains("Ratio : Non-supported data type[java.lang.Double] is passed"));
        assertTrue(log("FirebaseAnalytics").containsAll(Arrays.asList("setAnalyticsCollectionEnabled(true)", "setUserId dev1",
                "logEvent screen_view Bundle[{screen_class=Main, screen_name=Main}]", "setAnalyticsCollectionEnabled(false)")));

        // setPlRelease false switches to the other tracker, which logs
        // enableAutoActivityTracking(false) when set up.
        jni(activity, "setPlRelease", false);
        assertTrue(log("GoogleAnalytics").contains("UA-00000000-2 enableAutoActivityTracking(false)"));
        // Turning analytics off also disables crash collection and stores false under
        // AnalyticsTurnedOn in the activity's preferences.
        fromCoreThread(() -> jni(activity, "turnAnalyticsOnOrOff", false));
        assertTrue(log("FirebaseCrashlytics").contains("setCrashlyticsCollectionEnabled(false)"));
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("AnalyticsTurnedOn", true));
    }

    @Test
    public void privacyPolicyIsShownOnce() throws Exception {
        Dot3dActivity activity = launch().get();
        // Called twice, the policy dialog is shown once, so the first showing is remembered.
        fromCoreThread(() -> jni(activity, "showPrivacyPolicyDlgIfNecessary"));
        fromCoreThread(() -> jni(activity, "showPrivacyPolicyDlgIfNecessary"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("https://www.scanco.example/privacypolicy.html"));
    }

    @Test
    public void wakeLockIsHeldAndReleased() throws Exception {
        ActivityController<Dot3dActivity> controller = launch();
        Dot3dActivity activity = controller.get();
        fromCoreThread(() -> { activity.wakeLock(); return null; });
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        fromCoreThread(() -> { activity.wakeUnLock(); return null; });
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A lock taken here and never released must still be let go when the activity is
        // destroyed.
        fromCoreThread(() -> { activity.wakeLock(); return null; });
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void volumeKeysGoToTheCore() {
        Dot3dActivity activity = launch().get();
        // Volume keys are consumed, with dispatch returning true, and forwarded with keycode and
        // action. That is 24 and 0 for volume up pressed, and 25 and 1 for volume down released.
        // Other keys such as A are not forwarded.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(Arrays.asList("handleDispatchedKeyEvents(24, 0, 0, 0)", "handleDispatchedKeyEvents(25, 1, 0, 0)"),
                core().stream().filter(call -> call.startsWith("handleDispatchedKeyEvents")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void savedFileIsScannedAndCoreInfoIsKept() throws Exception {
        Dot3dActivity activity = launch().get();
        File saved = new File(Environment.getExternalStorageDirectory(), "Dot3D/saved.dp");
        FileUtils.writeStringToFile(saved, "points", "UTF-8");
        fromCoreThread(() -> { activity.onSavedFileNative("/sdcard/Dot3D/saved.dp"); return null; });
        // The saved file must reach the media scanner as the file written above.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));

        fromCoreThread(() -> { activity.setDot3dInfo("KEY-1", "/sdcard/Dot3D/sensor.cal"); return null; });
        // setDot3dInfo keeps the activation key and the calibration path in fields, and logs only
        // the path.
        assertEquals("KEY-1", field(activity, "mActivationKey"));
        assertEquals("/sdcard/Dot3D/sensor.cal", field(activity, "mCalibrationFilePath"));
        assertTrue(log("PurpleRayJavaLog").contains("Set Activation Key, calib. file path: /sdcard/Dot3D/sensor.cal"));
    }

    @Test
    public void httpGetReturnsThePageOrNothing() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            // The body has two lines, and httpGet must return them joined without their newlines.
            byte[] body = "first line\nsecond line\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Dot3dActivity activity = launch().get();
            assertEquals("first linesecond line", activity.httpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/page"));
            // A refused connection returns an empty string and writes the exception to the core's
            // log through writeToPlog.
            assertEquals("", activity.httpGet("http://127.0.0.1:1/page"));
            assertTrue(core().stream().anyMatch(call -> call.startsWith("writeToPlog(Dot3D Activity: httpGet: Exception: ")));
        }
        finally {
            server.stop(0);
        }
    }

    @Test
    public void quitEmptiesTheCacheAndASecondTaskRestarts() throws Exception {
        Dot3dActivity activity = launch().get();
        // A file inside a subfolder shows that quitting empties the cache folder all the way down.
        File cached = new File(activity.getCachedStorageDir(), "copies/old.dp");
        FileUtils.writeStringToFile(cached, "old", "UTF-8");
        // quitApp must finish the activity and also try to end the process.
        assertTrue(triesToExit(() -> { activity.quitApp(); return null; }));
        assertTrue(activity.isFinishing());
        assertEquals(0, new File(activity.getCachedStorageDir()).list().length);

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.dp"));
        ActivityController<Dot3dActivity> second = Robolectric.buildActivity(Dot3dActivity.class, open);
        // A second task is simulated by making the activity not the task root.
        shadowOf(second.get()).setIsTaskRoot(false);
        // Such a start finishes, hands the same intent on to a fresh start, and tries to exit. The
        // file is never passed to the core.
        assertTrue(triesToExit(() -> second.create()));
        assertTrue(second.get().isFinishing());
        assertEquals(open, shadowOf(second.get()).getNextStartedActivity());
        assertFalse(core().contains("onReceivedStartWithFileLoadIntent(/sdcard/a.dp)"));
    }
}
