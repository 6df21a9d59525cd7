/*
 * Pushes a planned work item's results onto each JIRA issue linked to it. syncToExtention is the
 * entry point. It first checks the logged-in user and whether estimates can be written, through a
 * story points field or time tracking. Then, for each link, it resolves an optional stage, narrows
 * the plan's scheduling assignments and resources to that stage, and fills one
 * IssueInputParameters with fix versions, estimates, due date, assignee, summary and description
 * as the configuration asks, before validating and updating the issue. Problems are collected as
 * ViolationMessages instead of thrown, except when no user is logged in. The static helpers hold
 * no state, and the instance shares only the injected JIRA services plus a JiraSyncUtil and
 * SyncVersionUtils built in the constructor.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;
import com.alnono.roadmap.common.utils.estimate.TotalEstimateUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances keep no per-sync state in fields, so each call of syncToExtention builds its own date
 * format, assignment sets and parameter objects.
 */
public class IssueSyncronizationRequestHandler {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(IssueSyncronizationRequestHandler.class);
	private final LocaleManager localeManager;
	private final ApplicationProperties applicationProperties;
	private final JiraAuthenticationContext authenticationContext;
	private final IssueService issueService;
	private final VersionManager versionManager;
	/**
	 * Used only to build issue titles when the summary is synced.
	 */
	private final PortfolioStagePersistence stagePersistence;
    /**
     * Looked up when an assignee is resolved, to reach the resource's person and its external id.
     */
    private final PortfolioResourcePersistence resourcePersistence;
	private final PermissionManager permissionManager;
	/**
	 * Computes estimate totals over a work item tree, optionally narrowed to one stage; created
	 * here rather than injected.
	 */
	private final TotalEstimateUtil totalEstimateUtil;

	/**
	 * Wraps the persistence index; it supplies the issue links of a work item and is shared with
	 * syncVersionUtils.
	 */
	private final JiraSyncUtil jiraSyncUtil;

    private final SyncVersionUtils syncVersionUtils;

    // Helper for comparison of assignments with respect to end date
    private static Ordering<ISchedulingAssignment> ORDER_BY_ENDDATE = new Ordering<ISchedulingAssignment>() {
        @Override
        public int compare(@Nullable ISchedulingAssignment left,
                @Nullable ISchedulingAssignment right) {
            // Orders assignments by the end of their work interval, so max returns the assignment
            // that finishes last; the due date is taken from it.
            return left.getWorkInterval().getEnd()
                    .compareTo(right.getWorkInterval().getEnd());
        }
    };

	/**
	 * Stores the JIRA services and persistence helpers, then builds the local utilities so that
	 * syncVersionUtils and this class read links through the same JiraSyncUtil instance.
	 */
	public IssueSyncronizationRequestHandler(
			PersistenceIndex persistenceIndex, LocaleManager localeManager,
			ApplicationProperties applicationProperties,
			JiraAuthenticationContext authenticationContext,
			IssueService issueService, VersionManager versionManager,
			PermissionManager permissionManager,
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

		this.totalEstimateUtil = new TotalEstimateUtil();
		this.jiraSyncUtil = new JiraSyncUtil(persistenceIndex);
        // Created after jiraSyncUtil because it is handed that instance.
        this.syncVersionUtils = new SyncVersionUtils(jiraSyncUtil);
    }

