// Stand-in for Play services' Status: a result's status code.
package com.google.android.gms.common.api;

public class Status
{
    private final int mStatusCode;

    public Status(int statusCode)
    {
        mStatusCode = statusCode;
    }

    public int getStatusCode() { return mStatusCode; }

    @Override
    public String toString()
    {
        return "Status{statusCode=" + CommonStatusCodes.getStatusCodeString(mStatusCode) + "}";
    }
}
