/*
 * Computes story point progress over a hierarchy: completion comes from time tracking, and weight
 * comes from story points. Before this calculator runs, createInstance precomputes two maps. One
 * holds time-based full progresses with done counting as complete; the other holds per-issue self
 * progresses whose sum is the story point value. Each issue then branches on whether the reader
 * yields points and whether it has child progresses. Estimated parents draw on the precomputed
 * maps, while leaves and unestimated parents use the status data directly.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.jira.common.components.extension.IJiraIssueHierarchy;

import java.util.Map;
import java.util.Set;

class TimeWeightedStoryPointFullProgressCalculator extends AbstractFullProgressCalculator {

    private final FailSafeCustomFieldReader customFieldReader;
    private final Map<String, IExtensionLinkStatusData> statusData;
    /**
     * Time-based rollup for every issue. It supplies the done percentage and done flag when an
     * estimated parent's children sum to zero.
     */
    private final Map<String, IExtensionLinkProgress> timeBasedFullProgresses;
    /**
     * Time-based done percentage paired with the story point sum, per issue. It is the parent's
     * own contribution when its children carry weight.
     */
    private final Map<String, IExtensionLinkProgress> timeBasedSelfProgresses;

    TimeWeightedStoryPointFullProgressCalculator(FailSafeCustomFieldReader customFieldReader,
                                                 Map<String, IExtensionLinkStatusData> statusData, IJiraIssueHierarchy issueHierarchy,
                                                 Map<String, IExtensionLinkProgress> subTaskProgresses,
                                                 Map<String, IExtensionLinkProgress> timeBasedSelfProgresses) {
        super(issueHierarchy);
        this.customFieldReader = customFieldReader;
        this.statusData = statusData;
        // The argument named subTaskProgresses is stored as timeBasedFullProgresses, and
        // createInstance passes the time-based full rollup in that position.
        this.timeBasedFullProgresses = subTaskProgresses;
        this.timeBasedSelfProgresses = timeBasedSelfProgresses;
    }

    @Override
    protected IExtensionLinkProgress createProgress(String root, Map<String, IExtensionLinkProgress> progressMap) {
        // Only an absent value takes the not-estimated path; a present 0.0 is treated as
        // estimated.
        Optional<Double> points = customFieldReader.getCustomFieldValueForIssueId(root);
        if (points.isPresent()) {
            return createEstimatedProgress(root, points.get(), progressMap);
        } else {
            return createNotEstimatedProgress(root, progressMap);
        }
    }

    private IExtensionLinkProgress createEstimatedProgress(String root, double points,
                                                           Map<String, IExtensionLinkProgress> progressMap) {
        Set<IExtensionLinkProgress> childProgresses = getChildProgresses(root, progressMap);
        if (childProgresses.isEmpty()) {
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), points);
        } else {
            double childrenSum = ProgressUtils.computeTotalSum(childProgresses);
            IExtensionLinkProgress fullProgress = timeBasedFullProgresses.get(root);
            IExtensionLinkProgress selfProgress = timeBasedSelfProgresses.get(root);
            // Example: an 8-point issue whose children sum to 0 and whose time rollup is 0.25 done
            // yields 0.25 done, with its self progress sum as weight and the rollup's done flag.
            if (childrenSum == 0.0) {
                return new ExtensionLinkProgress(fullProgress.getDonePercentage(), selfProgress.getSum(),
                        fullProgress.isDone());
            } else {
                // Children and the issue's self progress are weighted by sum. A child (0.5, 2) and
                // a self (0.0, 8) give 1/10 = 0.1 over 10, or 1.0 when the issue is done.
                return ProgressUtils.getCombinedProgress(childProgresses, selfProgress, true);
            }
        }
    }

    private IExtensionLinkProgress createNotEstimatedProgress(String root, Map<String, IExtensionLinkProgress> treeMap) {
        Set<IExtensionLinkProgress> childProgresses = getChildProgresses(root, treeMap);
        if (childProgresses.isEmpty()) {
            return ExtensionLinkProgress.createValueBasedSelfProgress(statusData.get(root), null);
        } else {
            // An unestimated parent adds no weight of its own; only its done status can force the
            // result to 1.0.
            return ProgressUtils.getCombinedProgress(childProgresses, statusData.get(root).isDone(), true);
        }
    }


    public static FullProgressCalculator createInstance(FailSafeCustomFieldReader storyPointReader,
                                                        Map<String, IExtensionLinkStatusData> statusMap, IJiraIssueHierarchy issueHierarchy) {
        // The true argument means done issues count as complete in the time rollup, matching the
        // true passed to the merge step in the estimated branch.
        Map<String, IExtensionLinkProgress> timeBasedFullProgresses = new TimeBasedFullProgressCalculator(statusMap,
                issueHierarchy, true).calculate();
        TimeWeightedStoryPointSelfProgressExtractor selfProgressExtractor = new TimeWeightedStoryPointSelfProgressExtractor(
                storyPointReader);
        // Self progresses are computed for every key in statusMap here, so the estimated branch
        // can look one up for any root it visits.
        Map<String, IExtensionLinkProgress> timeBasedSelfProgresses = selfProgressExtractor.getProgressData(statusMap);
        return new TimeWeightedStoryPointFullProgressCalculator(storyPointReader, statusMap, issueHierarchy,
                timeBasedFullProgresses, timeBasedSelfProgresses);
    }
}
