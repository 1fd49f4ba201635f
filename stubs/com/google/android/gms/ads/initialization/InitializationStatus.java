// Stand-in for AdMob's InitializationStatus (see AdView).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
