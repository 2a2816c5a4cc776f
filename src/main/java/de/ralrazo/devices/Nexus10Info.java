/*
 * Uses the shared landscape transform, negating gyro y and keeping x and z.
 */
package de.ralrazo.devices;

// Natural orientation landscape.
public class Nexus10Info extends DeviceInfo {
    public Nexus10Info(int width, int height)
    {
        super(width, height);
    }

    @Override
    public int[][] getGyroRotationTransform()
    {
        return LANDSCAPE_NATURAL_GYRO_TRANSFORM;
    }
}
