/*
 * Creates Jira issue links of one link type between each issue named in a request and the
 * request's inward and outward target keys. Problems are reported as violation messages on a
 * CreateIssueLinksResult rather than by throwing. createIssueLinksForDependencies first runs the
 * request-wide checks (nothing to link, linking switched off, a bad or unknown link type, no
 * logged-in user) and stops at the first one that fails. It then loads each source issue as the
 * current user and hands each direction's key set to createIssueLinks, which validates and adds
 * the links through IssueLinkService and returns any validation errors for the caller to merge.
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

import java.util.Iterator;
import java.util.Set;

public class CreateIssueLinksRequestHandler {

	private static final Log LOGGER = Log.with(CreateIssueLinksRequestHandler.class);

	/**
	 * Violation codes placed on the result; the not-found code is raised with level "warning", the
	 * other two with level "error".
	 */
	public static final String ISSUE_NOT_FOUND_VIOLATION = "jira-issue-linking-issue-not-found";
	public static final String ISSUE_LINKING_DISABLED_VIOLATION = "jira-issue-linking-disabled";
	public static final String ISSUE_LINK_TYPE_UNKNOWN_VIOLATION = "jira-issue-linking-invalid-type";
	
	private final IssueLinkManager issueLinkManager;
	private final IssueLinkService issueLinkService;
	private final IssueLinkTypeManager issueLinkTypeManager;
	private final IssueService issueService;
	
	private final JiraAuthenticationContext authenticationContext;

	public CreateIssueLinksRequestHandler(final IssueLinkManager issueLinkManager,
										  final IssueLinkService issueLinkService,
										  final IssueLinkTypeManager issueLinkTypeManager,
										  final JiraAuthenticationContext authenticationContext,
										  final IssueService issueService) {
		this.issueLinkManager = issueLinkManager;
		this.issueLinkService = issueLinkService;
		this.issueLinkTypeManager = issueLinkTypeManager;
		this.issueService = issueService;
		
		this.authenticationContext = authenticationContext;
	}

	public CreateIssueLinksResult createIssueLinksForDependencies(
			final IssueLinkRequest issueLinkRequest) throws Exception {

		final CreateIssueLinksResult retVal = new CreateIssueLinksResult();

		// An empty request returns an empty result before linking is checked, so it succeeds even
		// when issue linking is disabled.
		if (issueLinkRequest.getInwardIds().isEmpty() && issueLinkRequest.getOutwardIds().isEmpty()) {
			return retVal;
		} 

		if (!issueLinkManager.isLinkingEnabled()) {
			LOGGER.warn("Cannot create issue links, JIRA issue linking is disabled.");
			retVal.addViolation(new ViolationMessage.Impl("error",
					ISSUE_LINKING_DISABLED_VIOLATION));
			return retVal;
		}

		Long issueLinkTypeId;
		try {
			// The link type id arrives as a string; a non-numeric value such as "abc" is reported
			// with the same violation as a numeric id that names no type.
			issueLinkTypeId = Long.parseLong(issueLinkRequest.getLinkTypeId());
		} catch (NumberFormatException nfe) {
			LOGGER.warn("Cannot create issue links for illegal issueLinkType id '%s'.",
					issueLinkRequest.getLinkTypeId());
			LOGGER.exception(nfe, Log.LogLevel.ERROR);
			retVal.addViolation(new ViolationMessage.Impl("error",
					ISSUE_LINK_TYPE_UNKNOWN_VIOLATION));
			return retVal;
		}

		final IssueLinkType linkType = issueLinkTypeManager.getIssueLinkType(issueLinkTypeId, false);

		if (linkType == null) {
			LOGGER.warn("Cannot create issue links, issueLinkType with id '%s' was not found.",
					issueLinkRequest.getLinkTypeId());
			retVal.addViolation(new ViolationMessage.Impl("error",
					ISSUE_LINK_TYPE_UNKNOWN_VIOLATION));
			return retVal;
		}

		// Unlike the checks above, a missing user ends the call with an exception instead of a
		// violation.
		final ApplicationUser applicationUser = authenticationContext.getUser();
		if (applicationUser == null) {
			LOGGER.warn("Failed to retrieve JIRA user.");
			throw new Exception("Failed to retrieve JIRA user.");
		}
		final User user = applicationUser.getDirectoryUser();

		// Validation errors from every issue and direction are pooled in a set, so a message
		// raised for each of three source issues is reported once; insertion order is not kept.
		final Set<String> errorMessages = Sets.newHashSet();

		for (final String issueKey : issueLinkRequest.getIssueKeys()) {

			// Each source issue is looked up as the current user; a null result or a null issue
			// adds one warning for that key and skips only that key, while the other keys are
			// still linked.
			final IssueService.IssueResult issueResult = issueService.getIssue(user, issueKey);
			if (issueResult == null) {
				LOGGER.warn("Cannot create issue links, issueService returned null for issueKey '%s'.",
						issueKey);
				retVal.addViolation(new ViolationMessage.Impl("warning",
						ISSUE_NOT_FOUND_VIOLATION));
				continue;
			}

			final MutableIssue issue = issueResult.getIssue();
			if (issue == null) {
				LOGGER.warn("Cannot create issue links, issueService returned null for issueKey '%s'.",
						issueKey);
				retVal.addViolation(new ViolationMessage.Impl("warning",
						ISSUE_NOT_FOUND_VIOLATION));
				continue;
			}
			
			// For every found issue, inward and outward targets are two separate validate-and-add
			// passes, so two source keys with both sets non-empty make four passes.
			if (issueLinkRequest.getInwardIds().size() > 0) {
				errorMessages.addAll(createIssueLinks(issueLinkService, user, issue, issueLinkTypeId, Direction.IN, issueLinkRequest.getInwardIds()));
			}
			if (issueLinkRequest.getOutwardIds().size() > 0) {
				errorMessages.addAll(createIssueLinks(issueLinkService, user, issue, issueLinkTypeId, Direction.OUT, issueLinkRequest.getOutwardIds()));
			}
		}

		// Pooled errors are added with level "raw" and carry the service's message text instead of
		// a violation code.
		if (errorMessages.size() > 0) {
			final Iterator<String> errorMessagesIterator = errorMessages.iterator();
			while (errorMessagesIterator.hasNext()) {
				retVal.addViolation(new ViolationMessage.Impl("raw", errorMessagesIterator.next()));
			}
		}

		return retVal;
	}

	/**
	 * Validates the whole key set for one issue and one direction in a single call; if validation
	 * fails, no link from that set is added and the error messages are returned, otherwise the
	 * links are added and an empty set is returned.
	 */
	private static Set<String> createIssueLinks(final IssueLinkService issueLinkService,
												final User user,
												final MutableIssue issue,
												final Long issueLinkTypeId,
												final Direction linkDirection,
												final Set<String> linkKeys) {
		final Set<String> errorMessages = Sets.newHashSet();
		final IssueLinkService.AddIssueLinkValidationResult validationResult = issueLinkService
				.validateAddIssueLinks(user, issue, issueLinkTypeId, linkDirection, linkKeys, false);
		if (validationResult.isValid()) {
			issueLinkService.addIssueLinks(user, validationResult);
		} else {
			errorMessages.addAll(validationResult.getErrorCollection().getErrorMessages());
		}

		return errorMessages;
	}
	
}
