/*
 * Keeps the width and height as given and leaves the gyro transform to each subclass, which
 * returns one of the two shared matrices.
 */
package de.ralrazo.devices;

/**
 * A device model's screen size and the transform that brings its gyroscope's axes into the frame in which
 * gravity is handed to the core (the device's x and y swapped, z kept), while the app shows in landscape.
 */
public abstract class DeviceInfo {
    // Devices whose natural orientation is portrait: x and y swapped, z kept.
    protected static final int[][] PORTRAIT_NATURAL_GYRO_TRANSFORM = {{0, 1, 0}, {1, 0, 0}, {0, 0, 1}};
    // Devices whose natural orientation is landscape: their y axis points the other way in that frame.
    protected static final int[][] LANDSCAPE_NATURAL_GYRO_TRANSFORM = {{1, 0, 0}, {0, -1, 0}, {0, 0, 1}};

    protected final int mWidth;
    protected final int mHeight;

    protected DeviceInfo(int width, int height)
    {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns a shared 3×3 array given as rows. Applied to a column vector, portrait maps (x, y,
     * z) to (y, x, z) and landscape maps it to (x, -y, z). Callers must not modify the array.
     */
    public abstract int[][] getGyroRotationTransform();
}
