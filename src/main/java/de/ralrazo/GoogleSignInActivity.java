/*
 * Google sign-in screen that exchanges a Google account's ID token for a Firebase session and
 * returns the Firebase user's details to its caller. The boolean extra "silentMode" chooses the
 * mode. In silent mode, an existing Firebase user or a completed sign-in ends the activity at once
 * through finishOK(); in dialog mode the user sees the status and taps OK to return. The sign-in
 * button starts the Google flow, onActivityResult() hands a successful account to
 * firebaseAuthWithGoogle(), and updateUI() switches between the signed-out and signed-in layouts.
 */
package de.ralrazo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import de.ralrazo.dot3d.R;

public class GoogleSignInActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    private static final String TAG = "GoogleSignInActivity";
    /**
     * Request code for the Google sign-in intent; onActivityResult() handles only results that
     * carry this code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Extra key for the String array that finishOK() attaches to the RESULT_OK intent.
     */
    public static final String EXTRA_DATA_TAG= "SignInData";

    private FirebaseAuth mFirebaseAuth;

    private GoogleApiClient mGoogleApiClient;
    private TextView mStatusTextView;
    private TextView mDetailTextView;
    public ProgressDialog mProgressDialog;

    private boolean mSilentMode= false;

    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google);

        // Mode flag passed?
        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so the launcher must supply at
        // least one extra, normally silentMode, for this line to run.
        mSilentMode= extras.getBoolean("silentMode", false);
        Log.i(TAG, mSilentMode ?  "Google Sign In Activity in silent mode." : "Google Sign In Activity in dialog mode." );
        
        // Views
        mStatusTextView = findViewById(R.id.status);
        mDetailTextView = findViewById(R.id.detail);

        // Button listeners
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mFirebaseAuth= FirebaseAuth.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        // In silent mode an already signed-in user finishes the activity right away
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        if (currentUser != null && mSilentMode) {
            Toast.makeText(this, "Sign in successful", Toast.LENGTH_SHORT).show();
            finishOK();
        }
        // updateUI still runs after finishOK() above, because finish() only schedules the end of
        // the activity.
        updateUI(currentUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses a progress dialog left over from a pending Firebase exchange once the activity
        // is no longer visible.
        hideProgressDialog();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed result keeps the activity open and shows the sign-in button again, so the
            // user can retry.
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            }
            else {
                // Google Sign In failed, update UI appropriately
                Toast.makeText(this, result.getStatus()!=null ? "Google Sign In returned error: \"" + result.getStatus().toString() + "\" code: "+CommonStatusCodes.getStatusCodeString(result.getStatus().getStatusCode()):"Unknown error during sign in attemt.", Toast.LENGTH_LONG).show();
                // TODO: Unavailable, Already in Progress, ...
                updateUI(null);
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();
        // The second argument is the access token, which a Google ID-token credential does not
        // need.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            final FirebaseUser firebaseUser = mFirebaseAuth.getCurrentUser();
                            // Dialog mode shows the signed-in state so the user can press OK;
                            // silent mode returns the result at once.
                            if (!mSilentMode)
                                updateUI(firebaseUser);
                            else {
                                hideProgressDialog();
                                finishOK();
                            }
                        }
                        else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(GoogleSignInActivity.this, "Authentication failed: "+task.getException().getMessage(), Toast.LENGTH_LONG).show();
                            updateUI(null);
                        }
                        // Runs for both outcomes. hideProgressDialog() checks isShowing(), so
                        // calling it again after the calls above has no effect.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * The OK button is shown only for a non-null user, which keeps the precondition of finishOK(),
     * since that method dereferences the current Firebase user.
     */
    private void updateUI(FirebaseUser user) {
        hideProgressDialog();

        if (user != null) {
            mStatusTextView.setText(getString(R.string.google_status_fmt, user.getEmail()));
            mDetailTextView.setText(getString(R.string.firebase_status_fmt, user.getUid()));

            findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            findViewById(R.id.buttonOK).setVisibility(View.VISIBLE);
        }
        else {
            mStatusTextView.setText(R.string.signed_out);
            mDetailTextView.setText(null);

            findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            findViewById(R.id.buttonOK).setVisibility(View.GONE);
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller gets no sign-in data.
     */
    void finishCancel()
    {
        Log.i(TAG, "Canceling GoogleSignInActivity ..." );
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
        Log.i(TAG, " canceled" );
    }
    void finishOK()
    {
        Log.i(TAG, "Finishing GoogleSignInActivity ..." );
        Intent result = new Intent();
        // Requires the value read from mFirebaseAuth.getCurrentUser() to be non-null, since all four fields
        // come from it. Receivers read by position: index 0 is the email, index 2 the display
        // name.
        String[] signInData= {  mFirebaseAuth.getCurrentUser().getEmail(),
                                mFirebaseAuth.getCurrentUser().getUid(),
                                mFirebaseAuth.getCurrentUser().getDisplayName(),
                                mFirebaseAuth.getCurrentUser().getProviderId() };

        Log.i(TAG, " send data: " +"\n"+signInData[0] +"\n"+signInData[1] +"\n"+ signInData[2] +"\n"+ signInData[3] );

        result.putExtra(EXTRA_DATA_TAG, signInData);
        setResult(RESULT_OK, result);
        finish();
        Log.i(TAG, " finished" );
    }

    public void showProgressDialog() {
        // One dialog is created on first use and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        // Only a short toast appears; the activity is not finished here.
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Clicks from views other than the two buttons are only logged.
        int i = v.getId();
        if (i == R.id.sign_in_button) {
            signIn();
        }
        else if (i == R.id.buttonOK) {
            finishOK();
        }
        else {
            Log.d(TAG, "unhandled Click event from: "+v);
        }
    }

}
