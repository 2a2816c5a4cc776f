/*
 * Picks attached USB depth sensors by vendor and product id, requests permission for them, and
 * reports the outcome through an OnConnectionChangedAction. The constructor registers the
 * receiver, and it stays registered until closeConnections. The receiver handles attach, detach
 * and the permission answer, which the system returns as this package's own ACTION_USB_PERMISSION
 * broadcast. The action must be set before tryConnectToDevice, because connect calls it without a
 * null check.
 */
package de.ralrazo;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

/**
 * Finds an attached depth sensor (an OpenNI PrimeSense-type sensor or an Intel RealSense camera), asks
 * the user for USB permission where it is missing, and follows attach and detach until closed.
 */
public class UsbConnectionManager {
    public interface OnConnectionChangedAction {
        void onConnection(UsbDevice usbDevice);
        void onDisconnection(UsbDevice usbDevice);
        void onPermissionDenied();
    }

    private static final String ACTION_USB_PERMISSION = "de.ralrazo.USB_PERMISSION";
    private static final int VENDOR_PRIMESENSE = 0x1D27;
    static final int VENDOR_INTEL = 0x8086;
    // SR300, D415, D435, D435i, SR305, D455
    private static final int[] REALSENSE_PRODUCT_IDS = {0x0AA5, 0x0AD3, 0x0B07, 0x0B3A, 0x0B48, 0x0B5C};

    private final Context mContext;
    private final UsbManager mUsbManager;
    private OnConnectionChangedAction mConnectionChangedAction = null;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Devices of other vendors, and broadcasts that arrive before an action is set, are
            // dropped silently.
            if (usbDevice == null || !isSupportedDevice(usbDevice) || mConnectionChangedAction == null)
                return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
                connect(usbDevice);
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
                mConnectionChangedAction.onDisconnection(usbDevice);
            else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                mConnectionChangedAction.onConnection(usbDevice);
            else
                mConnectionChangedAction.onPermissionDenied();
        }
    };

    public UsbConnectionManager(Context context)
    {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The exported-flag argument exists only from API 33 on; older versions register without
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(mUsbReceiver, filter);
    }

    public void setConnectionChangedAction(OnConnectionChangedAction action)
    {
        mConnectionChangedAction = action;
    }

    // True when a supported depth sensor is attached.
    public boolean tryConnectToDevice()
    {
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            // Only the first supported device in the map's order is taken. True means a device was
            // found, not that it is connected, since the permission answer may still arrive later.
            if (isSupportedDevice(usbDevice)) {
                connect(usbDevice);
                return true;
            }
        }
        return false;
    }

    public void closeConnections()
    {
        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // so call this once.
        mContext.unregisterReceiver(mUsbReceiver);
    }

    public static boolean isSupportedRealsenseDevice(int vendorId, int productId)
    {
        if (vendorId != VENDOR_INTEL)
            return false;
        // For example (0x8086, 0x0B07) is supported, while (0x8086, 0x0001) and every other vendor
        // are not.
        for (int supportedId : REALSENSE_PRODUCT_IDS) {
            if (productId == supportedId)
                return true;
        }
        return false;
    }

    private static boolean isSupportedDevice(UsbDevice usbDevice)
    {
        // Any product of VENDOR_PRIMESENSE is accepted; for that vendor the id alone decides.
        return usbDevice.getVendorId() == VENDOR_PRIMESENSE || isSupportedRealsenseDevice(usbDevice.getVendorId(), usbDevice.getProductId());
    }

    // The answer to a permission request comes back as ACTION_USB_PERMISSION.
    private void connect(UsbDevice usbDevice)
    {
        if (mUsbManager.hasPermission(usbDevice)) {
            mConnectionChangedAction.onConnection(usbDevice);
            return;
        }
        // setPackage makes the broadcast explicit, so only this app's receiver gets it.
        // FLAG_MUTABLE lets the system add the device and the grant result as extras.
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        mUsbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(mContext, 0, permissionIntent, PendingIntent.FLAG_MUTABLE));
    }
}
