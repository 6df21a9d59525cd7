/*
 * Pushes a planned work item's data onto each JIRA issue linked to it. syncToExtention reads the
 * current JIRA user and instance settings (time tracking, time zone, date format, locale). It then
 * checks whether story points, time tracking and issue links can be written, and returns early
 * when the only thing configured to sync is one that cannot be. For each linked issue it picks the
 * relevant scheduling assignments and builds one IssueInputParameters with fix versions,
 * estimates, due date, assignee, summary and description as the configuration asks. Issue links go
 * through a separate handler, and the update is then validated and applied. Problems are collected
 * as ViolationMessage entries rather than thrown, and the method returns null when there were
 * none.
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
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.extensions.workitems.SyncRequest;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingAssignment;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.jira.common.components.extension.JiraUserManagementExtension;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

public class IssueSyncronizationRequestHandler
{
    /**
     * Shared by all instances; the static helpers at the bottom of the class log through it too.
     */
    private static final Log LOGGER = Log.with(IssueSyncronizationRequestHandler.class);
    private final CustomFields customFields;
    private final LocaleManager localeManager;
    private final ApplicationProperties applicationProperties;
    private final JiraAuthenticationContext authenticationContext;
    private final IssueService issueService;
    private final VersionManager versionManager;
    private final PersistenceIndex persistenceIndex;
    private final PortfolioResourcePersistence resourcePersistence;
    private final PermissionManager permissionManager;
    private final IssueLinkManager issueLinkManager;
    private final IssueLinkService issueLinkService;
    private final IssueLinkTypeManager issueLinkTypeManager;
    /**
     * Built in the constructor rather than injected; it reads the stored links between work items
     * and JIRA issues.
     */
    private final JiraSyncUtil jiraSyncUtil;
    private final SyncVersionUtils syncVersionUtils;
    private final JiraUserManagementExtension jiraUserManagementExtension;

    /**
     * The extension link persistence is not kept as a field; it is only used to build
     * jiraSyncUtil.
     */
    public IssueSyncronizationRequestHandler(final CustomFields customFields, final LocaleManager localeManager, final ApplicationProperties applicationProperties, final JiraAuthenticationContext authenticationContext,
            final IssueService issueService, final VersionManager versionManager, final PermissionManager permissionManager, IssueLinkManager issueLinkManager, IssueLinkService issueLinkService,
            IssueLinkTypeManager issueLinkTypeManager, PersistenceIndex persistenceIndex, PortfolioResourcePersistence resourcePersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence,
            final JiraUserManagementExtension jiraUserManagementExtension)
    {
        this.customFields = customFields;
        this.localeManager = localeManager;
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.issueService = issueService;
        this.permissionManager = permissionManager;
        this.versionManager = versionManager;
        this.persistenceIndex = persistenceIndex;
        this.resourcePersistence = resourcePersistence;
        this.issueLinkManager = issueLinkManager;
        this.issueLinkService = issueLinkService;
        this.issueLinkTypeManager = issueLinkTypeManager;
        // Must be created before syncVersionUtils, which receives this same instance on the next
        // line.
        this.jiraSyncUtil = new JiraSyncUtil(extensionLinkPersistence);
        this.syncVersionUtils = new SyncVersionUtils(jiraSyncUtil);
        this.jiraUserManagementExtension = jiraUserManagementExtension;
    }

    /**
     * Returns the collected warnings and errors, or null when the sync finished without any. It
     * throws only when no JIRA user is logged in; failures on single issues are reported in the
     * list and the loop moves on to the next link.
     */
    public List<ViolationMessage> syncToExtention(SyncRequest request) throws Exception
    {
        // Every IssueService and permission call below runs as this user, so the sync cannot
        // proceed without one.
        ApplicationUser applicationUser = authenticationContext.getUser();
        if (applicationUser == null)
        {
            LOGGER.warn("Failed to retrieve JIRA user.");
            throw new Exception("Failed to retrieve JIRA user.");
        }
        // The directory user is what the IssueService calls take, while applicationUser is still
        // used for the locale, permission checks and issue link sync.
        User user = applicationUser.getDirectoryUser();
        LOGGER.info("Start syncing linked issues to JIRA...");
        List<ViolationMessage> retVal = Lists.newArrayList();

        // These instance settings are read once and reused for every linked issue in the loop.
        boolean timetrackingEnabled = TimeTracking.isEnabled(applicationProperties);
        boolean timetrackingIsLegacyMode = TimeTracking.isLegacyMode(applicationProperties);
        TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone(applicationProperties);
        Locale locale = localeManager.getLocaleFor(applicationUser);

        // The due date is handed to JIRA as text in this format, so it has to match the format
        // JIRA expects for the user's locale.
        SimpleDateFormat dateFormat = FormattingUtils.getDateFormat(applicationProperties, locale);
        WorkItemSyncConfiguration config = request.getConfig();
        IWorkItem workItem = request.getWorkItem();
        LOGGER.info("JIRA_DATE_PICKER_JAVA_FORMAT=%s, localized=%s", dateFormat.toPattern(), dateFormat.toLocalizedPattern());
        LOGGER.info("JIRA_LF_DATE_DMY=%s", new SimpleDateFormat(JiraPropertyUtil.getValueOrDefault(applicationProperties, "jira.lf.date.dmy")).toPattern());
        LOGGER.info("JIRA default timezone=%s", jiraTimeZone.toString());

        // Stays empty unless the story points field is restricted to certain issue types and
        // estimates are synced; the per-issue check later accepts an issue when the field is
        // global or its type id is in this set.
        Set<String> storyPointsEnabledIssueTypeIds = Sets.newHashSet();
        CustomField storyPointsField = null;
        // The planning unit arrives as a string and is compared with the story points unit; any
        // other unit is treated as time based and needs JIRA time tracking.
        if (PlanningUnit.STORY_POINTS.unit().equals(request.getPlanningUnit()))
        {
            storyPointsField = customFields.tryGetStoryPointsCustomField();

            if (storyPointsField == null)
            {
                retVal.add(new ViolationMessage.Impl("warning", "sync-story-points-field-missing"));
                LOGGER.warn("Cannot update story points, custom field is unavailable.");
                // A missing field only ends the sync early when estimates are the sole thing
                // configured to sync; otherwise the warning is kept and the other fields are still
                // written.
                if (SyncConfigUtils.syncOnlyEstimates(config))
                {
                    return retVal;
                }
            }
            else
            {
                // A global field applies to every issue type, so the associated issue types only
                // need looking up for a restricted field.
                if (config != null && config.isEstimateSynced() && !storyPointsField.isGlobal())
                {
                    storyPointsEnabledIssueTypeIds = customFields.getAssociatedIssueTypeIds(storyPointsField);
                }
            }
        }
        else
        {
            // Without time tracking no estimate can be written; the warning is added once here,
            // and the per-issue estimate step then skips silently.
            if (!timetrackingEnabled)
            {
                LOGGER.warn("Cannot update estimates to JIRA; time tracking is disabled.");
                retVal.add(new ViolationMessage.Impl("warning", "sync-time-tracking-disabled"));
                if (SyncConfigUtils.syncOnlyEstimates(config))
                {
                    return retVal;
                }
            }

            // Legacy mode is only logged here; the flag is passed on to the estimate writer, which
            // decides how to set the values.
            if (timetrackingIsLegacyMode)
            {
                LOGGER.info("JIRA time tracking is set to legacy mode.");
            }
        }

        // Stays false unless the configured link type exists and linking is enabled in JIRA; it
        // gates link sync for every issue in the loop.
        boolean canIssueLinksBeSynced = false;
        if (config.areIssueLinksSynced())
        {

            try
            {
                // The returned link type is not used; the call only serves to raise
                // InvalidIssueLinkTypeException for an unknown type id.
                IssueLinkUtils.getIssueLinkType(issueLinkTypeManager, config.getIssueLinkTypeId());
                canIssueLinksBeSynced = issueLinkManager.isLinkingEnabled();
                if (!canIssueLinksBeSynced)
                {
                    retVal.add(new ViolationMessage.Impl("error", "jira-issue-linking-disabled"));
                }
            }
            catch (InvalidIssueLinkTypeException e)
            {
                retVal.add(new ViolationMessage.Impl("error", "jira-issue-linking-invalid-type"));
            }

            // Returns only when links cannot be synced and links are the only thing configured to
            // sync.
            if (!canIssueLinksBeSynced && SyncConfigUtils.syncOnlyIssueLinks(config))
            {
                return retVal;
            }
        }

        // Assignments across all stages of the work item; inside the loop both are recomputed for
        // each link before use.
        Set<RestSchedulingAssignment> filteredAssignments = AssignmentUtils.getFilteredAssignments(request.getSolution(), workItem, Optional.<IStage> absent());
        Set<String> assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
        // The stored links from this work item to JIRA issues; one work item can have several,
        // including stage-specific ones.
        List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(workItem.getId());
        // No linked issue means nothing can be updated, so a single warning is returned.
        if (links.size() <= 0)
        {
            LOGGER.warn("There are no issues linked to %s; cannot update issue.", workItem.getTitle());
            retVal.add(new ViolationMessage.Impl("warning", "sync-issue-not-found"));
            return retVal;
        }
        else
        {
            for (IExtensionLink link : links)
            {
                LOGGER.info("Syncing issue %s of work item %s...", link.getExtensionLink(), workItem.getTitle());

                // Absent means the assignments of every stage count, which is the case for links
                // that are not stage-specific.
                Optional<IStage> stage = Optional.<IStage> absent();
                // stage-specific issue links only consider the assignments of that stage
                if (link.getExtensionKey().startsWith("jira-issue-stage-"))
                {
                    // Looks up the stage this link belongs to among the stages sent with the
                    // request.
                    stage = LinkUtils.getStageFromLink(link, request.getStages());
                    // The violation carries the issue key so the caller can tell which link
                    // failed; the loop continues with the remaining links.
                    if (stage == null)
                    {
                        ViolationMessage msg = new ViolationMessage.Impl("raw", "sync-stage-not-found", link.getExtensionLink());
                        retVal.add(msg);
                        LOGGER.warn("Stage for issue %s of work item %s not found.", link.getExtensionLink(), workItem.getTitle());
                        continue;
                    }
                    // Narrows assignments and resources to this stage, so due date and assignee
                    // reflect only that stage's work.
                    filteredAssignments = AssignmentUtils.getFilteredAssignments(request.getSolution(), workItem, stage);
                    assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
                }
                else
                {
                    // The stage is absent here, so the whole work item's assignments are used.
                    filteredAssignments = AssignmentUtils.getFilteredAssignments(request.getSolution(), workItem, stage);
                    assignedResources = AssignmentUtils.getAssignedResources(filteredAssignments);
                }

                // The link value is used as the issue key for the lookup.
                IssueService.IssueResult issueResult = issueService.getIssue(user, link.getExtensionLink());
                MutableIssue issue = issueResult.getIssue();
                // An update is only attempted for an issue that was found and whose lookup had no
                // errors; otherwise the else branch reports it.
                if (issue != null && issueResult.isValid())
                {
                    Long issueId = issue.getId();
                    // One parameter set per issue collects every field change, so all of them go
                    // to JIRA in a single validate and update.
                    IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
                    // Skipping the screen check lets fields be set even when they are not on the
                    // issue's edit screen.
                    issueInputParameters.setSkipScreenCheck(true);
                    // Fields not set below keep their current values on the issue, so the update
                    // only touches what the configuration asks for.
                    issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(true, true);

                    if (config.isVersionSynced())
                    {
                        // 1) is the current user allowed to resolve the issue? (14 = resolve issue permission)
                        if (permissionManager.hasPermission(14, issue, applicationUser))
                        {
                            // 2) sync the fix versions; they need to be mapped first

                            Set<String> releaseIds = SyncVersionUtils.getTransitiveReleaseIds(workItem, request.getSolution());

                            // Release ids are collected transitively from the work item and the
                            // solution; none means no fix version can be derived.
                            if (!releaseIds.isEmpty())
                            {
                                // Maps the releases to version ids of the issue's own project;
                                // mapping problems may be added to retVal directly.
                                Set<Long> fixVersionIds = syncVersionUtils.getFixVersionIdsInIssueProject(versionManager, issue.getProjectObject().getId(), releaseIds, retVal);

                                // Destructive mode replaces the fix versions outright. For
                                // example, an issue with versions {10, 11} and mapped versions
                                // {12} ends with {12}; non-destructive mode gives {10, 11, 12}.
                                if (config.syncVersionsDestructively())
                                {
                                    issueInputParameters.setFixVersionIds(fixVersionIds.toArray(new Long[fixVersionIds.size()]));
                                    // In destructive mode an empty mapping still sets an empty
                                    // list, clearing the issue's fix versions, and a warning is
                                    // added.
                                    if (fixVersionIds.isEmpty())
                                    {
                                        LOGGER.warn("There are no version links to the issue's project for the releases set on this work item.");
                                        retVal.add(new ViolationMessage.Impl("warning", "sync-no-versions-linked-to-issue-project", link.getExtensionLink()));
                                    }
                                }
                                else if (!fixVersionIds.isEmpty())
                                {
                                    // Union of the issue's existing fix versions and the mapped
                                    // ones, so nothing already set is removed.
                                    Set<Long> alreadySetFixVersions = SyncVersionUtils.getSetFixVersionsForIssue(issue);
                                    alreadySetFixVersions.addAll(fixVersionIds);
                                    issueInputParameters.setFixVersionIds(alreadySetFixVersions.toArray(new Long[alreadySetFixVersions.size()]));
                                }
                                else
                                {
                                    // Non-destructive mode with nothing mapped leaves the fix
                                    // versions untouched and only warns.
                                    LOGGER.warn("There are no version links to the issue's project for the releases set on this work item.");
                                    retVal.add(new ViolationMessage.Impl("warning", "sync-no-versions-linked-to-issue-project", link.getExtensionLink()));
                                }
                            }
                            else
                            {
                                retVal.add(new ViolationMessage.Impl("warning", "sync-no-release-for-item"));
                            }
                        }
                        else
                        {
                            LOGGER.warn("User has no permission to resolve issues and can thus not update the fix version.");
                            retVal.add(new ViolationMessage.Impl("warning", "sync-no-set-version-permission"));
                        }
                    }

                    if (config.isEstimateSynced())
                    {
                        // The estimate helper is built for each issue from the persistence bean
                        // taken from the context.
                        EstimateUtil estimateUtil = new EstimateUtil(persistenceIndex.<PortfolioEstimatePersistence> getBeanFromContext(PortfolioEstimatePersistence.class));
                        if (PlanningUnit.STORY_POINTS.unit().equals(request.getPlanningUnit()))
                        {
                            if (storyPointsField != null)
                            {
                                // Checked per issue because a restricted field may be enabled for
                                // some linked issues' types and not others.
                                if (storyPointsField.isGlobal() || storyPointsEnabledIssueTypeIds.contains(issue.getIssueTypeObject().getId()))
                                {
                                    // Estimates are computed for the link's stage (absent for
                                    // whole-item links), using the request's stages and stage
                                    // percentages.
                                    Map<EstimateUtil.EstimateType, Double> updatedEstimates = estimateUtil.computeEstimates(workItem, stage, request.getStages(), request.getStagePercentages(), true);
                                    writeStoryPointsToIssueInputParameters(updatedEstimates, issueInputParameters, storyPointsField.getIdAsLong(), locale);
                                }
                                else
                                {
                                    LOGGER.warn("Estimates cannot be updated; story points are not enabled for this issue type.");
                                    retVal.add(new ViolationMessage.Impl("warning", "sync-story-points-not-enabled"));
                                }
                            }
                        }
                        else
                        {
                            // When time tracking is off the estimates are skipped here without
                            // another message; the warning was already added before the loop.
                            if (timetrackingEnabled)
                            {
                                Map<EstimateUtil.EstimateType, Double> updatedEstimates = estimateUtil.computeEstimates(workItem, stage, request.getStages(), request.getStagePercentages(),
                                        true);
                                writeEstimatesToIssueInputParameters(updatedEstimates, issueInputParameters, request.getPlanningUnit(), request.getHoursPerDay(),
                                        timetrackingIsLegacyMode);
                            }
                        }
                    }

                    // The due date is the end of the latest relevant assignment, converted for the
                    // JIRA time zone.
                    if (config.isDueDateSynced())
                    {
                        LOGGER.info("Trying to sync due date...");
                        if (filteredAssignments != null)
                        {
                            // Picks the assignment with the largest end time; for ends 1000 and
                            // 5000 the one ending at 5000 wins.
                            RestSchedulingAssignment lastAssignment = ORDER_BY_ENDDATE.max(filteredAssignments);
                            DateTime updatedDueDate = new DateTime(lastAssignment.getEnd());
                            LOGGER.info("Raw due date (no timezone conversion)=%s", updatedDueDate.toString());
                            // The offset of the JIRA default time zone is taken off before
                            // formatting, so the date JIRA parses falls on the intended day.
                            Date timeZonedDueDate = JiraTimeZoneUtil.removeTimeZoneOffset(updatedDueDate.toDate(), jiraTimeZone);
                            LOGGER.info("Setting due date to %s...", dateFormat.format(timeZonedDueDate));
                            issueInputParameters.setDueDate(dateFormat.format(timeZonedDueDate));
                        }
                        else if (request.getSolution() != null)
                        {
                            retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-item-not-scheduled"));
                            LOGGER.warn("Work item %s not scheduled; due date could not be updated.", workItem.getTitle());
                        }
                        else
                        {
                            LOGGER.warn("No assignments found for work item %s and no solution is present; due date could not be updated.", workItem.getTitle());
                        }
                    }

                    if (config.isAssigneeSynced())
                    {
                        // Checks the work item against the resources assigned in the relevant
                        // assignments.
                        if (AssignmentUtils.noResourceAssigned(workItem, assignedResources))
                        {
                            retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-no-users-assigned"));
                            LOGGER.warn("User for item %s was not synced; there are no users assigned to this issue.", workItem.getTitle());
                        }
                        else
                        {
                            // Yields null when no single JIRA user name can be resolved for the
                            // assigned resources, which leads to the warning below.
                            String externalUserId = AssignmentUtils.getExternalUserName(workItem, assignedResources, resourcePersistence, jiraUserManagementExtension);
                            if (externalUserId != null)
                            {
                                issueInputParameters.setAssigneeId(externalUserId);
                            }
                            else
                            {
                                retVal.add(new ViolationMessage.Impl("warning", "sync-estimates-user-not-synced"));
                                LOGGER.warn("User for item %s was not synced; there are either more than one assignees or the assignee is no JIRA user.", workItem.getTitle());
                            }
                        }
                    }
                    
                    if (config.isSummarySynced())
                    {
                        // The title depends on the link, so a stage-specific issue can get a
                        // different summary from the work item's main issue.
                        String title = JiraSyncUtil.getIssueTitleForLink(workItem, link, persistenceIndex.<PortfolioStagePersistence> getBeanFromContext(PortfolioStagePersistence.class));
                        issueInputParameters.setSummary(title);
                        
                        // When an epic label field exists, the same title is also written there.
                        CustomField epicTitleField = customFields.tryGetEpicLabelField();
                        if (epicTitleField != null) {
                            issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), title);
                        }
                    }

                    if (config.isDescriptionSynced())
                    {
                        issueInputParameters.setDescription(workItem.getDetails());
                    }

                    // Both the configuration and the earlier link check must allow it; the link
                    // changes are made by their own handler, separately from the field update
                    // below.
                    if (config.areIssueLinksSynced() && canIssueLinksBeSynced)
                    {
                        SyncIssueLinksRequest syncIssueLinksRequest = new SyncIssueLinksRequest(issue, applicationUser, config.getIssueLinkTypeId(),
                                request.getInwardDependencyIssueKeys(), request.getOutwardDependencyIssueKeys(), config.syncIssueLinksDesctructively());
                        SyncIssueLinksRequestHandler issueLinkHandler = new SyncIssueLinksRequestHandler(issueLinkManager, issueLinkService, issueLinkTypeManager, issueService,
                                permissionManager);

                        // Link violations are appended whatever happens to the field update that
                        // follows.
                        List<ViolationMessage> issueLinkViolations = issueLinkHandler.syncIssueLinks(syncIssueLinksRequest);
                        retVal.addAll(issueLinkViolations);
                    }

                    // Validation runs first, and update is only called with a valid result; errors
                    // from either step are turned into violations.
                    IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(user, issueId, issueInputParameters);
                    if (validationResult.isValid())
                    {
                        IssueService.IssueResult updateResult = issueService.update(user, validationResult);
                        if (!updateResult.isValid())
                        {
                            LOGGER.warn("Failed update issue %s of work item %s.", link.getExtensionLink(), workItem.getTitle());
                            retVal.addAll(JiraErrorCollectionUtil.handleValidationErrors(updateResult.getErrorCollection()));
                        }
                    }
                    else
                    {
                        LOGGER.warn("Failed update issue %s of work item %s.", link.getExtensionLink(), workItem.getTitle());
                        retVal.addAll(JiraErrorCollectionUtil.handleValidationErrors(validationResult.getErrorCollection()));
                    }
                }
                else
                {
                    LOGGER.warn("Issue %s linked to work item %s not found.", link.getExtensionLink(), workItem.getTitle());
                    // Errors reported by JIRA for the lookup are passed on; without any, a generic
                    // not-found warning is used.
                    if (issueResult.getErrorCollection().hasAnyErrors())
                    {
                        retVal.addAll(JiraErrorCollectionUtil.handleValidationErrors(issueResult.getErrorCollection()));
                    }
                    else
                    {
                        retVal.add(new ViolationMessage.Impl("warning", "sync-issue-not-found"));
                    }
                }

            }
        }
        // An empty list is logged as full success; any entry, warning or error, counts as
        // finishing with problems.
        if (retVal.size() <= 0)
        {
            LOGGER.info("Successfully synced linked issues to JIRA.");
        }
        else
        {
            LOGGER.warn("Finished sync to JIRA with errors and/or warnings.");
        }
        // Callers get null rather than an empty list when nothing was reported.
        return retVal.size() > 0 ? retVal : null;
    }

    /**
     * Writes one story point value: CURRENT is used when present, otherwise ORIGINAL. For example
     * {CURRENT: 0} writes an empty value, {CURRENT: 0, ORIGINAL: 5} writes 0, and {ORIGINAL: 3}
     * writes 3, each formatted for the locale.
     */
    private static void writeStoryPointsToIssueInputParameters(Map<EstimateUtil.EstimateType, Double> updatedEstimates, IssueInputParameters issueInputParameters, Long storyPointsFieldId, Locale locale)
    {
        boolean hasCurrent = updatedEstimates.containsKey(EstimateUtil.EstimateType.CURRENT);
        boolean hasOriginal = updatedEstimates.containsKey(EstimateUtil.EstimateType.ORIGINAL);

        Double storyPoints = null;

        // Both this branch and the next pick CURRENT, so ORIGINAL is used only when CURRENT is
        // missing.
        if (hasCurrent && hasOriginal)
        {
            storyPoints = updatedEstimates.get(EstimateUtil.EstimateType.CURRENT);
        }
        else if (hasCurrent)
        {
            storyPoints = updatedEstimates.get(EstimateUtil.EstimateType.CURRENT);
        }
        else if (hasOriginal)
        {
            storyPoints = updatedEstimates.get(EstimateUtil.EstimateType.ORIGINAL);
        }

        if (storyPoints != null)
        {
            // A zero with no original estimate becomes an empty string, which clears the field
            // instead of setting 0.
            String formattedStoryPoints = (storyPoints == 0d && !hasOriginal) ? "" : FormattingUtils.formatStoryPoints(locale, storyPoints);

            LOGGER.info("Setting story points to '%s'.", storyPoints);
            issueInputParameters.addCustomFieldValue(storyPointsFieldId, formattedStoryPoints);
        }
        else
        {
            // When neither estimate type is present the field is left as it is.
            LOGGER.warn("No estimates set on this issue, story points are not updated.");
        }
    }

    /**
     * Orders assignments by end time as long values; the due date step uses its max to find the
     * latest end.
     */
    private static Ordering<RestSchedulingAssignment> ORDER_BY_ENDDATE = new Ordering<RestSchedulingAssignment>()
    {
        @Override
        public int compare(@Nullable RestSchedulingAssignment assignment1, @Nullable RestSchedulingAssignment assignment2)
        {
            return new Long(assignment1.getEnd()).compareTo(assignment2.getEnd());
        }
    };

    /**
     * Turns the map entries into Optionals, absent when a type is missing, and hands them with the
     * planning unit, hours per day and legacy flag to EstimateSyncUtils, which sets the time
     * tracking values.
     */
    private static void writeEstimatesToIssueInputParameters(final Map<EstimateUtil.EstimateType, Double> updatedEstimates, IssueInputParameters issueInputParameters, final String planningUnit,
            final Double hoursPerDay, boolean timetrackingIsLegacyMode)
    {
        boolean hasCurrent = updatedEstimates.containsKey(EstimateUtil.EstimateType.CURRENT);
        boolean hasOriginal = updatedEstimates.containsKey(EstimateUtil.EstimateType.ORIGINAL);
        Optional<Double> current = (hasCurrent) ? Optional.of(updatedEstimates.get(EstimateUtil.EstimateType.CURRENT)) : Optional.<Double> absent();
        Optional<Double> original = (hasOriginal) ? Optional.of(updatedEstimates.get(EstimateUtil.EstimateType.ORIGINAL)) : Optional.<Double> absent();

        EstimateSyncUtils.setEstimatesOnJiraIssue(issueInputParameters, current, original, planningUnit, hoursPerDay, timetrackingIsLegacyMode, true);
    }
}
