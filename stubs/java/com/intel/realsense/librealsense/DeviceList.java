// Stand-in for librealsense's DeviceList: g() is getDeviceCount and c() foreach.
package com.intel.realsense.librealsense;

import java.util.List;

public class DeviceList
{
    private final List<Device> mDevices;

    DeviceList(List<Device> devices)
    {
        mDevices = devices;
    }

    public int g()
    {
        return mDevices.size();
    }

    public void c(b_2 callback)
    {
        for (Device device : mDevices)
            callback.a(device);
    }
}
