/*
 * Connects work items to an external issue system through four calls. They search issues from an
 * IIssueRequest, sync a work item and receive RestMessage results, create an issue from a
 * CreateIssueRequest, and fetch link data for a set of work item ids under a progress
 * configuration. Every method declares Exception, so callers must handle failures from each call.
 */
package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkData;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.scheduling.Solution;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IWorkItemExtension
{
	IIssueSearchResult find(IIssueRequest request) throws Exception;

    /**
     * Receives prefetched bulk data, the stages, a map of Double conversions keyed by string, and
     * a Guava Optional scheduled Solution that may be absent.
     */
    public List<RestMessage> syncToExtention(IWorkItem workItem, RestWorkItemBulkSync prefetchedData, String issue,
            List<IStage> stages, Map<String, Double> conversions, Optional<Solution> scheduledSolution)
            throws Exception;

    CreateIssueResult createIssue(CreateIssueRequest request) throws Exception;

    /**
     * The parameter named workItemId is a Set of id strings, so one call covers several work
     * items.
     */
    IExtensionLinkData getExtensionLinkData(ProgressConfiguration progressConfiguration, Set<String> workItemId) throws Exception;

}
