/*
 * Hands out fixed-size thread pools shared by key across callers, creating each one lazily on
 * first request. Plain and listening pools live in separate maps, so the same key can name two
 * distinct pools, one of each kind. Both getters are synchronized, so concurrent first requests
 * for a key create only one pool. Spring calls shutdown on container teardown to stop every pool
 * it created.
 */
package com.alnono.roadmap.common.extensions.threading;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

@Component
public class IndexedThreadPoolManager implements ThreadPoolExtension, IThreadPoolExtension {

    private static final Log LOGGER = Log.with(IndexedThreadPoolManager.class);

    /**
     * Both maps are only read and written inside the synchronized getters, apart from the shutdown
     * loops.
     */
    private final Map<String, ExecutorService> executorServices = Maps.newHashMap();
    private final Map<String, ListeningExecutorService> listeningServices = Maps.newHashMap();

    @Override
    public synchronized ListeningExecutorService listeningExecutorService(String key, int poolSize) {
        if (!listeningServices.containsKey(key)) {
            LOGGER.info("Unknown thread pool requested with key '" + key + "'. Pool will be created.");
            // The decorator makes submit return ListenableFuture, so callers can attach callbacks.
            ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(poolSize));
            listeningServices.put(key, service);
        }
        return listeningServices.get(key);
    }

    @Override
    public synchronized ExecutorService executorService(String key, int poolSize) {
        if (!executorServices.containsKey(key)) {
            LOGGER.info("Unknown thread pool requested with key '" + key + "'. Pool will be created.");
            ExecutorService service = Executors.newFixedThreadPool(poolSize);
            executorServices.put(key, service);
        }
        return executorServices.get(key);
    }

    @PreDestroy
    public void shutdown() {
        for (String key : executorServices.keySet()) {
            try {
                LOGGER.info("Shutting down thread pool with key '" + key + "'...");
                executorServices.get(key).shutdown();
            } catch (Exception ex) {
                LOGGER.warn("Failed to shut down thread pool with key '" + key + "'.", ex);
            }
        }

        for (String key : listeningServices.keySet()) {
            try {
                LOGGER.info("Shutting down thread pool with key '" + key + "'...");
                listeningServices.get(key).shutdown();
            } catch (Exception ex) {
                LOGGER.warn("Failed to shut down thread pool with key '" + key + "'.", ex);
            }
        }
    }
}
