/*
 * Computes progress from resolution only. A leaf counts as 0 or 1 with weight 1, and a parent
 * averages its children by weight, ignoring its own status except that a done parent is reported
 * complete. Every issue of the hierarchy needs an entry in the issue info, because both paths read
 * it.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Map;
import java.util.Set;

public class ResolutionBasedFullProgressExtractor extends AbstractFullProgressCalculator {

    private final Map<String, JiraLinkEnrichmentData> statusData;

    public ResolutionBasedFullProgressExtractor(HierarchicalJiraIssueData issueHierarchy) {
        super(issueHierarchy);
        this.statusData = issueHierarchy.getIssueInfoByKey();
    }

    @Override
    protected ProgressData createProgress(String root, Map<String, ProgressData> treeMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        JiraLinkEnrichmentData extensionLinkStatusData = statusData.get(root);
        if (childProgresses.isEmpty()) {
            return ExtensionLinkProgress.createResolutionSelfProgress(extensionLinkStatusData);
        } else {
            // For example, three leaf children with two done and an open parent give 2/3 done and
            // sum 3.
            return ProgressUtils.getCombinedProgress(childProgresses, extensionLinkStatusData.isDone(), true);
        }
    }

}
