/*
 * Computes issue progress in a hierarchy where an estimated issue's value is its custom field
 * estimate plus its children's sums, with no time weighting. An estimated issue's percentage
 * follows only its own done status, so its children's percentages never change it. An issue
 * without an estimate is combined from its children, or as a leaf takes its status with value 0.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;

import java.util.Map;
import java.util.Set;

class UnweightedFieldFullProgressCalculator extends AbstractFullProgressCalculator {

    private final Map<String, JiraLinkEnrichmentData> statusData;

    private final FailSafeCustomFieldReader customFieldReader;

    UnweightedFieldFullProgressCalculator(
            FailSafeCustomFieldReader customFieldReader, HierarchicalJiraIssueData issueHierarchy) {
        super(issueHierarchy);
        this.customFieldReader = customFieldReader;
        this.statusData = issueHierarchy.getIssueInfoByKey();
    }

    @Override
    protected ProgressData createProgress(String root, Map<String, ProgressData> treeMap) {
        Optional<Double> points = customFieldReader.getCustomFieldValueForIssueId(root);
        if (points.isPresent()) {
            return createEstimatedProgress(root, points.get(), treeMap);
        }
        return createNotEstimatedProgress(root, treeMap);
    }

    private ProgressData createEstimatedProgress(String root, double estimate, Map<String, ProgressData> treeMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        // Example: an estimate of 3 with children of sums 2 and 5 gives a sum of 10, and the
        // percentage is 1.0 only if the root itself is done, else 0.0.
        double sum = ProgressUtils.computeTotalSum(childProgresses) + estimate;

        boolean done = statusData.get(root).isDone();
        double percentage = 0.0;
        if (done) {
            percentage = 1.0;
        }
        return new ExtensionLinkProgress(percentage, sum, done);
    }

    private ProgressData createNotEstimatedProgress(String root, Map<String, ProgressData> treeMap) {
        Set<ProgressData> childProgresses = getChildProgresses(root, treeMap);
        if (childProgresses.isEmpty()) {
            boolean done = statusData.get(root).isDone();
            double percentage = 0.0;
            if (done) {
                percentage = 1.0;
            }
            return new ExtensionLinkProgress(percentage, 0.0, done);
        }
        // With children, the root adds no value of its own; only its done flag joins the
        // combination.
        return ProgressUtils.getCombinedProgress(childProgresses, statusData.get(root).isDone(), true);
    }

}
