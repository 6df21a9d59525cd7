/*
 * Syncs time-based estimates between a work item and its Jira issue. The Jira-bound apply scales
 * the issue's remaining and original estimates by a planning-unit coefficient and compares them
 * with the plan's CURRENT and ORIGINAL values. Only the values that differ are put into the input
 * parameters. The portfolio-bound apply copies Jira's original estimate into the item's
 * Original-mode data, either as the total or on the linked stage. When a total already exists, it
 * first fills every stage from the stage links.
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
import com.alnono.roadmap.common.extensions.workitems.IIssueRequest;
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
     * Estimates keyed by type. Only CURRENT and ORIGINAL are read, and a missing key means no
     * value of that type.
     */
    private final Map<EstimateUtil.EstimateType, Double> estimates;
    private final String planningUnit;
    private final double hoursPerDay;
    private final boolean timeTrackingLegacyMode;

    /**
     * Inside the stage-seeding loop below, a String loop variable with the same name hides this
     * field.
     */
    private final Optional<Integer> stageId;
    private final List<IExtensionLink> stageLinks;

    public TimeEstimateSyncTask(PortfolioEstimatePersistence estimatePersistence, PortfolioWorkItemPersistence workItemPersistence,
                                WorkItemExtension workItemExtension,
                                Map<EstimateUtil.EstimateType, Double> estimates, String planningUnit, double hoursPerDay, boolean timeTrackingLegacyMode,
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
    public boolean apply(MutableIssue issue, IssueInputParameters issueInputParameters) {
        Optional<Double> current = Optional.fromNullable(estimates.get(EstimateUtil.EstimateType.CURRENT));
        Optional<Double> original = Optional.fromNullable(estimates.get(EstimateUtil.EstimateType.ORIGINAL));

        // Computed once and used for both comparisons, turning the issue's stored value into the
        // plan's unit.
        double coefficient = EstimateConversionUtil.getCoefficient(PlanningUnit.from(planningUnit), hoursPerDay);

        // check if upload is even necessary
        if (current.isPresent()) {
            Long onIssue = issue.getEstimate();
            if (onIssue != null && (coefficient * onIssue == current.get())) {
                current = Optional.absent();
            }
        }
        if (original.isPresent()) {
            Long onIssue = issue.getOriginalEstimate();
            if (onIssue != null && (coefficient * onIssue == original.get())) {
                original = Optional.absent();
            }
        }

        // Returns false only when both values were dropped or missing. Otherwise the remaining
        // Optionals, present or absent, go to EstimateSyncUtils.
        if (!current.isPresent() && !original.isPresent()) {
            // no changes necessary
            return false;
        } else {
            // adjust estimates
            EstimateSyncUtils.setEstimatesOnJiraIssue(issueInputParameters, current, original, planningUnit, hoursPerDay, timeTrackingLegacyMode, false);
            return true;
        }
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        // Any exception is logged and turned into false, so the caller's task loop in
        // JiraIssueSynchronizer keeps running.
        try {
            // skip initiatives and work items with children
            if (workItem.isInitiative()) {
                return false;
            }

            if (workItemPersistence.countChildren(workItem.getId()) > 0) {
                return false;
            }

            // check if we even have original estimates
            if (!estimatePersistence.hasOriginalEstimates(workItem.getId()) || !estimates.containsKey(EstimateUtil.EstimateType.ORIGINAL)) {
                return false;
            }

            // ok, let's apply original estimates from JIRA
            Double estimate = estimates.get(EstimateUtil.EstimateType.ORIGINAL);

            if (stageId.isPresent()) {
                // see if the original estimate is different than the current stage estimate
                Optional<IEstimate> stageEstimate = getCurrentStageEstimate(workItem.getId(), DataMode.Original);
                // An unchanged current-stage estimate returns false before any write happens.
                if (stageEstimate.isPresent() && Objects.equal(stageEstimate.get().getEstimate(), estimate)) {
                    return false;
                }

                // initialize all stages from JIRA
                if (hasTotalEstimate(workItem.getId(), DataMode.Original)) {
                    Map<String, IIssueData> stageData = getStageDataFromJira(stageLinks);
                    double coefficient = EstimateConversionUtil.getCoefficient(PlanningUnit.from(planningUnit), hoursPerDay);

                    for (String stageId : stageData.keySet()) {
                        Double est = stageData.get(stageId).getEstimate() * coefficient;
                        estimatePersistence.setStageEstimate(workItem.getId(), stageId, new RestEstimate(est), DataMode.Original);
                    }
                }

                // set the estimate for the current stage
                estimatePersistence.setStageEstimate(workItem.getId(), String.valueOf(stageId.get()), new RestEstimate(estimate), DataMode.Original);
                return true;
            } else {
                // With no stage, Jira's original estimate is compared with the Original-mode total
                // estimate and replaces it only if they differ.
                Optional<IEstimate> currentEstimate = estimatePersistence.getTotalEstimate(workItem.getId(), DataMode.Original);

                // see if the original estimate is different than the total estimate
                if (currentEstimate.isPresent() && Objects.equal(currentEstimate.get().getEstimate(), estimate)) {
                    return false;
                }

                // Returns true so the caller persists the work item.
                estimatePersistence.setTotalEstimate(workItem.getId(), new RestEstimate(estimate), DataMode.Original);
                return true;
            }
        } catch (Exception ex) {
            LOGGER.warn("Failed to sync time-based estimates for work item %s.", workItem.getId());
            LOGGER.exception(ex);
            return false;
        }
    }
}
