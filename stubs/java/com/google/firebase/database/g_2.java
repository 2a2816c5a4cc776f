// Stand-in for Firebase Realtime Database's FirebaseDatabase (a remote service): a small in-memory
// database of this process. c() is getInstance, h() setPersistenceEnabled and f() getReference.
package com.google.firebase.database;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class g_2
{
    static final String TAG = "FirebaseDatabase";
    private static final g_2 sInstance = new g_2();

    final Map<String, Object> mValues = new HashMap<>();

    public static g_2 c()
    {
        return sInstance;
    }

    public void h(boolean enabled)
    {
        Log.i(TAG, "setPersistenceEnabled(" + enabled + ")");
    }

    public d_2 f(String path)
    {
        return new d_2(this, path);
    }
}
