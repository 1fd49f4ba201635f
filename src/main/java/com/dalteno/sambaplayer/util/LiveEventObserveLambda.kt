/*
 * Passes Unit to the observer only when it atomically clears the event's pending flag, once per
 * event.
 */
package com.dalteno.sambaplayer.util

import androidx.lifecycle.Observer

internal class LiveEventObserveLambda(
    private val event: LiveEvent,
    private val observer: Observer<Unit>
) : (Unit) -> Unit {

    override fun invoke(value: Unit) {
        if (event.pending.compareAndSet(true, false))
            observer.onChanged(value)
    }
}
