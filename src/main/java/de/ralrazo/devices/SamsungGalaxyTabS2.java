/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class SamsungGalaxyTabS2 extends DefaultDeviceInfo {
    public SamsungGalaxyTabS2(int width, int height)
    {
        super(width, height);
    }
}
