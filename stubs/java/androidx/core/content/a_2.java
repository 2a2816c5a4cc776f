// Stand-in for androidx.core's ContextCompat: a() is checkSelfPermission, handed on to the framework.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class a_2
{
    public static int a(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
