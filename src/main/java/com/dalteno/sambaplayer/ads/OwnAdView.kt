/*
 * Shows an inflated two-layout ad and, while it is visible, switches between the layouts every ten
 * seconds. Visibility changes drive the timer. Becoming VISIBLE starts an Rx interval whose ticks
 * choose a layout through setFrame, and any other visibility or detaching from the window disposes
 * it. The disposable field is the only shared state and also marks whether the timer is running.
 */
package com.dalteno.sambaplayer.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalteno.sambaplayer.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import logging.AppLog
import java.util.concurrent.TimeUnit

class OwnAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var disposable: Disposable? = null

    private fun startTimer() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        // The null check stops repeated VISIBLE callbacks from starting a second interval. The
        // first layout is applied at once rather than after the first ten-second wait.
        if (disposable == null) {
            setFrame(0)
            // Ticks are delivered on the main thread because setFrame changes views. Tick n
            // (counting from 0) moves to frame n+1, so at 20 s tick 1 gives frame 2, and since
            // (2+1)%3 == 0 frame1 is shown.
            disposable = Observable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { AppLog.verbose("Elapsed: " + (it + 1) * 10L + " secs"); setFrame(it + 1) }
        }
    }

    private fun stopTimer() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        disposable?.let {
            it.dispose()
            disposable = null
        }
    }

    // Every third frame shows the first layout, the others show the second one.
    private fun setFrame(frame: Long) {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        // For example, frames 0 and 1 show frame2, frame 2 shows frame1, and frames 3 and 4 show
        // frame2 again.
        if ((frame + 1) % 3 == 0L) {
            findViewById<LinearLayout>(R.id.frame1).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.frame2).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.frame1).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.frame2).visibility = View.VISIBLE
        }
    }

    init {
        // Inflating in init adds frame1 and frame2 as children, which setFrame then looks up by
        // id.
        inflate(context, R.layout.layout_own_ad, this)
    }

    override fun onDetachedFromWindow() {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        super.onDetachedFromWindow()
        // Disposing here stops the interval from outliving the view, even if no visibility change
        // arrives before detachment.
        stopTimer()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        AppLog.debug("*" + Integer.toHexString(System.identityHashCode(this)) + "*")
        super.onVisibilityChanged(changedView, visibility)
        AppLog.debug(
            "Visibility: " + when (visibility) {
                VISIBLE -> "VISIBLE"
                INVISIBLE -> "INVISIBLE"
                GONE -> "GONE"
                else -> "Unknown!"
            }
        )
        if (visibility == VISIBLE) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    companion object
}