    /**
     * Returns the collected warnings and errors, or null when there are none, so callers must
     * treat null as success. Throws when no user is logged in; failures from estimate computation
     * or resource lookup also propagate as exceptions and stop the remaining links.
     */
    public List<ViolationMessage> syncToExtention(IWorkItem workItem,
            WorkItemSyncConfiguration config, String planningUnit,
            List<IStage> stages, Map<String, Double> stagePercentages,
            @Nullable IPlanSolution solution) throws Exception {
        // The issue lookup, permission check and update all act as this user, so nothing can
        // proceed without one.
        ApplicationUser applicationUser = authenticationContext.getUser();

        if (applicationUser == null) {
			LOGGER.warn("Failed to retrieve JIRA user.");
			throw new Exception("Failed to retrieve JIRA user.");
		}
        // The IssueService calls below take the directory user, while the permission and locale
        // calls take the application user.
        User user = applicationUser.getDirectoryUser();
		LOGGER.info("Start syncing linked issues to JIRA...");

		List<ViolationMessage> retVal = Lists.newArrayList();

		// Both time tracking flags are read once and reused for every linked issue.
		boolean timetrackingEnabled = TimeTracking
				.isEnabled(applicationProperties);
		boolean timetrackingIsLegacyMode = TimeTracking
				.isLegacyMode(applicationProperties);

		TimeZone jiraTimeZone = JiraTimeZoneUtil
				.getJiraDefaultTimeZone(applicationProperties);
		// The locale may be null; getDateFormat then falls back to the default locale.
		Locale locale = localeManager.getLocaleFor(applicationUser);
		SimpleDateFormat dateFormat = getDateFormat(applicationProperties,
				locale);

        LOGGER.info("JIRA_DATE_PICKER_JAVA_FORMAT={}, localized={}", dateFormat.toPattern(), dateFormat.toLocalizedPattern());
		LOGGER.info("JIRA_LF_DATE_DMY={}", new SimpleDateFormat(
				JiraPropertyUtil
						.getValueOrDefault(applicationProperties,
								"jira.lf.date.dmy")).toPattern());
		LOGGER.info("JIRA default timezone={}", jiraTimeZone.toString());

		// Stays null when the planning unit is not story points or the field does not exist, and
		// the estimate step later writes no story points in either case.
		CustomField storyPointsField = null;
		// Only filled for a non-global story points field; an empty set with a global field is
		// never consulted.
		Set<String> storyPointsEnabledIssueTypeIds = Sets.newHashSet();
		if (PlanningUnit.STORY_POINTS.unit().equals(planningUnit)) {
			storyPointsField = CustomFields.tryGetStoryPointsCustomField();
			if (storyPointsField == null) {
				// With the field missing, estimates cannot be written for any issue, so a single
				// warning is added here instead of one per link.
				retVal.add(new ViolationMessage.Impl("warning",
						"sync-story-points-field-missing"));

				LOGGER.warn("Cannot update story points, custom field is unavailable.");

				// when only estimates are to be synced, fail sync now
                if (syncOnlyEstimates(config)) {
					// Returns the list holding just this warning, because no other field would be
					// written.
					return retVal;
				}
			} else {
				// when the custom SP field is not a global setting,
                // load issue types that are associated with the SP field
				if (config != null && config.isEstimateSynced()
						&& !storyPointsField.isGlobal()) {
					// For a field tied to specific issue types, only issues whose type id is in
					// this set receive story points, and the set is loaded only when estimates are
					// synced.
					storyPointsEnabledIssueTypeIds = CustomFields
							.getAssociatedIssueTypeIds(storyPointsField);
				}
			}

		} else {
			// Without time tracking, estimates in hours or days have nowhere to go; the sync still
			// continues when other fields are configured.
			if (!timetrackingEnabled) {
				LOGGER.warn("Cannot update estimates to JIRA; time tracking is disabled.");
				retVal.add(new ViolationMessage.Impl("warning",
						"sync-time-tracking-disabled"));

				// when only estimates are to be synced, fail sync now
                if (syncOnlyEstimates(config)) {
					return retVal;
				}
			}

			if (timetrackingIsLegacyMode) {
				LOGGER.info("JIRA time tracking is set to legacy mode.");
			}
		}

        // Computed for the whole item; it is recomputed for each link inside the loop before use.
        Set<ISchedulingAssignment> filteredAssignments = getFilteredAssignments(solution, workItem, null);

		Set<String> assignedResources = getAssignedResources(filteredAssignments);

		// Each link stands for one JIRA issue; a link whose extension key starts with
		// "jira-issue-stage-" belongs to a single stage of the item.
		List<IExtensionLink> links = jiraSyncUtil.getIssueLinks(workItem
				.getId());
		// Without linked issues there is nothing to update, so the call ends with one warning.
		if (links.size() <= 0) {
			LOGGER.warn("There are no issues linked to {}; cannot update issue.",
					workItem.getTitle());
			retVal.add(new ViolationMessage.Impl("warning",
					"sync-issue-not-found"));

			return retVal;
		}

		for (IExtensionLink link : links) {
			LOGGER.info("Syncing issue {} of work item {}...",
					link.getExtensionLink(), workItem.getTitle());

			IStage stage = null;
			// For example, the key "jira-issue-stage-42" selects the stage with id "42" from the
			// passed stages.
			if (link.getExtensionKey().startsWith("jira-issue-stage-")) {
                stage = getStageFromLink(link.getExtensionKey(), stages);

				if (stage == null) {
					retVal.add(new ViolationMessage.Impl("raw",
							"sync-stage-not-found", link.getExtensionLink()));

					LOGGER.warn("Stage for issue {} of work item {} not found.",
							link.getExtensionLink(), workItem.getTitle());

					// Only this link is skipped; the remaining links are still synced.
					continue;
				}
			}
            // A stage link narrows the assignments and resources to that stage; a link without a
            // stage takes the whole item.
            filteredAssignments = getFilteredAssignments(solution, workItem, stage);
			assignedResources = getAssignedResources(filteredAssignments);

			// The issue is looked up by the link's extension link value, as the directory user.
			IssueService.IssueResult issueResult = issueService.getIssue(user,
					link.getExtensionLink());
            MutableIssue issue = issueResult.getIssue();

			// The issue is null when the lookup fails, for example when it was deleted or the user
			// cannot see it.
			if (issue == null) {
				LOGGER.warn("Issue {} linked to work item {} not found.",
						link.getExtensionLink(), workItem.getTitle());
				retVal.add(new ViolationMessage.Impl("warning",
						"sync-issue-not-found"));

				continue;
			}

			// Fix versions, estimates, due date, assignee, summary,
			// description
			Long issueId = issue.getId();
			// A fresh parameter object per issue keeps values set for one link from leaking into
			// the next.
			IssueInputParameters issueInputParameters = issueService
					.newIssueInputParameters();

			// Skip screen check here
			issueInputParameters.setSkipScreenCheck(true);
			// Both flags set to true keep the issue's current values for every field not set
			// below, so a disabled sync option leaves that field untouched.
			issueInputParameters.setRetainExistingValuesWhenParameterNotProvided(
					true, true);

			if (config.isVersionSynced()) {
                /* Try updating fix versions */
				// 14 is the "resolve issues" permission
				if (permissionManager.hasPermission(
						14, issue,
                        applicationUser)) {
                    // The release ids come from the work item and the solution; when there are
                    // none, only a no-release warning is added.
                    Set<String> releaseIds = SyncVersionUtils.getTransitiveReleaseIds(workItem, solution);
					if (!releaseIds.isEmpty()) {
                        // Maps the releases to version ids in the issue's own project; the helper
                        // may add its own messages to retVal.
                        Set<Long> fixVersionIds = syncVersionUtils.getFixVersionIdsInIssueProject(versionManager,
                                applicationUser, issue.getProjectId(), releaseIds, retVal);
						// The destructive mode passes exactly the found versions, even an empty
						// set, instead of merging them with the issue's current fix versions.
						if (config.syncVersionsDestructively()) {
							// set those fix versions to the issue
							issueInputParameters.setFixVersionIds(fixVersionIds
							        .toArray(new Long[fixVersionIds.size()]));

                            if (fixVersionIds.isEmpty()) {
								// no version found for this project
								LOGGER.warn("There are no version links to the issue's project for the releases set on this work item.");
								retVal.add(new ViolationMessage.Impl("warning",
										"sync-no-versions-linked-to-issue-project",
										link.getExtensionLink()));
							}
						} else {
							// The non-destructive mode merges the new versions with those already
							// on the issue; with none found, no fix versions are passed and the
							// existing ones are retained.
							if (!fixVersionIds.isEmpty()) {
								// keep the ones that were set and add the new one
                                Set<Long> alreadySetFixVersions = SyncVersionUtils
										.getSetFixVersionsForIssue(issue);
								alreadySetFixVersions.addAll(fixVersionIds);

								issueInputParameters
										.setFixVersionIds(alreadySetFixVersions
												.toArray(new Long[alreadySetFixVersions
												        .size()]));
							} else {
								// no version found for this project
								LOGGER.warn("There are no version links to the issue's project for the releases set on this work item.");
								retVal.add(new ViolationMessage.Impl("warning",
										"sync-no-versions-linked-to-issue-project",
										link.getExtensionLink()));
							}
						}
					} else {
						retVal.add(new ViolationMessage.Impl("warning",
										"sync-no-release-for-item"));
					}
				} else {
					// add warning to set version (user is not permitted to set version)
					LOGGER.warn("User has no permission to resolve issues and can thus not update the fix version.");
					retVal.add(new ViolationMessage.Impl("warning",
							"sync-no-set-version-permission"));
				}
			}

			// Story point items write into the custom field, others into time tracking. When the
			// field is missing or time tracking is off, nothing is written here, because the
			// warning was already added before the loop.
			if (config.isEstimateSynced()) {
				// Try updating (remaining) time
				if (PlanningUnit.STORY_POINTS.unit().equals(planningUnit)) {
					// Try updating custom story points field
					if (storyPointsField != null) {
						// For example, with a non-global field tied to issue types {"1","3"}, an
						// issue of type "2" gets a warning and no story points.
						if (storyPointsField.isGlobal()
								|| storyPointsEnabledIssueTypeIds
										.contains(issue.getIssueTypeObject()
												.getId())) {
							// Estimates are computed per link with its stage, so a stage-linked
							// issue receives that stage's share rather than the whole item's.
							writeStoryPointsToIssueInputParameters(
                                    computeEstimates(workItem, planningUnit, stage, stages, stagePercentages),
                                    issueInputParameters, storyPointsField.getIdAsLong());
                        } else {
							// not a global story points field and wrong issue
							// type
							LOGGER.warn("Estimates cannot be updated; story points are not enabled for this issue type.");
							retVal.add(new ViolationMessage.Impl("warning",
									"sync-story-points-not-enabled"));
						}
					}
                } else if (timetrackingEnabled) {
					writeEstimatesToIssueInputParameters(
                            computeEstimates(workItem, planningUnit, stage, stages, stagePercentages),
                            issueInputParameters, timetrackingIsLegacyMode);
                }
            }

			if (config.isDueDateSynced()) {
				// Try setting due date
				LOGGER.info("Trying to sync due date...");

				// Null when there is no solution or no assignment matches the item's tree and the
				// stage's skills.
				if (filteredAssignments != null) {
					// sets due date to max end date of assignments
                    DateTime updatedDueDate = ORDER_BY_ENDDATE.max(filteredAssignments).getWorkInterval().getEnd();
					LOGGER.info("Raw due date (no timezone conversion)={}",
							updatedDueDate.toString());
					// The end time is shifted using the JIRA default time zone before it is
					// formatted with the date picker pattern that JIRA expects as input.
					Date timeZonedDueDate = JiraTimeZoneUtil
							.removeTimeZoneOffset(updatedDueDate.toDate(),
									jiraTimeZone);
					LOGGER.info("Setting due date to {}...",
							dateFormat.format(timeZonedDueDate));
					issueInputParameters.setDueDate(dateFormat
							.format(timeZonedDueDate));
                } else if (solution != null) {
                    // assignments are missing
                    retVal.add(new ViolationMessage.Impl("warning",
                            "sync-estimates-item-not-scheduled"));
                    LOGGER.warn("Work item {} not scheduled; due date could not be updated.",
                            workItem.getTitle());
				} else {
					LOGGER.warn("No assignments found for work item {} and no solution is present; due date could not be updated.",
                            workItem.getTitle());
				}
			}

			if (config.isAssigneeSynced()) {
				// Try setting assignee
				if (noResourceAssigned(workItem, assignedResources)) {
					retVal.add(new ViolationMessage.Impl("warning",
							"sync-estimates-no-users-assigned"));
					LOGGER.warn("User for item {} was not synced; there are no users assigned to this issue.",
                            workItem.getTitle());
                } else {
                    // Returns null when the choice is ambiguous, conflicts with the item's own
                    // resources, or the resource has no JIRA user.
                    String externalUserId = getExternalUserId(workItem,
                            assignedResources);

					if (externalUserId != null) {
						issueInputParameters.setAssigneeId(externalUserId);
					} else {
						retVal.add(new ViolationMessage.Impl("warning",
								"sync-estimates-user-not-synced"));
						LOGGER.warn("User for item {} was not synced; there are either more than one assignees or the assignee is no JIRA user.",
                                workItem.getTitle());
                    }
                }
            }

			if (config.isSummarySynced()) {
				// The title is built by JiraSyncUtil from the work item and this link.
				String newTitle = JiraSyncUtil.getIssueTitleForLink(workItem,
						link, stagePersistence);
				issueInputParameters.setSummary(newTitle);

				// When an epic label field exists, it receives the same title, so an epic's label
				// follows its summary.
				CustomField epicTitleField = CustomFields.tryGetEpicLabelField();
				if (epicTitleField != null) {
                    issueInputParameters.addCustomFieldValue(epicTitleField.getIdAsLong(), newTitle);
                }
            }

			if (config.isDescriptionSynced()) {
				// The description is replaced with the work item's details.
				issueInputParameters.setDescription(workItem.getDetails());
			}

			// Now build the update request
			IssueService.UpdateValidationResult validationResult = issueService
					.validateUpdate(user, issueId, issueInputParameters);

			// The update is sent only after validation passes. Errors from either step become
			// messages, and the loop then moves on to the next link.
			if (validationResult.isValid()) {
				// and update
				IssueService.IssueResult updateResult = issueService.update(user,
						validationResult);
				if (!updateResult.isValid()) {
					LOGGER.warn("Failed update issue {} of work item {}.",
							link.getExtensionLink(), workItem.getTitle());
					retVal.addAll(JiraSyncUtil.handleValidationErrors(updateResult.getErrorCollection()));
				}
			} else {
				LOGGER.warn("Failed update issue {} of work item {}.",
						link.getExtensionLink(), workItem.getTitle());
				retVal.addAll(JiraSyncUtil.handleValidationErrors(validationResult.getErrorCollection()));
			}
		}

		if (retVal.size() <= 0) {
			LOGGER.info("Successfully synced linked issues to JIRA.");
		} else {
			LOGGER.warn("Finished sync to JIRA with errors and/or warnings.");
		}

		// An empty list is turned into null here.
		return retVal.size() > 0 ? retVal : null;
    }

