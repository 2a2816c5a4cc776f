/*
 * Robolectric tests of how Dot3dActivity finds USB depth sensors and reports them to the core.
 * attach() registers a fake device with the shadow UsbManager. setupSensors() runs the activity's
 * sensor setup and lets the main looper catch up. broadcast() delivers USB intents as the system
 * would. The assertions read the core's call record, the Java log and files written to storage;
 * ids given in hex appear in decimal there, so 0x1D27 and 0x0601 become 7463 and 1537.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.fromCoreThread;
import static de.ralrazo.CoreTestSupport.launch;
import static de.ralrazo.CoreTestSupport.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsbSensorTest {
    /**
     * Builds a device on the path /dev/bus/usb/001/00N, so deviceNumber must be one digit (2 gives
     * .../002). The serial reader answers with the given serial for any package. permitted tells
     * the UsbManager shadow whether the app already holds permission for the device.
     */
    private static UsbDevice attach(int vendorId, int productId, int deviceNumber, final String serial, boolean permitted) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/00" + deviceNumber, vendorId, productId, 0, 0, 0, "Maker", "Depth Camera",
                "1.0", new UsbConfiguration[0], serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) { return serial; }
                });
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    private static void broadcast(String action, UsbDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Running the main looper until idle delivers the broadcast to registered receivers before
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setupSensors(Dot3dActivity activity) throws Exception {
        // setupUSBSensorConnections runs through fromCoreThread rather than directly on the test
        // thread; the 600 ms of looper time afterwards lets main-thread work it posted, delayed or
        // not, run before the checks.
        fromCoreThread(() -> { activity.setupUSBSensorConnections(); return null; });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void openNiSensorConnectsAndDisconnects() throws Exception {
        Dot3dActivity activity = launch().get();
        UsbDevice sensor = attach(0x1D27, 0x0601, 2, "PS1", true);
        setupSensors(activity);

        String drivers = new File(activity.getFilesDir(), "niDrivers").getPath();
        // The OpenNI call carries the device id from UsbManager, an empty field, and the path of
        // the OpenNI.ini written at start.
        assertTrue(core().contains("onJavaSensorConnected(7463, 1537, " + sensor.getDeviceId() + ", , " + drivers + "/OpenNI.ini)"));
        // usbfd.txt holds one line: vendor and product in decimal, 0, and the faux sysfs folder.
        assertEquals("7463 1537 0 " + Dot3dActivity.fauxSysfsUSBDir + "\n",
                FileUtils.readFileToString(new File(Environment.getExternalStorageDirectory(), "usbfd.txt"), "UTF-8"));
        // Bus 001 and device 002 from attach() give the folder name 1-2; its id files hold four
        // lower-case hex digits and a newline.
        File sysfs = new File(Dot3dActivity.fauxSysfsUSBDir, "1-2");
        assertEquals("1d27\n", FileUtils.readFileToString(new File(sysfs, "idVendor"), "UTF-8"));
        assertEquals("0601\n", FileUtils.readFileToString(new File(sysfs, "idProduct"), "UTF-8"));
        assertTrue(new File(sysfs, "descriptors").exists());

        // A detach broadcast alone must produce the disconnect, with the same ids and device id as
        // the connect.
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, sensor);
        assertTrue(core().contains("onJavaSensorDisconnected(7463, 1537, " + sensor.getDeviceId() + ")"));
    }

    @Test
    public void refusedUsbPermissionConnectsNothing() throws Exception {
        Dot3dActivity activity = launch().get();
        UsbDevice sensor = attach(0x1D27, 0x0600, 3, "PS2", false);
        setupSensors(activity);
        // Answers the app's own permission request action with a refusal, as the system does when
        // the user declines.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("de.ralrazo.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, sensor).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(log("PurpleRayJavaLog").contains("mUsbConnectionManager::onPermissionDenied"));
        // After a refusal, no sensor of any kind may be reported.
        assertFalse(core().stream().anyMatch(call -> call.startsWith("onJavaSensorConnected")));
    }

    @Test
    public void realSenseCameraConnectsAndDisconnects() throws Exception {
        Dot3dActivity activity = launch().get();
        UsbDevice camera = attach(0x8086, 0x0B07, 4, "RS435", true);
        setupSensors(activity);
        // 0x8086 and 0x0B07 give 32902 and 2823. A RealSense camera is reported by its serial,
        // twice, and an empty last field, instead of by device id.
        assertTrue(core().contains("onJavaSensorConnected(32902, 2823, RS435, RS435, )"));
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, camera);
        // The disconnect is keyed by the serial, where the OpenNI one uses the device id.
        assertTrue(core().contains("onJavaSensorDisconnected(32902, 2823, RS435)"));
    }

    @Test
    public void unsupportedIntelCameraDoesNotConnect() throws Exception {
        Dot3dActivity activity = launch().get();
        attach(0x8086, 0x0B00, 5, "RS400", true);
        setupSensors(activity);
        // The log names the product by the name given in attach() and by its id 0x0B00 in decimal,
        // 2816.
        assertTrue(log("PurpleRayJavaLog").contains("Connected Camera Depth Camera, 2816 is not supported!"));
        assertFalse(core().stream().anyMatch(call -> call.startsWith("onJavaSensorConnected")));
    }
}
