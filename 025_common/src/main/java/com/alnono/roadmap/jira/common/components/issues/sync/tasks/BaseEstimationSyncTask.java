/*
 * Base class for the estimate sync tasks. It gives subclasses three things: the work item's
 * estimate for one optional stage, a check for a total estimate, and the issues that the stage
 * links point to. The stage and total estimates come from the estimate persistence. The stage
 * issues come from a single search through the work item extension, with a "key in (...)" query, a
 * result limit equal to the number of keys, and the estimation method of the task. Both apply
 * methods of SyncTask are left to the subclasses.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.extensions.workitems.IIssueData;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.jira.common.components.extension.issues.sync.LinkUtils;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the estimate tasks share: the work item's estimates of this task's stage and in total, and
 * the estimates of the issues linked to the item's stages, read from Jira with the task's
 * estimation method.
 */
public abstract class BaseEstimationSyncTask implements SyncTask {

    private final PortfolioEstimatePersistence estimatePersistence;
    private final WorkItemExtension workItemExtension;
    /**
     * Absent means the task is bound to no stage; getCurrentStageEstimate then answers absent
     * without reading the persistence.
     */
    private final Optional<Integer> stageId;
    private final IIssueRequest.EstimationMethod estimationMethod;

    protected BaseEstimationSyncTask(PortfolioEstimatePersistence estimatePersistence, WorkItemExtension workItemExtension,
                                     Optional<Integer> stageId, IIssueRequest.EstimationMethod estimationMethod) {
        this.estimatePersistence = estimatePersistence;
        this.workItemExtension = workItemExtension;
        this.stageId = stageId;
        this.estimationMethod = estimationMethod;
    }

    /**
     * The work item's estimate for this task's stage; absent without a stage or an estimate for it.
     */
    protected Optional<IEstimate> getCurrentStageEstimate(String workItemId, DataMode dataMode) throws Exception {
        // Checked first, so stageId.get() below is only reached when a stage is present.
        if (!stageId.isPresent()) {
            return Optional.absent();
        }
        // The first match wins. An estimate counts only when its target type is a stage and its
        // target id equals stageId under equals. Estimates that target anything else are passed
        // over even when their id happens to match.
        for (IEstimate estimate : estimatePersistence.getStageEstimates(workItemId, dataMode)) {
            if (IEstimate.TYPE_STAGE.equals(estimate.getTargetType()) && stageId.get().equals(estimate.getTargetId())) {
                return Optional.of(estimate);
            }
        }
        return Optional.absent();
    }

    protected boolean hasTotalEstimate(String workItemId, DataMode dataMode) throws Exception {
        // A stored total whose value is null counts as no total estimate, the same as a missing
        // one.
        Optional<IEstimate> totalEstimate = estimatePersistence.getTotalEstimate(workItemId, dataMode);
        return totalEstimate.isPresent() && totalEstimate.get().getEstimate() != null;
    }

    /**
     * The issues behind the stage links, by stage id. Links to issues Jira does not return are left
     * out.
     */
    protected Map<String, IIssueData> getStageDataFromJira(List<IExtensionLink> stageLinks) throws Exception {
        Map<String, IIssueData> retVal = Maps.newHashMap();
        // Returns before any search when there are no links, so a query with an empty key list is
        // never sent.
        if (stageLinks.isEmpty()) {
            return retVal;
        }
        List<String> issueKeys = Lists.newArrayList();
        for (IExtensionLink link : stageLinks) {
            issueKeys.add(link.getExtensionLink());
        }
        // One search covers every linked issue. For example, links to A-1, B-2 and C-3 give the
        // query "key in (A-1, B-2, C-3)" with a limit of 3. A key that is linked twice appears
        // twice and adds one to the limit.
        IIssueSearchResult result = workItemExtension.find(new StageIssuesRequest(
                "key in (" + Joiner.on(", ").join(issueKeys) + ")", issueKeys.size(), estimationMethod));
        // The results are indexed by key so each link finds its issue directly. A returned issue
        // whose key no link names is ignored.
        Map<String, IIssueData> issuesByKey = Maps.newHashMap();
        for (IIssueData issue : result.getIssues()) {
            issuesByKey.put(issue.getKey(), issue);
        }
        for (IExtensionLink link : stageLinks) {
            IIssueData issue = issuesByKey.get(link.getExtensionLink());
            if (issue != null) {
                // The result is keyed by the stage id read from the link. If two links carry the
                // same stage id, the later one in list order replaces the earlier one.
                retVal.put(LinkUtils.getStageId(link), issue);
            }
        }
        return retVal;
    }

    /**
     * The request behind the stage search. It carries a fixed query, limit and estimation method,
     * excludes no links and never fetches epics.
     */
    private static final class StageIssuesRequest implements IIssueRequest {

        private final String query;
        private final long resultsLimit;
        private final EstimationMethod estimationMethod;

        private StageIssuesRequest(String query, long resultsLimit, EstimationMethod estimationMethod) {
            this.query = query;
            this.resultsLimit = resultsLimit;
            this.estimationMethod = estimationMethod;
        }

        @Override
        public String getQuery() {
            return query;
        }

        @Override
        public Set<String> getExcludedLinks() {
            // Returns a new empty set on each call.
            return Sets.newHashSet();
        }

        @Override
        public long getResultsLimit() {
            return resultsLimit;
        }

        @Override
        public boolean isEpicFetchEnabled() {
            return false;
        }

        @Override
        public EstimationMethod getEstimationMethod() {
            return estimationMethod;
        }
    }
}
