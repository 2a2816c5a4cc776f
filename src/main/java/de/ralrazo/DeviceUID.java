/*
 * Builds a device identifier from five attributes: the build serial, the telephony device id, the
 * Android ID, the SIM serial and the joined device, manufacturer and model strings. Each attribute
 * is hashed and shortened on its own, and the pieces are joined with dashes. run() computes the id
 * while holding mLock, so it can execute on a worker thread. waitForResult() polls under the same
 * lock until mDeviceID is non-empty, and callers should read mDeviceID only after that returns.
 */
package de.ralrazo;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceUID implements  Runnable
{
    private Context mContext;
    public ReentrantLock mLock = new ReentrantLock();
    public String mDeviceID = "";

    public DeviceUID(Context context) {
        mContext=context;
    }

    /**
     * Encoder used when the SHA-1 path throws. It cuts the input into 5-character chunks plus a
     * shorter trailing chunk, turns each chunk's String.hashCode into 4 big-endian bytes and
     * appends their 8-character Base64 form. A 12-character input gives the chunks [0,5), [5,10)
     * and the last 2 characters, so 24 characters before the cut; an input of 5 or fewer
     * characters gives 8. A maxLen of 0 or less disables the cut.
     */
    private String emergencyHashFormatString(String sIn, int maxLen)
    {
        String result="";
        int iresid=sIn.length() % 5;
        int i=5;
        for (; i <= sIn.length(); i+=5) {
            String chunk = sIn.substring(i - 5, i);
            int ih = chunk.hashCode();
            ByteBuffer bb = ByteBuffer.allocate(4);
            byte[] ba = bb.putInt(ih).array();
            result += Base64.encodeToString(ba, Base64.NO_WRAP);
            Log.i("Dot3dActivity", "substr: \"" + chunk + "\" int hash = " + ih + " nBytes = " + ba.length);
        }
        if (iresid > 0) {
            String chunk = sIn.substring(sIn.length()-iresid,sIn.length());
            int ih = chunk.hashCode();
            ByteBuffer bb = ByteBuffer.allocate(4);
            byte[] ba = bb.putInt(ih).array();
            result += Base64.encodeToString(ba, Base64.NO_WRAP);
            Log.i("Dot3dActivity", "substr: \"" + chunk + "\" int hash = " + ih);
        }
        Log.i("Dot3dActivity", "preliminary result: "+result);
        if (result.length() > maxLen && maxLen > 0)
            result= result.substring(0,maxLen);
        return result;
    }

    // UTIL: SHA-1 hash as URL-safe base64, cut to maxLen characters
    private String hashAndFormatString(String sIn, int maxLen) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        byte[] sha1Hash = PTools.hashSHA1AsBytes(sIn);
        String sHashBase64   = Base64.encodeToString(sha1Hash, Base64.URL_SAFE);
        // SHA-1 gives 20 bytes, which encode to 28 Base64 characters followed by a line break
        // because NO_WRAP is not set. Any maxLen up to 28 therefore keeps only hash characters,
        // and the callers pass 10 and 7.
        return sHashBase64.substring(0,maxLen);
    }

    private void setID()
    {
        final String secureFallback = "B16B00B5";
        boolean useFallback= false;
        String sAndroidID= "";

        String sBuildSerial= Build.SERIAL;
        useFallback= sBuildSerial==null || sBuildSerial.equals("") || sBuildSerial.equals("unknown");
        String sDeviceID="";
        String sSimID="";
        if (useFallback) {
            TelephonyManager telephonyManager =  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            sSimID= null;
            if (telephonyManager != null) {
                sDeviceID=  telephonyManager.getDeviceId();
            }
            else {
                sDeviceID= null;
            }
            if (telephonyManager != null) {
                sSimID=  telephonyManager.getSimSerialNumber();
            }
        }
        else {
            sDeviceID=	sSimID= secureFallback;
        }
        sAndroidID=	Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sMmInfoHash= Build.DEVICE.trim()+Build.MANUFACTURER.trim()+Build.MODEL.trim();

        // ... replace missing values by the fallback ...
        if (sBuildSerial==null|| sBuildSerial.isEmpty())   sBuildSerial = secureFallback;
        // After these replacements each of the five inputs is non-empty before it is hashed.
        if (sDeviceID==null|| sDeviceID.isEmpty())         sDeviceID = secureFallback;
        if (sAndroidID==null|| sAndroidID.isEmpty())       sAndroidID = secureFallback;
        if (sSimID==null|| sSimID.isEmpty())               sSimID = secureFallback;
        if (sMmInfoHash==null|| sMmInfoHash.isEmpty())     sMmInfoHash = secureFallback;

        try {
            // The segments are 10, 10, 7, 7 and 7 characters long, so the id is 45 characters
            // including the four dashes.
            mDeviceID =
                    hashAndFormatString(sBuildSerial,10)+ "-" +
                            hashAndFormatString(sDeviceID,10) 	+ "-" +
                            hashAndFormatString(sAndroidID,7) 	+ "-" +
                            hashAndFormatString(sSimID,7) 		+ "-" +
                            hashAndFormatString(sMmInfoHash,7);
        }
        catch(Exception ex) {

            mDeviceID =
                    emergencyHashFormatString(sBuildSerial,10)+ "-" +
                            emergencyHashFormatString(sDeviceID,10) 	+ "-" +
                            emergencyHashFormatString(sAndroidID,7) 	+ "-" +
                            emergencyHashFormatString(sSimID,7) 		+ "-" +
                            emergencyHashFormatString(sMmInfoHash,7);
        }
    }

    @Override
    public void run()
    {
        mLock.lock();
        try {
            mDeviceID= "";
            setID();
        }
        finally {
            mLock.unlock();
        }
    }

    /**
     * Polls with a yield between checks and takes the lock only for each read. It returns once
     * run() has stored a non-empty id. Because mDeviceID starts empty, calling it before run()
     * begins simply waits.
     */
    void waitForResult() {
        boolean isEmpty= true;
        while (isEmpty) {
            mLock.lock();
            isEmpty= mDeviceID.isEmpty();
            mLock.unlock();
            Thread.yield();
        }
    }
}
