// Stand-in for Google Analytics (Play services): newTracker() reads the tracking id from the tracker's
// settings (an xml resource with the string ga_trackingId) and returns a Tracker that records its hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics
{
    private final Context mContext;

    private GoogleAnalytics(Context context)
    {
        mContext = context;
    }

    public static GoogleAnalytics getInstance(Context context)
    {
        // A new instance on every call, where the real getInstance returns one shared instance.
        return new GoogleAnalytics(context.getApplicationContext());
    }

    public Tracker newTracker(int configResId)
    {
        try (XmlResourceParser parser = mContext.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name")))
                    return new Tracker(parser.nextText());
            }
        }
        catch (Exception ex) {
            throw new IllegalArgumentException("Unreadable tracker settings " + configResId, ex);
        }
        throw new IllegalArgumentException("No ga_trackingId in tracker settings " + configResId);
    }
}
