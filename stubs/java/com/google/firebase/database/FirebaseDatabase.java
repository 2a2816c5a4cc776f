// Stand-in for Firebase Realtime Database's FirebaseDatabase (a remote service): a small in-memory
// database of this process.
package com.google.firebase.database;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase
{
    static final String TAG = "FirebaseDatabase";
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    final Map<String, Object> mValues = new HashMap<>();

    public static FirebaseDatabase getInstance()
    {
        return sInstance;
    }

    public void setPersistenceEnabled(boolean enabled)
    {
        // This only logs, unlike Firebase, which turns on disk caching and throws if other
        // database calls came first.
        Log.i(TAG, "setPersistenceEnabled(" + enabled + ")");
    }

    public DatabaseReference getReference(String path)
    {
        return new DatabaseReference(this, path);
    }
}
