/*
 * Builds the sync tasks that push a Portfolio work item's data back to one linked Jira issue. One
 * handler is bound to a single plan configuration and work item, and `getSyncTasks` is called once
 * per extension link. Unlike the Jira-to-Portfolio direction, description and summary are synced
 * whenever their plan flags are on, with no stage-link check. The title is worked out per link.
 * Estimates are computed by `EstimateUtil` from the plan's stages and stage percentages, using the
 * stage resolved from the link. The estimate tasks get that stage's id and an empty stage-link
 * list.
 */
package com.alnono.roadmap.jira.common.components.issues.sync;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.LinkUtils;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.DetailsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.StoryPointsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TimeEstimateSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TitleSyncTask;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds its collaborators in final fields, so one instance reflects the plan and work item it was
 * built with.
 */
public class PortfolioToJiraSyncHandler extends BaseSyncHandler {

    private final IPlanConfiguration planConfiguration;

    private final IWorkItem workItem;

    private final PortfolioStagePersistence stagePersistence;

    private final PortfolioEstimatePersistence estimatePersistence;

    private final PortfolioWorkItemPersistence workItemPersistence;

    private final WorkItemExtension workItemExtension;

    private final ApplicationProperties applicationProperties;

    private final CustomFields customFields;

    private final Locale locale;

    /**
     * Provides the plan id used to list stages, separate from `planConfiguration`.
     */
    private final EntityInfo entityInfo;

    public PortfolioToJiraSyncHandler(IPlanConfiguration planConfiguration, IWorkItem workItem,
            PortfolioStagePersistence stagePersistence, PortfolioEstimatePersistence estimatePersistence,
            PortfolioWorkItemPersistence workItemPersistence, WorkItemExtension workItemExtension,
            ApplicationProperties applicationProperties, CustomFields customFields, Locale locale,
            EntityInfo entityInfo) throws Exception {
        this.planConfiguration = planConfiguration;
        this.workItem = workItem;
        this.stagePersistence = stagePersistence;
        this.estimatePersistence = estimatePersistence;
        this.workItemPersistence = workItemPersistence;
        this.workItemExtension = workItemExtension;
        this.applicationProperties = applicationProperties;
        this.customFields = customFields;
        this.locale = locale;
        this.entityInfo = entityInfo;
    }

    /**
     * Returns a new set per call. Each call with sync enabled and the estimate flag on reads the
     * stages from persistence again; nothing is cached between links.
     */
    public Set<SyncTask> getSyncTasks(IExtensionLink link) throws Exception {
        if (!isSyncEnabledForWorkItem(planConfiguration, workItem)) {
            return Sets.newHashSet();
        }
        Set<SyncTask> tasks = Sets.newHashSet();

        // The details task is built from the work item's current details whether or not they
        // changed.
        if (planConfiguration.getSyncDescription()) {
            // add details sync task
            tasks.add(new DetailsSyncTask(workItem.getDetails()));
        }

        if (planConfiguration.getSyncSummary()) {
            // add title sync task
            tasks.add(new TitleSyncTask(customFields, JiraSyncUtil.getIssueTitleForLink(workItem, link, stagePersistence)));
        }

        if (planConfiguration.getSyncEstimates()) {
            // Stage percentages and the link's stage come from this one list, so every estimate in
            // a call sees the same stage snapshot.
            List<IStage> stages = stagePersistence.listCustom(entityInfo.getPlanId());
            Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(stages);
            EstimateUtil estimateUtil = new EstimateUtil(estimatePersistence);

            // Absent when the link maps to no stage in the list; both estimate tasks then get an
            // absent stage id.
            Optional<IStage> stage = LinkUtils.getStageFromLink(link, stages);

            if (PlanningUnit.STORY_POINTS.unit().equals(planConfiguration.getPlanningUnit())) {
                // add estimates sync task
                Map<EstimateUtil.EstimateType, Double> estimates = estimateUtil.computeEstimates(workItem, stage, stages,
                        stagePercentages, false);
                // If `computeEstimates` yields no CURRENT value, no story-points task is added
                // even though estimate sync is on.
                if (estimates.containsKey(EstimateUtil.EstimateType.CURRENT)) {
                    Double storyPoints = estimates.get(EstimateUtil.EstimateType.CURRENT);

                    // The stage id is stored as a string and parsed here; a non-numeric id throws
                    // `NumberFormatException` out of this method.
                    tasks.add(new StoryPointsSyncTask(estimatePersistence, workItemPersistence, workItemExtension,
                            customFields, locale, storyPoints, stage.isPresent() ? Optional.of(Integer.parseInt(stage
                                    .get().getId())) : Optional.<Integer> absent(), Lists.<IExtensionLink> newArrayList()));
                }
            }
            else {
                // Estimates are computed before the time-tracking check, so the persistence reads
                // happen even when no task results.
                Map<EstimateUtil.EstimateType, Double> estimates = estimateUtil.computeEstimates(workItem, stage, stages,
                        stagePercentages, false);

                // add estimate time sync task
                boolean timetrackingEnabled = TimeTracking.isEnabled(applicationProperties);
                if (timetrackingEnabled) {
                    boolean timetrackingIsLegacyMode = TimeTracking.isLegacyMode(applicationProperties);

                    // The whole estimate map is passed on, not only ORIGINAL as in the
                    // Jira-to-Portfolio direction.
                    tasks.add(new TimeEstimateSyncTask(estimatePersistence, workItemPersistence, workItemExtension,
                            estimates, planConfiguration.getPlanningUnit(), planConfiguration.getHoursPerDay(),
                            timetrackingIsLegacyMode, stage.isPresent() ? Optional.of(Integer.parseInt(stage.get().getId()))
                                    : Optional.<Integer> absent(), Lists.<IExtensionLink> newArrayList()));
                }
            }
        }
        // Holds at most one details task, one title task and one estimate task.
        return tasks;
    }
}