    /**
     * Filters scheduling assignments in context of work item and stage
     *
     * @param solution plan solution
     * @param workItem work item
     * @param stage    stage
     * @return filtered set of assignments, or null if there are none
     */
    private static Set<ISchedulingAssignment> getFilteredAssignments(@Nullable IPlanSolution solution, final IWorkItem workItem, final IStage stage) {
        // Without a solution there are no assignments to filter, so null is returned.
        if (solution != null) {
            Set<ISchedulingAssignment> assignments = solution.getSchedulingAssignments();

            // For a stage with id "s1" and skills "k1" and "k2", the set becomes
            // {"stageSkill-s1","k1","k2"}; the first entry matches assignments made to the stage
            // itself.
            final Set<String> skillIds = new HashSet<String>();
            if (stage != null) {
                skillIds.add("stageSkill-" + stage.getId());
                for (ISkill skill : stage.getSkills()) {
                    skillIds.add(skill.getId());
                }
            }

            // Assignments on any descendant count for the item, so the ids of the whole subtree
            // are collected.
            final Set<String> workItemIds = new HashSet<String>(getAllChildIds(workItem));

            // Sets.filter returns a live view over the solution's set; the predicate runs again on
            // every iteration or size call.
            Set<ISchedulingAssignment> filteredAssignments = Sets.filter(assignments, new Predicate<ISchedulingAssignment>() {
                @Override
                public boolean apply(@Nullable ISchedulingAssignment assignment) {
                    // With no stage the skill set is empty and any skill passes; otherwise the
                    // assignment's skill must be one of the stage's ids.
                    return workItemIds.contains(assignment.getWorkItemId()) && (skillIds.size() <= 0 || skillIds.contains(assignment.getSkillId()));
                }
            });

            // An empty result becomes null, so callers test for null rather than emptiness.
            return filteredAssignments.size() <= 0 ? null : filteredAssignments;
        } else {
            return null;
        }
    }

