package com.dalteno.sambaplayer.billing;

import e7.d_2;

public final class BillingHelperFactory implements e7.b_2<RetryWithDelay> {
    @Override
    public RetryWithDelay get() {
        return provideHelper();
    }

    public static BillingHelperFactory instance() {
        return BillingHelperHolder.instance;
    }

    /**
     * Uses shortRetryPolicy. BillingServiceFactory uses longRetryPolicy instead.
     */
    public static RetryWithDelay provideHelper(){
        return d_2.c(RetryPolicies.INSTANCE.shortRetryPolicy());
    }

    /**
     * The holder class keeps this instance from being created until instance() is first called.
     */
    private static final class BillingHelperHolder {
        private static final BillingHelperFactory instance = new
                BillingHelperFactory();
    }
}
