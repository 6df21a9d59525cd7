/*
 * Reads one custom field as a Double for issues looked up by key in a given map. It returns absent
 * instead of failing when the key is unknown or the field is unset. The two factories resolve the
 * field, either the story points field or one found by name, and any lookup exception is passed on
 * to the caller.
 */
package com.alnono.roadmap.jira.common.components.progress;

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
	 * Keys are the issue keys used by the callers' status maps; this reader only reads the map.
	 */
	private final Map<String, Issue> linkToIssue;

	FailSafeCustomFieldReader(CustomField field, Map<String, Issue> linkToIssue) {
		this.field = field;
		this.linkToIssue = linkToIssue;
	}

	/**
	 * The field's value must be a Double, since any other type makes the cast throw a
	 * ClassCastException. Both absent cases are logged only at debug level.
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

		return Optional.of((Double)value);
	}

	/**
	 * The field is resolved once here, so every later read reuses the same CustomField.
	 */
	public static FailSafeCustomFieldReader createStoryPointReader(Map<String, Issue> issues)
			throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

		CustomField storyPointsField = CustomFields.getStoryPointsCustomField();
		return new FailSafeCustomFieldReader(storyPointsField, issues);

	}

	/**
	 * The field is found by name through CustomFields, and its agile exceptions are declared here
	 * and passed on.
	 */
	public static FailSafeCustomFieldReader createFieldReader(String fieldName, Map<String, Issue> issues)
			throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {

		CustomField customField = CustomFields.getCustomField(fieldName);
		return new FailSafeCustomFieldReader(customField, issues);

	}

}
