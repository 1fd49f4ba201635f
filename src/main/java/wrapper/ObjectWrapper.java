/*
 * Resolves a binder to an ObjectWrapper under one descriptor string, returning the local object
 * when one is registered in this process and otherwise wrapping the binder in a Proxy.
 */
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.RecentlyNonNull;

public interface ObjectWrapper extends IInterface {
    abstract class Stub extends k3.b_2 implements ObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        @RecentlyNonNull
        public static ObjectWrapper asInterface(@RecentlyNonNull IBinder iBinder) {
            // A null binder gives null, not a Proxy.
            if (iBinder == null) {
                return null;
            }
            // This is non-null only when the binder's owner lives in this process, which avoids a
            // Proxy round trip.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (queryLocalInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }
    }
}
