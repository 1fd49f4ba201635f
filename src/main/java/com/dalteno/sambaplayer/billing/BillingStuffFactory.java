/*
 * Builds a BillingStuff for Dagger from five providers. get() resolves each provider on every call
 * and passes the values to provideBillingStuff, which constructs a new BillingStuff each time. Two
 * of the inputs share the RetryWithDelay type, so only their argument position tells them apart.
 */
package com.dalteno.sambaplayer.billing;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdsControl;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class BillingStuffFactory implements Factory<BillingStuff> {
    private final Provider<Context> contextProvider;

    private final Provider<AdsControl> settingsProvider;

    private final Provider<RetryWithDelay> serviceProvider;

    private final Provider<RetryWithDelay> helperProvider;

    private final Provider<FirebaseAnalytics> analyticsProvider;

    public BillingStuffFactory(Provider<Context> contextProvider, Provider<AdsControl> settingsProvider, Provider<RetryWithDelay> serviceProvider, Provider<RetryWithDelay> helperProvider, Provider<FirebaseAnalytics> analyticsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.serviceProvider = serviceProvider;
        this.helperProvider = helperProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static BillingStuffFactory create(Provider<Context> contextProvider, Provider<AdsControl> settingsProvider, Provider<RetryWithDelay> serviceProvider, Provider<RetryWithDelay> helperProvider, Provider<FirebaseAnalytics> analyticsProvider) {
        return new BillingStuffFactory(contextProvider, settingsProvider, serviceProvider, helperProvider, analyticsProvider);
    }

    /**
     * The third argument is the service policy and the fourth the helper policy; swapping
     * serviceProvider and helperProvider would still compile, so this order must match the
     * constructor and get().
     */
    public static BillingStuff provideBillingStuff(Context context, AdsControl settings, RetryWithDelay service, RetryWithDelay helper, FirebaseAnalytics analytics) {
        return new BillingStuff(context, settings, service, helper, analytics);
    }

    @Override
    public BillingStuff get() {
        return provideBillingStuff(contextProvider.get(), settingsProvider.get(), serviceProvider.get(), helperProvider.get(), analyticsProvider.get());
    }
}
