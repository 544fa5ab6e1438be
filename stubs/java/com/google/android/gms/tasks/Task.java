/*
 * Stand-in for Play services' Task (the library is not served): a result that is set once; success
 * listeners run on the main thread when it is there.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnSuccessListener<? super TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    /** Sets the result (done by the stand-in that made the task). */
    public synchronized void setResult(TResult value) {
        result = value;
        complete = true;
        notifyListeners();
    }

    private void notifyListeners() {
        final List<OnSuccessListener<? super TResult>> pending = new ArrayList<>(listeners);
        listeners.clear();
        final TResult value = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (OnSuccessListener<? super TResult> listener : pending) {
                    listener.onSuccess(value);
                }
            }
        });
    }
}
