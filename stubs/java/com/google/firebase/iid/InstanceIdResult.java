/*
 * Stand-in for Firebase's InstanceIdResult (not served): the instance's registration token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
