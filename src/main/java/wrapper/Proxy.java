/*
 * Binder client wrapper for ObjectWrapper, created only by Stub.asInterface.
 */
package wrapper;

import android.os.IBinder;

public final class Proxy extends k3.a_2 implements ObjectWrapper {
    Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
