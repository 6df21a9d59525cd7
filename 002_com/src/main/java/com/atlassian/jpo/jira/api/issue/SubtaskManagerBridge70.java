/*
 * Links a subtask to its parent through Jira's SubTaskManager, acting as the user returned by
 * getLoggedInUser. Its minInclusive of 7.0 begins exactly where SubtaskManagerBridge61's exclusive
 * upper bound ends.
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
@SupportedVersions(minInclusive = "7.0")
public class SubtaskManagerBridge70 implements SubtaskManagerBridge {

    private final JiraAuthenticationContext authenticationContext;
    private final SubTaskManager subTaskManager;

    @Autowired
    SubtaskManagerBridge70(JiraAuthenticationContext authenticationContext, SubTaskManager subTaskManager) {
        this.authenticationContext = authenticationContext;
        this.subTaskManager = subTaskManager;
    }

    @Override
    public void createSubTaskIssueLink(Issue parent, Issue subtask) throws CreateException {
        // The acting user is read from the authentication context on each call, not passed in, and
        // goes to SubTaskManager without conversion.
        subTaskManager.createSubTaskIssueLink(parent, subtask, authenticationContext.getLoggedInUser());
    }

}
