/*
 * Computes story-point progress over the hierarchy. An issue's weight is the point value read from
 * the custom field, and its progress is the point-weighted share of done issues. createInstance
 * first computes the resolution-based progress of the same hierarchy, and this is used as a
 * fallback where the children carry no points. An issue without points weighs 0 itself but still
 * passes its children's weights up.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Map;
import java.util.Set;

public class ResolutionBasedStoryPointFullProgressCalculator extends AbstractFullProgressCalculator {

    private final FailSafeCustomFieldReader customFieldReader;
    private final Map<String, JiraLinkEnrichmentData> statusData;
    private final Map<String, ProgressData> resolutionBasedProgresses;

    ResolutionBasedStoryPointFullProgressCalculator(FailSafeCustomFieldReader customFieldReader,
            Map<String, JiraLinkEnrichmentData> statusData, HierarchicalJiraIssueData issueHierarchy,
            Map<String, ProgressData> resolutionBasedProgresses) {
        super(issueHierarchy);
        this.customFieldReader = customFieldReader;
        this.statusData = statusData;
        this.resolutionBasedProgresses = resolutionBasedProgresses;
    }

    @Override
    protected ProgressData createProgress(String root, Map<String, ProgressData> progressMap) {
        Optional<Double> points = customFieldReader.getCustomFieldValueForIssueId(root);
        // Whether points are present decides if the issue itself adds weight next to its children.
        if (points.isPresent()) {
            return createEstimatedProgress(root, points.get(), progressMap);
        } else {
            return createNotEstimatedProgress(root, progressMap);
        }
    }

    private ProgressData createEstimatedProgress(String root, double points,
            Map<String, ProgressData> progressMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, progressMap);
        if (childProgresses.isEmpty()) {
            // A leaf weighs its points, or 0 if they are not positive, and counts as 0 or 1 by its
            // status.
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), points);
        } else {
            double childrenSum = ProgressUtils.computeTotalSum(childProgresses);
            ProgressData resolutionBasedProgress = resolutionBasedProgresses.get(root);
            ProgressData selfProgress = ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root),
                    points);
            // When no child carries points, a weighted average would be 0 over 0. So the done
            // fraction and flag come from the resolution-based result for this issue, and the
            // weight is the parent's own points.
            if (childrenSum == 0.0) {
                return new ExtensionLinkProgress(resolutionBasedProgress.getDonePercentage(), selfProgress.getSum(),
                        resolutionBasedProgress.isDone());
            } else {
                // For example, an open parent with 5 points, a done child with 3 and an open child
                // with 2 give (3·1 + 2·0 + 5·0) / 10 = 0.3 and sum 10. A done parent reports 1
                // instead.
                return ProgressUtils.getCombinedProgress(childProgresses, selfProgress, true);
            }
        }
    }

    private ProgressData createNotEstimatedProgress(String root, Map<String, ProgressData> treeMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        if (childProgresses.isEmpty()) {
            // An unestimated leaf weighs 0, so it does not change its parent's average.
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), null);
        } else {
            // Only the children's points count here, and a done parent is reported as complete.
            return ProgressUtils.getCombinedProgress(childProgresses, statusData.get(root).isDone(), true);
        }
    }

    public static FullProgressCalculator createInstance(FailSafeCustomFieldReader storyPointReader,
            HierarchicalJiraIssueData issueHierarchy) {
        Map<String, JiraLinkEnrichmentData> statusMap = issueHierarchy.getIssueInfoByKey();
        // The resolution-based pass runs over the whole hierarchy first, so every issue's fallback
        // is ready when the story-point pass reaches it.
        Map<String, ProgressData> resolutionBasedFullProgresses = new ResolutionBasedFullProgressExtractor(
                issueHierarchy).calculate();
        return new ResolutionBasedStoryPointFullProgressCalculator(storyPointReader, statusMap, issueHierarchy,
                resolutionBasedFullProgresses);
    }
}
