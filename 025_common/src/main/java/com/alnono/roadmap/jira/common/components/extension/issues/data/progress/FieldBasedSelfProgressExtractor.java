/*
 * Turns each issue's status data into self progress by combining it with one numeric custom field,
 * either story points or a field chosen by name. getProgressData reads the value for each issue
 * key through a FailSafeCustomFieldReader and lets
 * ExtensionLinkProgress.createValueBasedSelfProgress compute the result. The static factories pick
 * which field the reader reads and propagate the exceptions thrown when it cannot be built.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

class FieldBasedSelfProgressExtractor implements SelfProgressExtractor {

    private final FailSafeCustomFieldReader fieldReader;

    FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader fieldReader) {
        this.fieldReader = fieldReader;
    }

    @Override
    public Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> statusData) {
        // The result has one entry per input key, so empty input gives an empty map.
        Map<String, ProgressData> progressMap = Maps.newHashMap();
        for (Map.Entry<String, JiraLinkEnrichmentData> entry : statusData.entrySet()) {
            JiraLinkEnrichmentData status = entry.getValue();
            // An issue with no field value yields null here, which is passed on as is. A
            // non-Double field value makes the reader's cast throw ClassCastException.
            Double fieldValue = fieldReader.getCustomFieldValueForIssueId(entry.getKey()).orNull();
            ProgressData selfProgress = ExtensionLinkProgress.createValueBasedSelfProgress(status, fieldValue);
            progressMap.put(entry.getKey(), selfProgress);
        }
        return progressMap;
    }

    /**
     * Reads the story-point field of the given issues.
     */
    public static SelfProgressExtractor createStoryPointExtractor(Map<String, Issue> issues) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        return new FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader.createStoryPointReader(issues));
    }

    /**
     * Reads the custom field named fieldName of the given issues; both factories fail with the
     * reader's exceptions instead of returning an extractor.
     */
    public static SelfProgressExtractor createFieldExtractor(String fieldName, Map<String, Issue> issues) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        return new FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader.createFieldReader(fieldName, issues));
    }
}
