/*
 * Base for portrait-natural devices. It returns the shared transform that swaps gyro x and y and
 * keeps z, so subclasses add only a constructor.
 */
package de.ralrazo.devices;

// Any device whose natural orientation is portrait.
public class DefaultDeviceInfo extends DeviceInfo {
    public DefaultDeviceInfo(int width, int height)
    {
        super(width, height);
    }

    @Override
    public int[][] getGyroRotationTransform()
    {
        return PORTRAIT_NATURAL_GYRO_TRANSFORM;
    }
}
