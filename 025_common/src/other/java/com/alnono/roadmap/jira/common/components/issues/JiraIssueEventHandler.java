/*
 * Turns Jira issue events into roadmap updates. The constructor builds one link accessor from the
 * persistence index and shares it with the synchronizer. The IssueEvent path fetches the issue by
 * key from the IssueManager and wraps it with the event. The wrapped path then reduces the changed
 * fields to a map of field name to new value and passes it to the synchronizer. A deletion removes
 * all links for the issue key. Each handler catches and logs any exception, so a failure never
 * reaches the code that raised the event.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JiraIssueEventHandler {

    private final static Logger LOGGER = LoggerFactory
            .getLogger(JiraIssueEventHandler.class);

    private final JiraIssueLinkAccessor jiraIssueLinkAccessor;

    private final JiraIssueSynchronizer jiraIssueSynchronizer;

    public JiraIssueEventHandler(PersistenceIndex persistenceIndex, PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence) {
        // The same accessor instance is handed to the synchronizer below, so syncing and link
        // removal work through one persistence index.
        this.jiraIssueLinkAccessor = new JiraIssueLinkAccessor(persistenceIndex);
        JiraSyncUtil jiraSyncUtil = new JiraSyncUtil(persistenceIndex);
        this.jiraIssueSynchronizer = new JiraIssueSynchronizer(planPersistence, workItemPersistence, jiraIssueLinkAccessor, jiraSyncUtil);
    }

    /**
     * Handles an update for a set of fields.
     */
    public void handleIssueUpdatedEvent(IssueEventWrapper issueEvent) {
        try {
            Map<String, String> newValues = Maps.newHashMap();
            // If a field appears twice, the later change wins: changes "summary"→"A" then
            // "summary"→"B" leave {"summary": "B"}.
            for (IssueFieldChangeWrapper value : issueEvent.getChangedFields()) {
                newValues.put(value.getField(), value.getNewValue());
            }

            jiraIssueSynchronizer.onJiraIssueUpdated(issueEvent.getIssueKey(), issueEvent.getIssue(), newValues);
        } catch (Exception ex) {
            LOGGER.error("Failed to handle issue updated event.", ex);
        }
    }

    /**
     * Handles a Jira issue update event by loading the current issue and wrapping the event.
     */
    public void handleIssueUpdatedEvent(IssueEvent issueEvent, IssueManager issueManager) {
        try {
            // Reads the issue back from the IssueManager by its key instead of using the event's
            // own issue object.
            MutableIssue mutableIssue = issueManager.getIssueObject(issueEvent.getIssue().getKey());
            // The wrapped overload catches its own exceptions, so this catch only covers the
            // lookup and the wrapper's construction.
            handleIssueUpdatedEvent(new IssueEventWrapper(issueEvent, mutableIssue));
        } catch (Exception ex) {
            LOGGER.error("Failed to parse issue event.", ex);
        }
    }

    /**
     * Handles deletion of an issue.
     */
    public void handleIssueDeleted(String key) {
        try {
            // A deletion only drops the issue's links; the synchronizer is not called.
            this.jiraIssueLinkAccessor.removeAllLinksForIssue(key);
        } catch (Exception ex) {
            LOGGER.error("Failed to handle issue delete event.", ex);
        }
    }

}
