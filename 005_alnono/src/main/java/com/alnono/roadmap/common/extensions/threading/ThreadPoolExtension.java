/*
 * Hands out thread pools by key, either as Guava listening executors or as plain executors, each
 * with a given pool size.
 */
package com.alnono.roadmap.common.extensions.threading;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.ExecutorService;

/**
 * Hands out thread pools, one per key.
 */
public interface ThreadPoolExtension {

    /**
     * The returned executor's submit methods give ListenableFutures, to which callbacks can be
     * attached.
     */
    ListeningExecutorService listeningExecutorService(String key, int poolSize);

    ExecutorService executorService(String key, int poolSize);
}
