/*
 * Entry point for issue events. The two-argument update handler reloads the issue by key, wraps
 * the event and passes it to the wrapper-based handler, which flattens the changes into a
 * field-to-new-value map for JiraIssueSynchronizer. Deletions drop every extension link stored for
 * the key. Each handler logs exceptions instead of rethrowing them.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;

import java.util.Map;

public class JiraIssueEventHandler {

    private static final Log LOGGER = Log.with(JiraIssueEventHandler.class);

    private final JiraIssueLinkAccessor jiraIssueLinkAccessor;
    private final JiraIssueSynchronizer jiraIssueSynchronizer;

    public JiraIssueEventHandler(PersistenceIndex persistenceIndex, PortfolioPlanPersistence planPersistence,
                                 PortfolioWorkItemPersistence workItemPersistence) {
        // The same JiraIssueLinkAccessor serves deletions here and is handed to the synchronizer,
        // which also gets a JiraSyncUtil built on the same persistence index.
        jiraIssueLinkAccessor = new JiraIssueLinkAccessor(persistenceIndex);
        JiraSyncUtil jiraSyncUtil = new JiraSyncUtil(persistenceIndex);
        jiraIssueSynchronizer = new JiraIssueSynchronizer(
                planPersistence,
                workItemPersistence,
                jiraIssueLinkAccessor,
                jiraSyncUtil);
    }

    public void handleIssueUpdatedEvent(IssueEventWrapper issueEvent) {
        try {
            Map<String, String> newValues = Maps.newHashMap();
            for (IssueFieldChangeWrapper value : issueEvent.getChangedFields()) {
                // Keyed by field name: if a field appears twice in the change log, the later
                // item's new value wins.
                newValues.put(value.getField(), value.getNewValue());
            }

            jiraIssueSynchronizer.onJiraIssueUpdated(issueEvent.getIssueKey(), issueEvent.getIssue(), newValues);
        } catch (Exception ex) {
            LOGGER.error("Failed to handle issue updated event.");
            LOGGER.exception(ex, Log.LogLevel.ERROR);
        }
    }

    public void handleIssueUpdatedEvent(IssueEvent issueEvent, IssueManager issueManager) {
        try {
            // The inner handler catches its own errors, so this block only logs failures from
            // loading the issue or reading the change log.
            MutableIssue mutableIssue = issueManager.getIssueObject(issueEvent.getIssue().getKey());
            handleIssueUpdatedEvent(new IssueEventWrapper(issueEvent, mutableIssue));
        } catch (Exception ex) {
            LOGGER.error("Failed to parse issue event.");
            LOGGER.exception(ex, Log.LogLevel.ERROR);
        }
    }

    public void handleIssueDeleted(String key) {
        try {
            jiraIssueLinkAccessor.removeAllLinksForIssue(key);
        } catch (Exception ex) {
            LOGGER.error("Failed to handle issue delete event.");
            LOGGER.exception(ex, Log.LogLevel.ERROR);
        }
    }
}
