package com.alnono.roadmap.jira.common.components.sync;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Marks the issues the plug-in is writing plan data to, so that the issue events raised by its own
 * update can be told apart from the users' changes and are not synced back into the plan.
 */
public class SynchronizationFlagHandler {

    private final Set<String> issuesInSync = Sets.newConcurrentHashSet();

    public void startSync(String issueKey) {
        issuesInSync.add(issueKey);
    }

    public void endSync(String issueKey) {
        issuesInSync.remove(issueKey);
    }

    public boolean isSyncInProgress(String issueKey) {
        return issuesInSync.contains(issueKey);
    }
}
