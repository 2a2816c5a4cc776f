// Stand-in for Firebase Realtime Database's DatabaseReference: b() is child and e() setValue, which stores
// the value at the reference's path and records the write in the log.
package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class d_2
{
    private final g_2 mDatabase;
    private final String mPath;

    d_2(g_2 database, String path)
    {
        mDatabase = database;
        mPath = path;
    }

    public d_2 b(String child)
    {
        return new d_2(mDatabase, mPath + "/" + child);
    }

    public Task<Void> e(Object value)
    {
        synchronized (mDatabase.mValues) {
            mDatabase.mValues.put(mPath, value);
        }
        Log.i(g_2.TAG, "setValue " + mPath + " = " + value);
        return new Task<>(null);
    }
}
