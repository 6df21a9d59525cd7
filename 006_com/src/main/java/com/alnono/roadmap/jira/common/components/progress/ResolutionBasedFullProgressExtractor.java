/*
 * Builds full progress for each issue of a hierarchy from resolution status alone. An issue with
 * no child progresses gets its own resolution-based progress. An issue with children gets their
 * sum-weighted combination, forced to fully done once the issue itself is done.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.jira.common.components.extension.IJiraIssueHierarchy;

import java.util.Map;
import java.util.Set;

public class ResolutionBasedFullProgressExtractor extends AbstractFullProgressCalculator {

    private final Map<String, IExtensionLinkStatusData> statusData;

    public ResolutionBasedFullProgressExtractor(Map<String, IExtensionLinkStatusData> statusData,
            IJiraIssueHierarchy issueHierarchy) {
        super(issueHierarchy);
        this.statusData = statusData;
    }

    @Override
    protected IExtensionLinkProgress createProgress(String root, Map<String, IExtensionLinkProgress> treeMap) {
        Set<IExtensionLinkProgress> childProgresses = getChildProgresses(root, treeMap);
        // There must be an entry for every root visited that has children, because isDone() is
        // called on it directly in that branch.
        IExtensionLinkStatusData extensionLinkStatusData = statusData.get(root);
        if (childProgresses.isEmpty()) {
            return ExtensionLinkProgress.createResolutionSelfProgress(extensionLinkStatusData);
        } else {
            // The parent's own resolution progress is not added to the set; only its done flag is
            // used. A done parent therefore reads 1.0, and an open one reads the children's
            // weighted average.
            return ProgressUtils.getCombinedProgress(childProgresses, extensionLinkStatusData.isDone(), true);
        }
    }

}
