/*
 * Gathers the inputs that a push of plan data to issues reads: a work item by id, that item's
 * links to issues, its estimates and the host's time tracking switches. Each method hands its work
 * to one of the three collaborators given to the constructor, and nothing is cached between calls.
 * The estimates are computed through EstimateUtil over the same estimate persistence that
 * getEstimatePersistence hands out.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.sync.jpo2jira;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.utils.estimate.EstimateUtil;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;
import com.alnono.roadmap.jira.common.components.utils.TimeTracking;

import java.util.List;
import java.util.Map;

/**
 * What a sync to the issues reads from the plan and the host: the work item, its issue links, its
 * estimates and the host's time tracking settings.
 */
public class TestServerPortfolioToJiraSyncDataProvider {

    /**
     * Matched as a prefix, so both "jira-issue" itself and any longer key that starts with it
     * count as issue links.
     */
    private static final String ISSUE_LINK_PREFIX = "jira-issue";

    private final ApplicationProperties applicationProperties;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioEstimatePersistence estimatePersistence;

    public TestServerPortfolioToJiraSyncDataProvider(ApplicationProperties applicationProperties,
                                                     PortfolioWorkItemPersistence workItemPersistence,
                                                     PortfolioEstimatePersistence estimatePersistence) {
        this.applicationProperties = applicationProperties;
        this.workItemPersistence = workItemPersistence;
        this.estimatePersistence = estimatePersistence;
    }

    public IWorkItem getWorkItem(String workItemId) throws Exception {
        return workItemPersistence.get(workItemId);
    }

    /**
     * The work item's links to issues (those whose extension key starts with "jira-issue"), stage
     * links included.
     */
    public List<IExtensionLink> getIssueLinks(IWorkItem workItem) {
        // A work item whose link list is null yields an empty mutable list rather than null. Links
        // with a null key are skipped before startsWith is called, so that call cannot throw.
        List<IExtensionLink> retVal = Lists.newArrayList();
        if (workItem.getExtensionLinks() != null) {
            for (IExtensionLink link : workItem.getExtensionLinks()) {
                if (link.getExtensionKey() != null && link.getExtensionKey().startsWith(ISSUE_LINK_PREFIX)) {
                    retVal.add(link);
                }
            }
        }
        return retVal;
    }

    /**
     * The work item's estimates, of the given stage where there is one.
     */
    public Map<EstimateUtil.EstimateType, Double> getEstimates(IWorkItem workItem, Optional<IStage> stage, List<IStage> stages)
            throws Exception {
        // Builds a new EstimateUtil on every call over the shared estimate persistence. The stage
        // percentages are derived again each time from the full stage list, and an absent stage is
        // passed through unchanged.
        return new EstimateUtil(estimatePersistence).computeEstimates(workItem, stage, stages,
                StagePercentageUtil.computeStagePercentages(stages), false);
    }

    /**
     * Returns the same persistence instance that getEstimates computes from, so callers read the
     * same stored estimates.
     */
    public PortfolioEstimatePersistence getEstimatePersistence() {
        return estimatePersistence;
    }

    /**
     * Both switches are read through TimeTracking on every call, so a setting changed on the host
     * is seen on the next call.
     */
    public boolean isTimeTrackingEnabled() {
        return TimeTracking.isEnabled(applicationProperties);
    }

    public boolean isTimeTrackingLegacyMode() {
        return TimeTracking.isLegacyMode(applicationProperties);
    }
}
