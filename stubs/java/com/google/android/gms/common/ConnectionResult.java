// Stand-in for Play services' ConnectionResult: why a client could not connect.
package com.google.android.gms.common;

/**
 * Empty here; the real ConnectionResult carries an error code and a resolution.
 */
public class ConnectionResult
{
}
