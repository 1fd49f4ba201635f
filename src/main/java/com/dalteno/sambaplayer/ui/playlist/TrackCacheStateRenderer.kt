/*
 * Draws a track's cache state into a row's ImageView through a caller-given renderBlock. An
 * unknown size is computed on a small private thread pool and drawn on the main thread, but only
 * if the view still carries the same tag.
 */
package com.dalteno.sambaplayer.ui.playlist

import android.widget.ImageView
import app.playlist.Track
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TrackCacheStateRenderer {
    /**
     * At most 8 threads run; once 32 tasks are queued, the oldest queued task is dropped, so a
     * long-gone row may never get its size.
     */
    private val executor = Schedulers.from(
        ThreadPoolExecutor(
            1, 8, 20L, TimeUnit.MILLISECONDS,
            LinkedBlockingQueue(32), ThreadPoolExecutor.DiscardOldestPolicy()
        )
    )

    /**
     * The background result is drawn only if view.tag equals tag when it arrives; renderBlock may
     * therefore run twice, first with -1.
     */
    fun bind(track: Track, view: ImageView, tag: String, renderBlock: (ImageView, Long, Long) -> Unit) {
        val size = track.getSize(false)
        // Only -1 is sent to the background; any other value, 0 included, is drawn as final.
        if (size == -1L) {
            // Size not known yet: compute it in the background and re-render if the view still shows this tag
            Observable.fromCallable { track.getSize(true) }
                .subscribeOn(executor)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { cacheSize ->
                    if (view.tag == tag) {
                        renderBlock(view, cacheSize, track.fileSize)
                    }
                }
        }
        // Renders immediately, even with size -1, so the row shows at once; the background result
        // renders it again.
        renderBlock(view, size, track.fileSize)
    }
}
