/*
 * Builds the set of sync tasks that copy a plan work item's data onto one linked issue, each task
 * switched on by a flag in the plan configuration. The handler is created with the plan
 * configuration, the work item and the persistence and field helpers, and then getSyncTasks is
 * called with a link. Description and title tasks carry values taken straight from the work item.
 * The estimate branch loads the plan's stages, derives stage percentages and estimates, and adds
 * either a story points task or a time estimate task depending on the plan's planning unit. The
 * returned set holds at most three tasks.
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
 * Holds everything the tasks need, so getSyncTasks can build them without further lookups beyond
 * the plan's stages.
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

    private final EntityInfo entityInfo;

    private final Locale locale;

    /**
     * Only stores its arguments. The work item and plan configuration stay fixed for the handler's
     * lifetime, so one handler serves one work item.
     */
    public PortfolioToJiraSyncHandler(final IPlanConfiguration planConfiguration, final IWorkItem workItem,
                                      PortfolioStagePersistence stagePersistence, PortfolioEstimatePersistence estimatePersistence,
                                      PortfolioWorkItemPersistence workItemPersistence, WorkItemExtension workItemExtension,
                                      ApplicationProperties applicationProperties, CustomFields customFields, final Locale locale,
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
     * Collects tasks into a new set on each call, so callers may modify the result freely. The
     * link decides which stage and which title apply.
     */
    public Set<SyncTask> getSyncTasks(IExtensionLink link) throws Exception {
        // When the inherited check rejects this work item, an empty set is returned and no
        // configuration flags are read.
        if (!isSyncEnabledForWorkItem(planConfiguration, workItem)) {
            return Sets.newHashSet();
        }

        final Set<SyncTask> tasks = Sets.newHashSet();

        if (planConfiguration.getSyncDescription()) {
            tasks.add(new DetailsSyncTask(workItem.getDetails()));
        }

        if (planConfiguration.getSyncSummary()) {
            // The title comes from the link and the stages, not from the work item alone, so
            // different links to the same work item may receive different titles.
            tasks.add(new TitleSyncTask(customFields, JiraSyncUtil.getIssueTitleForLink(workItem, link, stagePersistence)));
        }

        if (planConfiguration.getSyncEstimates()) {
            // load the plan's stages first
            List<IStage> stages = stagePersistence.listCustom(entityInfo.getPlanId());

            // Percentages are computed over every stage of the plan, even when the link names a
            // single stage, so estimates can be scaled against the whole.
            final Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(stages);
            final EstimateUtil estimateUtil = new EstimateUtil(estimatePersistence);
            // Absent when the link names no stage among those loaded. The tasks then receive
            // Optional.absent() in place of a stage id.
            final Optional<IStage> stage = LinkUtils.getStageFromLink(link, stages);

            // Any planning unit other than story points, including an unset one, falls through to
            // the time estimate branch.
            if (PlanningUnit.STORY_POINTS.unit().equals(planConfiguration.getPlanningUnit())) {
                final Map<EstimateUtil.EstimateType, Double> estimates = estimateUtil
                        .computeEstimates(workItem, stage, stages, stagePercentages, false);
                // With no CURRENT estimate, no story points task is added, so an existing issue
                // value is left as it is.
                if (estimates.containsKey(EstimateUtil.EstimateType.CURRENT)) {
                    final Double storyPoints = estimates.get(EstimateUtil.EstimateType.CURRENT);
                    tasks.add(new StoryPointsSyncTask(estimatePersistence, workItemPersistence, workItemExtension, customFields, locale,
                            storyPoints, stage.isPresent() ? Optional.of(Integer.parseInt(stage.get().getId())) : Optional.<Integer>absent(), Lists.newArrayList()));
                }
            } else {
                final Map<EstimateUtil.EstimateType, Double> estimates = estimateUtil
                        .computeEstimates(workItem, stage, stages, stagePercentages, true);
                // When time tracking is disabled in the application properties, time-based plans
                // get no estimate task at all, though the estimates were already computed.
                boolean timetrackingEnabled = TimeTracking.isEnabled(applicationProperties);
                if (timetrackingEnabled) {
                    // The legacy-mode flag is read only here and passed on, so the task can decide
                    // how to write the estimate.
                    boolean timetrackingIsLegacyMode = TimeTracking.isLegacyMode(applicationProperties);
                    tasks.add(new TimeEstimateSyncTask(estimatePersistence, workItemPersistence, workItemExtension, estimates,
                            planConfiguration.getPlanningUnit(), planConfiguration.getHoursPerDay(), timetrackingIsLegacyMode, stage.isPresent() ? Optional.of(Integer.parseInt(stage.get().getId())) : Optional.<Integer>absent(), Lists.newArrayList()));
                }
            }
        }

        // May contain only the description and title tasks, or be empty when every flag is off.
        return tasks;
    }
}
