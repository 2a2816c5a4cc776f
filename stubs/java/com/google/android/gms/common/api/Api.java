// Stand-in for Play services' Api: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api<O>
{
    private final String mName;

    public Api(String name)
    {
        mName = name;
    }

    @Override
    public String toString() { return mName; }
}
