/*
 * Passes a value to the observer only when it atomically clears the event's pending flag, once per
 * event.
 */
package com.dalteno.sambaplayer.util

import androidx.lifecycle.Observer

internal class LiveDataEventObserveLambda(
    private val event: LiveDataEvent,
    private val observer: Observer<Any?>
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        if (event.pending.compareAndSet(true, false))
            observer.onChanged(value)
    }
}
