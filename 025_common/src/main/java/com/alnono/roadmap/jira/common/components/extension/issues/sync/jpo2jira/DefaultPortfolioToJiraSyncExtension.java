/*
 * Pushes plan data from the planning side into the issue tracker. For one work item,
 * syncWorkItemToIssues checks for a logged-in user and the plan's sync switch. For each linked
 * issue it has getSyncTasks build a set of tasks, then hands them to the issue updater between the
 * flag handler's startSync and endSync. The plan id, configuration and custom stages are looked up
 * once per work item and shared by all its links. The list method runs the single-item path in
 * list order.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.issues.IssueSyncData;
import com.alnono.roadmap.common.extensions.issues.PortfolioToJiraSyncExtension;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.LinkUtils;
import com.alnono.roadmap.jira.common.components.issues.sync.BaseSyncHandler;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.DetailsSyncTask;
import com.alnono.roadmap.jira.common.components.issues.sync.tasks.TitleSyncTask;
import com.alnono.roadmap.jira.common.components.sync.SynchronizationFlagHandler;
import com.alnono.roadmap.jira.common.components.utils.JiraSyncUtil;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.List;
import java.util.Set;

/**
 * Writes work items' plan data to their linked issues: for each issue link the title, details and
 * (where asked for) estimates the plan syncs, as one update per issue, flagged while it runs. A work
 * item that fails is logged and the next one is synced.
 */
public class DefaultPortfolioToJiraSyncExtension implements PortfolioToJiraSyncExtension {

    private static final Log LOGGER = Log.with(DefaultPortfolioToJiraSyncExtension.class);

    /**
     * Marks an issue link as being synced while it is updated; startSync and endSync are paired
     * around each update.
     */
    private final SynchronizationFlagHandler flagHandler;
    /**
     * Supplies the work item, its issue links, its estimates and the estimate persistence passed
     * on to estimate tasks.
     */
    private final TestServerPortfolioToJiraSyncDataProvider syncDataProvider;
    /**
     * Applies the whole task set to one issue in a single call.
     */
    private final TestServerJiraIssueUpdater issueUpdater;
    private final CustomFields customFields;
    private final TestServerEstimateSyncTaskFactoryProvider estimateSyncTaskFactoryProvider;
    private final JiraAuthenticationContext authenticationContext;
    /**
     * Gives a work item's plan id and is also passed on to the estimate task.
     */
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioPlanPersistence planPersistence;
    /**
     * Lists the plan's custom stages, used to resolve stage links and issue titles.
     */
    private final PortfolioStagePersistence stagePersistence;

    public DefaultPortfolioToJiraSyncExtension(SynchronizationFlagHandler flagHandler,
                                               TestServerPortfolioToJiraSyncDataProvider syncDataProvider,
                                               TestServerJiraIssueUpdater issueUpdater,
                                               CustomFields customFields,
                                               TestServerEstimateSyncTaskFactoryProvider estimateSyncTaskFactoryProvider,
                                               JiraAuthenticationContext authenticationContext,
                                               PortfolioWorkItemPersistence workItemPersistence,
                                               PortfolioPlanPersistence planPersistence,
                                               PortfolioStagePersistence stagePersistence) {
        this.flagHandler = flagHandler;
        this.syncDataProvider = syncDataProvider;
        this.issueUpdater = issueUpdater;
        this.customFields = customFields;
        this.estimateSyncTaskFactoryProvider = estimateSyncTaskFactoryProvider;
        this.authenticationContext = authenticationContext;
        this.workItemPersistence = workItemPersistence;
        this.planPersistence = planPersistence;
        this.stagePersistence = stagePersistence;
    }

    @Override
    public void syncWorkItemToIssues(IssueSyncData issueSyncData) {
        // Issues are written as the logged-in user; without one nothing is synced.
        if (authenticationContext.getUser() == null) {
            LOGGER.warn("No logged-in user; work item %s is not synced to its issues.", issueSyncData.getWorkItemId());
            return;
        }
        // Any exception from lookup, task building or an update ends this work item's sync. Links
        // already updated stay updated, later links are skipped, and the error is logged rather
        // than thrown.
        try {
            IWorkItem workItem = syncDataProvider.getWorkItem(issueSyncData.getWorkItemId());
            String planId = workItemPersistence.getEntityInfo(workItem.getId()).getPlanId();
            IPlanConfiguration planConfiguration = planPersistence.getPlanConfiguration(planId);
            // A plan or work item with sync turned off is skipped without a log entry.
            if (!BaseSyncHandler.isSyncEnabledForWorkItem(planConfiguration, workItem)) {
                return;
            }
            List<IStage> stages = stagePersistence.listCustom(planId);
            for (IExtensionLink link : syncDataProvider.getIssueLinks(workItem)) {
                // Tasks are built before startSync, so a failure while building them leaves no
                // flag set for that link.
                Set<SyncTask> tasks = getSyncTasks(issueSyncData, planConfiguration, workItem, link, stages);
                flagHandler.startSync(link.getExtensionLink());
                // endSync runs in finally, so the flag is cleared even when the update throws. The
                // exception still reaches the outer catch.
                try {
                    issueUpdater.update(link.getExtensionLink(), tasks);
                } finally {
                    flagHandler.endSync(link.getExtensionLink());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to sync work item %s to its issues.", issueSyncData.getWorkItemId());
            LOGGER.exception(e);
        }
    }

    @Override
    public void syncWorkItemsToIssues(List<IssueSyncData> issueSyncData) {
        // Each item is handled on its own. Because the single-item method logs its failures
        // instead of throwing, one failing item does not stop the rest.
        for (IssueSyncData data : issueSyncData) {
            syncWorkItemToIssues(data);
        }
    }

    /**
     * Picks the tasks one link needs from the plan's switches. An empty set is still passed to the
     * updater.
     */
    private Set<SyncTask> getSyncTasks(IssueSyncData issueSyncData, IPlanConfiguration planConfiguration, IWorkItem workItem,
                                       IExtensionLink link, List<IStage> stages) throws Exception {
        Set<SyncTask> tasks = Sets.newHashSet();
        if (planConfiguration.getSyncDescription()) {
            tasks.add(new DetailsSyncTask(workItem.getDetails()));
        }
        if (planConfiguration.getSyncSummary()) {
            // The title is worked out per link, from the work item and stage persistence.
            tasks.add(new TitleSyncTask(customFields, JiraSyncUtil.getIssueTitleForLink(workItem, link, stagePersistence)));
        }
        // Estimates are written only when both the request and the plan ask for them.
        if (issueSyncData.isSyncEstimates() && planConfiguration.getSyncEstimates()) {
            // For a stage link, the estimates and stage id are those of the named stage; for any
            // other link the stage is absent.
            Optional<IStage> stage = LinkUtils.getStageFromLink(link, stages);
            // Integer.parseInt throws NumberFormatException for a stage id that is not a number.
            // That ends the whole work item's sync through the caller's catch.
            Optional<SyncTask> estimateTask = estimateSyncTaskFactoryProvider.createEstimateSyncTask(planConfiguration,
                    syncDataProvider.getEstimates(workItem, stage, stages),
                    stage.isPresent() ? Optional.of(Integer.parseInt(stage.get().getId())) : Optional.<Integer>absent(),
                    customFields, syncDataProvider.getEstimatePersistence(), workItemPersistence);
            // Nothing is added when the provider finds no estimate to write.
            if (estimateTask.isPresent()) {
                tasks.add(estimateTask.get());
            }
        }
        return tasks;
    }
}
