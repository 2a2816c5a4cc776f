// Stand-in for Play services' CommonStatusCodes: the codes the sign-in stand-in answers with.
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
    public static final int SUCCESS = 0;
    public static final int CANCELED = 16;

    public static String getStatusCodeString(int statusCode)
    {
        switch (statusCode) {
            case SUCCESS:   return "SUCCESS";
            case CANCELED:  return "CANCELED";
            default:        return "unknown status code: " + statusCode;
        }
    }
}
