// Stand-in for Play services' GoogleApiClient (a sign-in service's client): it never fails to connect.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient
{
    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder
    {
        public Builder(Context context)
        {
        }

        /**
         * Ignored: nothing follows the activity's lifecycle, unlike the real client.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener)
        {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient();
        }
    }
}
