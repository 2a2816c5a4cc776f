// Stand-in for Google Analytics' Tracker: records in the log each hit it would send.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker
{
    private static final String TAG = "GoogleAnalytics";
    private final String mTrackingId;
    private String mScreenName = null;

    Tracker(String trackingId)
    {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> hit)
    {
        Log.i(TAG, mTrackingId + " send screen=" + mScreenName + " " + hit);
    }

    public void setScreenName(String name)
    {
        mScreenName = name;
    }

    public void setClientId(String clientId)
    {
        // The id is only logged, not kept, so later hits don't carry it as the real Tracker's do.
        Log.i(TAG, mTrackingId + " setClientId " + clientId);
    }

    public void enableAdvertisingIdCollection(boolean enabled)
    {
        Log.i(TAG, mTrackingId + " enableAdvertisingIdCollection(" + enabled + ")");
    }

    public void enableAutoActivityTracking(boolean enabled)
    {
        Log.i(TAG, mTrackingId + " enableAutoActivityTracking(" + enabled + ")");
    }
}
