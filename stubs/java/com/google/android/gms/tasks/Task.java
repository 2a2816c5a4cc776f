// Stand-in for Google Play services' Task: an operation that has already ended, successfully or with an
// exception. Its listeners are called on the main thread, as the real ones are.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T>
{
    private final Exception mException;

    public Task(Exception exception)
    {
        mException = exception;
    }

    public boolean isSuccessful() { return mException == null; }

    public Exception getException() { return mException; }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { listener.onComplete(Task.this); }
        });
        return this;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener)
    {
        // The activity is ignored; the real Task removes the listener when the activity stops.
        return addOnCompleteListener(listener);
    }
}
