// Stand-in for librealsense's DeviceCallback: a() is onDevice.
package com.intel.realsense.librealsense;

public interface b_2
{
    void a(Device device);
}
