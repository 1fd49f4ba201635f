/*
 * Shows a running timer's remaining time, or an end-of-track message, and dismisses itself on any
 * other timer state. onAttach must build the factory before the lazy view model is first read in
 * onViewCreated. The view model's timerState LiveData drives all text updates, and the cancel
 * button sends a Cancel input before closing. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.dalteno.sambaplayer.timer.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.dalteno.sambaplayer.R
import com.dalteno.sambaplayer.SambaApp
import com.dalteno.sambaplayer.databinding.TimerRunningDialogBinding
import di.TimerViewModelFactory
import state.TimerState
import kotlin.math.min

class TimerRunningDialog : DialogFragment() {
    lateinit var viewModelFactory: TimerViewModelFactory
    /**
     * Lazy, so the first read happens in onViewCreated, after onAttach has assigned
     * viewModelFactory; an earlier read would hit the uninitialized lateinit.
     */
    private val viewModel by lazy { ViewModelProvider(this, viewModelFactory)[TimerViewModel::class.java] }
    /**
     * Nulled in onDestroyView so the dialog does not hold a destroyed view hierarchy.
     */
    private var binding: TimerRunningDialogBinding? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appComponent = SambaApp.appComponent
        viewModelFactory = TimerViewModelFactory(appComponent.timerProvider)
    }

    override fun onCreateView(
        inflater: LayoutInflater, cont: ViewGroup?, saved: Bundle?): View {
        binding = TimerRunningDialogBinding.inflate(inflater, cont, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and binding is
        // null.
        viewModel.timerState.observe(viewLifecycleOwner) { timerState ->
            when (timerState) {
                is TimerState.Running -> {
                    // Round to whole seconds, shown as at most 23:59:59.
                    val millis = if (timerState.remainingMillis < 0L) 0L else timerState.remainingMillis
                    // Adding 500 rounds half up: 1499 ms gives 1 s, 1500 ms gives 2 s.
                    val seconds = (millis + 500) / 1000
                    // 86399 seconds is 23:59:59, the largest value shown.
                    val totalSeconds = min(seconds, 86399L).toInt()
                    val hours: Int = totalSeconds / 3600
                    val mins: Int = totalSeconds % 3600 / 60
                    val secs: Int = totalSeconds % 60
                    val time = if (hours > 0) {
                        // %2d pads single-digit hours with a space, e.g. 3725 s gives " 1:02:05".
                        String.format("%2d:%02d:%02d", hours, mins, secs)
                    } else {
                        String.format("%02d:%02d", mins, secs)
                    }
                    // A trailing asterisk marks a paused timer.
                    binding!!.runningText.text = if (timerState.paused) "$time*" else time
                }
                is TimerState.EndOfTrack -> {
                    binding!!.runningText.text = getString(R.string.end_of_track)
                }
                else -> dismiss()
            }
        }
        binding!!.cancelButton.setOnClickListener {
            viewModel.processInput(TimerInput.Cancel)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
