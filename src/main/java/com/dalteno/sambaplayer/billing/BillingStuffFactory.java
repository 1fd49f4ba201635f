package com.dalteno.sambaplayer.billing;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdsControl;

/**
 * Each get() pulls every provider again and builds a new BillingStuff, so nothing is cached here.
 */
public final class BillingStuffFactory implements dagger.internal.Factory<BillingStuff> {
    private final javax.inject.Provider<Context> contextProvider;

    private final javax.inject.Provider<AdsControl> settingsProvider;

    private final javax.inject.Provider<RetryWithDelay> serviceProvider;

    private final javax.inject.Provider<RetryWithDelay> helperProvider;

    private final javax.inject.Provider<FirebaseAnalytics> analyticsProvider;

    public BillingStuffFactory(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AdsControl> settingsProvider, javax.inject.Provider<RetryWithDelay> serviceProvider, javax.inject.Provider<RetryWithDelay> helperProvider, javax.inject.Provider<FirebaseAnalytics> analyticsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.serviceProvider = serviceProvider;
        this.helperProvider = helperProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static BillingStuffFactory create(javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AdsControl> settingsProvider, javax.inject.Provider<RetryWithDelay> serviceProvider, javax.inject.Provider<RetryWithDelay> helperProvider, javax.inject.Provider<FirebaseAnalytics> analyticsProvider) {
        return new BillingStuffFactory(contextProvider, settingsProvider, serviceProvider, helperProvider, analyticsProvider);
    }

    /**
     * Service and helper are both RetryWithDelay, so swapping them still compiles. Keep the
     * long-policy value first and the short-policy value second.
     */
    public static BillingStuff provideBillingStuff(Context context, AdsControl settings, RetryWithDelay service, RetryWithDelay helper, FirebaseAnalytics analytics) {
        return new BillingStuff(context, settings, service, helper, analytics);
    }

    @Override
    public BillingStuff get() {
        return provideBillingStuff(contextProvider.get(), settingsProvider.get(), serviceProvider.get(), helperProvider.get(), analyticsProvider.get());
    }
}
