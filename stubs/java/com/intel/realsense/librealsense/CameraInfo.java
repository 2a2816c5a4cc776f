// Stand-in for librealsense's CameraInfo: the facts a Device is asked for.
package com.intel.realsense.librealsense;

public enum CameraInfo
{
    NAME,
    SERIAL_NUMBER,
    PRODUCT_ID
}
