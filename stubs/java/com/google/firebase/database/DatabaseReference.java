// Stand-in for Firebase Realtime Database's DatabaseReference: setValue stores the value at the reference's
// path and records the write in the log.
package com.google.firebase.database;

import android.util.Log;

import com.google.android.gms.tasks.Task;

public class DatabaseReference
{
    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path)
    {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String child)
    {
        // The path is joined with a slash and not checked, unlike Firebase, which rejects paths
        // holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(mDatabase, mPath + "/" + child);
    }

    public Task<Void> setValue(Object value)
    {
        synchronized (mDatabase.mValues) {
            mDatabase.mValues.put(mPath, value);
        }
        Log.i(FirebaseDatabase.TAG, "setValue " + mPath + " = " + value);
        return new Task<>(null);
    }
}
