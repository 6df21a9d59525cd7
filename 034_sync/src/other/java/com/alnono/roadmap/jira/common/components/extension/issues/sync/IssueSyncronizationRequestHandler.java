/*
 * Pushes a planned work item's data onto the Jira issues linked to it. It can set fix versions,
 * estimates or story points, due date, assignee, summary, description and issue links, each only
 * when the work item's sync configuration enables it. The public sync method first checks what the
 * Jira instance supports and collects any warnings. It then loops over the item's issue links,
 * narrows the scheduling assignments to the whole item or to one stage, and fills one set of issue
 * input parameters per issue. Each issue is validated and updated on its own. Problems never abort
 * the loop; they are gathered as violation messages and returned to the caller.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.link.IssueLinkService;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.link.IssueLinkManager;
import com.atlassian.jira.issue.link.IssueLinkTypeManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.extensions.workitems.SyncRequest;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAssignment;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.utils.estimate.TotalEstimateUtil;
import com.alnono.roadmap.common.utils.estimate.TotalEstimateUtil.EstimateType;
import com.alnono.roadmap.jira.common.components.extension.issues.links.IssueLinkUtils;
import com.alnono.roadmap.jira.common.components.extension.issues.links.exceptions.InvalidIssueLinkTypeException;
import com.alnono.roadmap.jira.common.components.utils.JiraErrorCollectionUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Holds no per-request state: everything that changes between calls lives in locals of
 * syncToExtention, so one instance can serve several sync requests.
 */
public class IssueSyncronizationRequestHandler {
    private static final Log LOGGER = Log.with(IssueSyncronizationRequestHandler.class);
    private final LocaleManager localeManager;
    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;
    private final IssueService issueService;
    private final VersionManager versionManager;
    private final PortfolioStagePersistence stagePersistence;
    private final PortfolioResourcePersistence resourcePersistence;

    private final PermissionManager permissionManager;
    private final IssueLinkManager issueLinkManager;
    private final IssueLinkService issueLinkService;
    private final IssueLinkTypeManager issueLinkTypeManager;

    /**
     * Built in the constructor from the estimate persistence rather than injected;
     * computeEstimates uses it to total a work item's estimates, optionally narrowed to one stage.
     */
    private final TotalEstimateUtil totalEstimateUtil;

    /**
     * Shared with syncVersionUtils, which receives this same instance in the constructor, so link
     * lookups and version lookups go through one helper.
     */
    private final JiraSyncUtil jiraSyncUtil;

    private final SyncVersionUtils syncVersionUtils;

    /**
     * Orders assignments by their end timestamp; the due-date sync takes the maximum under this
     * ordering, so the latest-ending assignment decides the due date.
     */
    private static Ordering<RestSchedulingAssignment> ORDER_BY_ENDDATE = new Ordering<RestSchedulingAssignment>() {

        @Override
        public int compare(@Nullable RestSchedulingAssignment assignment1,
                           @Nullable RestSchedulingAssignment assignment2) {
            // Both end values are compared as longs. For example, ends of 1000 and 2000 compare as
            // less-than, so max() returns the assignment ending at 2000.
            return new Long(assignment1.getEnd()).compareTo(Long.valueOf(assignment2.getEnd()));
        }
    };

    /**
     * Stores the Jira services it is given and derives three helpers from the persistence objects.
     * The estimate persistence and persistence index are passed on to those helpers and not kept
     * as fields.
     */
    public IssueSyncronizationRequestHandler(PersistenceIndex persistenceIndex,
                                             LocaleManager localeManager,
                                             ApplicationProperties applicationProperties,
                                             JiraAuthenticationContext authenticationContext,
                                             IssueService issueService,
                                             VersionManager versionManager,
                                             PermissionManager permissionManager,
                                             IssueLinkManager issueLinkManager,
                                             IssueLinkService issueLinkService,
                                             IssueLinkTypeManager issueLinkTypeManager,
                                             PortfolioEstimatePersistence estimatePersistence,
                                             PortfolioStagePersistence stagePersistence,
                                             PortfolioResourcePersistence resourcePersistence) {
        this.localeManager = localeManager;
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.issueService = issueService;
        this.permissionManager = permissionManager;
        this.versionManager = versionManager;
        this.stagePersistence = stagePersistence;
        this.resourcePersistence = resourcePersistence;
        this.issueLinkManager = issueLinkManager;
        this.issueLinkService = issueLinkService;
        this.issueLinkTypeManager = issueLinkTypeManager;
        this.totalEstimateUtil = new TotalEstimateUtil(estimatePersistence);
        this.jiraSyncUtil = new JiraSyncUtil(persistenceIndex);
        this.syncVersionUtils = new SyncVersionUtils(jiraSyncUtil);
    }