    /**
     * Recurses depth-first; a parent P with child C and grandchild G yields {P, C, G}.
     */
    private static Set<String> getAllChildIds(IWorkItem workItem) {
        Set<String> ids = new HashSet<String>();

        if (workItem.getChildren().size() > 0) {
            for (IWorkItem child : workItem.getChildren()) {
                ids.addAll(getAllChildIds(child));
            }
        }

        ids.add(workItem.getId());

        return ids;
    }

    /**
     * Returns null for a null or empty input, otherwise the distinct resource ids of the
     * assignments.
     */
    private static Set<String> getAssignedResources(
            Set<ISchedulingAssignment> assignments) {
        Set<String> retVal = null;

		if (assignments != null && assignments.iterator().hasNext()) {
            retVal = new HashSet<String>();
            Iterator<ISchedulingAssignment> iterator = assignments.iterator();
            while (iterator.hasNext()) {
                ISchedulingAssignment assignment = iterator.next();
                retVal.add(assignment.getResourceId());
            }
        }

		return retVal;
    }

	/**
	 * The pattern comes from the "jira.date.picker.java.format" property, or its default, and a
	 * new instance is made per sync because SimpleDateFormat is not thread-safe. Without a user
	 * locale, the JVM default locale applies.
	 */
	private static final SimpleDateFormat getDateFormat(
			ApplicationProperties applicationProperties, Locale locale) {
		SimpleDateFormat dateFormat;
		if (locale != null) {
			LOGGER.info("Successfully retrieved locale for user = {}",
					locale.toString());
			dateFormat = new SimpleDateFormat(
					JiraPropertyUtil.getValueOrDefault(applicationProperties,
							"jira.date.picker.java.format"), locale);
		} else {
			LOGGER.info("Could not get locale for active user, default locale will be used.");
			dateFormat = new SimpleDateFormat(
					JiraPropertyUtil.getValueOrDefault(applicationProperties,
							"jira.date.picker.java.format"));
		}
		return dateFormat;
	}

