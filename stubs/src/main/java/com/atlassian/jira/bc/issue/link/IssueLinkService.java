/*
 * Stand-in for the host's API (com.atlassian.jira.bc.issue.link.IssueLinkService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.bc.issue.link;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.LinkCollection;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Collection;

public interface IssueLinkService {

    IssueLinkResult getIssueLinks(User user, Issue issue);

    IssueLinkResult getIssueLinks(ApplicationUser user, Issue issue);

    IssueLink getIssueLink(Long sourceId, Long destinationId, Long issueLinkTypeId);

    AddIssueLinkValidationResult validateAddIssueLinks(User user, Issue issue, Long issueLinkTypeId, Direction direction, Collection<String> linkKeys, boolean excludeSystemLinks);

    AddIssueLinkValidationResult validateAddIssueLinks(ApplicationUser user, Issue issue, Long issueLinkTypeId, Direction direction, Collection<String> linkKeys, boolean excludeSystemLinks);

    void addIssueLinks(User user, AddIssueLinkValidationResult result);

    void addIssueLinks(ApplicationUser user, AddIssueLinkValidationResult result);

    DeleteIssueLinkValidationResult validateDelete(User user, Issue issue, IssueLink issueLink);

    DeleteIssueLinkValidationResult validateDelete(ApplicationUser user, Issue issue, IssueLink issueLink);

    void delete(DeleteIssueLinkValidationResult validationResult);

    class IssueLinkResult extends ServiceResultImpl {

        private final LinkCollection linkCollection;

        public IssueLinkResult(final ErrorCollection errorCollection, final LinkCollection linkCollection) {
            super(errorCollection);
            this.linkCollection = linkCollection;
        }

        public LinkCollection getLinkCollection() {
            return linkCollection;
        }
    }

    class AddIssueLinkValidationResult extends ServiceResultImpl {

        private final Issue issue;
        private final IssueLinkType linkType;
        private final Direction direction;
        private final Collection<String> linkKeys;

        public AddIssueLinkValidationResult(final ErrorCollection errorCollection, final Issue issue, final IssueLinkType linkType,
                final Direction direction, final Collection<String> linkKeys) {
            super(errorCollection);
            this.issue = issue;
            this.linkType = linkType;
            this.direction = direction;
            this.linkKeys = linkKeys;
        }

        public Issue getIssue() {
            return issue;
        }

        public IssueLinkType getLinkType() {
            return linkType;
        }

        public Direction getDirection() {
            return direction;
        }

        public Collection<String> getLinkKeys() {
            return linkKeys;
        }
    }

    class DeleteIssueLinkValidationResult extends ServiceResultImpl {

        private final IssueLink issueLink;

        public DeleteIssueLinkValidationResult(final ErrorCollection errorCollection, final IssueLink issueLink) {
            super(errorCollection);
            this.issueLink = issueLink;
        }

        public IssueLink getIssueLink() {
            return issueLink;
        }
    }
}
