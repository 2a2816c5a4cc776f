// Stand-in for Intel RealSense's librealsense RsContext (a device's library): queryDevices lists the Intel
// (vendor 0x8086) devices that the UsbManager reports, and the devices-changed callback is called when one
// is attached or detached.
package com.intel.realsense.librealsense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class RsContext
{
    static final int INTEL_VENDOR_ID = 0x8086;
    /**
     * This is set only by init, and both methods below dereference it, so calling them before init
     * throws NullPointerException.
     */
    private static Context sContext = null;

    public static void init(Context context)
    {
        sContext = context;
    }

    public void setDevicesChangedCallback(final DeviceListener listener)
    {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        sContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Any Intel device passes here, not just RealSense cameras, and an intent without
                // a device extra is dropped.
                if (device == null || device.getVendorId() != INTEL_VENDOR_ID)
                    return;
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()))
                    listener.onDeviceAttach();
                else
                    listener.onDeviceDetach();
            }
        }, filter);
    }

    public DeviceList queryDevices()
    {
        List<Device> devices = new ArrayList<>();
        UsbManager usbManager = (UsbManager) sContext.getSystemService(Context.USB_SERVICE);
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            // Every Intel device the UsbManager reports is listed, unlike librealsense, which
            // lists only cameras it supports.
            if (usbDevice.getVendorId() == INTEL_VENDOR_ID)
                devices.add(new Device(usbDevice));
        }
        return new DeviceList(devices);
    }
}
