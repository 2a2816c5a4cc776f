// Stand-in for librealsense's DeviceListener: a() is onDeviceAttach and b() onDeviceDetach.
package com.intel.realsense.librealsense;

public interface c_2
{
    void a();

    void b();
}
