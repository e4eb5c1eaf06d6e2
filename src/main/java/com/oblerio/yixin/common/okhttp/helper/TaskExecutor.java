/*
 * Gives the HTTP callbacks a single shared way to run on the main thread by posting them to a
 * main-looper Handler.
 */
package com.oblerio.yixin.common.okhttp.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the callbacks of OkHttpClientWrapper on the main thread.
 */
public class TaskExecutor {

    /**
     * The volatile field makes the double-checked creation in getInstance publish a fully built
     * instance.
     */
    private static volatile TaskExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Executor executor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // The command is posted to the main looper queue, so it runs later, even when submit
            // is called on the main thread.
            handler.post(command);
        }
    };

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }
}
