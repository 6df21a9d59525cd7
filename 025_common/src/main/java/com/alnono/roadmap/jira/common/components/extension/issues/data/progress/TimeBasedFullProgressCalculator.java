/*
 * Computes progress from time tracking. Each issue's own progress is its share of tracked time
 * that is done, weighted by spent plus remaining time, and a parent averages itself with its
 * children by those weights. With doneIsDone, a done issue counts as complete both on its own and
 * when combined.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Collection;
import java.util.Map;

class TimeBasedFullProgressCalculator extends AbstractFullProgressCalculator {

    private final Map<String, JiraLinkEnrichmentData> statusData;
    private final boolean doneIsDone;

    TimeBasedFullProgressCalculator(HierarchicalJiraIssueData issueHierarchy, boolean doneIsDone) {
        super(issueHierarchy);
        this.statusData = issueHierarchy.getIssueInfoByKey();
        this.doneIsDone = doneIsDone;
    }

    @Override
    protected ProgressData createProgress(String root, Map<String, ProgressData> treeMap) {
        Collection<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        ExtensionLinkProgress timeBasedSelfProgress = ExtensionLinkProgress.createTimeBasedSelfProgress(statusData.get(root),
                doneIsDone);
        if (childProgresses.isEmpty()) {
            return timeBasedSelfProgress;
        } else {
            // For example, a parent with 2 of 4 hours spent (0.5, sum 4) and one done child (1,
            // sum 2) gives (2 + 2) / 6 ≈ 0.67 and sum 6.
            return ProgressUtils.getCombinedProgress(childProgresses, timeBasedSelfProgress, doneIsDone);
        }
    }

}
