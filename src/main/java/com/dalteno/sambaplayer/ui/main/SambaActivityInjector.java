package com.dalteno.sambaplayer.ui.main;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalteno.sambaplayer.billing.BillingStuff;

import ads.AdsControl;

import app.play.PlaySystem;

import app.remoteconfig2.RemoteConfigWrapper;

import update.UpdateChecker;

/**
 * Each method sets one field of the target directly. Parameter names do not always match the
 * field: injectNavigator sets remoteConfig and injectPlaylist sets updateChecker.
 */
public final class SambaActivityInjector {
  public static void injectViewModel(final SambaActivity target,
      final AdsControl vipViewModel) {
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

  public static void injectPlayer(final SambaActivity target, final PlaySystem player) {
    target.playSystem = player;
  }

  public static void injectNavigator(final SambaActivity target,
      final RemoteConfigWrapper navigator) {
    target.remoteConfig = navigator;
  }

  /**
   * The UpdateChecker passed here ends up in updateChecker.
   */
  public static void injectPlaylist(final SambaActivity target, final UpdateChecker playlist) {
    target.updateChecker = playlist;
  }
}
