/*
 * Shows the count of pending downloads and runs a frame animation only while that count is
 * positive.
 */
package com.dalteno.sambaplayer.ui.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import databinding.ViewDownloadIndicatorBinding

class DownloadIndicatorView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private val binding = ViewDownloadIndicatorBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * The cast requires the layout's indicator image to hold an AnimationDrawable, and anything
     * else throws during construction.
     */
    private val indicatorAnimation = binding.imageIndicator.drawable as AnimationDrawable

    /**
     * The text is set for any count, but zero or negative values hide the view and stop the
     * animation.
     */
    fun setDownloadsLeft(count: Int) {
        binding.textCount.text = "$count"
        if (count > 0) {
            visibility = View.VISIBLE
            indicatorAnimation.start()
        } else {
            visibility = View.GONE
            indicatorAnimation.stop()
        }
    }
}
