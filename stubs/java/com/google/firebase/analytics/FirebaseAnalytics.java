// Stand-in for Firebase Analytics: records in the log what it would send.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Only logs each call, unlike Firebase Analytics, which collects and sends the data.
 */
public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context)
    {
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled)
    {
        Log.i(TAG, "setAnalyticsCollectionEnabled(" + enabled + ")");
    }

    public void logEvent(String event, Bundle params)
    {
        Log.i(TAG, "logEvent " + event + " " + params);
    }

    public void setUserId(String userId)
    {
        Log.i(TAG, "setUserId " + userId);
    }

    public void setUserProperty(String name, String value)
    {
        Log.i(TAG, "setUserProperty " + name + " = " + value);
    }
}
