/*
 * Holds a single camera state code that other code reads with get() and changes with set(), which
 * logs each change by name at debug level. set() stores any int without checking it. toString()
 * names the three constants and reports "NO State" for any other value.
 */
package de.ralrazo;

import android.util.Log;

public class DepthCameraState
{
    private static final String TAG= "DepthCameraState";

    public static final int CAMERA_DISCONNECTED = 0x10;
    public static final int CAMERA_CONNECTED    = 0x11;
    public static final int CAMERA_STREAMING    = 0x12;

    private int mState = CAMERA_DISCONNECTED;
    public DepthCameraState()
    {
        mState= CAMERA_DISCONNECTED;
    }

    public int get() { return mState; }
    public void set(int n) {
        mState= n;
        Log.d(TAG, "Camera State: "+toString());
    }

    @Override
    public String toString()
    {
        String ret= "NO State";
        switch(mState) {
            case CAMERA_DISCONNECTED:   ret= "CAMERA_DISCONNECTED";     break;
            case CAMERA_CONNECTED:      ret= "CAMERA_CONNECTED";        break;
            case CAMERA_STREAMING:      ret= "CAMERA_STREAMING";        break;
        }
        return ret;
    }
}
