/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class HuaweiMediaPadM38 extends DefaultDeviceInfo {
    public HuaweiMediaPadM38(int width, int height)
    {
        super(width, height);
    }
}
