/*
 * Signs the app into Firebase without user input. An existing session is reported as success at
 * once. Otherwise stored generated credentials are used to sign in, or new random ones are made
 * and an account is created with them. The outcome lands in signInSuccessful, and bypassSignUp()
 * and onComplete() both call notify() on this handler's monitor, so a thread waiting on it wakes
 * once the result is set. New credentials are saved to the activity's private preferences only
 * after creation succeeds.
 */
package de.ralrazo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.math.BigInteger;
import java.security.SecureRandom;

public class FirebaseSignInHandler implements Runnable, OnCompleteListener<Object> {
    private FirebaseAuth auth = null;
    private Activity activity = null;
    public boolean signInSuccessful= false;

    private final static String USER_ACCT_FAKE_EMAIL_SETTINGS_ID = "4cc7f4k33m41l";
    private final static String USER_ACCT_FAKE_PW_SETTINGS_ID = "4cc7?VV";
    private String fakeEmail= null;
    private String fakePassword= null;

    public final class RandomIdGenerator {

        private SecureRandom random = new SecureRandom();

        public String nextRandomId() {
            // 130 random bits printed in base 32 give at most 26 characters, fewer when the
            // leading digits are zero.
            return new BigInteger(130, random).toString(32);
        }
    }

    public FirebaseSignInHandler(FirebaseAuth fauth, Activity mainActivity)
    {
        auth= fauth;
        activity= mainActivity;
    }

    private synchronized void bypassSignUp(boolean isSignedIn)
    {
        signInSuccessful= isSignedIn;
        this.notify();
    }

    @Override
    public void onComplete(Task<Object> task)
    {
        synchronized (this) {
            signInSuccessful = task.isSuccessful();
            // fakeEmail and fakePassword are non-null only after the create branch of run(), so
            // signing in with stored credentials does not rewrite them.
            if (signInSuccessful && fakeEmail != null && fakePassword != null) {

                SharedPreferences sprefs = activity.getPreferences(Context.MODE_PRIVATE);
                sprefs .edit()
                        .putString(USER_ACCT_FAKE_EMAIL_SETTINGS_ID, fakeEmail)
                        .putString(USER_ACCT_FAKE_PW_SETTINGS_ID, fakePassword )
                        .commit();
            }
            else if (!signInSuccessful) {
                PLog.e("FirebaseSignInHandler: "+task.getException().getLocalizedMessage());
            }
            this.notify();
        }
    }

    @Override
    public void run()
    {
        Task<Object> task = null;

        // anon or existing sign-in:
        if (auth.getCurrentUser() == null) {
            fakeEmail = null;
            fakePassword = null;
            SharedPreferences sprefs = activity.getPreferences(Context.MODE_PRIVATE);
            String fakeUmail = sprefs.getString(USER_ACCT_FAKE_EMAIL_SETTINGS_ID, null);
            String fakePW = sprefs.getString(USER_ACCT_FAKE_PW_SETTINGS_ID, null);
            if (fakeUmail != null && fakePW != null) {
                PLog.i("FirebaseSignInHandler: Trying to sign in with existing data " + fakeUmail);
                task = auth.signInWithEmailAndPassword(fakeUmail, fakePW);
            } else {
                RandomIdGenerator rndGen = new RandomIdGenerator();
                String newName = rndGen.nextRandomId();
                // The address takes the form "devTest_" plus up to 26 characters, then "@", 10
                // characters and ".is".
                String newDomain = rndGen.nextRandomId().substring(0, 10);
                String mail = newName + "@" + newDomain + ".is";
                fakeEmail = "devTest_" + mail;
                fakePassword = rndGen.nextRandomId();

                PLog.i("FirebaseSignInHandler: CREATING FAKE ACCOUNT DATA: " + fakeEmail);
                task = auth.createUserWithEmailAndPassword(fakeEmail, fakePassword);
            }
            // -----------------
            task.addOnCompleteListener(activity, this);
        }
        else {
            PLog.i("FirebaseSignInHandler: already have signed-in user");
            bypassSignUp(true);
        }
    }
}
