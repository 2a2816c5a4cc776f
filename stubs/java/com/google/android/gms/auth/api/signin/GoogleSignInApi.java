// Stand-in for Google Sign-In (a sign-in service, not rebuilt here). The sign-in intent is the platform's
// account chooser for Google accounts; its result carries the account the user chose, and one without an
// account is a failure with the status CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi
{
    public Intent getSignInIntent(GoogleApiClient client)
    {
        // The client is ignored; the real API builds the intent from the sign-in options the
        // client was built with.
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data)
    {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null)
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(CommonStatusCodes.SUCCESS));
    }
}
