/*
 * Runs a subclass's execute() as a Callable that yields a JAX-RS Response. The ThreadLocalStore
 * given through setThreadLocalStore is installed in Context on the executing thread for the whole
 * call. The task can publish values with setState, and other threads can read them through the
 * concurrent state map with getState.
 */
package com.alnono.roadmap.common.rest.utils.async;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.context.ThreadLocalStore;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.Response;

public abstract class LongRunningServiceTask implements Callable<Response>
{

    private final ConcurrentHashMap<String, Object> state = new ConcurrentHashMap<String, Object>();
    private ThreadLocalStore store;


    protected void setThreadLocalStore(final ThreadLocalStore store)
    {
        this.store = store;
    }

    @Override
    public Response call() throws Exception
    {
        Context.initThreadLocalStore(store);

        // The state map is emptied on every call, so a task that runs again starts without values
        // left from its previous run.
        state.clear();
        try {
            return execute();
        } finally {
            // Runs in finally so that the pooled thread does not keep this task's store after
            // execute returns or throws.
            Context.initThreadLocalStore(null);
        }
    }

    protected <T> void setState(String key, T value)
    {
        state.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(String key)
    {
        if (state.containsKey(key)) {
            return (T) state.get(key);
        }
        return null;
    }

    abstract public Response execute() throws Exception;

    abstract public Object getStatusEntity();

}
