package app.analytics.bridge;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Firebase Analytics bridge, allowing us to connect to and use Firebase Analytics. */
public class AnalyticsBridge {

  private final j5.a_2<m4.a_2> analyticsProvider;
  private final List<r4.a_2> pendingListeners;

  /**
   * Both fields are replaced under the lock once the connector arrives. logEvent reads eventLogger
   * without the lock, so the swap has to be visible across threads.
   */
  private volatile r4.b_2 connectorHandler;
  private volatile q4.a_2 eventLogger;

  /**
   * Constructor for {@link AnalyticsBridge}.
   *
   * @param analyticsProvider The {@link j5.a_2} to use to get access to the {@link
   *     m4.a_2} once it is available.
   */
  public AnalyticsBridge(j5.a_2<m4.a_2> analyticsProvider) {
    this(analyticsProvider, new r4.c_2(), new q4.f_2());
  }

  public AnalyticsBridge(
    j5.a_2<m4.a_2> analyticsProvider, r4.b_2 connectorHandler,
    q4.a_2 eventLogger) {
    this.analyticsProvider = analyticsProvider;
    this.connectorHandler = connectorHandler;
    this.pendingListeners = new ArrayList<>();
    this.eventLogger = eventLogger;

    // This runs last so that every field, pendingListeners included, is set before
    // onConnectorAvailable can fire from the callback.
    subscribeWhenAvailable();
  }

  private void subscribeWhenAvailable() {
    analyticsProvider.a(
      deferredAnalyticsConnector ->
        onConnectorAvailable(deferredAnalyticsConnector));
  }

  private void logEvent(String name, Bundle params) {
    eventLogger.a(name, params);
  }

  private void addListener(r4.a_2 listener) {
    synchronized (AnalyticsBridge.this) {
      // Listeners added before the connector is available are kept so they can be moved over.
      if (connectorHandler instanceof r4.c_2) {
        pendingListeners.add(listener);
      }

      // The listener is also registered with the current handler right away. After the swap,
      // connectorHandler is no longer an r4.c_2, so later listeners skip the pending list.
      connectorHandler.a(listener);
    }
  }

  private void onConnectorAvailable(j5.b_2<m4.a_2> deferredAnalyticsConnector) {
    p4.f_2.f().b("AnalyticsConnector now available.");
    m4.a_2 connector = deferredAnalyticsConnector.get();
    q4.e_2 wrapper = new q4.e_2(connector);
    AnalyticsListener listener = new AnalyticsListener();

    m4.a_2.a_3 handle = registerFirebaseListener(connector, listener);

    if (handle != null) {
      p4.f_2.f().b("Registered Firebase Analytics listener.");

      q4.d_2 firebaseConnectorHandler = new q4.d_2();

      q4.c_2 firebaseEventLogger =
        new q4.c_2(wrapper, 500, TimeUnit.MILLISECONDS);
      // The pending list is replayed and the handler is swapped under one lock, so no listener
      // added through addListener can land between the two steps.
      synchronized (this) {
        for (r4.a_2 registredListener : pendingListeners) {
          firebaseConnectorHandler.a(registredListener);
        }
        listener.setDefaultListener(firebaseConnectorHandler);
        listener.setClxListener(firebaseEventLogger);
        connectorHandler = firebaseConnectorHandler;
        eventLogger = firebaseEventLogger;
      }
    } else {
      // Without a handle, the handler and logger passed to the constructor stay in place.
      p4.f_2.f().k(
        "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  /**
   * Tries the "clx" origin first, then "crash", and returns null only when both calls return null.
   * The update warning is logged only when the fallback succeeds.
   */
  private static m4.a_2.a_3 registerFirebaseListener(
    m4.a_2 connector, AnalyticsListener listener) {
    m4.a_2.a_3 handle =
      connector.a("clx", listener);

    if (handle == null) {
      p4.f_2.f().b(
        "Could not register AnalyticsConnectorListener with Crashlytics origin.");
      handle = connector.a("crash", listener);
      if (handle != null) {
        p4.f_2.f()
          .k("A new version of the Google Analytics for Firebase SDK is now available. "
            + "For improved performance and compatibility with Crashlytics, please update "
            + "to the latest version.");
      }
    }
    return handle;
  }

  /**
   * Gets a {@link q4.a_2} for writing application events to Firebase Analytics.
   *
   * @return A {@link q4.a_2} to facilitate writing Firebase Analytics events.
   */
  public q4.a_2 getEventLogger() {
    // Each call goes through logEvent, so a logger handed out before the connector arrives still
    // reaches the one swapped in later.
    return (name, params) -> logEvent(name, params);
  }

  /**
   * Gets a {@link r4.b_2} that allows registering {@link r4.a_2} listeners.
   *
   * @return A {@link r4.b_2} to facilitate registering {@link r4.a_2} listeners.
   */
  public r4.b_2 getListenerRegistrar() {
    // Each call goes through addListener, so the registrar always reaches the current
    // connectorHandler.
    return listener -> addListener(listener);
  }
}
