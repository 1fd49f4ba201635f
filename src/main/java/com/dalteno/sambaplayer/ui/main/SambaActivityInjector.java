/*
 * Static setters that write SambaActivity's injected dependencies straight into its fields: ads
 * control, analytics, billing, play system, remote config and update checker. Each call sets
 * exactly one field and returns without checks, so the calls can run in any order and the fields
 * must be reachable from this package.
 */
package com.dalteno.sambaplayer.ui.main;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.billing.BillingStuff;

import ads.AdsControl;

import app.play.PlaySystem;

import app.remoteconfig2.RemoteConfigWrapper;

import update.UpdateChecker;

/**
 * Each method sets one field of the target directly. injectViewModel sets adsControl and
 * injectBilling sets billingStuff.
 */
public final class SambaActivityInjector {
  public static void injectViewModel(final SambaActivity target,
      final AdsControl vipViewModel) {
    // The field receives the same AdsControl type that AboutActivity uses for its VIP status.
    target.adsControl = vipViewModel;
  }

  public static void injectAnalytics(final SambaActivity target,
      final FirebaseAnalytics analytics) {
    target.analytics = analytics;
  }

  public static void injectBilling(final SambaActivity target,
      final BillingStuff billing) {
    target.billingStuff = billing;
  }

  public static void injectPlaySystem(final SambaActivity target, final PlaySystem playSystem) {
    target.playSystem = playSystem;
  }

  public static void injectRemoteConfig(final SambaActivity target,
      final RemoteConfigWrapper remoteConfig) {
    target.remoteConfig = remoteConfig;
  }

  public static void injectUpdateChecker(final SambaActivity target,
      final UpdateChecker updateChecker) {
    target.updateChecker = updateChecker;
  }
}
