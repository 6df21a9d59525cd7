/*
 * Turns the Jira field changes held in `changes` into a set of sync tasks that copy those edits
 * onto a Portfolio work item; the tasks are only built here and not run. `getSyncTasks` first
 * applies the base handler's per-plan and per-work-item sync check. For stories it then looks up
 * stage links, which decide whether description and summary are synced. Estimates go into either a
 * story-points task or a time-estimate task, depending on the plan's planning unit. Both estimate
 * tasks get the same optional stage id and stage-link list.
 */
package com.alnono.roadmap.jira.common.components.issues.sync;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.utils.estimate.EstimateConversionUtil;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.jira.common.components.issues.IssueFieldChange;
import com.alnono.roadmap.jira.common.components.issues.IssueFieldChanges;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.DetailsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.StoryPointsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TimeEstimateSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TitleSyncTask;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class JiraToPortfolioSyncHandler extends BaseSyncHandler {

    /**
     * Supplies the estimate and work-item persistence beans, which are fetched fresh each time an
     * estimate task is built.
     */
    private final PersistenceIndex persistenceIndex;

    private final ApplicationProperties applicationProperties;

    private final WorkItemExtension workItemExtension;

    private final CustomFields customFields;

    private final Locale locale;

    private final JiraSyncUtil jiraSyncUtil;

    /**
     * Field changes for one Jira issue edit; an absent Optional from any `forX` accessor means no
     * task is built for that field.
     */
    private final IssueFieldChanges changes;

    public JiraToPortfolioSyncHandler(PersistenceIndex persistenceIndex, ApplicationProperties applicationProperties,
            WorkItemExtension workItemExtension, CustomFields customFields, Locale locale, JiraSyncUtil jiraSyncUtil,
            IssueFieldChanges changes) {
        this.persistenceIndex = persistenceIndex;
        this.applicationProperties = applicationProperties;
        this.workItemExtension = workItemExtension;
        this.customFields = customFields;
        this.locale = locale;
        this.jiraSyncUtil = jiraSyncUtil;
        this.changes = changes;
    }

    /**
     * Builds a new mutable set on every call; it is empty when sync is off for this work item or
     * no tracked field changed. `stageId` is passed unchanged to whichever estimate task is
     * created.
     */
    public Set<SyncTask> getSyncTasks(IWorkItem workItem, IPlanConfiguration planConfiguration,
            Optional<Integer> stageId) throws SQLException {
        // Returns before any stage-link lookup or persistence access, so disabled items cost no
        // database work.
        if (!isSyncEnabledForWorkItem(planConfiguration, workItem)) {
            return Sets.newHashSet();
        }

        List<IExtensionLink> stageLinks = Lists.newArrayList();
        // Only stories are checked for stage links; every other type keeps the empty list, so for
        // them description and title are always eligible.
        if (WorkItems.Types.STORY.equals(workItem.getType())) {
            stageLinks = jiraSyncUtil.getStageLinks(workItem.getId());
        }
        Set<SyncTask> tasks = Sets.newHashSet();

        // we only sync details and title if there are no stage links yet
        if (stageLinks.isEmpty()) {
            // add details sync task
            if (planConfiguration.getSyncDescription()) {
                // The description task carries the new value from the change.
                Optional<IssueFieldChange> descriptionChange = changes.forDescription();
                if (descriptionChange.isPresent()) {
                    tasks.add(new DetailsSyncTask(descriptionChange.get().getNewValue()));
                }
            }

            // add title sync task
            if (planConfiguration.getSyncSummary()) {
                Optional<IssueFieldChange> summaryChange = changes.forSummary();
                if (summaryChange.isPresent()) {
                    tasks.add(new TitleSyncTask(customFields, summaryChange.get().getNewValue()));
                }
            }
        }

        // Estimate sync ignores stage links; the links are passed into the task instead of
        // blocking it.
        if (planConfiguration.getSyncEstimates()) {
            // Any planning unit other than the story-points unit, including an unrecognised one,
            // falls through to the time-estimate branch.
            if (PlanningUnit.STORY_POINTS.unit().equals(planConfiguration.getPlanningUnit())) {
                // add estimate story points sync task
                Optional<IssueFieldChange> storyPointsChange = changes.forStoryPoints();
                if (storyPointsChange.isPresent() && !Strings.isNullOrEmpty(storyPointsChange.get().getNewValue())) {
                    // The new value must be a numeric string. A null or empty value builds no
                    // task, and a non-numeric value throws NumberFormatException, so no task is
                    // built.
                    Double storyPoints = Double.parseDouble(storyPointsChange.get().getNewValue());
                    tasks.add(new StoryPointsSyncTask(
                            persistenceIndex.getBeanFromContext(PortfolioEstimatePersistence.class),
                            persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class), workItemExtension,
                            customFields, locale, storyPoints, stageId, stageLinks));
                }
            }
            else {
                // add estimate time sync task
                boolean timetrackingEnabled = TimeTracking.isEnabled(applicationProperties);
                // With Jira time tracking switched off, no estimate task is built at all, even
                // when the original estimate changed.
                if (timetrackingEnabled) {
                    Optional<IssueFieldChange> originalEstimateChange = changes.forOriginalEstimates();
                    // A missing, null or empty new original estimate builds no task, which keeps
                    // `parseDouble` away from empty input.
                    if (originalEstimateChange.isPresent()
                            && !Strings.isNullOrEmpty(originalEstimateChange.get().getNewValue())) {
                        // Legacy mode is read only when a task will actually be built, and the
                        // task receives it as is.
                        boolean timetrackingIsLegacyMode = TimeTracking.isLegacyMode(applicationProperties);

                        String newOriginalEstimateString = originalEstimateChange.get().getNewValue();

                        // The coefficient comes from the plan configuration. For example, a new
                        // value of "7200" with a coefficient of 0.5 gives a converted estimate of
                        // 3600.0. A non-numeric value throws `NumberFormatException` out of this
                        // method.
                        double coefficient = EstimateConversionUtil.getCoefficient(planConfiguration);
                        double newOriginalEstimate = Double.parseDouble(newOriginalEstimateString);
                        Double convertedEstimate = newOriginalEstimate * coefficient;

                        // Only the ORIGINAL estimate type is filled, so this task gets no current
                        // or remaining values from a Jira edit.
                        Map<EstimateUtil.EstimateType, Double> estimateMap = Maps.newHashMap();
                        estimateMap.put(EstimateUtil.EstimateType.ORIGINAL, convertedEstimate);

                        tasks.add(new TimeEstimateSyncTask(
                                persistenceIndex.getBeanFromContext(PortfolioEstimatePersistence.class),
                                persistenceIndex.getBeanFromContext(PortfolioWorkItemPersistence.class), workItemExtension,
                                estimateMap, planConfiguration.getPlanningUnit(), planConfiguration.getHoursPerDay(),
                                timetrackingIsLegacyMode, stageId, stageLinks));
                    }
                }
            }
        }
        // The set may be empty even when sync is enabled, for example when only unrelated fields
        // changed.
        return tasks;
    }
}
