package com.dalteno.sambaplayer.billing;

import e7.d_2;

/**
 * Lazily created singleton. The holder class is only loaded on the first call to instance().
 */
public final class BillingServiceFactory implements e7.b_2<RetryWithDelay> {
    @Override
    public RetryWithDelay get() {
        return provideService();
    }

    public static BillingServiceFactory instance() {
        return BillingServiceHolder.instance;
    }

    /**
     * Uses longRetryPolicy. BillingHelperFactory uses shortRetryPolicy instead.
     */
    public static RetryWithDelay provideService(){
        return d_2.c(RetryPolicies.INSTANCE.longRetryPolicy());
    }

    private static final class BillingServiceHolder {
        private static final BillingServiceFactory instance = new
                BillingServiceFactory();
    }
}