    /**
     * Strips the prefix and surrounding spaces to get the stage id. Iterables.find with a null
     * default returns null when no stage matches, and the caller checks for that.
     */
    private static IStage getStageFromLink(String linkExtensionKey, List<IStage> stages) {
        String stageId = linkExtensionKey.replace("jira-issue-stage-", "")
				.trim();

        IStage stage = Iterables.find(stages, new Predicate<IStage>() {

            @Override
            public boolean apply(@Nullable IStage stage) {
                // Null entries in the stage list are skipped rather than dereferenced.
                return stage != null && stageId.equals(stage.getId());
			}

        }, null);
        return stage;
    }

    /**
     * True when estimates are synced but neither the assignee nor the due date is; this drives the
     * early return when estimates cannot be written.
     */
    private static final boolean syncOnlyEstimates(
            WorkItemSyncConfiguration config) {
				return config.isEstimateSynced()
                        && !config.isAssigneeSynced()
                        && !config.isDueDateSynced();
	}

	/**
	 * Returns CURRENT always, and ORIGINAL as well when the item or any descendant has original
	 * estimates. Values are plain numbers for story points or minute strings such as "90m",
	 * narrowed to the stage when one is given.
	 */
	private Map<TotalEstimateUtil.EstimateType, String> computeEstimates(
            IWorkItem workItem, String planningUnit, IStage stage,
            List<IStage> stages, Map<String, Double> stagePercentages)
			throws Exception {

        Map<TotalEstimateUtil.EstimateType, String> retVal = Maps.newHashMap();

		LOGGER.info("Computing estimates, planning unit is {}", planningUnit);

		boolean useStoryPoints = PlanningUnit.STORY_POINTS.unit().equals(
				planningUnit);

		// Checked over the whole subtree, so a single child with an original estimate makes both
		// values be written.
		boolean hasOriginalEstimates = hasOriginalEstimates(workItem);
		if (hasOriginalEstimates) {

			Double remainingEstimate = totalEstimateUtil.getTotalEstimate(
                    workItem, TotalEstimateUtil.EstimateType.CURRENT, stages,
                    stagePercentages, stage);
			Double originalEstimate = totalEstimateUtil.getTotalEstimate(
                    workItem, TotalEstimateUtil.EstimateType.ORIGINAL, stages,
                    stagePercentages, stage);

			// Story points use Double.toString, so 5 points become "5.0".
			String originalEstimateString = useStoryPoints ? originalEstimate
                    .toString() : toJiraMinuteString(originalEstimate,
                    planningUnit);
			String remainingEstimateString = useStoryPoints ? remainingEstimate
                    .toString()
                    : toJiraMinuteString(remainingEstimate, planningUnit);

			LOGGER.info("Setting original estimate to {}",
					originalEstimateString);
			LOGGER.info("Setting remaining estimate to {}",
					remainingEstimateString);

            retVal.put(TotalEstimateUtil.EstimateType.ORIGINAL, originalEstimateString);
            retVal.put(TotalEstimateUtil.EstimateType.CURRENT, remainingEstimateString);
        } else {
			// Without original estimates only the current value is computed, and the writers below
			// decide how to fill the original.
			Double currentEstimate = totalEstimateUtil.getTotalEstimate(
                    workItem, TotalEstimateUtil.EstimateType.CURRENT, stages,
                    stagePercentages, stage);
			String currentEstimateString = useStoryPoints ? currentEstimate
                    .toString()
                    : toJiraMinuteString(currentEstimate, planningUnit);

			LOGGER.info("Setting original estimate to {}", currentEstimateString);

            retVal.put(TotalEstimateUtil.EstimateType.CURRENT, currentEstimateString);
        }

		return retVal;
    }

