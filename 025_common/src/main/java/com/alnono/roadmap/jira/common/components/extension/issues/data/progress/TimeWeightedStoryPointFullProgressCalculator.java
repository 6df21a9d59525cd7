/*
 * Computes each issue's progress in a hierarchy from an estimate read from a custom field, and
 * uses precomputed time-based figures where an estimated issue has children. The abstract base
 * hands createProgress one root at a time, together with the map of progresses built so far, and
 * getChildProgresses picks that root's children from the map. createInstance computes the
 * time-based full and self progresses before the calculator is built, so both maps are already
 * filled when createProgress runs; this class only reads them.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Map;
import java.util.Set;

class TimeWeightedStoryPointFullProgressCalculator extends AbstractFullProgressCalculator {

    /**
     * An absent Optional from this reader sends the issue down the not-estimated path.
     */
    private final FailSafeCustomFieldReader customFieldReader;
    private final Map<String, JiraLinkEnrichmentData> statusData;
    /**
     * Keyed by issue; only the zero-sum branch of createEstimatedProgress reads it, while the self
     * map is read on both child branches.
     */
    private final Map<String, ProgressData> timeBasedFullProgresses;
    private final Map<String, ProgressData> timeBasedSelfProgresses;

    TimeWeightedStoryPointFullProgressCalculator(FailSafeCustomFieldReader customFieldReader,
                                                 Map<String, JiraLinkEnrichmentData> statusData, HierarchicalJiraIssueData issueHierarchy,
                                                 Map<String, ProgressData> timeBasedFullProgresses,
                                                 Map<String, ProgressData> timeBasedSelfProgresses) {
        super(issueHierarchy);
        this.customFieldReader = customFieldReader;
        this.statusData = statusData;
        this.timeBasedFullProgresses = timeBasedFullProgresses;
        this.timeBasedSelfProgresses = timeBasedSelfProgresses;
    }

    @Override
    protected ProgressData createProgress(String root, Map<String, ProgressData> progressMap) {
        Optional<Double> points = customFieldReader.getCustomFieldValueForIssueId(root);
        if (points.isPresent()) {
            return createEstimatedProgress(root, points.get(), progressMap);
        } else {
            return createNotEstimatedProgress(root, progressMap);
        }
    }

    private ProgressData createEstimatedProgress(String root, double points,
                                                           Map<String, ProgressData> progressMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, progressMap);
        // A leaf's progress comes from its own status and points alone.
        if (childProgresses.isEmpty()) {
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), points);
        } else {
            double childrenSum = ProgressUtils.computeTotalSum(childProgresses);
            ProgressData fullProgress = timeBasedFullProgresses.get(root);
            ProgressData selfProgress = timeBasedSelfProgresses.get(root);
            // If the children's sums add up to 0.0, e.g. two children each with sum 0, the
            // percentage and done flag come from the time-based full progress and the sum from the
            // time-based self progress, and the children are not combined.
            if (childrenSum == 0.0) {
                return new ExtensionLinkProgress(fullProgress.getDonePercentage(), selfProgress.getSum(),
                        fullProgress.isDone());
            } else {
                // Otherwise the children are combined with the root's time-based self progress,
                // not with its raw points.
                return ProgressUtils.getCombinedProgress(childProgresses, selfProgress, true);
            }
        }
    }

    private ProgressData createNotEstimatedProgress(String root, Map<String, ProgressData> treeMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        if (childProgresses.isEmpty()) {
            // With no estimate and no children, the self progress is built from status with a null
            // value.
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), null);
        } else {
            // With no estimate of its own, the root adds only its done flag to its children's
            // combination.
            return ProgressUtils.getCombinedProgress(childProgresses, statusData.get(root).isDone(), true);
        }
    }


    /**
     * Builds the inputs in order: the status map, then the time-based full progresses over the
     * hierarchy, then the self progresses that the same reader extracts from the status map.
     */
    public static FullProgressCalculator createInstance(FailSafeCustomFieldReader storyPointReader,
                                                        HierarchicalJiraIssueData issueHierarchy) {
        Map<String, JiraLinkEnrichmentData> statusMap = issueHierarchy.getIssueInfoByKey();
        Map<String, ProgressData> timeBasedFullProgresses = new TimeBasedFullProgressCalculator(
                issueHierarchy, true).calculate();
        TimeWeightedStoryPointSelfProgressExtractor selfProgressExtractor = new TimeWeightedStoryPointSelfProgressExtractor(
                storyPointReader);
        Map<String, ProgressData> timeBasedSelfProgresses = selfProgressExtractor.getProgressData(statusMap);
        return new TimeWeightedStoryPointFullProgressCalculator(storyPointReader, statusMap, issueHierarchy,
                timeBasedFullProgresses, timeBasedSelfProgresses);
    }
}
