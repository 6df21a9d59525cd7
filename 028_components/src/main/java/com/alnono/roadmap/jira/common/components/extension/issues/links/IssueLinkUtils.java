/*
 * Static helpers used by CreateIssueLinksRequestHandler: resolving a link type from a string id,
 * flipping a direction, and creating or removing links on one issue through IssueLinkService.
 * Creating and deleting both validate first and only change anything when validation passes.
 * Failures are collected as the service's error messages rather than thrown, so callers can merge
 * them into violations. The constants are violation codes, and the handler reports three of them.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.links;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLink;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.issue.link.LinkCollection;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.jira.common.components.extension.issues.links.exceptions.InvalidIssueLinkTypeException;

import java.util.List;
import java.util.Set;

public class IssueLinkUtils {
    public static final String ISSUE_NOT_FOUND_VIOLATION = "jira-issue-linking-issue-not-found";
    public static final String ISSUE_LINKING_DISABLED_VIOLATION = "jira-issue-linking-disabled";
    public static final String ISSUE_LINK_TYPE_UNKNOWN_VIOLATION = "jira-issue-linking-invalid-type";
    public static final String MISSING_ISSUE_LINK_PERMISSION_FOR_PROJECT = "jira-issue-linking-not-allowed-in-project";

    /**
     * A non-numeric id such as "abc" and a numeric id with no matching type both end in the same
     * InvalidIssueLinkTypeException, so callers cannot tell the two cases apart.
     */
    public static IssueLinkType getIssueLinkType(IssueLinkTypeManager issueLinkTypeManager, String issueLinkTypeId)
            throws InvalidIssueLinkTypeException {
        Long numericIssueLinkTypeId;
        try {
            numericIssueLinkTypeId = Long.parseLong(issueLinkTypeId);
        } catch (NumberFormatException nfe) {
            throw new InvalidIssueLinkTypeException();
        }

        IssueLinkType linkType = issueLinkTypeManager.getIssueLinkType(numericIssueLinkTypeId, false);
        if (linkType == null) {
            throw new InvalidIssueLinkTypeException();
        }
        return linkType;
    }

    /**
     * The other direction: IN for OUT, OUT for IN.
     */
    public static Direction getInvertedIssueLinkDirection(Direction direction) {
        // Any value other than IN, null included, yields IN.
        return direction == Direction.IN ? Direction.OUT : Direction.IN;
    }

    /**
     * Links the issue to every key in linkKeys as one validated batch. If validation fails,
     * addIssueLinks is not called and the set holds the validation messages. An empty set
     * therefore means validation passed and the links were handed to the service.
     */
    public static Set<String> createIssueLinks(
            IssueLinkService issueLinkService, User user, MutableIssue issue,
            IssueLinkType issueLinkType, Direction linkDirection, List<String> linkKeys) {

        Set<String> errorMessages = Sets.newHashSet();
        IssueLinkService.AddIssueLinkValidationResult validationResult = issueLinkService.validateAddIssueLinks(user,
                issue, issueLinkType.getId(), linkDirection, linkKeys, false);
        if (validationResult.isValid()) {
            issueLinkService.addIssueLinks(user, validationResult);
        } else {
            errorMessages.addAll(validationResult.getErrorCollection().getErrorMessages());
        }
        return errorMessages;
    }

    /**
     * Removes links of the given type between the issue and every issue on its inward and outward
     * sides. A failure to read the links returns at once with those messages. Per-link delete
     * failures are collected and the remaining links are still processed.
     */
    public static Set<String> deleteIssueLinks(
            IssueLinkService issueLinkService, User user, MutableIssue issue, IssueLinkType issueLinkType) {

        Set<String> errorMessages = Sets.newHashSet();

        IssueLinkService.IssueLinkResult getIssueLinksResult = issueLinkService.getIssueLinks(user, issue);
        if (!getIssueLinksResult.isValid()) {
            errorMessages.addAll(getIssueLinksResult.getErrorCollection().getErrorMessages());
            return errorMessages;
        }
        LinkCollection issueLinks = getIssueLinksResult.getLinkCollection();

        List<Issue> inwardIssues = issueLinks.getInwardIssues(issueLinkType.getName());
        List<Issue> outwardIssues = issueLinks.getOutwardIssues(issueLinkType.getName());
        // Null lists are swapped for empty ones so that the delete passes below simply do nothing.
        if (inwardIssues == null)
            inwardIssues = Lists.newArrayList();
        if (outwardIssues == null)
            outwardIssues = Lists.newArrayList();

        errorMessages.addAll(
                deleteIssueLinksOfType(issueLinkService, issue, user, inwardIssues, issueLinkType));
        errorMessages.addAll(
                deleteIssueLinksOfType(issueLinkService, issue, user, outwardIssues, issueLinkType));

        return errorMessages;
    }

    /**
     * Looks up each stored link from source to target first, then from target to source, so the
     * same helper serves both the inward and outward lists. A target with no link in either
     * orientation is skipped without any message.
     */
    private static final List<String> deleteIssueLinksOfType(final IssueLinkService issueLinkService,
                                                                final MutableIssue sourceIssue,
                                                                final User user,
                                                                final List<Issue> targetIssues,
                                                                final IssueLinkType issueLinkType) {

        List<String> errorMessages = Lists.newArrayList();

        for (Issue inwardIssue : targetIssues) {
            IssueLink link = issueLinkService.getIssueLink(sourceIssue.getId(), inwardIssue.getId(), issueLinkType.getId());
            if (link == null) {
                link = issueLinkService.getIssueLink(inwardIssue.getId(), sourceIssue.getId(), issueLinkType.getId());
            }
            if (link != null) {
                IssueLinkService.DeleteIssueLinkValidationResult deleteResult =
                        issueLinkService.validateDelete(user, sourceIssue, link);
                if (deleteResult.isValid()) {
                    issueLinkService.delete(deleteResult);
                } else {
                    errorMessages.addAll(deleteResult.getErrorCollection().getErrorMessages());
                }
            }
        }
        return errorMessages;
    }
}
