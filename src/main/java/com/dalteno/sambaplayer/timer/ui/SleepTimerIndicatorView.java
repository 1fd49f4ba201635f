/*
 * Inflates the sleep_timer_indicator layout into this frame, binds its icon and text children, and
 * renders a TimerState as an icon with a short label. A running timer shows its remaining time
 * rounded to whole seconds as h:mm, two-digit minutes or :ss, with "*" appended when marked. An
 * indefinite timer shows only "*". An inactive or null state hides the text and switches to the
 * outline icon. setDisplay relies on bindings, which only the constructor sets.
 */
package com.dalteno.sambaplayer.timer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalteno.sambaplayer.Checks;
import com.dalteno.sambaplayer.R;

import indicator.IndicatorBinding;
import timerstate.TimerIndefinite;
import timerstate.TimerInactive;
import timerstate.TimerRunning;
import timerstate.TimerState;

import java.util.Arrays;

public final class SleepTimerIndicatorView extends FrameLayout {

  /**
   * Assigned once in the constructor, which throws instead of returning if either child is
   * missing.
   */
  public final IndicatorBinding bindings;

  public SleepTimerIndicatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Checks.checkParameterIsNotNull("context", context);
    Checks.checkParameterIsNotNull("attrs", attrs);
    // Inflated without attaching and then added explicitly, so the layout root becomes the single
    // child of this frame.
    View view = LayoutInflater.from(context).inflate(R.layout.sleep_timer_indicator, this, false);
    addView(view);
    // id holds the id looked up last, so the exception names the view that was missing.
    int id = R.id.bedtimeIcon;
    ImageView imageView = (ImageView) Checks.findChildViewById(view, R.id.bedtimeIcon);
    if (imageView != null) {
      id = R.id.bedtimeText;
      TextView textView = (TextView) Checks.findChildViewById(view, R.id.bedtimeText);
      if (textView != null) {
        this.bindings = new IndicatorBinding((FrameLayout) view, imageView, textView);
        return;
      }
    }
    // Reached when either lookup returned null; id then names the view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  public final void setDisplay(TimerState timerState) {
    if (timerState instanceof TimerRunning) {
      TimerRunning timerRunning = (TimerRunning)timerState;
      long remS = timerRunning.remainingMillis;
      String text = null;
      // Zero or negative remaining time shows "!" instead of a countdown.
      if (remS <= 0) {
        text = "!";
      } else {
        // Round to whole seconds
        remS += 500;
        // Adding 500 first rounds to the nearest second, e.g. 59,500 ms becomes 60 s and shows
        // "01", not ":59".
        remS /= 1000;
        long hr = remS / 3600;
        long min = (remS % 3600) / 60;
        long sec = remS % 60;
        if (hr > 0) {
          // With hours present, seconds are dropped, e.g. 3,725 s gives hr 1 and min 2, shown as
          // "1:02".
          text = String.format("%d:%02d", Arrays.copyOf(new Object[]{hr, min}, 2));
          Checks.checkExpressionValueIsNotNull("format(...)", text);
        } else if (min > 0) {
          // Under an hour only minutes show, so 125 s displays as "02".
          text = String.format("%02d", Arrays.copyOf(new Object[]{min}, 1));
          Checks.checkExpressionValueIsNotNull("format(...)", text);
        } else {
          text = String.format(":%02d", Arrays.copyOf(new Object[]{sec}, 1));
          Checks.checkExpressionValueIsNotNull("format(...)", text);
        }
      }
      // The marked flag appends the same "*" that an indefinite timer shows on its own.
      if (timerRunning.marked) {
        text = text + "*";
      }
      bindings.text.setText(text);
      bindings.text.setVisibility(View.VISIBLE);
      bindings.icon.setImageResource(R.drawable.ic_baseline_bedtime_24);
    } else if (timerState instanceof TimerIndefinite) {
      bindings.text.setText("*");
      bindings.text.setVisibility(View.VISIBLE);
      bindings.icon.setImageResource(R.drawable.ic_baseline_bedtime_24);
    } else if (timerState instanceof TimerInactive || timerState == null) {
      bindings.text.setVisibility(View.GONE);
      bindings.icon.setImageResource(R.drawable.ic_outline_bedtime_24);
    }
  }
}
