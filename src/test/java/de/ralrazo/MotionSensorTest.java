/*
 * Tests how Dot3dActivity passes gravity and gyroscope readings to the core, and how it locks the
 * screen orientation. launchWithSensors adds shadow sensors and declares the matching hardware
 * features before launch. start calls a private start method from another thread, as the core
 * does, and waits until the activity listens for that sensor. It then delivers readings straight
 * to onSensorChanged on the test thread and waits for the start call to return. Reading private
 * fields shows which device transform the build model chose and what gyroscope values were stored.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.field;
import static de.ralrazo.CoreTestSupport.fromCoreThread;
import static de.ralrazo.CoreTestSupport.jni;
import static de.ralrazo.CoreTestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;

import de.ralrazo.devices.DefaultDeviceInfo;
import de.ralrazo.devices.GooglePixelCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MotionSensorTest {
    private Sensor gyroscope;
    private Sensor gravity;

    /**
     * The shadow of the application's SensorManager, which all activities in a test share.
     */
    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * The sensors and features are set before launch, so they already exist whenever the activity
     * looks them up.
     */
    private Dot3dActivity launchWithSensors() {
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors().addSensor(gyroscope);
        sensors().addSensor(gravity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        return launch().get();
    }

    /** Starts a sensor from the core's thread and feeds it readings until the start returns. */
    private void start(Dot3dActivity activity, String method, Sensor sensor, float[]... readings) throws Exception {
        // Unlike fromCoreThread, the looper is idled only until the listener appears; after that,
        // readings are delivered directly on the test thread.
        FutureTask<Object> started = new FutureTask<>(() -> jni(activity, method));
        new Thread(started).start();
        // Idling the main looper lets any work the start call posted there run, until the activity
        // is registered for this particular sensor.
        while (!sensors().hasListener(activity, sensor))
            shadowOf(Looper.getMainLooper()).idle();
        for (float[] values : readings)
            activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        // The start call must return within 5 seconds of the readings, or a TimeoutException fails
        // the test.
        started.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void gravityAndGyroReachTheCoreInTheDevicesFrame() throws Exception {
        Dot3dActivity activity = launchWithSensors();
        assertTrue(field(activity, "mDeviceUsed") instanceof DefaultDeviceInfo);
        // Gravity (1, 2, 9) arrives as (2, 1, 9): with the default device in natural rotation, x
        // and y are swapped.
        start(activity, "startGravity", gravity, new float[] {1, 2, 9});
        assertTrue(core().contains("javaGravityUpdate(2, 1, 9)"));

        // Only the stored result of the last reading is checked: (1, 2, 3) becomes (2, 1, 3), the
        // same swap.
        start(activity, "startGyro", gyroscope, new float[] {5, 5, 5}, new float[] {5, 5, 5}, new float[] {1, 2, 3});
        assertArrayEquals(new float[] {2, 1, 3}, (float[]) field(activity, "mGyroscopeValues"), 0);

        // stopGyro is public, but stopGravity is reached through jni. After both calls, the
        // activity listens for no sensor at all.
        fromCoreThread(() -> { activity.stopGyro(); return jni(activity, "stopGravity"); });
        assertFalse(sensors().hasListener(activity));
    }

    @Test
    public void reverseLandscapeNegatesXAndY() throws Exception {
        Dot3dActivity activity = launchWithSensors();
        // The 3-second idle gives the activity time to see the new rotation. With ROTATION_270,
        // (1, 2, 9) becomes (-2, -1, 9): swapped and both negated.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        start(activity, "startGravity", gravity, new float[] {1, 2, 9});
        assertTrue(core().contains("javaGravityUpdate(-2, -1, 9)"));
    }

    @Test
    public void modelPicksItsGyroTransform() throws Exception {
        // The model must be set before launch to select GooglePixelCInfo. Its transform keeps x
        // and z and negates y: (1, 2, 3) becomes (1, -2, 3).
        ShadowBuild.setModel("Pixel C");
        Dot3dActivity activity = launchWithSensors();
        assertTrue(field(activity, "mDeviceUsed") instanceof GooglePixelCInfo);
        start(activity, "startGyro", gyroscope, new float[] {0, 0, 0}, new float[] {0, 0, 0}, new float[] {1, 2, 3});
        assertArrayEquals(new float[] {1, -2, 3}, (float[]) field(activity, "mGyroscopeValues"), 0);
    }

    @Test
    public void sensorsDoNotStartWithoutTheHardware() throws Exception {
        // With no sensors added and no features declared, both start calls return without
        // registering any listener.
        Dot3dActivity activity = launch().get();
        fromCoreThread(() -> { activity.startGyro(); return jni(activity, "startGravity"); });
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void screenOrientationIsLockedAndUnlocked() throws Exception {
        ActivityController<Dot3dActivity> controller = launch();
        Dot3dActivity activity = controller.get();
        fromCoreThread(() -> jni(activity, "lockScreenOrientationPortrait"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        fromCoreThread(() -> jni(activity, "lockScreenOrientationLandscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        fromCoreThread(() -> jni(activity, "unlockScreenOrientation"));
        // Unlocking requests SCREEN_ORIENTATION_SENSOR, not UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        // Gaining focus after the unlock sets landscape again. Losing focus sets sensor
        // orientation and tells the core false.
        controller.windowFocusChanged(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        controller.windowFocusChanged(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertTrue(core().contains("onJavaAppFocusChanged(false)"));
    }
}
