/*
 * Mirrors the IssueService calls behind an interface that the issue bridge proxy resolves by Jira
 * version.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.user.ApplicationUser;

/**
 * The issue service of the Jira version in use.
 */
public interface IssueServiceBridge {

    IssueService.IssueResult getIssue(ApplicationUser user, String issueKey);

    IssueInputParameters newIssueInputParameters();

    /**
     * Changes come in pairs: the validation result returned here is the input that create takes.
     */
    IssueService.CreateValidationResult validateCreate(ApplicationUser jiraUser, IssueInputParameters inputParameters);

    IssueService.IssueResult create(ApplicationUser jiraUser, IssueService.CreateValidationResult result);

    /**
     * The update of the issue with this id is validated first; its result goes to update.
     */
    IssueService.UpdateValidationResult validateUpdate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters);

    IssueService.IssueResult update(ApplicationUser jiraUser, IssueService.UpdateValidationResult result);

    /**
     * actionId names the workflow action to run on the issue with the given id; the returned
     * result is what transition takes.
     */
    IssueService.TransitionValidationResult validateTransition(ApplicationUser jiraUser, Long id, int actionId, IssueInputParameters inputParameters);

    IssueService.IssueResult transition(ApplicationUser jiraUser, IssueService.TransitionValidationResult result);

    /**
     * Returns a CreateValidationResult, so its result is passed to create like that of
     * validateCreate.
     */
    IssueService.CreateValidationResult validateSubTaskCreate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters);
}
