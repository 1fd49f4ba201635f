/*
 * Runs submitted tasks on one shared thread pool that is created on first use.
 */
package com.dalteno.sambahttp

import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object SessionThreadPool {
    /**
     * SynchronousQueue holds no waiting tasks, so each submit needs an idle or new thread, up to
     * 160.
     */
    private val pool: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            16, 160, 60L, TimeUnit.SECONDS,
            SynchronousQueue()
        )
    }

    fun submit(task: Runnable): Future<*> = pool.submit(task)
}
