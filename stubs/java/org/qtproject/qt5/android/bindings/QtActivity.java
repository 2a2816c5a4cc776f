// Stand-in for Qt's QtActivity (Qt for Android's bindings, part of the host program that is not here).
// Like Qt's loader it loads the app's native library named by the activity's meta-data
// android.app.lib_name; here that library is the native core's stand-in (stubs/native).
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class QtActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            // Only this one library is loaded, unlike Qt's loader, which also loads the Qt
            // libraries and starts the app.
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        }
        catch (PackageManager.NameNotFoundException ex) {
            throw new RuntimeException("QtActivity: activity not in the manifest", ex);
        }
    }
}
