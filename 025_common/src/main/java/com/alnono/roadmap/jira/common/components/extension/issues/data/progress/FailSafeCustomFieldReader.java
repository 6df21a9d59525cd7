/*
 * Reads a numeric custom field value from issues that are looked up by id in a map supplied at
 * construction. A missing issue or an unset field becomes an absent Optional rather than an error,
 * and each case is logged at debug level. Only the two static factories can throw: they resolve
 * either the story points field or a named field through CustomFields, and the exceptions for an
 * unavailable Agile or field pass to the caller.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.google.common.base.Optional;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.customfields.CustomFields;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FailSafeCustomFieldReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(FailSafeCustomFieldReader.class);

    private final CustomField field;
    /**
     * Issues keyed by the id string later passed to getCustomFieldValueForIssueId; the constructor
     * stores the map itself, so later changes to it are visible to reads.
     */
    private final Map<String, Issue> linkToIssue;

    FailSafeCustomFieldReader(CustomField field, Map<String, Issue> linkToIssue) {
        this.field = field;
        this.linkToIssue = linkToIssue;
    }

    /**
     * Returns absent in two distinct cases, an id with no map entry and an issue whose field is
     * null, so callers cannot tell them apart from the result alone.
     */
    Optional<Double> getCustomFieldValueForIssueId(String issueId) {
        Issue issue = linkToIssue.get(issueId);
        if (issue == null) {
            LOGGER.debug("unknown issue with id: {}", issueId);
            return Optional.absent();
        }

        Object value = issue.getCustomFieldValue(field);
        if (value == null) {
            LOGGER.debug("value for field not set for issue: {}", issueId);
            return Optional.absent();
        }
        // Only a null value falls back to absent; any stored value is cast to Double and returned
        // as it is.
        return Optional.of((Double) value);
    }

    /**
     * Exceptions from the story points field lookup are not handled here; the progress factories
     * turn them into ProgressException.
     */
    public static FailSafeCustomFieldReader createStoryPointReader(Map<String, Issue> issues) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        CustomField storyPointsField = CustomFields.getStoryPointsCustomField();
        return new FailSafeCustomFieldReader(storyPointsField, issues);
    }

    /**
     * The field is resolved by name once, when the reader is built, and that same CustomField is
     * then used for every issue read.
     */
    public static FailSafeCustomFieldReader createFieldReader(String fieldName, Map<String, Issue> issues) throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
        CustomField customField = CustomFields.getCustomField(fieldName);
        return new FailSafeCustomFieldReader(customField, issues);
    }

}
