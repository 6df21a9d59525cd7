/*
 * Builds self progress whose done percentage and done flag come from resolution-based progress,
 * while the story-point value becomes the amount. For each issue key, the status data goes to
 * ExtensionLinkProgress.createResolutionSelfProgress. The story points come from a
 * FailSafeCustomFieldReader created by createInstance.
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

class ResolutionBasedStoryPointSelfProgressExtractor implements SelfProgressExtractor {

    private final FailSafeCustomFieldReader fieldReader;

    ResolutionBasedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader fieldReader) {
        this.fieldReader = fieldReader;
    }

    @Override
    public Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> statusData) {
        // One entry per input key, so empty input gives an empty map.
        Map<String,ProgressData> progressMap = Maps.newHashMap();
        for (Map.Entry<String, JiraLinkEnrichmentData> entry : statusData.entrySet()) {
            JiraLinkEnrichmentData status = entry.getValue();
            // A non-Double story-point value makes the reader's cast throw ClassCastException.
            Double fieldValue = fieldReader.getCustomFieldValueForIssueId(entry.getKey()).orNull();
            // Only the done percentage and done flag of this intermediate progress are kept; the
            // object itself is not stored.
            ProgressData timeSelfProgress = ExtensionLinkProgress.createResolutionSelfProgress(status);
            // A missing story-point value becomes 0. Example: an issue without story points yields
            // the resolution-based done percentage, 0.0 and the resolution-based done flag.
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
        return new ResolutionBasedStoryPointSelfProgressExtractor(FailSafeCustomFieldReader.createStoryPointReader(issues));
    }

}
