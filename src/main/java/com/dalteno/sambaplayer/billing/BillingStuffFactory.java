package com.dalteno.sambaplayer.billing;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import ads.AdsControl;

/**
 * Each get() pulls every provider again and builds a new BillingStuff, so nothing is cached here.
 */
public final class BillingStuffFactory implements e7.b_2<BillingStuff> {
    private final o7.a_2<Context> contextProvider;

    private final o7.a_2<AdsControl> settingsProvider;

    private final o7.a_2<RetryWithDelay> serviceProvider;

    private final o7.a_2<RetryWithDelay> helperProvider;

    private final o7.a_2<FirebaseAnalytics> analyticsProvider;

    public BillingStuffFactory(o7.a_2<Context> contextProvider, o7.a_2<AdsControl> settingsProvider, o7.a_2<RetryWithDelay> serviceProvider, o7.a_2<RetryWithDelay> helperProvider, o7.a_2<FirebaseAnalytics> analyticsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.serviceProvider = serviceProvider;
        this.helperProvider = helperProvider;
        this.analyticsProvider = analyticsProvider;
    }

    public static BillingStuffFactory create(o7.a_2<Context> contextProvider, o7.a_2<AdsControl> settingsProvider, o7.a_2<RetryWithDelay> serviceProvider, o7.a_2<RetryWithDelay> helperProvider, o7.a_2<FirebaseAnalytics> analyticsProvider) {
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
