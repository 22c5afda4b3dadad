/*
 * Holds one shared pool of three threads, created when the class loads; tasks beyond three wait in
 * the queue until a thread is free.
 */
package com.ai.images.generation.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncExecutorUtil {

    private static final AsyncExecutorUtil INSTANCE = new AsyncExecutorUtil();
    private final Executor executor;

    private AsyncExecutorUtil() {
        this.executor = Executors.newFixedThreadPool(3);
    }

    public Executor getExecutor() {
        return this.executor;
    }

    public static AsyncExecutorUtil getInstance() {
        return INSTANCE;
    }


}
