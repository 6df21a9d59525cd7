/*
 * Syncs time-based estimates between a plan and Jira. apply(issue, params) multiplies each Jira
 * estimate by a coefficient derived from the planning unit and hours per day, and drops any
 * current or original value that already matches. It then hands the remaining values to
 * EstimateSyncUtils. apply(workItem) uses only the ORIGINAL value and stores it as a stage or
 * total estimate on a work item that has no children. Reads and writes go to the data mode picked
 * by getSyncDataMode. Each apply returns true only when something changed.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.utils.estimate.EstimateConversionUtil;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.EstimateSyncUtils;

import java.util.List;
import java.util.Map;

public class TimeEstimateSyncTask extends BaseEstimationSyncTask {

    private static final Log LOGGER = Log.with(TimeEstimateSyncTask.class);

    private final PortfolioEstimatePersistence estimatePersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    /**
     * Either the CURRENT or the ORIGINAL key may be missing, so lookups go through Optional.
     */
    private final Map<EstimateUtil.EstimateType, Double> estimates;
    /**
     * Parsed with PlanningUnit.from and combined with hoursPerDay to get the conversion
     * coefficient.
     */
    private final String planningUnit;
    private final double hoursPerDay;
    private final boolean timeTrackingLegacyMode;
    private final Optional<Integer> stageId;
    private final List<IExtensionLink> stageLinks;

    public TimeEstimateSyncTask(PortfolioEstimatePersistence estimatePersistence,
                                PortfolioWorkItemPersistence workItemPersistence,
                                WorkItemExtension workItemExtension, Map<EstimateUtil.EstimateType, Double> estimates,
                                String planningUnit, double hoursPerDay, boolean timeTrackingLegacyMode,
                                Optional<Integer> stageId, List<IExtensionLink> stageLinks) {
        super(estimatePersistence, workItemExtension, stageId, IIssueRequest.EstimationMethod.ESTIMATES);
        this.estimatePersistence = estimatePersistence;
        this.workItemPersistence = workItemPersistence;
        this.estimates = estimates;
        this.planningUnit = planningUnit;
        this.hoursPerDay = hoursPerDay;
        this.timeTrackingLegacyMode = timeTrackingLegacyMode;
        this.stageId = stageId;
        this.stageLinks = stageLinks;
    }

    @Override
    public boolean apply(final MutableIssue issue, final IssueInputParameters issueInputParameters) {
        Optional<Double> current = Optional.fromNullable(this.estimates.get(EstimateUtil.EstimateType.CURRENT));
        Optional<Double> original = Optional.fromNullable(this.estimates.get(EstimateUtil.EstimateType.ORIGINAL));

        // Decided before the matching checks below can clear original. If the caller supplied no
        // original, the current value is synced to both fields together.
        boolean syncCurrentAndOriginalTogether = !original.isPresent();
        // The coefficient turns a Jira estimate into plan units; the issue value n is compared as
        // coefficient * n.
        double coefficient = EstimateConversionUtil.getCoefficient(PlanningUnit.from(this.planningUnit), hoursPerDay);

        if (current.isPresent()) {
            Long onIssue = issue.getEstimate();
            // A matching value is dropped so it is not rewritten. A null issue estimate means the
            // field is unset, so the plan value is kept.
            if (onIssue != null && coefficient * onIssue == current.get()) {
                current = Optional.absent();
            }
        }

        if (original.isPresent()) {
            Long onIssue = issue.getOriginalEstimate();
            if (onIssue != null && coefficient * onIssue == original.get()) {
                original = Optional.absent();
            }
        }

        // Both values already match, or neither was supplied.
        if (!current.isPresent() && !original.isPresent()) {
            // no need to update
            return false;
        }

        // Only the values that differ from the issue remain present here.
        EstimateSyncUtils.setEstimatesOnJiraIssue(issueInputParameters, current, original, this.planningUnit, this.hoursPerDay,
                this.timeTrackingLegacyMode, syncCurrentAndOriginalTogether);
        return true;
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        try {
            if (workItem.isInitiative()) {
                // we do not want to change initiatives when workitems were estimated
                return false;
            }

            if (workItemPersistence.countChildren(workItem.getId()) > 0) {
                return false;
            }
            
            // The work item side syncs only the ORIGINAL value, so a map holding just CURRENT
            // changes nothing.
            if (!estimates.containsKey(EstimateUtil.EstimateType.ORIGINAL)) {
                return false;
            }

            // Chosen once so that the comparison and the write below touch the same data mode.
            final DataMode syncDataMode = getSyncDataMode(workItem.getId());
            Double estimate = estimates.get(EstimateUtil.EstimateType.ORIGINAL);

            if (this.stageId.isPresent()) {
                Optional<IEstimate> stageEstimate = getCurrentStageEstimate(workItem.getId(), syncDataMode);
                if (stageEstimate.isPresent() && java.util.Objects.equals(stageEstimate.get().getEstimate(), estimate)) {
                    // no need to update
                    return false;
                }

                // Replaces the stage estimate and, if a total existed, seeds the other stages from
                // Jira first.
                handleStageSync(workItem, estimate, syncDataMode);
                return true;
            }

            // Without a stage, the total estimate is compared and replaced.
            Optional<IEstimate> currentEstimate = estimatePersistence.getTotalEstimate(workItem.getId(), syncDataMode);
            if (currentEstimate.isPresent() && java.util.Objects.equals(currentEstimate.get().getEstimate(), estimate)) {
                // no need to update
                return false;
            }

            estimatePersistence.setTotalEstimate(workItem.getId(), new RestEstimate(estimate), syncDataMode);
            return true;
        } catch (Exception ex) {
            LOGGER.warn("Failed to sync time-based estimates for work item %s.", workItem.getId());
            LOGGER.exception(ex);
            return false;
        }
    }

    /**
     * Each linked stage's Jira estimate is multiplied by the same coefficient as in apply(issue),
     * so seeded stages are stored in plan units.
     */
    private void handleStageSync(IWorkItem workItem, Double estimate, final DataMode syncDataMode) throws Exception {
        if (hasTotalEstimate(workItem.getId(), syncDataMode)) {
            Map<String, IIssueData> stageData = getStageDataFromJira(stageLinks);
            double coefficient = EstimateConversionUtil.getCoefficient(PlanningUnit.from(planningUnit), hoursPerDay);
            for (String stageId : stageData.keySet()) {
                Double est = stageData.get(stageId).getEstimate() * coefficient;
                estimatePersistence.setStageEstimate(workItem.getId(), stageId, new RestEstimate(est), syncDataMode);
            }
        }

        // Written last, so this value overrides any seeded entry with the same stage id.
        estimatePersistence.setStageEstimate(workItem.getId(), String.valueOf(stageId.get()), new RestEstimate(estimate), syncDataMode);
    }

    /**
     * Returns Original when the item already holds original estimates, otherwise Default.
     */
    public DataMode getSyncDataMode(String workItemId) throws Exception {
        if (estimatePersistence.hasOriginalEstimates(workItemId)) {
            return DataMode.Original;
        } else {
            return DataMode.Default;
        }
    }

}
