/*
 * Builds self progress whose done percentage and done flag come from time-based progress, while
 * the story-point value becomes the amount. For each issue key,
 * ExtensionLinkProgress.createTimeBasedSelfProgress is called with the issue data and true. The
 * story points come from a FailSafeCustomFieldReader created by createInstance.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.atlassian.jira.issue.Issue;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

class TimeWeightedStoryPointSelfProgressExtractor implements SelfProgressExtractor {

    private final FailSafeCustomFieldReader fieldReader;

    TimeWeightedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader fieldReader) {
        this.fieldReader = fieldReader;
    }

    @Override
    public Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> issueDataMap) {
        Map<String,ProgressData> progressMap;
        // One entry per input key, so empty input gives an empty map.
        progressMap = Maps.newHashMap();
        for (Map.Entry<String, JiraLinkEnrichmentData> entry : issueDataMap.entrySet()) {
            JiraLinkEnrichmentData issueData = entry.getValue();
            // A non-Double story-point value makes the reader's cast throw ClassCastException.
            Double fieldValue = fieldReader.getCustomFieldValueForIssueId(entry.getKey()).orNull();
            // Only the done percentage and done flag of this intermediate progress are carried
            // into the stored object.
            ProgressData timeSelfProgress = ExtensionLinkProgress.createTimeBasedSelfProgress(issueData,true);
            // A missing story-point value becomes 0. Example: an issue with 5 story points yields
            // the time-based done percentage, 5.0 and the time-based done flag.
            ExtensionLinkProgress selfProgress = new ExtensionLinkProgress(timeSelfProgress.getDonePercentage(),  Optional.fromNullable(fieldValue).or(0d), timeSelfProgress.isDone());
            progressMap.put(entry.getKey(),selfProgress);
        }
        return progressMap;
    }

    /**
     * Propagates the reader's exceptions when story points cannot be read, so no extractor is
     * created.
     */
    static SelfProgressExtractor createInstance(Map<String, Issue> issues) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        return new TimeWeightedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader.createStoryPointReader(issues));
    }
}
