/*
 * Hooks that zze invokes: c on send, b before dispatch returning a token, then a on a throw, and d
 * always.
 */
package com.google.android.gms.internal.firebase_iid;

import android.os.Message;

public interface zzg {
    Object b(zze handler, Message message);

    void d(zze handler, Message message, Object token);

    void a(zze handler, Throwable throwable, Object token);

    void c(zze handler, Message message, long uptimeMillis);
}
