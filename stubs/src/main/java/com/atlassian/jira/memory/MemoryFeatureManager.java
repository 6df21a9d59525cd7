/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.config.FeatureManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

// The dark features switched on, kept in memory; the instance is a server (not OnDemand) unless set.
public class MemoryFeatureManager implements FeatureManager {

    private final Set<String> enabledFeatures = new CopyOnWriteArraySet<String>();
    private volatile boolean onDemand;

    public void enable(final String featureKey) {
        enabledFeatures.add(featureKey);
    }

    public void disable(final String featureKey) {
        enabledFeatures.remove(featureKey);
    }

    public void setOnDemand(final boolean onDemand) {
        this.onDemand = onDemand;
    }

    @Override
    public boolean isEnabled(final String featureKey) {
        return enabledFeatures.contains(featureKey);
    }

    @Override
    public boolean isOnDemand() {
        return onDemand;
    }
}
