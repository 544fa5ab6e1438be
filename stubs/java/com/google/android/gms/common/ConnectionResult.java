/*
 * Stand-in for Play services' ConnectionResult (the library is not served): the status codes the
 * availability check returns.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
