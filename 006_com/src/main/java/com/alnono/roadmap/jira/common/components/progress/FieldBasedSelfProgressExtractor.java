/*
 * Turns every status entry into value-based self progress, where the weight is the issue's custom
 * field value read through a FailSafeCustomFieldReader. The factories choose between the story
 * points field and a named field.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.atlassian.jira.issue.Issue;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;

import java.util.Map;
import java.util.Map.Entry;

class FieldBasedSelfProgressExtractor implements SelfProgressExtractor {

	private final FailSafeCustomFieldReader fieldReader;

	FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader fieldReader) {
		this.fieldReader = fieldReader;
	}

	/**
	 * The result has exactly the keys of statusData. A missing issue or an unset field gives
	 * weight 0, and the fraction still follows the done flag. Example: done with field value 3.0
	 * gives (1, 3, true); not done with no value gives (0, 0, false).
	 */
	@Override
	public Map<String, IExtensionLinkProgress> getProgressData(Map<String, IExtensionLinkStatusData> statusData) {

		Map<String, IExtensionLinkProgress> progressMap = Maps.newHashMap();

		for (Entry<String, IExtensionLinkStatusData> entry : statusData.entrySet()) {
			IExtensionLinkStatusData status = entry.getValue();
			Double fieldValue = fieldReader.getCustomFieldValueForIssueId(entry.getKey()).orNull();
			IExtensionLinkProgress selfProgress = ExtensionLinkProgress.createValueBasedSelfProgress(status,
					fieldValue);
			progressMap.put(entry.getKey(), selfProgress);
		}

		return progressMap;
	}

	/**
	 * The agile exceptions come from resolving the story points field and are passed on unchanged.
	 */
	public static SelfProgressExtractor createStoryPointExtractor(Map<String, Issue> issues)
			throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
		return new FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader.createStoryPointReader(issues));
	}

	/**
	 * Like the story point factory, but the field is looked up by fieldName.
	 */
	public static SelfProgressExtractor createFieldExtractor(String fieldName, Map<String, Issue> issues)
			throws JiraAgileUnavailableException, JiraAgileCustomFieldUnavailableException {
		return new FieldBasedSelfProgressExtractor(FailSafeCustomFieldReader.createFieldReader(fieldName, issues));
	}

}
