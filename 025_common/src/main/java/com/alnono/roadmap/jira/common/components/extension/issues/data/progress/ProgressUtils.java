/*
 * Combines several progresses into one. The done fraction is the average of their fractions
 * weighted by their sums, the combined sum is the total of all sums, and the done flag comes from
 * the parent. Because the inputs are sets, a progress object included twice counts only once.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
abstract class ProgressUtils {

    private ProgressUtils() {
    }

    static ProgressData getCombinedProgress(Set<ProgressData> progresses, boolean parentDone,
            boolean percentageDoneIfStatusDone) {

        double donePercentage;
        // A done parent can be forced to full completion, whatever its children report.
        if (parentDone && percentageDoneIfStatusDone) {
            donePercentage = 1.0D;
        } else {
            donePercentage = computeDonePercentage(progresses);
        }
        double totalSum = computeTotalSum(progresses);

        return new ExtensionLinkProgress(donePercentage, totalSum, parentDone);
    }

    public static ProgressData getCombinedProgress(Collection<ProgressData> childProgresses,
            ProgressData selfProgress, boolean percentageDoneIfStatusDone) {
        // Unlike the other overload, the issue's own progress takes part in the weighted average
        // next to its children's.
        Set<ProgressData> allProgresses = Sets.newHashSet(childProgresses);
        allProgresses.add(selfProgress);
        double donePercentage;
        if (selfProgress.isDone() && percentageDoneIfStatusDone) {
            donePercentage = 1.0D;
        } else {
            donePercentage = computeDonePercentage(allProgresses);
        }
        double totalSum = computeTotalSum(allProgresses);
        return new ExtensionLinkProgress(donePercentage, totalSum, selfProgress.isDone());
    }

    /**
     * For example, (0.5, sum 4) and (1, sum 2) give (2 + 2) / 6 ≈ 0.67. When all sums are 0, the
     * result is 0 rather than a division by zero.
     */
    private static double computeDonePercentage(Set<ProgressData> allProgresses) {
        double totalSum = computeTotalSum(allProgresses);

        double doneSum = 0.0D;
        for (ProgressData progress : allProgresses) {
            double sum = progress.getSum();
            doneSum += progress.getDonePercentage() * sum;
        }

        if (totalSum > 0.0D) {
            return doneSum / totalSum;
        } else {
            return 0.0D;
        }
    }

    static double computeTotalSum(Set<ProgressData> allProgresses) {
        double sum = 0.0D;
        for (ProgressData progress : allProgresses) {
            sum += progress.getSum();
        }
        return sum;
    }
}
