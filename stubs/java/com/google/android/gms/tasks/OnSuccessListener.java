/*
 * Stand-in for Play services' OnSuccessListener (the library is not served): the callback a Task
 * hands its result to.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
