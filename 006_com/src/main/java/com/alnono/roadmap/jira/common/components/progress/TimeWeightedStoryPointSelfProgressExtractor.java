/*
 * Builds one self progress per issue: the done percentage and done flag come from time-based
 * status, with done counting as complete, and the sum is replaced by the issue's story point
 * value. createInstance obtains the reader from the issues map and passes the agile and
 * custom-field exceptions on to its caller. TimeWeightedStoryPointFullProgressCalculator also
 * builds this class directly, with the reader it was given.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.atlassian.jira.issue.Issue;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;

import java.util.Map;

class TimeWeightedStoryPointSelfProgressExtractor implements SelfProgressExtractor {

    private final FailSafeCustomFieldReader fieldReader;

    TimeWeightedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader fieldReader) {
        this.fieldReader = fieldReader;
    }

    @Override
    public Map<String, IExtensionLinkProgress> getProgressData(Map<String, IExtensionLinkStatusData> statusData) {
        Map<String, IExtensionLinkProgress> progressMap = Maps.newHashMap();
        for (Map.Entry<String, IExtensionLinkStatusData> entry : statusData.entrySet()) {
            IExtensionLinkStatusData status = entry.getValue();
            // An issue with no readable value gets a sum of 0.0, so it adds no weight when
            // averaged with other issues.
            Double fieldValue = fieldReader.getCustomFieldValueForIssueId(entry.getKey()).orNull();
            // True is the same doneIsDone setting that
            // TimeWeightedStoryPointFullProgressCalculator uses for its time rollup, so both maps
            // agree on done issues.
            IExtensionLinkProgress timeSelfProgress = ExtensionLinkProgress.createTimeBasedSelfProgress(status, true);
            // Example: a done issue with 5 points becomes (its time-based percentage, 5.0, done).
            // Without an estimate it becomes (its time-based percentage, 0.0, done).
            ExtensionLinkProgress selfProgress = new ExtensionLinkProgress(timeSelfProgress.getDonePercentage(),
                    Optional.fromNullable(fieldValue).or(0.0), timeSelfProgress.isDone());
            progressMap.put(entry.getKey(), selfProgress);
        }
        return progressMap;
    }

    static SelfProgressExtractor createInstance(Map<String, Issue> issues) throws JiraAgileUnavailableException,
            JiraAgileCustomFieldUnavailableException {
        return new TimeWeightedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader.createStoryPointReader(issues));
    }
}
