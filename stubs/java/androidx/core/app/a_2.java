// Stand-in for androidx.core's ActivityCompat: q() is shouldShowRequestPermissionRationale and n() is
// requestPermissions, both handed on to the framework's Activity.
package androidx.core.app;

import android.app.Activity;

public class a_2
{
    public static boolean q(Activity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void n(Activity activity, String[] permissions, int requestCode)
    {
        activity.requestPermissions(permissions, requestCode);
    }
}
