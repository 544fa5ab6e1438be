/*
 * Routes an activity's managed-dialog calls back to Android's own Activity code instead of
 * Robolectric's ShadowActivity. Each @Implementation method forwards through a reflector of
 * Framework on the real activity, so the framework creates, dismisses and removes the dialogs
 * itself.
 */
package com.belmenex.android.globalMenkul;

import android.app.Activity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test support (registered in robolectric.properties): Robolectric's ShadowActivity shows managed
 * dialogs without creating their views first, while Android runs Dialog.dispatchOnCreate before
 * onPrepareDialog, so the app's onPrepareDialog would find no dialog buttons. This shadow runs the
 * framework's own managed-dialog methods instead.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    /**
     * Injected by Robolectric with the activity this shadow is attached to; every forwarded call
     * is made on it.
     */
    @RealObject
    private Activity realActivity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        // Because Framework is declared with direct = true, this reaches Activity's original
        // method rather than this shadow again, which would call itself without end.
        return reflector(Framework.class, realActivity).showDialog(id, args);
    }

    @Implementation
    protected void dismissDialog(int id) {
        reflector(Framework.class, realActivity).dismissDialog(id);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Framework.class, realActivity).removeDialog(id);
    }

    /**
     * Lists only the three methods that are forwarded; a method is reachable through the reflector
     * only if it is declared here with Activity's exact signature.
     */
    @ForType(value = Activity.class, direct = true)
    interface Framework {
        boolean showDialog(int id, Bundle args);

        void dismissDialog(int id);

        void removeDialog(int id);
    }
}
