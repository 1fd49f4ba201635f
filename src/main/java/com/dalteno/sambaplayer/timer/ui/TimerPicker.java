/*
 * Inflates the timer_picker layout with an hour picker (0–23) and a minute picker whose twelve
 * positions show five-minute steps. Every value change in either picker calls applyPickedTime. It
 * converts the selection to seconds, capped at one day, and pushes it in milliseconds into the
 * view model of each dialog in listeners, then refreshes that model. getTime reads the same
 * selection as hours and minutes. Changes reach no dialog until entries are added to listeners.
 */
package com.dalteno.sambaplayer.timer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.lifecycle.c0_2;

import binding.TimerPickerBinding;

import com.dalteno.sambaplayer.Checks;
import com.dalteno.sambaplayer.R;

import java.util.ArrayList;

import kotlin.Pair;

public final class TimerPicker extends LinearLayout {

  public static final int ZERO = 0;
  public final TimerPickerBinding binding;
  /**
   * Each entry's dialog is updated on every picker change; entries are never removed here.
   */
  public final ArrayList<DialogRef> listeners = new ArrayList<>();

  public TimerPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    Checks.checkParameterIsNotNull("context", context);
    View view = LayoutInflater.from(context).inflate(R.layout.timer_picker, this, false);
    addView(view);
    int id = R.id.hour_picker;
    NumberPicker hourPicker = (NumberPicker) Checks.findChildViewById(view, R.id.hour_picker);
    if (hourPicker != null) {
      id = R.id.minute_picker;
      NumberPicker minutePicker = (NumberPicker) Checks.findChildViewById(view, R.id.minute_picker);
      if (minutePicker != null) {
        this.binding = new TimerPickerBinding((LinearLayout) view, hourPicker, minutePicker, 6);
        hourPicker.setMinValue(0);
        ((NumberPicker) binding.hourPicker).setMaxValue(23);
        ((NumberPicker) binding.minutePicker).setMinValue(0);
        // Minutes are picked in steps of five
        ((NumberPicker) binding.minutePicker).setMaxValue(11);
        ((NumberPicker) binding.minutePicker).setDisplayedValues(new String[]{"00", "05", "10", "15", "20", "25","30", "35", "40", "45", "50", "55"});
        ((NumberPicker) binding.hourPicker).setOnValueChangedListener((picker, oldVal, newVal) -> {
          // Runs on each step the picker moves, not only when scrolling ends.
          applyPickedTime();
        });
        ((NumberPicker) binding.minutePicker).setOnValueChangedListener((picker, oldVal, newVal) -> {
          applyPickedTime();
        });
        return;
      }
    }
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
  }

  public final void applyPickedTime() {
    int hrs = ((NumberPicker) binding.hourPicker).getValue();
    // The picker holds an index, so it is scaled by five, e.g. position 7 (shown "35") gives 35
    // minutes.
    int mins = ((NumberPicker) binding.minutePicker).getValue() * 5;
    for (DialogRef ref : listeners) {
      TimerConfigDialog dialog = ref.dialog;
      Checks.checkParameterIsNotNull("this$0", dialog);
      TimerConfigViewModel model = dialog.getViewModel();
      c0_2 durationMillis = model.durationMillis;
      // Picked time in seconds, kept within one day
      long seconds = (long) mins * 60 + (long) hrs * 3600;
      if (seconds < 0L) {
        seconds = 0L;
      }
      if (seconds > 86399L) {
        seconds = 86399L;
      }
      // Passes milliseconds, e.g. 86,100 s becomes 86,100,000.
      durationMillis.k(seconds * 1000);
      // Called after the duration is stored, so the refresh sees the new value.
      model.refresh();
    }
  }

  public final Pair<Integer, Integer> getTime() {
    // Minutes are scaled by five here too, matching the value applyPickedTime uses.
    return new Pair<>(((NumberPicker) binding.hourPicker).getValue(), ((NumberPicker) binding.minutePicker).getValue() * 5);
  }
}