    /**
     * Syncs every issue linked to the request's work item and returns the warnings and errors
     * found. It returns null, not an empty list, when nothing was reported. It throws if no user
     * is logged in. Global checks can end the call early when the only enabled sync target cannot
     * be served.
     */
    public List<ViolationMessage> syncToExtention(SyncRequest request) throws Exception {
        // The logged-in user performs every lookup, permission check and update below, so the sync
        // cannot run without one.
        final ApplicationUser applicationUser = authenticationContext.getUser();
        if (applicationUser == null) {
            LOGGER.warn("Failed to retrieve JIRA user.");
            throw new Exception("Failed to retrieve JIRA user.");
        }
        User user = applicationUser.getDirectoryUser();

        LOGGER.info("Start syncing linked issues to JIRA...");

        final List<ViolationMessage> retVal = Lists.newArrayList();

        final boolean timetrackingEnabled = TimeTracking.isEnabled(applicationProperties);
        final boolean timetrackingIsLegacyMode = TimeTracking.isLegacyMode(applicationProperties);
        final TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);

        final Locale locale = localeManager.getLocaleFor(applicationUser);
        // This locale-aware format is used both to log and to render the due date string passed to
        // Jira, so it must match what Jira's date parser accepts.
        final SimpleDateFormat dateFormat = FormattingUtils.getDateFormat(applicationProperties, locale);

        final WorkItemSyncConfiguration config = request.getConfig();
        final IWorkItem workItem = request.getWorkItem();

