/*
 * setValue raises a pending flag, and each wrapped observer clears it before passing the value on;
 * postValue ends in setValue on the main thread, so it raises the flag too.
 */
package livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveData for one-off events: each value set reaches the observers once, not again when an
 * observer is attached later or the screen is recreated.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only the first wrapped observer to run takes each value; a value nobody has taken stays
        // pending for an observer added later.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        pending.set(true)
        super.setValue(value)
    }

    /** Raises the event with no value. */
    @MainThread
    fun call() {
        value = null
    }
}
