/*
 * Connects the roadmap's work item extension point to JIRA: it enriches work items, runs issue
 * searches, lists issue filters and writes planned data back to linked JIRA issues. The sync path
 * goes through syncToExtention, which walks a work item's issue links, resolves an optional stage
 * per link, narrows the scheduling solution to matching assignments, and fills one
 * IssueInputParameters per issue with estimates, due date and assignee before validating and
 * updating as the current user. The static helpers hold no state and derive the estimate strings,
 * the latest end date, the resource set and the JIRA user id. The instance fields are set once at
 * construction and shared by every call.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.rest.services.IIssueRequest;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.scheduling.retrafo.ISchedulingAssignment;
import com.alnono.roadmap.common.utils.estimate.TotalEstimateUtil;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueEnrichment;
import com.alnono.roadmap.jira.common.components.utils.JiraPropertyUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraTimeZoneUtil;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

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

public class JiraWorkitemExtension implements IWorkItemExtension {

  /**
   * Shared by the instance methods and the static helpers, which log each decision taken during a
   * sync.
   */
  private final static Logger LOGGER = LoggerFactory.getLogger(JiraWorkitemExtension.class);

  /**
   * Built from the SearchRequestService passed to the constructor and read only by
   * getAllIssueFilters.
   */
  private final JiraIssueFilterUtil issueFilterUtil;

  /**
   * Used only to pick the current user's locale for the due date format during a sync.
   */
  private final LocaleManager localeManager;

  /**
   * One handler per extension instance, created at field initialization and used by find for every
   * search.
   */
  private final IJiraIssueRequestHandler issueRequestHandler = JiraIssueRequestHandler.createInstance();

  public JiraWorkitemExtension(SearchRequestService searchRequestService, LocaleManager localeManager) {
    this.issueFilterUtil = new JiraIssueFilterUtil(searchRequestService);
    this.localeManager = localeManager;
  }

  @Override
  public void enrich(String planId, List<IWorkItem> workItems) {
    try {
      JiraIssueEnrichment.enrich(planId, workItems);
    } catch (Exception ex) {
      LOGGER.warn("Failed to enrinch work items with JIRA information.", ex);
    }
  }

  @Override
  public IIssueSearchResult find(IIssueRequest request) throws Exception {
    LOGGER.debug("find issues for request: {}", request);
    IJiraIssueRequest jiraRequest = JiraIssueRequest.createInstance(request);
    IIssueSearchResult result = this.issueRequestHandler.getResult(jiraRequest);
    LOGGER.debug("found results: {}", result);
    return result;
  }

    @Override
    public List<RestMessage> syncToExtention(IWorkItem workItem, RestWorkItemBulkSync config, String planningUnit, List<IStage> stages, Map<String, Double> stagePercentages, Optional<Solution> solution) throws Exception {
        // NOTE this function operates only on linked issues
        List<RestExtensionLink> links = JiraSyncUtil.getIssueLinks(workItem.getId());

        ApplicationUser user = JiraUserUtil.getCurrentUser();
        Set<ISchedulingAssignment> filteredAssignments = getFilteredAssignments(solution, workItem, null);
        Set<String> assignedResources = getAssignedResources(filteredAssignments);
        List<RestMessage> messages = Lists.newArrayList();

        // Without a user nothing is synced; the else branch throws after logging.
        if (user != null) {
            Locale locale = localeManager.getLocaleFor(user);
            TimeZone jiraTimeZone = JiraTimeZoneUtil.getJiraDefaultTimeZone();
            LOGGER.info("Start syncing linked issues to JIRA...");

            SimpleDateFormat dateFormat;
            // The pattern comes from the JIRA date picker property and is localized when a locale
            // is found; the same format is used for every link's due date.
            if (locale != null) {
                LOGGER.info("Successfully retrieved locale for user = " + locale.toString());
                dateFormat = new SimpleDateFormat(JiraPropertyUtil.getValueOrDefault("jira.date.picker.java.format"), locale);
            } else {
                LOGGER.info("Could not get locale for active user");
                dateFormat = new SimpleDateFormat(JiraPropertyUtil.getValueOrDefault("jira.date.picker.java.format"));
            }

            LOGGER.info("JIRA_DATE_PICKER_JAVA_FORMAT=" + dateFormat.toPattern() + ", localized=" + dateFormat.toLocalizedPattern());
            LOGGER.info("JIRA_LF_DATE_DMY=" + new SimpleDateFormat(JiraPropertyUtil.getValueOrDefault("jira.lf.date.dmy")).toPattern());
            LOGGER.info("JIRA default timezone=" + jiraTimeZone.toString());
            LOGGER.info("locale for user = " + locale);

            // This directory user is the identity for the issue lookup, the validation and the
            // update below.
            com.atlassian.crowd.embedded.api.User currentUser = user.getDirectoryUser();

            // for every linked issue ...
            for (RestExtensionLink link : links) {
                LOGGER.info("Syncing issue " + link.getExtensionLink() + " of work item " + workItem.getTitle() + "...");
                IStage stage = null;

                // check if a stage has been found in the links of the work item,
                // if this is the case, treat the stage as work item during synchronization
                if (link.getExtensionKey().startsWith("jira-issue-stage-")) {
                    stage = getStageFromLink(link.getExtensionKey(), stages);
                    if (stage == null) {
                        RestMessage msg = new RestMessage("warning", "sync-stage-not-found");
                        msg.setData(link.getExtensionLink());
                        messages.add(msg);
                        LOGGER.warn("Stage for issue " + link.getExtensionLink() + " of work item " + workItem.getTitle() + " not found.");
                        continue;
                    }
                }
                    
                // These assignments apply to this link only: to its stage, or to the whole item.
                filteredAssignments = getFilteredAssignments(solution, workItem, stage);
                assignedResources = getAssignedResources(filteredAssignments);

                // Get the JIRA issue ID by looking it up by its key
                IssueService issueService = ComponentAccessor.getIssueService();
                IssueService.IssueResult issueResult = issueService.getIssue(currentUser, link.getExtensionLink());
                // A lookup with no issue adds a warning without the issue key and skips the link,
                // so the other links are still synced.
                if (issueResult.getIssue() == null) {
                    LOGGER.warn("Issue " + link.getExtensionLink() + " linked to work item " + workItem.getTitle() + " not found.");
                    messages.add(new RestMessage("warning", "sync-issue-not-found"));
                    continue;
                }

                Long issueId = issueResult.getIssue().getId();
                // A fresh parameter object per issue, so values set for one link never reach the
                // next; only the enabled sync options fill it.
                IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();

                // A null option counts as off, the same for estimates, due date and assignee.
                if (config.getSyncEstimates() != null && config.getSyncEstimates()) {
                    Map<TotalEstimateUtil.EstimateType, String> updatedEstimates = computeEstimates(workItem, planningUnit, stage,
                            stages, stagePercentages);

                    // computeEstimates always puts an ORIGINAL entry; CURRENT is present only when
                    // the item or one of its descendants has original estimates, in which case
                    // both are set in one call.
                    boolean hasCurrent = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.CURRENT);
                    boolean hasOriginal = updatedEstimates.containsKey(TotalEstimateUtil.EstimateType.ORIGINAL);

                    if (hasCurrent && hasOriginal) {
                        issueInputParameters.setOriginalAndRemainingEstimate(updatedEstimates.get(TotalEstimateUtil.EstimateType.ORIGINAL),
                                updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
                    } else if (hasCurrent) {
                        issueInputParameters.setRemainingEstimate(updatedEstimates.get(TotalEstimateUtil.EstimateType.CURRENT));
                    } else if (hasOriginal) {
                        issueInputParameters.setOriginalEstimate(updatedEstimates.get(TotalEstimateUtil.EstimateType.ORIGINAL));
                    }
                }

                if (config.getSyncDueDate() != null && config.getSyncDueDate()) {
                    LOGGER.info("Trying to sync due date...");
                    if (filteredAssignments != null) {
                        // The due date is the latest end among the matching assignments; with ends
                        // on the 3rd and the 10th, the 10th is used. A null set means no solution,
                        // no plan solution or no matching assignment.
                        DateTime updatedDueDate = ORDER_BY_ENDDATE.max(filteredAssignments).getWorkInterval().getEnd();
                        LOGGER.info("Raw due date (no timezone conversion)=" + updatedDueDate.toString());

                        // The end is adjusted against JIRA's default time zone and then formatted
                        // with the date picker pattern, because setDueDate takes a string.
                        Date timeZonedDueDate = JiraTimeZoneUtil.removeTimeZoneOffset(updatedDueDate.toDate(), jiraTimeZone);
                        LOGGER.info("Setting due date to " + dateFormat.format(timeZonedDueDate) + "...");
                        issueInputParameters.setDueDate(dateFormat.format(timeZonedDueDate));
                    } else if (solution.isPresent()) {
                        messages.add(new RestMessage("warning", "sync-estimates-item-not-scheduled"));
                        LOGGER.warn("Work item " + workItem.getTitle() + " not scheduled; due date could not be updated.");
                    } else {
                        LOGGER.warn("No assignments found for work item " + workItem.getTitle() + " and no solution is present; due date could not be updated.");
                    }
                }

                if (config.getSyncAssignee() != null && config.getSyncAssignee()) {
                    // The warning fires only when both the item's own resource list and the
                    // scheduled resources are empty; otherwise a single JIRA user is looked for.
                    if (noResourceAssigned(workItem, assignedResources)) {
                        messages.add(new RestMessage("warning", "sync-estimates-no-users-assigned"));
                        LOGGER.warn("User for item " + workItem.getTitle() + " was not synced; there are no users assigned to this issue.");
                    } else {
                        String externalUserId = getExternalUserId(workItem, assignedResources);
                        // A null id means no single resource could be picked or the chosen person
                        // has no external id.
                        if (externalUserId != null) {
                            issueInputParameters.setAssigneeId(externalUserId);
                        } else {
                            messages.add(new RestMessage("warning", "sync-estimates-user-not-synced"));
                            LOGGER.warn("User for item " + workItem.getTitle() + " was not synced; there are either more than one assignees or the assignee is no JIRA user.");
                        }
                    }
                }

                // The update runs only on a valid validation result; errors from validation or
                // from the update itself become messages through handleValidationErrors.
                IssueService.UpdateValidationResult validationResult = issueService.validateUpdate(currentUser, issueId, issueInputParameters);

                if (validationResult.isValid()) {
                    IssueService.IssueResult updateResult = issueService.update(currentUser, validationResult);
                    if (!updateResult.isValid()) {
                        LOGGER.warn("Failed update issue " + link.getExtensionLink() + " of work item " + workItem.getTitle() + ".");
                        messages.addAll(handleValidationErrors(updateResult.getErrorCollection()));
                    }
                } else {
                    LOGGER.warn("Failed update issue " + link.getExtensionLink() + " of work item " + workItem.getTitle() + ".");
                    messages.addAll(handleValidationErrors(validationResult.getErrorCollection()));
                }
            }
            LOGGER.info("Successfully synced linked issues to JIRA.");
        } else {
           LOGGER.warn("Failed to retrieve JIRA user.");
            throw new Exception("Failed to retrieve JIRA user.");
        }

        // An empty list is returned as null, which tells callers that nothing needs reporting.
        return messages.size() > 0 ? messages : null;
    }

    @Override
    public List<RestIssueFilterDescription> getAllIssueFilters() throws Exception {

        Set<Long> addedIds = Sets.newHashSet();
        List<RestIssueFilterDescription> retVal = Lists.newArrayList();

        for (SearchRequest filter : issueFilterUtil.getFavouriteFilters()) {
            if (filter.getQuery() != null && filter.getQuery().getQueryString() != null) {
                addedIds.add(filter.getId());
                retVal.add(new RestIssueFilterDescription(filter.getId(), filter.getName(),
                        filter.getQuery().getQueryString(), true));
            }
        }

        for (SearchRequest filter : issueFilterUtil.getAllFilters()) {
            if (! addedIds.contains(filter.getId())) {
                if (filter.getQuery() != null && filter.getQuery().getQueryString() != null) {
                    addedIds.add(filter.getId());
                    retVal.add(new RestIssueFilterDescription(filter.getId(), filter.getName(),
                            filter.getQuery().getQueryString(), false));
                }
            }
        }

        return retVal;
    }

    /**
     * When the item subtree has original estimates, both totals come from TotalEstimateUtil;
     * otherwise the current total is reported under ORIGINAL. For example, an item without
     * originals and a current total of 2.5 with planning unit "days" maps to ORIGINAL "1200m". The
     * stage, when given, is passed on to narrow the totals.
     */
    private static Map<TotalEstimateUtil.EstimateType, String> computeEstimates(IWorkItem workItem, String planningUnit,
                                                                             IStage stage, List<IStage> stages,
                                                                             Map<String, Double> stagePercentages) {
        Map<TotalEstimateUtil.EstimateType, String> retVal = Maps.newHashMap();

        if (hasOriginalEstimates(workItem)) {
            Double remainingEstimate = TotalEstimateUtil.getTotalEstimate(workItem, TotalEstimateUtil.EstimateType.CURRENT, stages,
                    stagePercentages, stage);
            Double originalEstimate = TotalEstimateUtil.getTotalEstimate(workItem, TotalEstimateUtil.EstimateType.ORIGINAL, stages,
                    stagePercentages, stage);

            retVal.put(TotalEstimateUtil.EstimateType.ORIGINAL, toJiraMinuteString(originalEstimate, planningUnit));
            retVal.put(TotalEstimateUtil.EstimateType.CURRENT, toJiraMinuteString(remainingEstimate, planningUnit));
        } else {
            Double originalEstimate = TotalEstimateUtil.getTotalEstimate(workItem, TotalEstimateUtil.EstimateType.CURRENT, stages,
                    stagePercentages, stage);

            retVal.put(TotalEstimateUtil.EstimateType.ORIGINAL, toJiraMinuteString(originalEstimate, planningUnit));
        }

        return retVal;
    }

    /**
     * Depth-first search that returns at the first item flagged with original estimates; an item
     * with null children ends that branch.
     */
    private static boolean hasOriginalEstimates(IWorkItem item) {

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

    /**
     * Orders assignments by the end of their work interval; syncToExtention uses max to get the
     * latest end, so the set passed in must not be empty.
     */
    private static Ordering<ISchedulingAssignment> ORDER_BY_ENDDATE = new Ordering<ISchedulingAssignment>() {
        @Override
        public int compare(@Nullable ISchedulingAssignment assignment1, @Nullable ISchedulingAssignment assignment2) {
            return assignment1.getWorkInterval().getEnd().compareTo(assignment2.getWorkInterval().getEnd());
        }
    };


    /**
     * Returns null, never an empty set, when nothing matches or no plan solution exists. An
     * assignment matches when its work item is in the item's subtree and, for a stage, its skill
     * is the stage's own "stageSkill-" id or one of the stage's skills. Without a stage the skill
     * set stays empty and every skill passes.
     */
    private static Set<ISchedulingAssignment> getFilteredAssignments(Optional<Solution> solution, IWorkItem workItem,
                                                                     IStage stage) {

        if (solution.isPresent()) {
            if (solution.get().getPlanSolution() != null) {
                Set<ISchedulingAssignment> assignments = solution.get().getPlanSolution().getSchedulingAssignments();

                final Set<String> skillIds = new HashSet<String>();
                if (stage != null) {
                    skillIds.add("stageSkill-" + stage.getId());
                    for (ISkill skill : stage.getSkills()) {
                        skillIds.add(skill.getId());
                    }
                }

                final Set<String> workItemIds = new HashSet<String>(getAllChildIds(workItem));
                // Guava returns a filtered view of the solution's set, so the size check below
                // walks the assignments once.
                Set<ISchedulingAssignment> filteredAssignments = Sets.filter(assignments, new Predicate<ISchedulingAssignment>() {
                    @Override
                    public boolean apply(@Nullable ISchedulingAssignment assignment) {
                        return workItemIds.contains(assignment.getWorkItemId()) &&
                                (skillIds.size() <= 0 || skillIds.contains(assignment.getSkillId()));
                    }
                });

                return (filteredAssignments.size() <= 0) ? null : filteredAssignments;
            }
        }

        return null;
    }

    /**
     * Collects the distinct resource ids of the assignments; null or empty input gives null, which
     * noResourceAssigned and getExternalUserId treat as no resources.
     */
    private static Set<String> getAssignedResources(Set<ISchedulingAssignment> assignments) {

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
     * Adds every descendant id before the item's own id; an item A with child B, which has child
     * C, gives {A, B, C}.
     */
    private static Set<String> getAllChildIds(IWorkItem workItem) {

        Set<String> ids = new HashSet<String>();

        if (workItem.getChildren() != null && workItem.getChildren().size() > 0) {
            for (IWorkItem child : workItem.getChildren()) {
                ids.addAll(getAllChildIds(child));
            }
        }

        ids.add(workItem.getId());
        return ids;
    }


    /**
     * True only when the item's own resources and the calculated ones are both null or empty.
     */
    private static boolean noResourceAssigned(IWorkItem workItem, Set<String> assignedResources) {

        boolean blackDataAssignmentsEmpty = (workItem.getResources() == null) ||
                (workItem.getResources() != null && workItem.getResources().size() <= 0);
        boolean greenDataAssignmentsEmpty = (assignedResources == null) ||
                (assignedResources != null && assignedResources.size() <= 0);

        return blackDataAssignmentsEmpty && greenDataAssignmentsEmpty;
    }

    /**
     * A single resource on the item wins; otherwise a single calculated resource is accepted
     * unless the item lists resources that exclude it. With item resources {r1, r2} and calculated
     * {r1} the result is r1's user, with calculated {r3} it is null. The person's external id is
     * looked up through the persistence layer, which may throw PersistenceException.
     */
    private static String getExternalUserId(IWorkItem workItem, Set<String> assignedResources) throws PersistenceException {

        LOGGER.info("Trying to get external user ID for " + workItem.getTitle() + ".");

        if (assignedResources != null && assignedResources.size() > 0) {
            LOGGER.info("Assigned resources (calculated): " + assignedResources.toString());
        } else {
            LOGGER.info("No resources assigned (calculated).");
        }

        if (workItem.getResources() != null && workItem.getResources().size() > 0) {
            LOGGER.info("Assigned resources (table): " + workItem.getResources());
        } else {
            LOGGER.info("No resources assigned (table).");
        }

        String resourceId = null;
        // Exactly one listed resource takes precedence even if the scheduled resources differ; two
        // or more listed fall through to the calculated check.
        if (workItem.getResources() != null && workItem.getResources().size() == 1) {
            resourceId = workItem.getResources().iterator().next();
            LOGGER.info("Potential resource " + resourceId + " selected from table assignments.");
        } else if (assignedResources != null && assignedResources.size() == 1) {
            resourceId = assignedResources.iterator().next();
            LOGGER.info("Check if assigned resource " + resourceId + " is part of table assignments " + workItem.getResources() + ".");
            if (workItem.getResources() != null && workItem.getResources().size() > 0 && !workItem.getResources().contains(resourceId)) {
                LOGGER.info("Assigned calculated resource " + resourceId + " does not match table assignments.");
                resourceId = null;
            } else {
                LOGGER.info("Potential resource " + resourceId + " selected from calculated assignments.");
            }
        }

        if (resourceId != null) {
            Optional<String> externalPersonId = Context.getPersistenceLayer().resources().get(resourceId).getPerson().getExternalId();
            if (externalPersonId.isPresent()) {
                LOGGER.info("Found JIRA user " + externalPersonId.get() + ".");
                // Every occurrence of the "JIRA-" text is removed from the external id before it
                // is used as the assignee id.
                return externalPersonId.get().replace("JIRA-", "");
            } else {
                LOGGER.info("No matching JIRA user found.");
            }
        }

        LOGGER.info("No resource was found.");
        return null;
    }

    private static IStage getStageFromLink(String linkExtensionKey, List<IStage> stages) {

        // The prefix is removed and whitespace trimmed, then the first stage with an equal id is
        // returned, or null when none matches; null entries in the list are passed over.
        final String stageId = linkExtensionKey.replace("jira-issue-stage-", "").trim();

        IStage stage = Iterables.find(stages, new Predicate<IStage>() {
            @Override
            public boolean apply(@Nullable IStage stage) {
                return stage != null && stageId.equals(stage.getId());
            }
        }, null);

        return stage;
    }

    /**
     * Any unit other than "days" is treated as hours at 60 minutes each, while days count as 8
     * hours. For example, 1.5 hours gives "90m" and 0.5 days gives "240m"; Math.round rounds the
     * minutes to a whole number.
     */
    public static String toJiraMinuteString(Double estimate, String planningUnit) {
        Double factor = 60.0d;
        if ("days".equals(planningUnit)) {
            factor *= 8.0d;
        }

        return Long.toString(Math.round(estimate * factor)) + "m";
    }

    private static final List<RestMessage> handleValidationErrors(ErrorCollection validationErrors) {
        // Error messages and field errors become "raw" messages, while reasons are only logged. If
        // neither yields anything, one generic warning is added so a failed update always produces
        // at least one message.
        List<RestMessage> messages = Lists.newArrayList();

        for (String message : validationErrors.getErrorMessages()) {
            messages.add(new RestMessage("raw", message));
            LOGGER.warn(message);
        }
        for (ErrorCollection.Reason reason : validationErrors.getReasons()) {
            LOGGER.warn(reason.getHttpStatusCode() + "; " + reason.name() + "; " + reason.toString());
        }
        for (Map.Entry<String, String> entry : validationErrors.getErrors().entrySet()) {
            messages.add(new RestMessage("raw", entry.getKey() + ": " + entry.getValue()));
            LOGGER.warn(entry.getKey() + ": " + entry.getValue());
        }
        if (messages.size() <= 0) {
            messages.add(new RestMessage("warning", "sync-estimates-item-not-updated"));
        }
        return messages;
    }

}
