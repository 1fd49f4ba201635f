/*
 * Lazily creates one shared executor that runs tasks one at a time, in submission order. Up to 64
 * tasks can wait; submitting another when the queue is full drops the oldest waiting task to make
 * room.
 */
package com.dalteno.sambaplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    private static ExecutorService executor;


    public static ExecutorService getExecutor() {
        if(executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }
}
