/*
 * Supplies Dagger with a RetryWithDelay taken from RetryPolicies.INSTANCE.longRetryPolicy(); get()
 * asks for the policy again on every call, and a null policy raises an exception instead of being
 * returned.
 */
package com.dalteno.sambaplayer.billing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingServiceFactory implements Factory<RetryWithDelay> {
    @Override
    public RetryWithDelay get() {
        return provideService();
    }

    public static BillingServiceFactory instance() {
        return BillingServiceHolder.instance;
    }

    public static RetryWithDelay provideService(){
        return Preconditions.checkNotNullFromProvides(RetryPolicies.INSTANCE.longRetryPolicy());
    }

    private static final class BillingServiceHolder {
        private static final BillingServiceFactory instance = new
                BillingServiceFactory();
    }
}
