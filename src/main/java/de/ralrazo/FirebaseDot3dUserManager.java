/*
 * Uploads registration data for the signed-in Firebase user and reports a result code.
 * sendRegData() posts a SendRegDataTask to the activity's UI thread and waits on the task's
 * monitor. The task checks connectivity and the current user, parses the data string into a map
 * and writes it under user_reg_data/<uid>. It then stores a RESULT_* code and notifies the waiting
 * caller, either directly on an early failure or later from the database completion listener.
 */
package de.ralrazo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDot3dUserManager
{
    private FirebaseAuth auth;
    private Activity activity= null;

    /**
     * Codes returned by sendRegData(). RESULT_FAIL_OTHER_REASON is also the task's starting value
     * and the result after an interrupted wait.
     */
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_FAIL_OTHER_REASON = 1;
    public final static int RESULT_FAIL_NO_INTERNET = 2;
    public final static int RESULT_FAIL_NO_SIGNED_IN_USER = 3;
    public final static int RESULT_FAIL_DATABASE_WRITE = 4;

    public FirebaseDot3dUserManager(FirebaseAuth fauth, Activity mainActivity)
    {
        auth= fauth;
        activity= mainActivity;
    }

    // Check for internet connectivity
    boolean haveInternetConnection()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available; when there is no active network
        // the result is false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // This task runs on the UI thread;
    // sendRegData() blocks the calling thread until it notifies!
    private class SendRegDataTask implements Runnable {
        String data= null;
        /**
         * Read by sendRegData() after wait() returns. It is written only inside blocks
         * synchronized on the task, so the waiting thread sees the value.
         */
        int result= RESULT_FAIL_OTHER_REASON;

        public SendRegDataTask(String d)
        {
            data= d;
        }

        @Override
        public void run()
        {
            if (!haveInternetConnection()) {
                PLog.e("SendRegData: no internet!");
                // An early failure notifies inside run(), so the caller wakes before any Firebase
                // call is made.
                synchronized (this) { result= RESULT_FAIL_NO_INTERNET;    this.notify(); }
            }
            else {
                final FirebaseUser firebaseUser = auth.getCurrentUser();
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

                if (firebaseUser == null) {
                    PLog.e("SendRegData: no signed-in user!");
                    synchronized (this) { result= RESULT_FAIL_NO_SIGNED_IN_USER; this.notify(); }
                }
                else {
                    PLog.i("SendRegData: Have internet and signed-in user");
                    FirebaseDatabase dbH= FirebaseDatabase.getInstance();

                    DatabaseReference ref= dbH.getReference("user_reg_data");
                    if (ref == null) {
                        Log.e("Dot3d", "Failed to obtain database reference!");
                        synchronized (this) { result= RESULT_FAIL_OTHER_REASON; this.notify(); }
                    }
                    else {
                        // data string to upload, "key=value" pairs separated by "^&^"
                        // e.g.: data= "USER_ORG=Organization^&^USER_UCASE=Use case";
                        String [] strSplit= data.split("\\^&\\^");
                        Map <String, Object> mapValues = new HashMap<>();
                        for (String s: strSplit) {
                            // Only the first "=" splits, so values may contain "=". A segment
                            // without "=" holds no pair and is skipped.
                            int j = s.indexOf("=");
                            if (j < 0) continue;
                            String key= s.substring(0,j);
                            String value= s.substring(j+1, s.length());
                            // A repeated key keeps the value of its last occurrence, because
                            // HashMap.put replaces the earlier one.
                            mapValues.put(key, value);
                            // USER_ORG and USER_UCASE values are also set as user properties,
                            // under the names "Organization" and "Usecase".
                            if (key.equals("USER_ORG")) {
                                firebaseAnalytics.setUserProperty("Organization", value);
                            }
                            if (key.equals("USER_UCASE")) {
                                firebaseAnalytics.setUserProperty("Usecase", value);
                            }
                        }

                        // write the values below the user's id
                        String user_id = firebaseUser.getUid();
                        // setValue replaces whatever is stored at this user's node with the map,
                        // so keys missing from this upload are removed. The listener fires after
                        // run() has returned, which is why the caller keeps waiting past the end
                        // of run().
                        ref	.child(user_id)
                                .setValue(mapValues)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            PLog.i("SendRegData: Successfully wrote to data base");
                                            synchronized (SendRegDataTask.this) { result= RESULT_SUCCESS;            SendRegDataTask.this.notify(); }
                                        }
                                        else {
                                            Log.i("Dot3d", " send reg data task: "+task.toString());
                                            PLog.e("SendRegData: Data base write failure");
                                            synchronized (SendRegDataTask.this) { result= RESULT_FAIL_DATABASE_WRITE; SendRegDataTask.this.notify(); }
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    // this will block the calling thread!
    int sendRegData(String data)
    {
        SendRegDataTask regTask= new SendRegDataTask(data);
        int result;

        // The monitor is taken before the task is posted, so the UI thread cannot enter its
        // synchronized block and notify until wait() has released the monitor. Posting outside the
        // block could let the notify happen first and leave wait() blocked.
        synchronized (regTask) {
            activity.runOnUiThread(regTask);
            try {
                regTask.wait();
                result= regTask.result;
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                result= RESULT_FAIL_OTHER_REASON;
            }
        }
        PLog.i("sendRegData() Result: "+result);
        return result;
    }

}