        LOGGER.info("JIRA_DATE_PICKER_JAVA_FORMAT=%s, localized=%s", dateFormat.toPattern(),
                dateFormat.toLocalizedPattern());
        LOGGER.info("JIRA_LF_DATE_DMY=%s",
                new SimpleDateFormat(JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.lf.date.dmy"))
                        .toPattern());
        LOGGER.info("JIRA default timezone=%s", jiraTimeZone.toString());

        Set<String> storyPointsEnabledIssueTypeIds = Sets.newHashSet();
        CustomField storyPointsField = null;

        // checks
        if (PlanningUnit.STORY_POINTS.unit().equals(request.getPlanningUnit())) {
            storyPointsField = CustomFields.tryGetStoryPointsCustomField();
            if (storyPointsField == null) {
                retVal.add(new ViolationMessage.Impl("warning", "sync-story-points-field-missing"));
                LOGGER.warn("Cannot update story points, custom field is unavailable.");
                if (SyncConfigUtils.syncOnlyEstimates(config)) {
                    return retVal;
                }
            }
            else if (config != null && config.isEstimateSynced() && !storyPointsField.isGlobal()) {
                storyPointsEnabledIssueTypeIds = CustomFields.getAssociatedIssueTypeIds(storyPointsField);
            }
        }
        else {
            if (!timetrackingEnabled) {
                LOGGER.warn("Cannot update estimates to JIRA; time tracking is disabled.");
                retVal.add(new ViolationMessage.Impl("warning", "sync-time-tracking-disabled"));
                if (SyncConfigUtils.syncOnlyEstimates(config)) {
                    return retVal;
                }
            }
            // Legacy mode is only logged here; it later makes writeEstimatesToIssueInputParameters
            // set the remaining estimate alone.
            if (timetrackingIsLegacyMode) {
                LOGGER.info("JIRA time tracking is set to legacy mode.");
            }
        }

        boolean canIssueLinksBeSynced = false;

        if (config.areIssueLinksSynced()) {
            // try to retrieve the issue link type
            try {
                // The returned link type is discarded. The call only serves to confirm that the
                // configured type ID resolves, because an unresolvable ID throws
                // InvalidIssueLinkTypeException.
                IssueLinkUtils.getIssueLinkType(issueLinkTypeManager, config.getIssueLinkTypeId());
                // Even with a valid type, links are synced only if linking is switched on in Jira.
                // The flag computed here gates the per-issue link sync further down.
                canIssueLinksBeSynced = issueLinkManager.isLinkingEnabled();
                if (!canIssueLinksBeSynced) {
                    retVal.add(new ViolationMessage.Impl("error", "jira-issue-linking-disabled"));
                }
            } catch (InvalidIssueLinkTypeException e) {
                retVal.add(new ViolationMessage.Impl("error", "jira-issue-linking-invalid-type"));
            }

            // if we cannot sync links then stop here if there are no other things to sync
            if (!canIssueLinksBeSynced && SyncConfigUtils.syncOnlyIssueLinks(config)) {
                return retVal;
            }
        }

        Set<RestSchedulingAssignment> filteredAssignments = getFilteredAssignments(request.getSolution(), workItem, null);
        Set<String> assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
        List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(workItem.getId());

        // Without any linked issue there is nothing to update, so one warning is returned without
        // touching Jira.
        if (links.size() <= 0) {
            LOGGER.warn("There are no issues linked to %s; cannot update issue.", workItem.getTitle());
            retVal.add(new ViolationMessage.Impl("warning", "sync-issue-not-found"));
            return retVal;
        }

        // Each link is handled independently. A missing stage or issue adds a message and moves on
        // with continue, so one bad link never stops the others.
        for (IExtensionLink link : links) {
            LOGGER.info("Syncing issue %s of work item %s...", link.getExtensionLink(), workItem.getTitle());

            IStage stage = null;
            // filter for stage
            if (link.getExtensionKey().startsWith("jira-issue-stage-")) {
                stage = getStageFromLink(link.getExtensionKey(), request.getStages());

                if (stage == null) {
                    final ViolationMessage msg = new ViolationMessage.Impl("raw", "sync-stage-not-found", link.getExtensionLink());
                    retVal.add(msg);
                    LOGGER.warn("Stage for issue %s of work item %s not found.", link.getExtensionLink(),
                            workItem.getTitle());
                    continue;
                }
                filteredAssignments = getFilteredAssignments(request.getSolution(), workItem, stage);
                assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
            } else {
                filteredAssignments = getFilteredAssignments(request.getSolution(), workItem, null);
                assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
            }

            // The link's extension value is used as the issue key. When the key cannot be
            // resolved, the result carries no issue and the null check below handles it.
            IssueService.IssueResult issueResult = issueService.getIssue(user, link.getExtensionLink());
            MutableIssue issue = issueResult.getIssue();

            if (issue == null) {
                LOGGER.warn("Issue %s linked to work item %s not found.", link.getExtensionLink(), workItem.getTitle());
                retVal.add(new ViolationMessage.Impl("warning", "sync-issue-not-found"));
                continue;
            }

            Long issueId = issue.getId();
            IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
            // Skipping the screen check lets fields that are absent from the issue's edit screen
            // still be set. Retaining existing values keeps every field this sync does not set
            // from being cleared on update.
            issueInputParameters.setSkipScreenCheck(true);
            issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);

            // version sync
            if (config.isVersionSynced()) {
                // 14: permission to resolve issues, required for setting fix versions
                if (permissionManager.hasPermission(14, issue, applicationUser)) {
                    // An empty set of release IDs means no release is set for the item and
                    // produces sync-no-release-for-item. In that case fix versions are left
                    // untouched.
                    final Set<String> releaseIds = SyncVersionUtils.getTransitiveReleaseIds(workItem, request.getSolution());
                    if (!releaseIds.isEmpty()) { // there exist releases
                        // Maps the release IDs to version IDs that exist in the issue's own
                        // project. The list of messages is handed in as well, so the helper
                        // receives the shared list.
                        final Set<Long> fixVersionIds =
                                syncVersionUtils.getFixVersionIdsInIssueProject(versionManager, issue.getProjectObject().getId(),
                                        releaseIds, retVal);
                        // In destructive mode the issue's fix versions are replaced by exactly the
                        // mapped set. An empty set therefore clears them, which is why the warning
                        // is added in that case.
                        if (config.syncVersionsDestructively()) {
                            issueInputParameters.setFixVersionIds(fixVersionIds.toArray(new Long[fixVersionIds.size()]));
                            if (fixVersionIds.isEmpty()) {
                                LOGGER.warn("There are no version links to the issue's project for the releases " +
                                        "set on this work item.");
                                retVal.add(
                                        new ViolationMessage.Impl("warning", "sync-no-versions-linked-to-issue-project",
                                                link.getExtensionLink()));
                            }
                        } else { // non-destructive sync
                            if (!fixVersionIds.isEmpty()) {
                                // Non-destructive mode takes the union of the versions already on
                                // the issue and the mapped ones, and duplicates collapse in the
                                // set. For example, existing {1, 2} and mapped {2, 3} become {1,
                                // 2, 3}.
                                final Set<Long> alreadySetFixVersions = SyncVersionUtils.getSetFixVersionsForIssue(issue);
                                alreadySetFixVersions.addAll(fixVersionIds);
                                issueInputParameters.setFixVersionIds(alreadySetFixVersions
                                        .toArray(new Long[alreadySetFixVersions.size()]));
                            } else {
                                LOGGER.warn("There are no version links to the issue's project for the releases " +
                                        "set on this work item.");
                                retVal.add(
                                        new ViolationMessage.Impl("warning", "sync-no-versions-linked-to-issue-project",
                                                link.getExtensionLink()));
                            }
                        }
                    } else { // there don't exist any releases
                        retVal.add(new ViolationMessage.Impl("warning", "sync-no-release-for-item"));
                    }
                } else {
                    LOGGER.warn("User has no permission to resolve issues and can thus not update the fix version.");
                    retVal.add(new ViolationMessage.Impl("warning", "sync-no-set-version-permission"));
                }
            }

            // estimate sync
            if (config.isEstimateSynced()) {
                // Story points are written only if the field was found and either applies to all
                // issue types or to this issue's type. A missing field adds nothing here, because
                // the warning was already recorded once before the loop.
                if (PlanningUnit.STORY_POINTS.unit().equals(request.getPlanningUnit())) {
                    if (storyPointsField != null) {
                        if (storyPointsField.isGlobal()
                                || (storyPointsEnabledIssueTypeIds.contains(issue.getIssueTypeObject().getId()))) {
                            // Estimates are computed per link, because a stage link totals only
                            // that stage's share, using the request's stages and stage
                            // percentages.
                            writeStoryPointsToIssueInputParameters(
                                    computeEstimates(workItem, stage, request.getStages(), request.getStagePercentages()),
                                    issueInputParameters, storyPointsField.getIdAsLong(), locale);

                        } else {
                            LOGGER.warn(
                                    "Estimates cannot be updated; story points are not enabled for this issue type.");
                            retVal.add(new ViolationMessage.Impl("warning", "sync-story-points-not-enabled"));
                        }
                    }
                } else {
                    // With time tracking disabled the estimate is silently skipped for each issue;
                    // the single warning was added before the loop.
                    if (timetrackingEnabled) {
                        writeEstimatesToIssueInputParameters(
                                computeEstimates(workItem, stage, request.getStages(), request.getStagePercentages()),
                                issueInputParameters, request.getPlanningUnit(), timetrackingIsLegacyMode);
                    }
                }
            }

            // due date sync
            if (config.isDueDateSynced()) {
                LOGGER.info("Trying to sync due date...");
                // getFilteredAssignments returns null both when there is no solution and when no
                // assignment matches. The request's solution tells the two cases apart: only the
                // unscheduled case produces a violation message.
                if (filteredAssignments != null) {
                    DateTime updatedDueDate = new DateTime(ORDER_BY_ENDDATE.max(filteredAssignments).getEnd());
                    LOGGER.info("Raw due date (no timezone conversion)=%s", updatedDueDate.toString());
                    // The latest end instant is adjusted with Jira's default time zone before
                    // formatting, so the date written is the one shown in that zone.
                    Date timeZonedDueDate = JiraTimeZoneUtil.removeTimeZoneOffset(updatedDueDate.toDate(), jiraTimeZone);
                    LOGGER.info("Setting due date to %s...", dateFormat.format(timeZonedDueDate));
                    issueInputParameters.setDueDate(dateFormat.format(timeZonedDueDate));
                } else if (request.getSolution() != null) {
                    retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-item-not-scheduled"));
                    LOGGER.warn("Work item %s not scheduled; due date could not be updated.", workItem.getTitle());
                } else {
                    LOGGER.warn("No assignments found for work item %s and no solution is present; due date could not be updated.", workItem.getTitle());
                }
            }

            // assignee sync
            if (config.isAssigneeSynced()) {
                // Assignee sync needs at least one assigned resource. When exactly one Jira user
                // cannot be determined, getExternalUserId yields null and a warning replaces the
                // update.
                if (AssignmentUtils.noResourceAssigned(workItem, assignedResources)) {
                    retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-no-users-assigned"));
                    LOGGER.warn("User for item %s was not synced; there are no users assigned to this issue.", workItem.getTitle());
                } else {
                    String externalUserId = AssignmentUtils.getExternalUserId(workItem, assignedResources, resourcePersistence);
                    if (externalUserId != null) {
                        issueInputParameters.setAssigneeId(externalUserId);
                    } else {
                    retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-user-not-synced"));
                        LOGGER.warn("User for item %s was not synced; there are either more than one assignees or the assignee is no JIRA user.", workItem.getTitle());
                    }
                }
            }

            // summary sync
            if (config.isSummarySynced()) {
                // The title depends on the link, so a stage link can get a different summary than
                // the whole-item link. The same title is copied into the epic label field when
                // that field exists.
                final String title =
                        JiraSyncUtil.getIssueTitleForLink(workItem, link, stagePersistence);
                issueInputParameters.setSummary(title);
                final CustomField epicTitleField = CustomFields.tryGetEpicLabelField();
                if (epicTitleField != null) {
                    issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), title);
                }
            }

            // description sync
            if (config.isDescriptionSynced()) {
                issueInputParameters.setDescription(workItem.getDetails());
            }

            // issue link sync
            if (config.areIssueLinksSynced() && canIssueLinksBeSynced) {
                // Links are synced through a separate handler, built for each issue, with its own
                // violations appended. This happens before the field update below and does not go
                // through issueInputParameters.
                final SyncIssueLinksRequest syncIssueLinksRequest =
                        new SyncIssueLinksRequest(issue, applicationUser, config.getIssueLinkTypeId(),
                                request.getInwardDependencyIssueKeys(), request.getOutwardDependencyIssueKeys(), config.syncIssueLinksDesctructively());
                final SyncIssueLinksRequestHandler issueLinkHandler =
                        new SyncIssueLinksRequestHandler(issueLinkManager, issueLinkService, issueLinkTypeManager,
                                issueService, permissionManager);
                final List<ViolationMessage> issueLinkViolations =
                        issueLinkHandler.syncIssueLinks(syncIssueLinksRequest);
                retVal.addAll(issueLinkViolations);
            }

            // All collected parameters are validated first and applied in one update. Validation
            // or update errors are turned into violation messages, and the loop goes on to the
            // next link.
            IssueService.UpdateValidationResult validationResult =
                    issueService.validateUpdate(user, issueId, issueInputParameters);
            if (validationResult.isValid()) {
                IssueService.IssueResult updateResult = issueService.update(user, validationResult);
                if (!updateResult.isValid()) {
                    LOGGER.warn("Failed update issue %s of work item %s.", link.getExtensionLink(), workItem.getTitle());
                    retVal.addAll(JiraErrorCollectionUtil.handleValidationErrors(updateResult.getErrorCollection()));
                }
            } else {
                LOGGER.warn("Failed update issue %s of work item %s.", link.getExtensionLink(), workItem.getTitle());
                retVal.addAll(JiraErrorCollectionUtil.handleValidationErrors(validationResult.getErrorCollection()));
            }
        }

        // Any message, even a warning, counts as not fully successful for the summary log line.
        if (retVal.size() <= 0) {
            LOGGER.info("Successfully synced linked issues to JIRA.");
        } else {
            LOGGER.warn("Finished sync to JIRA with errors and/or warnings.");
        }

        // Callers receive null when nothing was reported and must check for it before reading the
        // list.
        return retVal.size() > 0 ? retVal : null;
    }

    /**
     * Filters the assignments for a solution based on the given work item and optional the stage (if not null).
     * 
     * @param solution
     *            solution to filter the assignments from
     * @param workItem
     *            work item for which matching assignments are retrieved
     * @param stage
     *            stage to filter the assignments by (may be null)
     * @return set of assignments that are matching for the solution, work item and stage, or null if there are none
     */
    private static Set<RestSchedulingAssignment> getFilteredAssignments(@Nullable final RestSchedulingSolution solution,
            final IWorkItem workItem, final IStage stage) {
        // Without a solution there are no assignments to filter, so null is returned at once.
        if (solution != null) {
            Set<RestSchedulingAssignment> assignments = Sets.newHashSet(solution.getAssignments());

            // determine stage skills if stage != null
            final Set<String> skillIds = new HashSet<String>();
            // A stage contributes its own synthetic skill ID plus the IDs of its skills. For
            // example, stage "s1" with skills "a" and "b" gives {"stageSkill-s1", "a", "b"}. An
            // assignment with skill "c" is then excluded.
            if (stage != null) {
                skillIds.add("stageSkill-" + stage.getId());

                for (final ISkill skill : stage.getSkills()) {
                    skillIds.add(skill.getId());
                }
            }

            // determine assignments that will be used to update the fields
            final Set<String> workItemIds = new HashSet<String>(getAllChildIds(workItem));
            // Sets.filter returns a live filtered view of the copied set. An empty skill set means
            // no stage was given and disables the skill test.
            Set<RestSchedulingAssignment> filteredAssignments =
                    Sets.filter(assignments, new Predicate<RestSchedulingAssignment>() {

                        @Override
                        public boolean apply(@Nullable RestSchedulingAssignment assignment) {
                            return assignment.isRelevantForWorkItem(workItemIds) && ((skillIds.size() <= 0)
                                    || (skillIds.contains(assignment.getSkillId())));
                        }

                    });

            // An empty result is turned into null, so callers test for null rather than for
            // emptiness.
            if (filteredAssignments.size() <= 0) {
                filteredAssignments = null;
            }
            return filteredAssignments;
        }
        return null;
    }

    /**
     * Recursively collects the IDs of the given work item and all of its descendants.
     * @param workItem work item for which all transitive children IDs are retrieved
     * @return set of IDs of the work item and all its transitive children
     */
    private static Set<String> getAllChildIds(final IWorkItem workItem) {
        // Collects IDs depth-first and adds the item's own ID last. For example, A with children B
        // and C, where C has child D, yields {A, B, C, D}.
        final Set<String> ids = new HashSet<String>();
        if (workItem.getChildren().size() > 0) {
            for (final IWorkItem child : workItem.getChildren()) {
                ids.addAll(getAllChildIds(child));
            }
        }
        ids.add(workItem.getId());
        return ids;
    }

    private static IStage getStageFromLink(final String linkExtensionKey, final List<IStage> stages) {
        // Removes the prefix and trims to get the stage ID. Iterables.find with a null default
        // returns null when no stage in the list has that ID, and the caller turns that into
        // sync-stage-not-found.
        final String stageId = linkExtensionKey.replace("jira-issue-stage-", "").trim();

        final IStage stage = Iterables.find(stages, new Predicate<IStage>() {

            @Override
            public boolean apply(@Nullable IStage stage) {
                return (stage != null) && stageId.equals(stage.getId());
            }

        }, null);

        return stage;
    }

    /**
     * When any item in the subtree has original estimates, both ORIGINAL and CURRENT totals are
     * returned; otherwise only CURRENT. A non-null stage narrows both totals to that stage.
     */
    private Map<EstimateType, Double> computeEstimates(IWorkItem workItem, IStage stage, List<IStage> stages,
            Map<String, Double> stagePercentages) throws Exception {
        final Map<EstimateType, Double> retVal = Maps.newHashMap();

        LOGGER.info("Computing estimates...");
        if (hasOriginalEstimates(workItem)) {
            final Double remainingEstimate =
                    totalEstimateUtil.getTotalEstimate(workItem, EstimateType.CURRENT, stages, stagePercentages, stage);
            final Double originalEstimate =
                    totalEstimateUtil.getTotalEstimate(workItem, EstimateType.ORIGINAL, stages, stagePercentages, stage);

            retVal.put(EstimateType.ORIGINAL, originalEstimate);
            retVal.put(EstimateType.CURRENT, remainingEstimate);
        } else {
            final Double currentEstimate =
                    totalEstimateUtil.getTotalEstimate(workItem, EstimateType.CURRENT, stages, stagePercentages, stage);

            retVal.put(EstimateType.CURRENT, currentEstimate);
        }

        return retVal;
    }

    private static boolean hasOriginalEstimates(IWorkItem item) {
        // Searches the item and then its descendants depth-first and stops at the first match. A
        // null children list is treated as having no children.
        if (item.getHasOriginalEstimates()) {
            return true;
        }

        if (item.getChildren() != null) {
            for (IWorkItem child : item.getChildren()) {
                if (hasOriginalEstimates(child)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static void writeStoryPointsToIssueInputParameters(final Map<EstimateType, Double> updatedEstimates,
            IssueInputParameters issueInputParameters, Long storyPointsFieldId, Locale locale) {
        // estimate setting choosing
        final boolean hasCurrent = updatedEstimates.containsKey(EstimateType.CURRENT);
        final boolean hasOriginal = updatedEstimates.containsKey(EstimateType.ORIGINAL);

        Double storyPoints = null;
        // CURRENT is used whenever its key is present; ORIGINAL is used only when CURRENT is
        // absent. A null value under the chosen key leaves the field untouched and logs a warning.
        if (hasCurrent && hasOriginal) {
            storyPoints = updatedEstimates.get(EstimateType.CURRENT);
        } else if (hasCurrent) {
            storyPoints = updatedEstimates.get(EstimateType.CURRENT);
        } else if (hasOriginal) {
            storyPoints = updatedEstimates.get(EstimateType.ORIGINAL);
        }

        // set story points
        if (storyPoints != null) {
            // The number is formatted for the user's locale, because the custom field value is
            // passed as a string.
            final String formattedStoryPoints = FormattingUtils.formatStroyPoints(locale, storyPoints);
            LOGGER.info("Setting story points to %s.", storyPoints);
            issueInputParameters.addCustomFieldValue(storyPointsFieldId, formattedStoryPoints);
        } else {
            LOGGER.warn("No estimates set on this issue, story points are not updated.");
        }

    }

    private static void writeEstimatesToIssueInputParameters(Map<EstimateType, Double> updatedEstimates,
            IssueInputParameters issueInputParameters, String planningUnit, boolean timetrackingIsLegacyMode) {
        // determine which estimates are available
        final boolean hasCurrent = updatedEstimates.containsKey(EstimateType.CURRENT);
        final boolean hasOriginal = updatedEstimates.containsKey(EstimateType.ORIGINAL);

        // Outside legacy mode, the original and remaining estimates are set together. With both
        // totals present, original comes from ORIGINAL and remaining from CURRENT. Values are
        // converted from the planning unit by FormattingUtils.toJiraMinuteString.
        if (!timetrackingIsLegacyMode) {
            if (hasCurrent && hasOriginal) {
                issueInputParameters.setOriginalAndRemainingEstimate(FormattingUtils
                                .toJiraMinuteString(updatedEstimates.get(EstimateType.ORIGINAL), planningUnit),
                        FormattingUtils.toJiraMinuteString(updatedEstimates.get(EstimateType.CURRENT), planningUnit));
            } else if (hasCurrent) {
                // set current estimate as original estimate if we do not have an original estimate
                issueInputParameters.setOriginalAndRemainingEstimate(FormattingUtils
                                .toJiraMinuteString(updatedEstimates.get(EstimateType.CURRENT), planningUnit),
                        FormattingUtils.toJiraMinuteString(updatedEstimates.get(EstimateType.CURRENT), planningUnit));
            } else if (hasOriginal) {
                // 0 remaining if we only have the original estimate and no current estimate
                issueInputParameters.setOriginalAndRemainingEstimate(FormattingUtils
                        .toJiraMinuteString(updatedEstimates.get(EstimateType.ORIGINAL), planningUnit), "0m");
            }
        } else {
            // In legacy mode only the remaining estimate is written. CURRENT is used whenever
            // present, and when only ORIGINAL exists the remaining estimate becomes "0m".
            if (hasCurrent && hasOriginal) {
                issueInputParameters.setRemainingEstimate(FormattingUtils.toJiraMinuteString(
                        updatedEstimates.get(EstimateType.CURRENT), planningUnit));
            } else if (hasCurrent) {
                // use current estimate as remaining estimate
                issueInputParameters.setRemainingEstimate(FormattingUtils.toJiraMinuteString(
                        updatedEstimates.get(EstimateType.CURRENT), planningUnit));
            } else if (hasOriginal) {
                // 0 remaining if we only have the original estimate and no current estimate
                issueInputParameters.setRemainingEstimate("0m");
            }
        }
    }

}
