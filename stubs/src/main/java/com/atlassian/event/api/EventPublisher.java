/*
 * Stand-in for the host's API (com.atlassian.event.api.EventPublisher), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.event.api;

public interface EventPublisher {

    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
