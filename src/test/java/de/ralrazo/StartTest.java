/*
 * Robolectric tests of how Dot3dActivity starts and passes its lifecycle on to the core. The
 * checks read the call record from CoreTestSupport.core(), the Java log from log(), and the files
 * the start leaves behind. Each test starts the activity with launch(). It then checks either the
 * start's files (OpenNI drivers and ini files, cached storage, proj.db) or the core calls that
 * lifecycle steps produce. Two tests cover Tango: one where its library is missing, and one that
 * binds its service and unbinds it twice.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.launch;
import static de.ralrazo.CoreTestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Reads the whole file as UTF-8 text, so the ini checks below can search it by substring.
     */
    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, "UTF-8");
    }

    @Test
    public void startInstallsTheDriverFilesAndReachesTheCore() throws Exception {
        Dot3dActivity activity = launch().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof Dot3DApplication);
        assertTrue(core().containsAll(Arrays.asList("writeToPlog(Android: Start.)", "writeToPlog(Android: Resume.)", "onJavaAppResume()")));
        // getLatestWakeLock() gives null when no wake lock was ever made, so this line also
        // requires that the start took a wake lock and released it by the end.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(new File(activity.getCachedStorageDir()).isDirectory());
        // File.length() is 0 for a missing file, so this one bound checks both that proj.db exists
        // and that more than 1000000 bytes were written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Dot3D/proj_db/proj.db").length() > 1000000);

        File drivers = new File(activity.getFilesDir(), "niDrivers");
        for (String library : new String[] {"libOniFile.so", "libPS1080.so", "libPSLink.so"})
            assertTrue(library, new File(drivers, library).length() > 0);
        // The newlines on both sides match a whole line, so a value such as 46330 would not pass;
        // 4633 is what a start without a saved preference writes.
        assertTrue(read(new File(drivers, "PS1080.ini")).contains("\nMaxDepth=4633\n"));
        String openNi = read(new File(drivers, "OpenNI.ini"));
        // OpenNI.ini must point its repository at the same niDrivers folder that the libraries
        // were copied into.
        assertTrue(openNi.contains("Repository=" + drivers.getPath()));
        assertTrue(openNi.contains("Verbosity=0") && openNi.contains("LogToConsole=1") && openNi.contains("LogToFile=1"));
    }

    @Test
    public void savedMaxDepthIsUsedOnTheNextStart() throws Exception {
        // The same preferences file and key the activity reads; commit() finishes before launch(),
        // so the first start already sees 3.0.
        RuntimeEnvironment.getApplication().getSharedPreferences("de.ralrazo.Dot3dActivity", Context.MODE_PRIVATE)
                .edit().putFloat("OpenNI2MaxDepth", 3.0f).commit();
        Dot3dActivity activity = launch().get();
        // With 3.0 saved, the line reads 3390 instead of the 4633 written without a preference.
        assertTrue(read(new File(activity.getFilesDir(), "niDrivers/PS1080.ini")).contains("\nMaxDepth=3390\n"));
    }

    @Test
    public void lifecycleReachesTheCore() {
        ActivityController<Dot3dActivity> controller = launch();
        // After the window gains focus, the activity runs pause, state save, stop, restart, start
        // and resume in that order.
        controller.windowFocusChanged(true).pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        // The controller has no step for memory callbacks, so they are called on the activity
        // directly; 20 is ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN and shows up in the logged
        // text.
        controller.get().onLowMemory();
        controller.get().onTrimMemory(20);
        controller.pause().stop().destroy();
        // containsAll checks only that each call was made, not their order or how often.
        assertTrue(core().containsAll(Arrays.asList("onJavaAppFocusChanged(true)", "writeToPlog(Android: Pause.)", "saveState()",
                "onJavaAppPause()", "writeToPlog(onSaveInstanceState.)", "writeToPlog(Android: Stop.)", "onJavaAppStop()",
                "writeToPlog(Android: Restart.)", "onJavaAppRestart()", "writeToPlog(Android: onLowMemory.)",
                "writeToPlog(Android: onTrimMemory 20.)", "writeToPlog(Android: Destroy)", "onOsRequestsAppDestroy()")));

        // A second activity created with a non-null saved Bundle, even an empty one, must report a
        // start with saved state.
        Robolectric.buildActivity(Dot3dActivity.class).setup(new Bundle());
        assertTrue(core().contains("onReceivedStartWithSaveState()"));
    }

    @Test
    public void startsWithoutTangoWhereItsLibraryIsMissing() {
        // -2 is what the loader returns in this environment, where the library is missing; the
        // activity must then start without Tango.
        assertEquals(-2, TangoConnectionManager.loadTangoSharedLibrary());
        assertFalse(launch().get().haveGoogleTango());
        assertTrue(log("PurpleRayJavaLog").contains("Not using Tango"));
    }

    @Test
    public void tangoServiceIsBoundAndUnboundOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // An empty connection is enough, because the test only checks that the manager hands this
        // object to bind and unbind.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {}

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        };
        TangoConnectionManager manager = new TangoConnectionManager(connection);
        manager.bindTangoService(context);
        // Equality with a one-element list proves exactly one binding, of this connection.
        assertEquals(Arrays.asList(connection), shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
        manager.unbindTangoService(context);
        // The second unbind must do nothing, so the unbound list below still holds the connection
        // only once.
        manager.unbindTangoService(context);
        assertEquals(Arrays.asList(connection), shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
