/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class HpSlate7ExtremeInfo extends DefaultDeviceInfo {
    public HpSlate7ExtremeInfo(int width, int height)
    {
        super(width, height);
    }
}
