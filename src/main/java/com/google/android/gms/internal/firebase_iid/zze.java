/*
 * Handler that reports its traffic to a static zzg hook when one is set. Each send is reported
 * before it is queued. Each dispatch is wrapped: a start call returns a token that is later passed
 * to the error and end calls. With no hook set it acts as a plain Handler.
 */
package com.google.android.gms.internal.firebase_iid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class zze extends Handler {

    private static zzg a;

    private void b(Message message, long uptimeMillis) {
        zzg interceptor = a;
        if (interceptor != null) {
            interceptor.c(this, message, uptimeMillis);
        }
    }

    protected void a(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        zzg interceptor = a;
        if (interceptor == null) {
            a(msg);
            return;
        }
        // On a throw, the token from b goes to a before the finally block hands it to d, and then
        // the throwable is rethrown.
        Object token = interceptor.b(this, msg);
        try {
            a(msg);
        } catch (Throwable e) {
            interceptor.a(this, e, token);
            throw e;
        } finally {
            interceptor.d(this, msg, token);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        b(msg, uptimeMillis);
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    public zze() {
    }

    public zze(Looper looper) {
        super(looper);
    }

    public zze(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
