/*
 * Inherits the default transform that swaps gyro x and y; only a constructor is added.
 */
package de.ralrazo.devices;

// Natural orientation portrait.
public class HpSlate8ProInfo extends DefaultDeviceInfo {
    public HpSlate8ProInfo(int width, int height)
    {
        super(width, height);
    }
}