	/**
	 * Returns true as soon as the item or any descendant reports original estimates, depth-first.
	 */
	private static boolean hasOriginalEstimates(IWorkItem item) {
		if (item.getHasOriginalEstimates())
			return true;
        if (item.getChildren() != null) {
            for (IWorkItem child : item.getChildren()) {
                if (hasOriginalEstimates(child)) {
					return true;
                }
            }
        }
		return false;
    }

	/**
	 * Converts to whole minutes: 1.5 hours gives 90 and "90m". With the days unit, 2 days gives 2
	 * × 480 = 960 and "960m". Any other unit is taken as hours, and Math.round rounds half values
	 * up.
	 */
	private static String toJiraMinuteString(Double estimate,
			String planningUnit) {
		Double factor = 60.0; // minutes per hour
		if (PlanningUnit.DAYS.toString().equals(planningUnit))
			factor *= 8.0; // a day counts as 8 hours

		return Long.toString(Math.round(estimate * factor)) + "m";
    }

	/**
	 * CURRENT wins whenever present; ORIGINAL is used only when CURRENT is absent, which
	 * computeEstimates never produces, since it always puts CURRENT.
	 */
	private void writeStoryPointsToIssueInputParameters(
            Map<TotalEstimateUtil.EstimateType, String> updatedEstimates,
			IssueInputParameters issueInputParameters, Long storyPointsFieldId) {
        boolean hasCurrent = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.CURRENT);
        boolean hasOriginal = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.ORIGINAL);

		String storyPoints = null;
		if (hasCurrent && hasOriginal) {
            storyPoints = updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT);
        } else if (hasCurrent) {
            storyPoints = updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT);
        } else if (hasOriginal) {
            storyPoints = updatedEstimates.get(TotalEstimateUtil.EstimateType.ORIGINAL);
        }

        if (storyPoints != null) {
			LOGGER.info("Setting story points to {}.", storyPoints);
            issueInputParameters.addCustomFieldValue(storyPointsFieldId, storyPoints);
        } else {
            LOGGER.warn("No estimates set on this issue, story points are not updated.");
        }
    }

	/**
	 * In non-legacy mode both original and remaining estimates are set, and a missing original
	 * takes the current value. Legacy mode sets only the remaining estimate, and "0m" when only an
	 * original exists.
	 */
	private void writeEstimatesToIssueInputParameters(
            Map<TotalEstimateUtil.EstimateType, String> updatedEstimates,
			IssueInputParameters issueInputParameters,
            boolean timetrackingIsLegacyMode) {
        boolean hasCurrent = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.CURRENT);
        boolean hasOriginal = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.ORIGINAL);

        if (!timetrackingIsLegacyMode) {
			if (hasCurrent && hasOriginal) {
				issueInputParameters.setOriginalAndRemainingEstimate(
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.ORIGINAL),
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
            } else if (hasCurrent) {
				issueInputParameters.setOriginalAndRemainingEstimate(
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT),
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
            } else if (hasOriginal) {
				// no current estimate, nothing remains
				issueInputParameters.setOriginalAndRemainingEstimate(
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.ORIGINAL), "0m");
            }
        } else {
			if (hasCurrent && hasOriginal) {
				issueInputParameters.setRemainingEstimate(
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
            } else if (hasCurrent) {
				issueInputParameters.setRemainingEstimate(
                        updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
            } else if (hasOriginal) {
				// no current estimate, nothing remains
				issueInputParameters.setRemainingEstimate("0m");
            }
        }
	}

	/**
	 * Chooses one resource and maps it to a JIRA user id. Exactly one table resource wins;
	 * otherwise exactly one calculated resource is used, provided it fits the table.
	 */
	private String getExternalUserId(IWorkItem workItem,
                                     Set<String> assignedResources)
            throws PersistenceException {
        LOGGER.info("Trying to get external user ID for {}.",
				workItem.getTitle());
        if (assignedResources == null || assignedResources.size() <= 0) {
            LOGGER.info("No resources assigned (calculated).");
        }
		else {
            LOGGER.info("Assigned resources (calculated): {}",
                    assignedResources.toString());
		}

		if (workItem.getResources() == null
				|| workItem.getResources().size() <= 0) {
            LOGGER.info("No resources assigned (table).");
        } else {
            LOGGER.info("Assigned resources (table): {}", workItem.getResources());
        }

        /* Get assigned resource */
        // Take the single assigned resource, preferring table assignments;
        // a calculated one must be part of the table assignments, if any
        String resourceId = null;

		// A single table resource is chosen even when the calculated assignments name someone
		// else.
		if (workItem.getResources() != null && workItem.getResources().size() == 1) {
			resourceId = workItem.getResources().iterator().next();
            LOGGER.info("Potential resource {} selected from table assignments.",
                    resourceId);
        } else if (assignedResources != null && assignedResources.size() == 1) {
			// Reached only when the table does not hold exactly one resource, and the calculated
			// set does.
			resourceId = assignedResources.iterator().next();
            LOGGER.info(
                    "Check if assigned resource {} is part of table assignments {}.",
                    resourceId, workItem.getResources());

            // With table {a, b} and calculated {a}, "a" is kept; calculated {c} is rejected. With
            // an empty table, the calculated resource is accepted.
            if (workItem.getResources() != null && workItem.getResources().size() > 0
                    && !workItem.getResources().contains(resourceId)) {
                LOGGER.info(
                        "Assigned calculated resource {} does not match table assignments.",
                        resourceId);
                resourceId = null;
            } else {
                LOGGER.info(
                        "Potential resource {} selected from calculated assignments.",
                        resourceId);
            }
        }

        if (resourceId != null) {
            // The person's external id is expected to carry a "JIRA-" prefix that is stripped, so
            // "JIRA-abc" yields the id "abc".
            IResource resource = resourcePersistence.get(resourceId);
            Optional<String> externalPersonId = resource.getPerson()
                    .getExternalId();
            if (externalPersonId.isPresent()) {
                LOGGER.info("Found JIRA user {}.", externalPersonId.get());
                return externalPersonId.get().replace("JIRA-", "");
            } else {
                LOGGER.info("No matching JIRA user found.");
            }
        }

        LOGGER.info("No resource was found.");

        return null;
    }

	/**
	 * Both resource sources count as empty when null or of size zero; only when both are empty is
	 * the item treated as unassigned.
	 */
	private static boolean noResourceAssigned(IWorkItem workItem,
                                              Set<String> assignedResources) {
        boolean blackDataAssignmentsEmpty = workItem.getResources() == null
                || (workItem.getResources() != null && workItem.getResources()
                .size() <= 0);
        boolean greenDataAssignmentsEmpty = assignedResources == null
                || (assignedResources != null && assignedResources.size() <= 0);
		return blackDataAssignmentsEmpty && greenDataAssignmentsEmpty;
	}

}
