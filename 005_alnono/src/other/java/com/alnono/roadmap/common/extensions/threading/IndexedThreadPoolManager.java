/*
 * Keeps named fixed-size thread pools that are created on first request and then shared for the
 * same key. Creation is synchronized, so concurrent first requests for one key get a single pool,
 * and shutdown stops every pool created through either method.
 */
package com.alnono.roadmap.common.extensions.threading;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages fixed-size thread pools, created on demand and indexed by key.
 *
 */
public class IndexedThreadPoolManager implements IThreadPoolExtension {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndexedThreadPoolManager.class);

    private final Map<String, ExecutorService> executorServices = Maps.newHashMap();
    /**
     * Separate from the plain map, so the same key used with both methods yields two distinct
     * pools.
     */
    private final Map<String, ListeningExecutorService> listeningServices = Maps.newHashMap();

    @Override
    public synchronized ListeningExecutorService listeningExecutorService(String key, int poolSize) {
        // The pool size only matters on the first request for a key; later calls return the
        // existing pool whatever size they pass.
        if (!listeningServices.containsKey(key)) {
            LOGGER.info("Unknown thread pool requested with key '" + key + "'. Pool will be created.");
            ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors
                    .newFixedThreadPool(poolSize));
            listeningServices.put(key, service);
        }
        return listeningServices.get(key);
    }

	@Override
    public synchronized ExecutorService executorService(String key, int poolSize) {
        if (!executorServices.containsKey(key)) {
            LOGGER.info("Unknown thread pool requested with key '" + key + "'. Pool will be created.");
            ExecutorService service =  Executors.newFixedThreadPool(poolSize);
            executorServices.put(key, service);
        }
        return executorServices.get(key);
    }

    /**
     * Calls shutdown on each pool, which refuses new tasks but does not wait for queued ones to
     * finish; entries stay in the maps, so later requests for a known key return the shut-down
     * pool.
     */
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
