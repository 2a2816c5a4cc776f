// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here). It keeps the accounts it
// creates and the signed-in user for the running application, as the real library ties its state to the
// app. signInWithCredential signs in the Google account that the credential's id token carries.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth
{
    private static FirebaseAuth sInstance = null;

    private final Application mApplication;
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private FirebaseUser mCurrentUser = null;

    private FirebaseAuth(Application application)
    {
        mApplication = application;
    }

    public static synchronized FirebaseAuth getInstance()
    {
        Application application = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApplication != application)
            sInstance = new FirebaseAuth(application);
        return sInstance;
    }

    public synchronized FirebaseUser getCurrentUser()
    {
        return mCurrentUser;
    }

    public synchronized Task<Object> createUserWithEmailAndPassword(String email, String password)
    {
        if (mUsers.containsKey(email))
            return new Task<>(new Exception("The email address is already in use by another account."));
        // Neither the e-mail's form nor the password's length is checked, where real Firebase
        // refuses passwords under six characters.
        mPasswords.put(email, password);
        return signIn(email, null, "password");
    }

    public synchronized Task<Object> signInWithEmailAndPassword(String email, String password)
    {
        if (!mUsers.containsKey(email) || !password.equals(mPasswords.get(email)))
            return new Task<>(new Exception("There is no user with this email address and password."));
        return signIn(email, null, "password");
    }

    public synchronized Task<Object> signInWithCredential(AuthCredential credential)
    {
        try {
            // Only the token's payload is read and its signature is not checked, unlike the real
            // service, which verifies Google id tokens.
            String claims = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            JSONObject account = new JSONObject(claims);
            return signIn(account.getString("email"), account.optString("name", null), "google.com");
        }
        catch (Exception ex) {
            return new Task<>(new Exception("The supplied auth credential is malformed.", ex));
        }
    }

    private Task<Object> signIn(String email, String displayName, String providerId)
    {
        FirebaseUser user = mUsers.get(email);
        if (user == null) {
            user = new FirebaseUser(email, UUID.randomUUID().toString().replace("-", ""), displayName, providerId);
            mUsers.put(email, user);
        }
        mCurrentUser = user;
        return new Task<>(null);
    }
}
