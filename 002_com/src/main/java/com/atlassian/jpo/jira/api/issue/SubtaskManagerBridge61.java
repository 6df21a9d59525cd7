/*
 * Links a subtask to its parent through Jira's SubTaskManager, acting as the current user, whom it
 * takes from the authentication context as a directory user. It is marked for versions below 7.0,
 * exclusive, and SubtaskManagerBridge70 covers 7.0 onward.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jpo.apis.SupportedVersions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SupportedVersions(maxExclusive = "7.0")
public class SubtaskManagerBridge61 implements SubtaskManagerBridge {

    private final JiraAuthenticationContext authenticationContext;
    private final SubTaskManager subTaskManager;

    @Autowired
    SubtaskManagerBridge61(JiraAuthenticationContext authenticationContext, SubTaskManager subTaskManager) {
        this.authenticationContext = authenticationContext;
        this.subTaskManager = subTaskManager;
    }

    @Override
    public void createSubTaskIssueLink(Issue parent, Issue subtask) throws CreateException {
        // The acting user is not a parameter; it is read from the authentication context on each
        // call, by way of getUser().getDirectoryUser().
        subTaskManager.createSubTaskIssueLink(parent, subtask, authenticationContext.getUser().getDirectoryUser());
    }

}
