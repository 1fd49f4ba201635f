/*
 * Dagger factory that builds a CacheDownloader from a Context, a PlaySystem and a
 * FirebaseAnalytics held as providers. create wraps the three providers in a factory. Each get
 * call asks every provider for a value and passes the values through newInstance, so a new
 * CacheDownloader is built per call and nothing is cached here.
 */
package com.dalteno.sambaplayer.cache;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.play.PlaySystem;

public final class CacheManager_Factory implements Factory<CacheDownloader> {
    private final Provider<Context> contextProvider;
    private final Provider<PlaySystem> playSystemProvider;
    private final Provider<FirebaseAnalytics> analyticsProvider;

    public CacheManager_Factory(Provider<Context> contextProvider, Provider<PlaySystem> playSystemProvider, Provider<FirebaseAnalytics> analyticsProvider) {
        this.contextProvider = contextProvider;
        // Keep the order of the constructor arguments in step with newInstance.
        this.playSystemProvider = playSystemProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static CacheManager_Factory create(Provider<Context> contextProvider, Provider<PlaySystem> playSystemProvider, Provider<FirebaseAnalytics> analyticsProvider) {
        return new CacheManager_Factory(contextProvider, playSystemProvider, analyticsProvider);
    }

    /**
     * Usable directly when the three dependencies are already at hand, bypassing the providers.
     */
    public static CacheDownloader newInstance(Context context, PlaySystem playSystem, FirebaseAnalytics firebaseAnalytics) {
        return new CacheDownloader(context, playSystem, firebaseAnalytics);
    }

    @Override // javax.inject.Provider
    public CacheDownloader get() {
        // Providers are read in constructor order; whether they hand back the same instances each
        // time is decided by them, not here.
        return newInstance(this.contextProvider.get(), this.playSystemProvider.get(), this.analyticsProvider.get());
    }
}
