package com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.jira.api.issue.IssueServiceBridge;
import com.atlassian.jpo.jira.api.issue.IssueServiceBridgeProxy;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;

import java.util.Set;

/**
 * Writes sync tasks to one issue as the logged-in user: every task fills the input parameters, and
 * the issue is updated once, only where a task changed something and the update validates.
 */
public class TestServerJiraIssueUpdater {

    private final JiraAuthenticationContext authenticationContext;
    private final IssueService issueService;
    private final IssueServiceBridgeProxy issueServiceBridgeProxy;

    public TestServerJiraIssueUpdater(JiraAuthenticationContext authenticationContext, IssueService issueService,
                                      IssueServiceBridgeProxy issueServiceBridgeProxy) {
        this.authenticationContext = authenticationContext;
        this.issueService = issueService;
        this.issueServiceBridgeProxy = issueServiceBridgeProxy;
    }

    /**
     * True when the issue was updated; false when it is not found, nothing changed or the update is
     * not valid.
     */
    public boolean update(String issueKey, Set<SyncTask> tasks) {
        ApplicationUser user = authenticationContext.getUser();
        IssueServiceBridge issueServiceBridge = issueServiceBridgeProxy.get();
        IssueService.IssueResult issueResult = issueServiceBridge.getIssue(user, issueKey);
        MutableIssue issue = issueResult.getIssue();
        if (issue == null) {
            return false;
        }

        IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
        issueInputParameters.setSkipScreenCheck(true);
        issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);
        boolean modified = false;
        for (SyncTask task : tasks) {
            modified |= task.apply(issue, issueInputParameters);
        }
        if (!modified) {
            return false;
        }

        IssueService.UpdateValidationResult validationResult = issueServiceBridge.validateUpdate(user, issue.getId(),
                issueInputParameters);
        if (!validationResult.isValid()) {
            return false;
        }
        return issueServiceBridge.update(user, validationResult).isValid();
    }
}
