// Stand-in for Google Sign-In's GoogleSignInAccount: the Google account the user chose. Its id token is an
// unsigned JWT that carries the account (id, e-mail and name), as a real id token does.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount
{
    private final String mId;
    private final String mIdToken;

    GoogleSignInAccount(String email)
    {
        // Derived from the e-mail's hash code: stable per address, but not the Google account id
        // the real class returns.
        mId = String.valueOf(email.hashCode() & 0x7fffffff);
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        try {
            String claims = new JSONObject().put("sub", mId).put("email", email).put("name", name).toString();
            mIdToken = encode("{\"alg\":\"none\"}") + "." + encode(claims) + ".";
        }
        catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static String encode(String json)
    {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getId() { return mId; }

    public String getIdToken() { return mIdToken; }
}
