/*
 * Handles a request to link a set of issues, as the current Jira user, to the request's inward and
 * outward id lists with one link type. The preconditions run in order: a missing user throws, and
 * an empty request returns an empty result. Disabled linking or an unknown link type returns early
 * with an error violation. Each issue key is then loaded. Keys that cannot be loaded become
 * warning violations and are skipped. The rest go to IssueLinkUtils.createIssueLinks once per
 * non-empty direction, and the collected service messages are added as raw violations at the end.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.links;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.CreateIssueLinksResult;
import com.alnono.roadmap.common.extensions.workitems.IssueLinkRequest;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.jira.common.components.extension.issues.links.exceptions.InvalidIssueLinkTypeException;

import java.util.Iterator;
import java.util.Set;

public class CreateIssueLinksRequestHandler {
    private final static Log LOGGER = Log.with(CreateIssueLinksRequestHandler.class);

    private final IssueLinkManager issueLinkManager;
    private final IssueLinkService issueLinkService;
    private final IssueLinkTypeManager issueLinkTypeManager;
    private final IssueService issueService;
    private final JiraAuthenticationContext authenticationContext;

    public CreateIssueLinksRequestHandler(
            IssueLinkManager issueLinkManager,
            IssueLinkService issueLinkService,
            IssueLinkTypeManager issueLinkTypeManager,
            JiraAuthenticationContext authenticationContext,
            IssueService issueService) {
        this.issueLinkManager = issueLinkManager;
        this.issueLinkService = issueLinkService;
        this.issueLinkTypeManager = issueLinkTypeManager;
        this.issueService = issueService;
        this.authenticationContext = authenticationContext;
    }

    public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest request) throws Exception {
        ApplicationUser applicationUser = authenticationContext.getUser();
        // A missing authenticated user is the only failure that throws rather than returning a
        // violation.
        if (applicationUser == null) {
            LOGGER.warn("Failed to retrieve JIRA user.");
            throw new Exception("Failed to retrieve JIRA user.");
        }
        // Converted to the directory User because IssueLinkUtils and the service calls below take
        // that type.
        User user = applicationUser.getDirectoryUser();

        CreateIssueLinksResult retVal = new CreateIssueLinksResult();

        // This check runs before the linking and link-type checks, so an empty request succeeds
        // even when linking is disabled or the type id is invalid.
        if (request.getInwardIds().isEmpty() && request.getOutwardIds().isEmpty()) {
            return retVal;
        }

        if (!issueLinkManager.isLinkingEnabled()) {
            LOGGER.warn("Cannot create issue links, JIRA issue linking is disabled.");
            retVal.addViolation(new ViolationMessage.Impl("error", IssueLinkUtils.ISSUE_LINKING_DISABLED_VIOLATION));
            return retVal;
        }

        IssueLinkType issueLinkType;
        try {
            issueLinkType = IssueLinkUtils.getIssueLinkType(issueLinkTypeManager, request.getLinkTypeId());
        } catch (InvalidIssueLinkTypeException e) {
            LOGGER.warn("Cannot create issue links, issueLinkType with id '%s' was not found.", request.getLinkTypeId());
            retVal.addViolation(new ViolationMessage.Impl("error", IssueLinkUtils.ISSUE_LINK_TYPE_UNKNOWN_VIOLATION));
            return retVal;
        }

        // A set, so a validation message repeated across many issues is reported only once.
        Set<String> errorMessages = Sets.newHashSet();

        for (String issueKey : request.getIssueKeys()) {
            IssueService.IssueResult issueResult = issueService.getIssue(user, issueKey);
            // A null result and a result without an issue both count as not found. Each missing
            // key adds one warning, and the loop goes on so the other issues are still linked.
            if (issueResult == null) {
                LOGGER.warn("Cannot create issue links, issueService returned null for issueKey '%s'.", issueKey);
                retVal.addViolation(new ViolationMessage.Impl("warning", IssueLinkUtils.ISSUE_NOT_FOUND_VIOLATION));
                continue;
            }

            MutableIssue issue = issueResult.getIssue();
            if (issue == null) {
                LOGGER.warn("Cannot create issue links, issueService returned null for issueKey '%s'.", issueKey);
                retVal.addViolation(new ViolationMessage.Impl("warning", IssueLinkUtils.ISSUE_NOT_FOUND_VIOLATION));
                continue;
            }

            // Each direction is validated and added separately, so inward links can be created
            // while the outward ones fail validation.
            if (request.getInwardIds().size() > 0) {
                errorMessages.addAll(IssueLinkUtils.createIssueLinks(
                        this.issueLinkService, user, issue, issueLinkType, Direction.IN, request.getInwardIds()));
            }
            if (request.getOutwardIds().size() > 0) {
                errorMessages.addAll(IssueLinkUtils.createIssueLinks(
                        this.issueLinkService, user, issue, issueLinkType, Direction.OUT, request.getOutwardIds()));
            }
        }

        if (errorMessages.size() > 0) {
            Iterator<String> errorMessagesIterator = errorMessages.iterator();
            while(errorMessagesIterator.hasNext()) {
                // Service messages pass through with severity "raw" instead of being mapped to one
                // of the IssueLinkUtils violation codes.
                retVal.addViolation(new ViolationMessage.Impl("raw", errorMessagesIterator.next()));
            }
        }

        return retVal;
    }
}
