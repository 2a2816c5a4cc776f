/*
 * Uses the shared landscape transform, which negates gyro y and keeps x and z. The size passes to
 * the base.
 */
package de.ralrazo.devices;

// Natural orientation landscape.
public class NvidiaShieldInfo extends DeviceInfo {
    public NvidiaShieldInfo(int width, int height)
    {
        super(width, height);
    }

    @Override
    public int[][] getGyroRotationTransform()
    {
        return LANDSCAPE_NATURAL_GYRO_TRANSFORM;
    }
}
