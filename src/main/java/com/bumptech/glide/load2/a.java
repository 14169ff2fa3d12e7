/*
 * Acts as a Binder client proxy: a() starts a request parcel with the stored interface token, and
 * b() sends it as transaction 1 and returns the reply. b() always recycles the request parcel, and
 * the caller owns the returned reply and must recycle it.
 */
package com.bumptech.glide.load2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class a implements IInterface {
    private final IBinder a_4;
    private final String b;

    protected a(IBinder iBinder) {
        this.a_4 = iBinder;
        this.b = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    public final IBinder asBinder() {
        return this.a_4;
    }

    protected final Parcel a() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }

    protected final Parcel b(Parcel parcel) {
        try {
            Parcel obtain = Parcel.obtain();
            try {
                // Flags 0 make a synchronous call that waits for the reply.
                this.a_4.transact(1, parcel, obtain, 0);
                // readException rethrows an exception that the remote side wrote into the reply.
                obtain.readException();
            } catch (RuntimeException e) {
                // The reply is recycled only on failure, because on success it goes back to the
                // caller.
                obtain.recycle();
                throw e;
            } finally {
                parcel.recycle();
            }
            return obtain;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Passes checked exceptions such as RemoteException on without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
