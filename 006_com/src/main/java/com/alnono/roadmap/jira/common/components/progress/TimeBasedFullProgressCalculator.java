/*
 * Computes full progress over an issue hierarchy from time-based self progress. Every issue gets
 * its own time-based progress. A leaf returns it unchanged, while a parent merges it with its
 * children's progresses, weighted by sum.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.jira.common.components.extension.IJiraIssueHierarchy;

import java.util.Collection;
import java.util.Map;

class TimeBasedFullProgressCalculator extends AbstractFullProgressCalculator {

    private final Map<String, IExtensionLinkStatusData> statusData;
    /**
     * Passed both to the self progress builder and to ProgressUtils. When true, a done issue's
     * combined percentage is forced to 1.0 even if some children are open.
     */
    private final boolean doneIsDone;

    TimeBasedFullProgressCalculator(Map<String, IExtensionLinkStatusData> statusData,
            IJiraIssueHierarchy issueHierarchy, boolean doneIsDone) {
        super(issueHierarchy);
        this.statusData = statusData;
        this.doneIsDone = doneIsDone;
    }

    @Override
    protected IExtensionLinkProgress createProgress(String root, Map<String, IExtensionLinkProgress> treeMap) {
        Collection<IExtensionLinkProgress> childProgresses = getChildProgresses(root, treeMap);
        ExtensionLinkProgress timeBasedSelfProgress = ExtensionLinkProgress.createTimeBasedSelfProgress(statusData.get(root),
                doneIsDone);
        if (childProgresses.isEmpty()) {
            return timeBasedSelfProgress;
        } else {
            // Unlike the resolution-based rollup, the parent's own time progress is added, so its
            // own sum counts in the weighted average.
            return ProgressUtils.getCombinedProgress(childProgresses, timeBasedSelfProgress, doneIsDone);
        }
    }

}
