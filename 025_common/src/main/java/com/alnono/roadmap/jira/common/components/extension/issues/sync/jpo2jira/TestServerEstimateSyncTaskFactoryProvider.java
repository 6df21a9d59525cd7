/*
 * Chooses between a story point task and a time estimate task by the plan's planning unit. It
 * reads the user's locale and the time tracking settings from host services on every call, so each
 * task reflects the settings at that moment. Story points carry the single current value, while
 * the time task receives the whole estimate map.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira;

import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.StoryPointsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TimeEstimateSyncTask;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Map;

/**
 * Builds the task that writes a work item's estimate to its issue: story points for plans in story
 * points (formatted in the logged-in user's locale), else the time estimates where the host tracks
 * time.
 */
public class TestServerEstimateSyncTaskFactoryProvider {

    /**
     * Read to tell whether time tracking is on and whether it runs in legacy mode.
     */
    private final ApplicationProperties applicationProperties;
    /**
     * Together with localeManager, gives the locale story points are formatted in; the user is
     * read at call time.
     */
    private final JiraAuthenticationContext authenticationContext;
    private final LocaleManager localeManager;

    public TestServerEstimateSyncTaskFactoryProvider(ApplicationProperties applicationProperties,
                                                     JiraAuthenticationContext authenticationContext,
                                                     LocaleManager localeManager) {
        this.applicationProperties = applicationProperties;
        this.authenticationContext = authenticationContext;
        this.localeManager = localeManager;
    }

    /**
     * Absent where there is nothing to write: no current estimate in story points, or time tracking
     * off. The tasks only write to the issue here, so they get no work item extension.
     */
    public Optional<SyncTask> createEstimateSyncTask(IPlanConfiguration planConfiguration,
                                                     Map<EstimateUtil.EstimateType, Double> estimates,
                                                     Optional<Integer> stageId, CustomFields customFields,
                                                     PortfolioEstimatePersistence estimatePersistence,
                                                     PortfolioWorkItemPersistence workItemPersistence) {
        // Story point plans always take this branch, whatever the time tracking setting, so they
        // never reach the time estimate task.
        if (PlanningUnit.STORY_POINTS.unit().equals(planConfiguration.getPlanningUnit())) {
            // Only the CURRENT estimate is written as story points; other estimate types in the
            // map are ignored here.
            if (!estimates.containsKey(EstimateUtil.EstimateType.CURRENT)) {
                return Optional.absent();
            }
            // The null argument and the empty link list fill the work item extension slots. The
            // stage id, when present, is passed along so the task targets that stage.
            return Optional.<SyncTask>of(new StoryPointsSyncTask(estimatePersistence, workItemPersistence, null,
                    customFields, localeManager.getLocaleFor(authenticationContext.getUser()),
                    estimates.get(EstimateUtil.EstimateType.CURRENT), stageId, Lists.<IExtensionLink>newArrayList()));
        }
        // Any other planning unit falls through to time estimates, but only when the host has time
        // tracking enabled.
        if (!TimeTracking.isEnabled(applicationProperties)) {
            return Optional.absent();
        }
        // Unlike the story point task, this one gets the whole estimate map, not only CURRENT. It
        // also gets the plan's unit, hours per day and the legacy mode flag.
        return Optional.<SyncTask>of(new TimeEstimateSyncTask(estimatePersistence, workItemPersistence, null, estimates,
                planConfiguration.getPlanningUnit(), planConfiguration.getHoursPerDay(),
                TimeTracking.isLegacyMode(applicationProperties), stageId, Lists.<IExtensionLink>newArrayList()));
    }
}
