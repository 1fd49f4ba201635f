/*
 * Shows a dialog fragment for setting a timer. onAttach builds the ViewModelFactory from the app
 * component's preferenceDataSource, and the view model is created lazily from that factory.
 * onCreateView inflates the layout and binds every required child, failing on the first missing
 * one. onViewCreated pushes the LiveData values into the picker, the preset buttons, the checkbox
 * and the set button, and then attaches the click, long-click, checked-change and picker
 * listeners. onDestroyView clears the binding.
 */
package com.dalteno.sambaplayer.timer.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.dalteno.sambaplayer.LayoutUtils
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import common.Formatting
import databinding.TimerConfigDialogBinding
import di.AppComponent
import di.ViewModelFactory
import listeners.CheckedChangeListener

class TimerConfigDialog : DialogFragment() {

    /**
     * viewModelFactory is lateinit, so the first access to viewModel must come after onAttach, or
     * it throws UninitializedPropertyAccessException.
     */
    val viewModel: TimerConfigViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get(TimerConfigViewModel::class.java)
    }

    /**
     * Non-null only from onCreateView until onDestroyView; the observers dereference it with !!
     * and depend on viewLifecycleOwner to stop them once the view is gone.
     */
    var binding: TimerConfigDialogBinding? = null
    lateinit var viewModelFactory: ViewModelFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (SambaApp.instance.appComponent() as AppComponent).run {
            viewModelFactory = ViewModelFactory(preferenceDataSource)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.timer_config_dialog, container, false)

        // Look up each child in turn, keeping the id of the first one that is missing
        var id = R.id.end_of_track_checkbox
        val endOfTrackCheckbox = LayoutUtils.findChildViewById(view, R.id.end_of_track_checkbox) as CheckBox?
        if (endOfTrackCheckbox != null) {
            id = R.id.preset_button_1
            val presetButton1 = LayoutUtils.findChildViewById(view, R.id.preset_button_1) as Button?
            if (presetButton1 != null) {
                id = R.id.preset_button_2
                val presetButton2 = LayoutUtils.findChildViewById(view, R.id.preset_button_2) as Button?
                if (presetButton2 != null) {
                    id = R.id.preset_button_3
                    val presetButton3 = LayoutUtils.findChildViewById(view, R.id.preset_button_3) as Button?
                    if (presetButton3 != null) {
                        id = R.id.preset_button_4
                        val presetButton4 = LayoutUtils.findChildViewById(view, R.id.preset_button_4) as Button?
                        if (presetButton4 != null) {
                            id = R.id.preset_buttons
                            val presetButtons =
                                LayoutUtils.findChildViewById(view, R.id.preset_buttons) as LinearLayout?
                            if (presetButtons != null) {
                                id = R.id.set_button
                                val setButton = LayoutUtils.findChildViewById(view, R.id.set_button) as Button?
                                if (setButton != null) {
                                    id = R.id.timer_picker
                                    val timerPicker =
                                        LayoutUtils.findChildViewById(view, R.id.timer_picker) as TimerPicker?
                                    if (timerPicker != null) {
                                        val root = view as LinearLayout
                                        binding = TimerConfigDialogBinding(
                                            root, endOfTrackCheckbox, presetButton1, presetButton2,
                                            presetButton3, presetButton4, presetButtons, setButton, timerPicker
                                        )
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; for example, if preset_button_3 is missing,
        // id still holds preset_button_3 and that name goes into the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the view references so the fragment doesn't hold on to destroyed views while it
        // outlives them.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to viewLifecycleOwner, so each observer is removed with the view, matching the
        // point at which binding becomes null.
        viewModel.timerValue.observe(viewLifecycleOwner) {
            // Round to whole seconds and keep within one day
            val seconds = if (it < 0L) 0L else it
            // Adding 500 before integer division rounds half up; for example, 5,400,499 ms gives
            // 5,400 s, which is hour 1 and minute 30, so the minute picker gets 30 / 5 = 6.
            val secondsRounded = (seconds + 500L) / 1_000L
            // 86,399 s is 23:59:59, so hour is at most 23 and minute at most 59, which makes the
            // minute picker value at most 11.
            val clamped = if (secondsRounded > 86_399L) 86_399L else secondsRounded
            val secondsInt = clamped.toInt()
            val hour = secondsInt / 3600
            // Integer division later floors the minute to its five-minute step, so 7 minutes
            // becomes picker value 1.
            val minute = secondsInt % 3600 / 60
            val pickerBinding = binding!!.timerPicker.binding
            pickerBinding.hour.value = hour
            // The minute picker counts in steps of five minutes
            pickerBinding.minute.value = minute / 5
        }
        // Each preset value is shown as button text through Formatting.formatTime.
        viewModel.preset1.observe(viewLifecycleOwner) {
            binding!!.presetButton1.text = Formatting.formatTime(it)
        }
        viewModel.preset2.observe(viewLifecycleOwner) {
            binding!!.presetButton2.text = Formatting.formatTime(it)
        }
        viewModel.preset3.observe(viewLifecycleOwner) {
            binding!!.presetButton3.text = Formatting.formatTime(it)
        }
        viewModel.preset4.observe(viewLifecycleOwner) {
            binding!!.presetButton4.text = Formatting.formatTime(it)
        }
        viewModel.timerEnablePlaylistSetting.observe(viewLifecycleOwner) {
            binding!!.endOfTrackCheckbox.isChecked = it
        }
        viewModel.okButtonEnabled.observe(viewLifecycleOwner) {
            binding!!.setButton.isEnabled = it
        }
        // Picker changes are handed to TimerPickerListener, which is given this fragment.
        binding!!.timerPicker.listeners.add(TimerPickerListener(this))
        // The set button uses index 0 and the presets use 1 to 4, while the long-click listeners
        // below use 0 to 3 for the same presets, so this offset must be kept when you add or
        // reorder buttons.
        binding!!.setButton.setOnClickListener(TimerButtonClickListener(this, 0))
        binding!!.presetButton1.setOnClickListener(TimerButtonClickListener(this, 1))
        binding!!.presetButton2.setOnClickListener(TimerButtonClickListener(this, 2))
        binding!!.presetButton3.setOnClickListener(TimerButtonClickListener(this, 3))
        binding!!.presetButton4.setOnClickListener(TimerButtonClickListener(this, 4))
        binding!!.presetButton1.setOnLongClickListener(PresetButtonLongClickListener(this, 0))
        binding!!.presetButton2.setOnLongClickListener(PresetButtonLongClickListener(this, 1))
        binding!!.presetButton3.setOnLongClickListener(PresetButtonLongClickListener(this, 2))
        binding!!.presetButton4.setOnLongClickListener(PresetButtonLongClickListener(this, 3))
        binding!!.endOfTrackCheckbox.setOnCheckedChangeListener(CheckedChangeListener(1, this))
    }

}
