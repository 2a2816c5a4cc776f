// Stand-in for Firebase Authentication's GoogleAuthProvider: a() is getCredential.
package com.google.firebase.auth;

public class m
{
    public static AuthCredential a(String idToken, String accessToken)
    {
        return new AuthCredential(idToken, accessToken);
    }
}
