// Stand-in for librealsense's DeviceList.
package com.intel.realsense.librealsense;

import java.util.List;

public class DeviceList
{
    private final List<Device> mDevices;

    DeviceList(List<Device> devices)
    {
        mDevices = devices;
    }

    public int getDeviceCount()
    {
        return mDevices.size();
    }

    public void foreach(DeviceCallback callback)
    {
        for (Device device : mDevices)
            callback.onDevice(device);
    }
}
