package com.alnono.roadmap.common.extensions.issues;

import java.util.List;

/**
 * Writes plan data of work items to their linked issues.
 */
public interface PortfolioToJiraSyncExtension {

    void syncWorkItemToIssues(IssueSyncData issueSyncData);

    void syncWorkItemsToIssues(List<IssueSyncData> issueSyncData);
}
