/*
 * Stand-in for the host's API (com.atlassian.jira.bc.issue.IssueService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.issue;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceResult;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

// Both forms of the user (directory user and application user) are served, as the callers use both host versions.
public interface IssueService {

    IssueResult getIssue(User user, String key);

    IssueResult getIssue(ApplicationUser user, String key);

    IssueInputParameters newIssueInputParameters();

    CreateValidationResult validateCreate(User user, IssueInputParameters issueInputParameters);

    CreateValidationResult validateCreate(ApplicationUser user, IssueInputParameters issueInputParameters);

    CreateValidationResult validateSubTaskCreate(User user, Long parentId, IssueInputParameters issueInputParameters);

    CreateValidationResult validateSubTaskCreate(ApplicationUser user, Long parentId, IssueInputParameters issueInputParameters);

    IssueResult create(User user, CreateValidationResult createValidationResult);

    IssueResult create(ApplicationUser user, CreateValidationResult createValidationResult);

    UpdateValidationResult validateUpdate(User user, Long issueId, IssueInputParameters issueInputParameters);

    UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters issueInputParameters);

    IssueResult update(User user, UpdateValidationResult updateValidationResult);

    IssueResult update(ApplicationUser user, UpdateValidationResult updateValidationResult);

    TransitionValidationResult validateTransition(User user, Long issueId, int actionId, IssueInputParameters issueInputParameters);

    TransitionValidationResult validateTransition(ApplicationUser user, Long issueId, int actionId, IssueInputParameters issueInputParameters);

    IssueResult transition(User user, TransitionValidationResult transitionResult);

    IssueResult transition(ApplicationUser user, TransitionValidationResult transitionResult);

    class IssueResult extends ServiceResultImpl {

        private final MutableIssue issue;

        public IssueResult(final MutableIssue issue, final ErrorCollection errorCollection) {
            super(errorCollection);
            this.issue = issue;
        }

        public MutableIssue getIssue() {
            return issue;
        }
    }

    class CreateValidationResult extends IssueResult {

        private final IssueInputParameters issueInputParameters;

        public CreateValidationResult(final MutableIssue issue, final ErrorCollection errorCollection, final IssueInputParameters issueInputParameters) {
            super(issue, errorCollection);
            this.issueInputParameters = issueInputParameters;
        }

        public IssueInputParameters getIssueInputParameters() {
            return issueInputParameters;
        }
    }

    class UpdateValidationResult extends IssueResult {

        private final IssueInputParameters issueInputParameters;

        public UpdateValidationResult(final MutableIssue issue, final ErrorCollection errorCollection, final IssueInputParameters issueInputParameters) {
            super(issue, errorCollection);
            this.issueInputParameters = issueInputParameters;
        }

        public IssueInputParameters getIssueInputParameters() {
            return issueInputParameters;
        }
    }

    class TransitionValidationResult extends IssueResult {

        private final int actionId;

        public TransitionValidationResult(final MutableIssue issue, final ErrorCollection errorCollection, final int actionId) {
            super(issue, errorCollection);
            this.actionId = actionId;
        }

        public int getActionId() {
            return actionId;
        }
    }
}
