/*
 * Stand-in for the host's API (com.atlassian.sal.api.lifecycle.LifecycleAware), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.sal.api.lifecycle;

public interface LifecycleAware {

    void onStart();
}
