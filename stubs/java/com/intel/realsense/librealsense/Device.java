// Stand-in for librealsense's Device: getInfo reads the facts off the USB device (product id in hex).
package com.intel.realsense.librealsense;

import android.hardware.usb.UsbDevice;

public class Device
{
    private final UsbDevice mUsbDevice;

    Device(UsbDevice usbDevice)
    {
        mUsbDevice = usbDevice;
    }

    public String getInfo(CameraInfo info)
    {
        switch (info) {
            case PRODUCT_ID:    return String.format("%04X", mUsbDevice.getProductId());
            case NAME:          return mUsbDevice.getProductName();
            default:            return mUsbDevice.getSerialNumber();
        }
    }
}
