/*
 * Supplies a NotificationManager to Dagger's object graph. get takes a fresh Context from the
 * injected provider on each call and passes it to
 * EngineModule.Companion.provideNotificationManager.
 */
package com.dalteno.sambaplayer.player.engine;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Preconditions;

public final class NotificationManagerFactory implements dagger.internal.Factory<NotificationManager> {
  private final javax.inject.Provider<android.content.Context> contextProvider;

  public NotificationManagerFactory(javax.inject.Provider<android.content.Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(contextProvider.get());
  }

  public static NotificationManagerFactory create(javax.inject.Provider<android.content.Context> contextProvider) {
    return new NotificationManagerFactory(contextProvider);
  }

  public static NotificationManager provideNotificationManager(android.content.Context context) {
    // checkNotNullFromProvides throws at once if the module returns null, so a null manager is
    // never injected into a dependent.
    return Preconditions.checkNotNullFromProvides(EngineModule.Companion.provideNotificationManager(context));
  }
}
