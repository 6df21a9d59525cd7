/*
 * Stand-in for the host's API (com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.activeobjects.external;

public interface ActiveObjectsUpgradeTask {

    /** The model version the task upgrades to. */
    ModelVersion getModelVersion();

    void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
