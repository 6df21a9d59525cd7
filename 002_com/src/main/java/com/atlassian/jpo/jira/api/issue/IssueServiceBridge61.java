/*
 * Passes every IssueServiceBridge call straight to Jira's IssueService, turning each
 * ApplicationUser into a directory user with ApplicationUsers.toDirectoryUser first. The
 * annotation bounds it below 6.4, exclusive, which is exactly where IssueServiceBridge64 takes
 * over.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jpo.apis.SupportedVersions;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * maxExclusive = "6.4" leaves 6.4 itself to IssueServiceBridge64, whose minInclusive is the same
 * value, so a version can fall into one bridge's range only.
 */
@Component
@SupportedVersions(maxExclusive = "6.4")
public class IssueServiceBridge61 implements IssueServiceBridge {

    private final IssueService issueService;

    @Autowired
    public IssueServiceBridge61(IssueService issueService) {
        this.issueService = issueService;
    }

    @Override
    public IssueService.IssueResult getIssue(@Nullable ApplicationUser user, String issueKey) {
        // The user parameter is marked nullable here and is converted the same way as in the other
        // methods.
        return issueService.getIssue(ApplicationUsers.toDirectoryUser(user), issueKey);
    }

    @Override
    public IssueInputParameters newIssueInputParameters() {
        // This is the only method that involves no user and needs no conversion.
        return issueService.newIssueInputParameters();
    }

    @Override
    public IssueService.CreateValidationResult validateCreate(ApplicationUser jiraUser, IssueInputParameters inputParameters) {
        // Validation and action come in pairs (validateCreate then create, validateUpdate then
        // update, validateTransition then transition); each action takes the result object
        // returned by its validation call.
        return issueService.validateCreate(ApplicationUsers.toDirectoryUser(jiraUser), inputParameters);
    }

    @Override
    public IssueService.IssueResult create(ApplicationUser jiraUser, IssueService.CreateValidationResult result) {
        return issueService.create(ApplicationUsers.toDirectoryUser(jiraUser), result);
    }

    @Override
    public IssueService.UpdateValidationResult validateUpdate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters) {
        return issueService.validateUpdate(ApplicationUsers.toDirectoryUser(jiraUser), id, inputParameters);
    }

    @Override
    public IssueService.IssueResult update(ApplicationUser jiraUser, IssueService.UpdateValidationResult result) {
        return issueService.update(ApplicationUsers.toDirectoryUser(jiraUser),result);
    }

    @Override
    public IssueService.TransitionValidationResult validateTransition(ApplicationUser jiraUser, Long id, int actionId, IssueInputParameters inputParameters) {
        return issueService.validateTransition(ApplicationUsers.toDirectoryUser(jiraUser), id, actionId, inputParameters);
    }

    @Override
    public IssueService.IssueResult transition(ApplicationUser jiraUser, IssueService.TransitionValidationResult result) {
        return issueService.transition(ApplicationUsers.toDirectoryUser(jiraUser), result);
    }

    @Override
    public IssueService.CreateValidationResult validateSubTaskCreate(ApplicationUser jiraUser, Long id, IssueInputParameters inputParameters) {
        // The Long id is passed through as given alongside the input parameters, unchanged, like
        // every other argument.
        return issueService.validateSubTaskCreate(ApplicationUsers.toDirectoryUser(jiraUser), id, inputParameters);
    }

}
