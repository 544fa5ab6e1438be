/*
 * Declares two remote calls, each of which may throw RemoteException; zzg implements them over
 * Binder.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface zze extends IInterface {
    boolean Q(boolean flag) throws RemoteException;

    String d() throws RemoteException;
}
