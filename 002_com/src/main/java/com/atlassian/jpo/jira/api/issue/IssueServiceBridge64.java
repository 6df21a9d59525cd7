/*
 * Passes every IssueServiceBridge call to Jira's IssueService and hands over the ApplicationUser
 * as it is, with no conversion. The annotation marks it for 6.4 and later, the range that
 * IssueServiceBridge61 excludes.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.apis.SupportedVersions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * minInclusive = "6.4" starts exactly where IssueServiceBridge61's exclusive maximum ends, so the
 * two ranges neither overlap nor leave a gap.
 */
@Component
@SupportedVersions(minInclusive = "6.4")
public class IssueServiceBridge64 implements IssueServiceBridge {

    private final IssueService issueService;

    @Autowired
    public IssueServiceBridge64(IssueService issueService) {
        this.issueService = issueService;
    }

    @Override
    public IssueService.IssueResult getIssue(ApplicationUser jiraUser, String issueKey) {
        // Unlike IssueServiceBridge61, which wraps each user in ApplicationUsers.toDirectoryUser
        // before calling, each method here hands the ApplicationUser straight to IssueService.
        return issueService.getIssue(jiraUser, issueKey);
    }

    @Override
    public IssueService.CreateValidationResult validateCreate(ApplicationUser jiraUser, IssueInputParameters inputParameters) {
        return issueService.validateCreate(jiraUser, inputParameters);
    }

    @Override
    public IssueService.IssueResult create(ApplicationUser jiraUser, IssueService.CreateValidationResult result) {
        // The result argument should be the one returned by validateCreate.
        return issueService.create(jiraUser, result);
    }

    @Override
    public IssueService.UpdateValidationResult validateUpdate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters) {
        return issueService.validateUpdate(jiraUser, id, inputParameters);
    }

    @Override
    public IssueService.IssueResult update(ApplicationUser jiraUser, IssueService.UpdateValidationResult result) {
        return issueService.update(jiraUser, result);
    }

    @Override
    public IssueService.TransitionValidationResult validateTransition(ApplicationUser jiraUser, Long id, int actionId, IssueInputParameters inputParameters) {
        return issueService.validateTransition(jiraUser, id, actionId, inputParameters);
    }

    @Override
    public IssueService.IssueResult transition(ApplicationUser jiraUser, IssueService.TransitionValidationResult result) {
        return issueService.transition(jiraUser, result);
    }

    @Override
    public IssueService.CreateValidationResult validateSubTaskCreate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters) {
        return issueService.validateSubTaskCreate(jiraUser, id, inputParameters);
    }

    @Override
    public IssueInputParameters newIssueInputParameters() {
        return issueService.newIssueInputParameters();
    }
}
