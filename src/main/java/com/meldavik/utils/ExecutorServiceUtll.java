/*
 * Runs submitted tasks on one shared fixed pool, with one thread per available processor, created
 * when the class loads.
 */
package com.meldavik.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorServiceUtll {

    private static ExecutorService FIXED_POOL_SERVICE = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public static void execute(Runnable runnable) {
        FIXED_POOL_SERVICE.execute(runnable);
    }

}
