/*
 * Defines the operations a work-item extension offers to the rest of the program: searching issues
 * from a request, pushing a story work item's planned data out, creating single issues, reading
 * link data for a set of work item ids, and creating issue links for dependencies. Every method
 * declares a checked Exception, so callers must handle or pass on failures.
 */
package com.alnono.roadmap.common.extensions.workitems;

import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.extensions.workitems.IIssueSearchResult;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.services.system.IIssueRequest;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public interface WorkItemExtension {

    public IIssueSearchResult find(IIssueRequest issueRequest) throws Exception;

    /**
     * The solution argument may be null, and the outcome comes back as a list of violation
     * messages rather than a single status.
     */
    public List<ViolationMessage> syncToExtention(IWorkItem storyWorkItem, WorkItemSyncConfiguration configuration, String planSummary, List<IStage> stages, Map<String, Double> summaryPerStage, @Nullable IPlanSolution solution) throws Exception;

    public CreateIssueResult createIssue(CreateIssueRequest request) throws Exception;

    public WorkItemExtensionLinkData getExtensionLinkData(ProgressConfiguration config, Set<String> workItemIds) throws Exception;

    public CreateIssueLinksResult createIssueLinksForDependencies(IssueLinkRequest issueLinkRequest) throws Exception;

}
