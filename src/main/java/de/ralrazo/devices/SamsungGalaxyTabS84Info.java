/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class SamsungGalaxyTabS84Info extends DefaultDeviceInfo {
    public SamsungGalaxyTabS84Info(int width, int height)
    {
        super(width, height);
    }
}
