/*
 * Stand-in for Firebase Crashlytics (not served; crash reporting is not rebuilt): it keeps the user
 * id the app sets and reports nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only kept here; Crashlytics attaches it to crash reports.
     */
    public void setUserId(String identifier) {
        userId = identifier;
    }
}
