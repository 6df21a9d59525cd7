/*
 * Stand-in for the host's API (com.atlassian.jira.config.FeatureManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config;

public interface FeatureManager {

    boolean isEnabled(String featureKey);

    boolean isOnDemand();
}
