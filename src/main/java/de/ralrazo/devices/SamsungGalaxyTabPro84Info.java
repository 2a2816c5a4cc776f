/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added here.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class SamsungGalaxyTabPro84Info extends DefaultDeviceInfo {
    public SamsungGalaxyTabPro84Info(int width, int height)
    {
        super(width, height);
    }
}
