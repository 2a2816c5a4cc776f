/*
 * Loads the native client library from the service package's own folder, then binds that service
 * with a caller-supplied ServiceConnection. The native methods pass on the activity at creation,
 * the binder once connected, and each pause. The library must therefore be loaded before any of
 * them is called.
 */
package de.ralrazo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

/**
 * Loads the Tango client library where the Tango service installs it, binds and unbinds the Tango
 * service, and hands the activity, the service's binder and pauses on to the native core.
 */
public class TangoConnectionManager {
    private static final String TANGO_PACKAGE = "com.google.tango";
    private static final String TANGO_SERVICE = "com.google.atap.tango.TangoService";

    private final ServiceConnection mServiceConnection;
    /**
     * Prevents binding twice, and prevents unbindService on an unbound connection, which throws
     * IllegalArgumentException.
     */
    private boolean mIsBound = false;

    public static native void tangoOnCreate(Activity activity);
    public static native void onTangoServiceConnected(IBinder binder);
    public static native void tangoOnPause();

    public TangoConnectionManager(ServiceConnection serviceConnection)
    {
        mServiceConnection = serviceConnection;
    }

    // Returns 0 when the library is loaded, -2 when none could be loaded.
    public static int loadTangoSharedLibrary()
    {
        // ABIs are tried in the device's order of preference, and the first that loads wins.
        for (String abi : Build.SUPPORTED_ABIS) {
            try {
                System.load("/data/data/" + TANGO_PACKAGE + "/libfiles/" + abi + "/libtango_client_api.so");
                return 0;
            }
            catch (UnsatisfiedLinkError ex) {
                PLog.i("No Tango client library for " + abi);
            }
        }
        return -2;
    }

    public void bindTangoService(Context context)
    {
        if (!mIsBound) {
            Intent intent = new Intent().setClassName(TANGO_PACKAGE, TANGO_SERVICE);
            // bindService returns false when the service cannot be found. The flag then stays
            // clear, so a later call tries again.
            mIsBound = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindTangoService(Context context)
    {
        if (mIsBound) {
            context.unbindService(mServiceConnection);
            mIsBound = false;
        }
    }
}
