// Stand-in for Firebase Crashlytics (crash reports): records the collection setting in the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics
{
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance()
    {
        return sInstance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled)
    {
        // This only logs, unlike Crashlytics, which persists the setting and turns collection on
        // or off.
        Log.i("FirebaseCrashlytics", "setCrashlyticsCollectionEnabled(" + enabled + ")");
    }
}
