/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class SamsungGalaxyTabE8 extends DefaultDeviceInfo {
    public SamsungGalaxyTabE8(int width, int height)
    {
        super(width, height);
    }
}
