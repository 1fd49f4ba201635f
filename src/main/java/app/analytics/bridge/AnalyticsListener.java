package app.analytics.bridge;

import android.os.Bundle;

import java.util.Locale;

/** {@link m4.a_2.b_2} that dispatches to registered listeners. */
class AnalyticsListener implements m4.a_2.b_2 {

  private q4.b_2 defaultListener;
  private q4.b_2 clxListener;

  @Override
  public void a(int id, Bundle extras) {
    // Locale.US keeps the %d output the same whatever the device locale is.
    p4.f_2.f().i(
      String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras)
      );
    // Messages without extras, or without a name, are dropped after being logged.
    if (extras == null) {
      return;
    }
    String name = extras.getString("name");
    if (name == null) {
      return;
    }
    Bundle params = extras.getBundle("params");
    // An empty Bundle stands in for missing params so that routeEvent can always read "_o" from
    // it.
    routeEvent(name, params == null ? new Bundle() : params);
  }

  /**
   * Sets the default listener to notify when events are received.
   *
   * @param defaultListener The {@link q4.b_2} to notify of default events.
   */
  public void setDefaultListener(
    q4.b_2 defaultListener) {
    this.defaultListener = defaultListener;
  }

  /**
   * Sets the CLX listener to notify when CLX events are received.
   *
   * @param clxListener The {@link q4.b_2} to notify of CLX events.
   */
  public void setClxListener(
    q4.b_2 clxListener) {
    this.clxListener = clxListener;
  }

  /**
   * Dispatches an event to the appropriate listener. CLX events are separated into a different
   * listener.
   *
   * @param name The name of the event.
   * @param params A {@link Bundle} containing key-value pairs of parameters for the event.
   */
  private void routeEvent(String name, Bundle params) {
    String origin = params.getString("_o");
    boolean isCLXEvent = "clx".equals(origin);
    // A missing or different "_o" goes to the default listener. If the chosen listener is not set
    // yet, dispatchToListener drops the event.
    dispatchToListener(isCLXEvent ? clxListener : defaultListener, name, params);
  }

  private static void dispatchToListener(
    q4.b_2 listener, String name, Bundle params) {
    if (listener == null) {
      return;
    }
    listener.G0(name, params);
  }
}
