/*
 * Connects plan work items to a platform's issues. It enriches a plan's items, runs issue queries
 * and lists the available issue filters. It also pushes one item back together with its bulk sync,
 * stages, estimates and an optional scheduling solution.
 */
package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.system.RestIssueFilterDescription;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.rest.services.IIssueRequest;
import com.alnono.roadmap.common.scheduling.Solution;

import java.util.List;
import java.util.Map;

public interface IWorkItemExtension {

    public void enrich(String planId, List<IWorkItem> workItems);

    IIssueSearchResult find(IIssueRequest issueRequest) throws Exception;

    /**
     * solutionOptional uses Guava's Optional, so callers pass Optional.absent() rather than null
     * when there is no solution; the returned messages go back to the caller.
     */
    List<RestMessage> syncToExtention(IWorkItem item, RestWorkItemBulkSync bulk, String planId,
                                      List<IStage> stages, Map<String, Double> storyPointEstimates,
                                      Optional<Solution> solutionOptional)
      throws Exception;

    List<RestIssueFilterDescription> getAllIssueFilters() throws Exception;
}
