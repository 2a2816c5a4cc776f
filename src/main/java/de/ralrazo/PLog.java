/*
 * Sends error and info messages to the Android log under one shared tag.
 */
package de.ralrazo;

import android.util.Log;

public class PLog {
    public static void e(String msg)
    {
        Log.e("PurpleRayJavaLog", msg);
    }

    public static void i(String msg)
    {
        Log.i("PurpleRayJavaLog", msg);
    }
}
