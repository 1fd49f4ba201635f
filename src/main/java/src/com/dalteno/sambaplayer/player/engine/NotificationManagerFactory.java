package com.dalteno.sambaplayer.player.engine;

import android.app.NotificationManager;
import android.content.Context;

import e7.d_2;

/**
 * Provider whose get() builds a NotificationManager from the context it is handed, through
 * EngineModule, on every call rather than caching one.
 */
public final class NotificationManagerFactory implements e7.b_2<NotificationManager> {
  private final o7.a_2<android.content.Context> contextProvider;

  public NotificationManagerFactory(o7.a_2<android.content.Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(contextProvider.get());
  }

  public static NotificationManagerFactory create(o7.a_2<android.content.Context> contextProvider) {
    return new NotificationManagerFactory(contextProvider);
  }

  public static NotificationManager provideNotificationManager(android.content.Context context) {
    return d_2.c(EngineModule.Companion.provideNotificationManager(context));
  }
}
