/*
 * Runs slow REST work in the background and lets the caller collect the outcome later by a random
 * id. service stores the task, submits it and returns the id at once; a callback then moves the
 * outcome into a results cache or an errors cache. All state lives in static maps and caches, so
 * every instance and the static lookup methods see the same tasks. A caller polls getState or
 * getTaskState, then calls fetch, which hands each outcome out once.
 */
package com.alnono.roadmap.common.rest.utils.async;

import com.atlassian.pocketknife.api.logging.Log;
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
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.async.RestLongRunningTaskId;

import java.util.UUID;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LongRunningService {

    private static final Log LOGGER = Log.with(LongRunningService.class);

    /**
     * Finished results and errors are dropped 15 minutes after they are written, whether or not
     * anyone reads them.
     */
    private static final int CACHE_DURATION = 15;

    private static final TimeUnit CACHE_UNIT = TimeUnit.MINUTES;

    public static enum State {
        DONE, ERROR, RUNNING, UNKNOWN
    }

    private final ThreadPoolExtension threadPoolExtension;

    /**
     * Holds tasks still running, for status lookups; the completion callback removes the entry.
     */
    private static ConcurrentMap<String, LongRunningServiceTask> tasks = Maps.newConcurrentMap();

    /**
     * An id is present from just after submission until completion, which is how getState reports
     * RUNNING.
     */
    private static ConcurrentMap<String, Future<?>> futures = Maps.newConcurrentMap();

    @Autowired
    public LongRunningService(ThreadPoolExtension threadPoolExtension) {
        this.threadPoolExtension = threadPoolExtension;
    }

    private ListeningExecutorService getExecutorService() {
        return threadPoolExtension.listeningExecutorService(LongRunningService.class.getName(), 10);
    }

    private static Cache<String, Response> results = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_DURATION, CACHE_UNIT)
            .removalListener(new RemovalListener<Object, Object>() {
                @Override
                public void onRemoval(RemovalNotification<Object, Object> notification) {
                    if (notification.getCause() == RemovalCause.EXPIRED) {
                        LOGGER.info("Completed long running task expired (was not retrieved). Removed result from from cache. ["
                                + notification.getKey() + "]");
                    }
                }
            }).build();

    private static Cache<String, Throwable> errors = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_DURATION, CACHE_UNIT)
            .removalListener(new RemovalListener<Object, Object>() {
                @Override
                public void onRemoval(RemovalNotification<Object, Object> notification) {
                    if (notification.getCause() == RemovalCause.EXPIRED) {
                        LOGGER.info("Erroneous long running task expired (was not retrieved). Removed error from from cache. ["
                                + notification.getKey() + "]");
                    }
                }
            }).build();

    public Response service(final LongRunningServiceTask task) {
        final String serviceId = UUID.randomUUID().toString();
        // Stored before submit, so getTaskState can find the task as soon as it starts.
        tasks.put(serviceId, task);
        ListenableFuture<Response> future = getExecutorService().submit(task);

        // Runs pending expiry now, so the counts logged below leave out stale entries.
        results.cleanUp();
        errors.cleanUp();

        LOGGER.info(String.format("Servicing new task: [%s] (%d active, %d complete, %d erroneous)", serviceId,
                tasks.size(), results.size(), errors.size()));

        // Put before the callback is added: a task that is already done runs its callback at once,
        // and a later put would leave a stale entry that reports RUNNING forever.
        futures.put(serviceId, future);
        Futures.addCallback(future, new FutureCallback<Response>() {

            @Override
            public void onSuccess(Response result) {
                LOGGER.info("Long running task completed successfully [" + serviceId + "]");
                // The outcome is cached before the id leaves futures, so getState moves from
                // RUNNING to DONE without passing through UNKNOWN.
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

        // The response carries only the id; the result has to be fetched.
        return ResponseBuilder.ok(new RestLongRunningTaskId(serviceId));
    }

    /**
     * An error takes precedence over a result and is thrown instead of returned. Either is removed
     * on read, so a second fetch for the same id returns null, as does a fetch for a running,
     * expired or unknown id.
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

    public static Object getTaskState(String serviceId) throws Throwable {
        if (errors.getIfPresent(serviceId) != null) {
            // The error is handed out through fetch, which throws it and removes it, so a later
            // getState no longer reports ERROR.
            return fetch(serviceId);
        }

        LongRunningServiceTask task = tasks.get(serviceId);
        // Null once the task has finished or for an unknown id, even if a result is waiting in the
        // cache.
        if (task == null) {
            return null;
        }
        return task.getStatusEntity();
    }

    public static State getState(String serviceId) {
        // Checked in this order, so a running task is RUNNING while no outcome exists yet; UNKNOWN
        // covers ids never issued, already fetched or expired.
        if (futures.containsKey(serviceId)) {
            return State.RUNNING;
        }
        if (errors.getIfPresent(serviceId) != null) {
            return State.ERROR;
        }
        if (results.getIfPresent(serviceId) != null) {
            return State.DONE;
        }

        return State.UNKNOWN;
    }

}
