// Stand-in for Firebase Analytics: records in the log what it would send. b() is
// setAnalyticsCollectionEnabled, a() logEvent, c() setUserId and d() setUserProperty.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return sInstance;
    }

    public void b(boolean enabled)
    {
        Log.i(TAG, "setAnalyticsCollectionEnabled(" + enabled + ")");
    }

    public void a(String event, Bundle params)
    {
        Log.i(TAG, "logEvent " + event + " " + params);
    }

    public void c(String userId)
    {
        Log.i(TAG, "setUserId " + userId);
    }

    public void d(String name, String value)
    {
        Log.i(TAG, "setUserProperty " + name + " = " + value);
    }
}
