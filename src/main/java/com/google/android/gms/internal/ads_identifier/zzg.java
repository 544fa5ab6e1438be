/*
 * Client proxy for zze that stamps requests with the advertising ID service descriptor, sends code
 * 1 for d() and code 2 for Q(), and reads each result from the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {

    zzg(IBinder delegate) {
        super(delegate, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean Q(boolean flag) throws RemoteException {
        Parcel request = e();
        zzc.a(request, flag);
        Parcel reply = g(2, request);
        boolean result = zzc.b(reply);
        // The reply is recycled only after its value is read, because g hands ownership of it to
        // the caller.
        reply.recycle();
        return result;
    }

    @Override
    public final String d() throws RemoteException {
        Parcel reply = g(1, e());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
