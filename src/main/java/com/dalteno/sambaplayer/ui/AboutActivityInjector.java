/*
 * Static helpers that assign AboutActivity's two injected fields directly, one per call, so those
 * fields cannot be private.
 */
package com.dalteno.sambaplayer.ui;

import com.dalteno.sambaplayer.billing.BillingStuff;

import ads.AdsControl;

public final class AboutActivityInjector {
  public static void injectVipViewModel(final AboutActivity target,
      final AdsControl vipViewModel) {
    target.vipViewModel = vipViewModel;
  }

  public static void injectBilling(final AboutActivity target,
      final BillingStuff billing) {
    target.billingManager = billing;
  }
}
