/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.event.internal;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Calls, on the publishing thread, every registered listener's public @EventListener method whose one parameter takes the event.
public class EventPublisherImpl implements EventPublisher {

    private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    @Override
    public void publish(final Object event) {
        if (event == null) {
            throw new NullPointerException("event");
        }
        for (Object listener : listeners) {
            for (Method method : listenerMethods(listener)) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        final Throwable cause = e.getCause();
                        // A listener's exception is thrown on to the publisher here and stops the
                        // listeners after it, unlike the host's publisher, which logs such an
                        // exception and goes on.
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                    }
                }
            }
        }
    }

    @Override
    public void register(final Object listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        if (listenerMethods(listener).isEmpty()) {
            throw new IllegalArgumentException("Listener has no @EventListener method: " + listener.getClass().getName());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregister(final Object listener) {
        listeners.remove(listener);
    }

    private static List<Method> listenerMethods(final Object listener) {
        final List<Method> retVal = new ArrayList<Method>();
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes().length == 1) {
                retVal.add(method);
            }
        }
        return retVal;
    }
}
