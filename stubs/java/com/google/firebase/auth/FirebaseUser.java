// Stand-in for Firebase Authentication's FirebaseUser.
package com.google.firebase.auth;

public class FirebaseUser
{
    private final String mEmail;
    private final String mUid;
    private final String mDisplayName;
    private final String mProviderId;

    /**
     * Fields are fixed here, unlike Firebase's FirebaseUser, which is an abstract class.
     */
    FirebaseUser(String email, String uid, String displayName, String providerId)
    {
        mEmail = email;
        mUid = uid;
        mDisplayName = displayName;
        mProviderId = providerId;
    }

    public String getEmail() { return mEmail; }

    public String getUid() { return mUid; }

    public String getDisplayName() { return mDisplayName; }

    public String getProviderId() { return mProviderId; }
}
