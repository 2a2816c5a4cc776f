/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class PanasonicFZB2Info extends DefaultDeviceInfo {
    public PanasonicFZB2Info(int width, int height)
    {
        super(width, height);
    }
}
