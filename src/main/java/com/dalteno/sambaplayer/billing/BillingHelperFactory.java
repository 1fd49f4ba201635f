/*
 * Supplies Dagger with a RetryWithDelay taken from RetryPolicies.INSTANCE.shortRetryPolicy(),
 * throwing instead of returning null; the JVM creates the one shared factory instance through the
 * holder class when instance() is first called.
 */
package com.dalteno.sambaplayer.billing;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BillingHelperFactory implements Factory<RetryWithDelay> {
    @Override
    public RetryWithDelay get() {
        return provideHelper();
    }

    public static BillingHelperFactory instance() {
        return BillingHelperHolder.instance;
    }

    public static RetryWithDelay provideHelper(){
        return Preconditions.checkNotNullFromProvides(RetryPolicies.INSTANCE.shortRetryPolicy());
    }

    private static final class BillingHelperHolder {
        private static final BillingHelperFactory instance = new
                BillingHelperFactory();
    }
}
