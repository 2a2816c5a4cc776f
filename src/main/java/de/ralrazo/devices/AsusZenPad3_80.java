/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class AsusZenPad3_80 extends DefaultDeviceInfo {
    public AsusZenPad3_80(int width, int height)
    {
        super(width, height);
    }
}
