/*
 * Synchronises one issue's links with a request. It first checks that linking is enabled, that the
 * user may link issues in the issue's project, and that the requested link type exists; the first
 * failed check returns a single violation at once. It then may delete existing links of that type,
 * and creates inward and outward links to the requested issue keys, inverting each direction when
 * the inverted-dependency feature is on. Failure messages from IssueLinkUtils come back as "raw"
 * violations, so an empty list means every step succeeded.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.issue.link.Direction;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkType;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.jira.common.components.extension.issues.links.IssueLinkUtils;
import com.alnono.roadmap.jira.common.components.extension.issues.links.exceptions.InvalidIssueLinkTypeException;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only injected services and keeps no per-request state between calls.
 */
class SyncIssueLinksRequestHandler {
  private static final Log LOGGER = Log.with(SyncIssueLinksRequestHandler.class);

  private final IssueLinkManager issueLinkManager;

  private final IssueLinkService issueLinkService;

  private final IssueLinkTypeManager issueLinkTypeManager;

  private final IssueService issueService;

  private final PermissionManager permissionManager;

  private final FeatureExtension featureExtension;

  public SyncIssueLinksRequestHandler(IssueLinkManager issueLinkManager, IssueLinkService issueLinkService,
                                      IssueLinkTypeManager issueLinkTypeManager, IssueService issueService,
                                      PermissionManager permissionManager,
                                      FeatureExtension featureExtension) {
    this.issueLinkManager = issueLinkManager;
    this.issueLinkService = issueLinkService;
    this.issueLinkTypeManager = issueLinkTypeManager;
    this.issueService = issueService;
    this.permissionManager = permissionManager;
    this.featureExtension = featureExtension;
  }

  /**
   * Each guard returns at once with its own violation, so at most one guard violation is ever
   * reported. After the guards, violations come only from failed delete or create operations.
   */
  public List<ViolationMessage> syncIssueLinks(SyncIssueLinksRequest request) {
    List<ViolationMessage> violations = Lists.newArrayList();

    if (!issueLinkManager.isLinkingEnabled()) {
      LOGGER.warn("Cannot create issue links, JIRA issue linking is disabled.");
      violations.add(new ViolationMessage.Impl("error", "jira-issue-linking-disabled"));
      return violations;
    } else if (!permissionManager
        // 21: link issues permission
        .hasPermission(21, request.getIssue().getProjectObject(), request.getApplicationUser())) {
      LOGGER.warn("Cannot create issue links, JIRA issue linking is disabled.");

      // The fallback text is used when the issue has no project. Otherwise the message carries the
      // project's name and key, for example "Roadmap (RM)".
      String projectDetails = "undefined project";
      Project project = request.getIssue().getProjectObject();
      if (project != null) {
        projectDetails = project.getName() + " (" + project.getKey() + ")";
      } else {
        LOGGER.warn("No project associated with the issue '%s'.", request.getIssue().getKey());
      }

      violations.add(new ViolationMessage.Impl("warning", "jira-issue-linking-not-allowed-in-project", projectDetails));
      return violations;
    }

    IssueLinkType issueLinkType;
    try {
      // An unknown link type id ends up here and becomes an "error" violation.
      issueLinkType = IssueLinkUtils.getIssueLinkType(issueLinkTypeManager, request.getIssueLinkTypeId());
    } catch (InvalidIssueLinkTypeException e) {
      LOGGER.warn("Cannot create issue links, issueLinkType with id '%s' was not found.", request.getIssueLinkTypeId());
      violations.add(new ViolationMessage.Impl("error", "jira-issue-linking-invalid-type"));
      return violations;
    }

    // With no keys to link and no deletion requested, there is nothing to change, so an empty list
    // is returned. If deletion is requested and both key lists are empty, the code still goes on
    // and only deletes.
    if (request.getInwardLinksIssueKeys().isEmpty() && request.getOutwardLinksIssueKeys().isEmpty()
        && !request.isDeleteExistintIssueLinks()) {
      return violations;
    }
    // Collected in a set, so identical messages from several failed links produce one violation,
    // in no fixed order.
    Set<String> errorMessages = Sets.newHashSet();
    // IssueLinkUtils takes the directory user rather than the application user.
    User user = request.getApplicationUser().getDirectoryUser();
    // Deletion runs before creation, so links made in this call are never passed to the deletion
    // step.
    if (request.isDeleteExistintIssueLinks()) {
      errorMessages.addAll(
          IssueLinkUtils.deleteIssueLinks(issueLinkService, user, request.getIssue(), issueLinkType));
    }
    if (request.getInwardLinksIssueKeys().size() > 0) {
      Direction direction = Direction.IN;
      // When the feature is on, both the inward and the outward direction are passed through the
      // same inversion before any link is created.
      if (featureExtension.isInvertedDependencyCreationEnabled()) {
        direction = IssueLinkUtils.getInvertedIssueLinkDirection(direction);
      }
      errorMessages.addAll(IssueLinkUtils
          .createIssueLinks(issueLinkService, user, request.getIssue(), issueLinkType, direction,
              request.getInwardLinksIssueKeys()));
    }
    if (request.getOutwardLinksIssueKeys().size() > 0) {
      Direction direction = Direction.OUT;
      if (featureExtension.isInvertedDependencyCreationEnabled()) {
        direction = IssueLinkUtils.getInvertedIssueLinkDirection(direction);
      }
      errorMessages.addAll(IssueLinkUtils.createIssueLinks(issueLinkService, user, request.getIssue(), issueLinkType,
          direction, request.getOutwardLinksIssueKeys()));
    }

    // Each distinct message becomes a "raw" violation, which carries the message text itself
    // rather than a message key.
    if (errorMessages.size() > 0) {
      Iterator<String> errorMessagesIterator = errorMessages.iterator();
      while (errorMessagesIterator.hasNext()) {
        violations.add(new ViolationMessage.Impl("raw", errorMessagesIterator.next()));
      }
    }

    return violations;
  }
}
