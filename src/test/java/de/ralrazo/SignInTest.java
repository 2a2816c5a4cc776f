/*
 * Tests the sign-in and registration paths that the core drives through Dot3dActivity.
 * tryUserGoogleSignIn starts GoogleSignInActivity. Its account chooser result signs in through
 * FirebaseAuth and comes back as a string array, which the main activity reports to the core and
 * later uses to answer getter calls. sendUserRegistrationData creates an account or reuses one
 * stored in the activity's preferences, writes the user's fields to the database and analytics,
 * and returns true or false to the core. Since the two activities are built separately, each
 * result is handed from one to the other with receiveResult.
 */
package de.ralrazo;

import static de.ralrazo.CoreTestSupport.core;
import static de.ralrazo.CoreTestSupport.fromCoreThread;
import static de.ralrazo.CoreTestSupport.jni;
import static de.ralrazo.CoreTestSupport.launch;
import static de.ralrazo.CoreTestSupport.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * peekNextStartedActivity leaves the intent queued, so callers can still take it later with
     * getNextStartedActivity when returning the result. Building from that same intent gives
     * GoogleSignInActivity whatever extras the main activity put there.
     */
    private static GoogleSignInActivity openSignIn(Dot3dActivity main, boolean silent) throws Exception {
        fromCoreThread(() -> jni(main, "tryUserGoogleSignIn", silent));
        Intent started = shadowOf(main).peekNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GoogleSignInActivity.class, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    @Test
    public void googleSignInReturnsTheChosenAccountToTheCore() throws Exception {
        Dot3dActivity main = launch().get();
        GoogleSignInActivity signIn = openSignIn(main, false);
        assertEquals("Signed out", text(signIn, de.ralrazo.dot3d.R.id.status));
        // The button starts the account chooser, and a RESULT_OK carrying an account name stands
        // for choosing that account.
        signIn.findViewById(de.ralrazo.dot3d.R.id.sign_in_button).performClick();
        Intent chooser = shadowOf(signIn).getNextStartedActivity();
        shadowOf(signIn).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ada@example.org"));
        // Idling lets the asynchronous sign-in finish and update the status views before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Google User: ada@example.org", text(signIn, de.ralrazo.dot3d.R.id.status));
        assertEquals("Firebase User: " + uid, text(signIn, de.ralrazo.dot3d.R.id.detail));
        assertEquals(View.VISIBLE, signIn.findViewById(de.ralrazo.dot3d.R.id.buttonOK).getVisibility());
        signIn.findViewById(de.ralrazo.dot3d.R.id.buttonOK).performClick();
        assertTrue(signIn.isFinishing());
        Intent result = shadowOf(signIn).getResultIntent();
        // Array order: email, Firebase uid, display name, provider id.
        assertArrayEquals(new String[] {"ada@example.org", uid, "ada", "google.com"}, result.getStringArrayExtra(GoogleSignInActivity.EXTRA_DATA_TAG));

        // The sign-in activity's code and intent are handed to the main activity. The core is told
        // true, and the getters answer from what was stored.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), shadowOf(signIn).getResultCode(), result);
        assertTrue(core().contains("onReturnedFromGoogleSignIn(true)"));
        assertEquals("ada@example.org", jni(main, "getGoogleSignInEmail"));
        assertEquals("ada", jni(main, "getGoogleSignInDisplayName"));
    }

    @Test
    public void signInWithoutAnAccountFailsAndACancelReachesTheCore() throws Exception {
        Dot3dActivity main = launch().get();
        GoogleSignInActivity signIn = openSignIn(main, false);
        signIn.findViewById(de.ralrazo.dot3d.R.id.sign_in_button).performClick();
        // A cancelled chooser shows a toast naming the status code, the view stays signed out, and
        // no Firebase user exists.
        shadowOf(signIn).receiveResult(shadowOf(signIn).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("code: CANCELED"));
        assertEquals("Signed out", text(signIn, de.ralrazo.dot3d.R.id.status));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A cancel reaching the main activity is reported to the core as false, and the email
        // getter then gives an empty string, not null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, new Intent());
        assertTrue(core().contains("onReturnedFromGoogleSignIn(false)"));
        assertEquals("", jni(main, "getGoogleSignInEmail"));
    }

    @Test
    public void silentSignInFinishesAtOnceForASignedInUser() throws Exception {
        Dot3dActivity main = launch().get();
        // With a user already signed in, a silent request finishes during setup with RESULT_OK and
        // that email first in the array, and no chooser is shown.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bob@example.org", "secret");
        GoogleSignInActivity signIn = openSignIn(main, true);
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        assertEquals("bob@example.org", shadowOf(signIn).getResultIntent().getStringArrayExtra(GoogleSignInActivity.EXTRA_DATA_TAG)[0]);
    }

    @Test
    public void registrationCreatesAnAccountAndWritesTheUsersData() throws Exception {
        Dot3dActivity main = launch().get();
        // The payload is entries separated by "^&^". KEY=VALUE entries are written to the
        // database, the entry without '=' is dropped, and USER_ORG and USER_UCASE also become the
        // analytics properties Organization and Usecase.
        assertEquals(true, fromCoreThread(() -> jni(main, "sendUserRegistrationData", "USER_ORG=Org^&^bare^&^USER_UCASE=Case")));
        SharedPreferences preferences = main.getPreferences(Context.MODE_PRIVATE);
        // A new account is kept under these preference keys. The stored email starts with devTest_
        // and matches the Firebase user's email; the second key is only checked to exist.
        String email = preferences.getString("4cc7f4k33m41l", "");
        assertTrue(email.startsWith("devTest_"));
        assertTrue(preferences.contains("4cc7?VV"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The last database log line is the write under user_reg_data/<uid>.
        String write = log("FirebaseDatabase").get(log("FirebaseDatabase").size() - 1);
        assertTrue(write.startsWith("setValue user_reg_data/" + uid + " = {"));
        assertTrue(write.contains("USER_ORG=Org") && write.contains("USER_UCASE=Case") && !write.contains("bare"));
        assertTrue(log("FirebaseAnalytics").containsAll(java.util.Arrays.asList("setUserProperty Organization = Org", "setUserProperty Usecase = Case")));
        // A progress dialog was shown and has been dismissed by the time the call returns.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(core().contains("writeToPlog(sendUserRegistrationData(): Successfully signed-in and registered user " + uid + ")"));
    }

    @Test
    public void registrationFailsWithoutInternet() throws Exception {
        Dot3dActivity main = launch().get();
        // With no active network the call fails before any sign-in, showing a toast and writing a
        // plog line.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(false, fromCoreThread(() -> jni(main, "sendUserRegistrationData", "USER_ORG=Org")));
        assertEquals("No internet connection. Please connect to the internet and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(core().contains("writeToPlog(sendUserRegistrationData(): RESULT_FAIL_NO_INTERNET!)"));
    }

    @Test
    public void registrationSignsInWithTheStoredAccountAndFailsWhereItIsRefused() throws Exception {
        Dot3dActivity main = launch().get();
        // With stored credentials, registration signs in with them instead of creating an account.
        // Here no such user was ever created, so sign-in is refused: the call returns false, shows
        // a toast, leaves no user, and the stored email is not replaced.
        main.getPreferences(Context.MODE_PRIVATE).edit().putString("4cc7f4k33m41l", "devTest_gone@x.is").putString("4cc7?VV", "pw").commit();
        assertEquals(false, fromCoreThread(() -> jni(main, "sendUserRegistrationData", "USER_ORG=Org")));
        assertTrue(log("PurpleRayJavaLog").contains("FirebaseSignInHandler: Trying to sign in with existing data devTest_gone@x.is"));
        assertEquals("Could not sign in as a user. Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("devTest_gone@x.is", main.getPreferences(Context.MODE_PRIVATE).getString("4cc7f4k33m41l", ""));
    }
}
