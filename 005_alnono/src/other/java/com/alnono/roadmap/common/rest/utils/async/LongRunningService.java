/*
 * Runs REST work asynchronously. service() gives each submitted task a random UUID, starts it on a
 * shared pool and replies at once with that id. Clients then poll getState() or getTaskState() and
 * collect the outcome with fetch(). All bookkeeping is static and shared: tasks and futures hold
 * an id only while its task runs, and a completion callback moves the id into either the results
 * or the errors cache. Stored outcomes expire 15 minutes after being written and are removed once
 * fetched, so each can be collected only once.
 */
package com.alnono.roadmap.common.rest.utils.async;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskId;

import java.util.UUID;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongRunningService {

    /**
     * Lifecycle reported by getState; UNKNOWN covers ids never issued, already fetched or expired.
     */
    public enum State {
        DONE,
        ERROR,
        RUNNING,
        UNKNOWN
    }
    
    private static final int CACHE_DURATION = 15;

    private static final TimeUnit CACHE_UNIT = TimeUnit.MINUTES;

    private static final Logger LOGGER = LoggerFactory.getLogger(LongRunningService.class);

    /**
     * Task objects by id, kept until the callback fires, so getTaskState can read the progress of
     * running tasks.
     */
    private static ConcurrentMap<String, LongRunningServiceTask> tasks = Maps.newConcurrentMap();

    /**
     * The presence of an id here is what getState reports as RUNNING.
     */
    private static ConcurrentMap<String, Future<?>> futures = Maps.newConcurrentMap();

    private static ListeningExecutorService getExecutorService() {
        return Context.getThreadPoolManager().listeningExecutorService(LongRunningService.class.getName(), 10);
    }

    /**
     * Successful responses, dropped 15 minutes after write; the listener logs only expiry, not the
     * invalidation done by fetch.
     */
    private static Cache<String, Response> results = CacheBuilder
            .newBuilder()
            .expireAfterWrite(CACHE_DURATION, CACHE_UNIT)
            .removalListener(new RemovalListener<Object, Object>() {

                @Override
                public void onRemoval(RemovalNotification<Object, Object> notification) {
                    if (notification.getCause() == RemovalCause.EXPIRED) {
                        LOGGER.info("Completed long running task expired (was not retrieved). "
                                + "Removed result from from cache. [" + notification.getKey() + "]");
                    }
                }

            }).build();

    private static Cache<String, Throwable> errors = CacheBuilder
            .newBuilder()
            .expireAfterWrite(CACHE_DURATION, CACHE_UNIT)
            .removalListener(new RemovalListener<Object, Object>() {

                @Override
                public void onRemoval(RemovalNotification<Object, Object> notification) {
                    if (notification.getCause() == RemovalCause.EXPIRED) {
                        LOGGER.info("Erroneous long running task expired (was not retrieved). "
                                + "Removed error from from cache. [" + notification.getKey() + "]");
                    }
                }

            }).build();

    public static Response service(LongRunningServiceTask task) {
        final String serviceId = UUID.randomUUID().toString();
        tasks.put(serviceId, task);

        // Each extension copies its per-thread parameters into a fresh store before submission, so
        // the pool thread works with the caller's context.
        ThreadLocalStore store = new ThreadLocalStore();
        for (IRoadmapExtension extension : Context.getExtensions()) {
            extension.setThreadParameters(store);
        }
        task.setThreadLocalStore(store);

        ListenableFuture<Response> future = getExecutorService().submit(task);

        // Forces pending expiries to run now, so the sizes logged below leave out stale entries
        // and expiry messages are written.
        results.cleanUp();
        errors.cleanUp();

        LOGGER.info(String.format("Servicing new task: [%s] (%d active, %d complete, %d erroneous)", 
                serviceId, tasks.size(), results.size(), errors.size()));

        // Stored before the callback is attached; if the task has already finished, the callback
        // runs after this put, so its remove still clears the entry.
        futures.put(serviceId, future);
        Futures.addCallback(future, new FutureCallback<Response>() {
            @Override
            public void onSuccess(Response result) {
                LOGGER.info("Long running task completed successfully [" + serviceId + "]");
                results.put(serviceId, result);
                futures.remove(serviceId);
                tasks.remove(serviceId);
            }

            @Override
            public void onFailure(Throwable t) {
                LOGGER.info("Long running task failed [" + serviceId + "]", t);
                errors.put(serviceId, t);
                futures.remove(serviceId);
                tasks.remove(serviceId);
            }
        });
        // The reply carries only the id; the task's own response is obtained later through fetch.
        return new ResponseBuilder().ok(new RestLongRunningTaskId(serviceId));
    }

    /**
     * An error takes priority and is thrown once, then forgotten; otherwise the stored response is
     * returned and removed. Returns null when neither exists, for example while still running, for
     * an unknown id or after an earlier fetch.
     */
    public static Response fetch(String serviceId) throws Throwable {
        Throwable error = errors.getIfPresent(serviceId);
        if (error != null) {
            errors.invalidate(serviceId);
            throw error;
        }
        Response result = results.getIfPresent(serviceId);
        results.invalidate(serviceId);
        return result;
    }

    /**
     * For a failed task this rethrows the error through fetch and consumes it; for a running task
     * it returns the task's status entity; after success or for an unknown id it returns null.
     */
    public static Object getTaskState(String serviceId) throws Throwable {
        if(errors.getIfPresent(serviceId) != null) {
            return fetch(serviceId);
        }
        
        LongRunningServiceTask task = tasks.get(serviceId);
        if(task == null) {
            return null;
        }
        
        return task.getStatusEntity();
    }
    
    /**
     * Checks run in this order, so an id still in futures reads RUNNING even if its outcome was
     * just cached; results and errors are only peeked at, never consumed.
     */
    public static State getState(String serviceId) {
        if(futures.containsKey(serviceId)) {
            return State.RUNNING;
        }
        if(errors.getIfPresent(serviceId) != null) {
            return State.ERROR;
        }        
        if(results.getIfPresent(serviceId) != null) {
            return State.DONE;
        }                
        return State.UNKNOWN;
    }

}
