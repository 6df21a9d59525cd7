/*
 * Chooses a FullProgressCalculator from the configured tracker type. Story points pick one of
 * three calculators by sub-task mode, resolved counts and time each have a fixed calculator, and
 * manual tracking reads a named field without weighting. Failure to resolve a needed field becomes
 * a ProgressException, while story points without the agile add-on give an empty calculator
 * instead.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.atlassian.jira.issue.Issue;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.ProgressException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.extension.IJiraIssueHierarchy;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullProgressCalculatorFactory {

	private static final Logger LOGGER = LoggerFactory.getLogger(FullProgressCalculatorFactory.class);

	public static FullProgressCalculator create(Map<String, IExtensionLinkStatusData> statusMap,
			IJiraIssueHierarchy issueHierarchy,
			Map<String, Issue> issuesByKey, ProgressConfiguration progressConfiguration) throws ProgressException {

		TrackerType progressTrackerType = progressConfiguration.getTrackerType();

		// A null tracker type makes the switch throw a NullPointerException before any case is
		// matched.
		switch (progressTrackerType) {

			case StoryPoints:
				// Story points without the agile add-on give an empty result rather than an error.
				if (!JiraAgile.isAvailable()) {
					return new NoProgressProgressHandler();
				}

				try {
					FailSafeCustomFieldReader storyPointReader = FailSafeCustomFieldReader
							.createStoryPointReader(issuesByKey);

					// "none" gives unweighted field progress and "time" a time-weighted
					// calculator. Any other value, null included, falls through to the
					// resolution-based calculator.
					String storyPointSubTaskMode = progressConfiguration.getStoryPointSubTaskMode();
					if ("none".equals(storyPointSubTaskMode)) {
						return new UnweightedFieldFullProgressCalculator(storyPointReader, statusMap, issueHierarchy);
					} else if ("time".equals(storyPointSubTaskMode)) {
						return TimeWeightedStoryPointFullProgressCalculator.createInstance(storyPointReader, statusMap,
								issueHierarchy);
					} else {
						return ResolutionBasedStoryPointFullProgressCalculator.createInstance(storyPointReader,
								statusMap,
								issueHierarchy);
					}
				} catch (JiraAgileUnavailableException e) {
					// Both agile failures are logged and rethrown as ProgressException, so callers
					// see only that exception type.
					LOGGER.error("Agile must be available for story point progress tracking");
					throw new ProgressException("JIRA Agile is not available");
				} catch (JiraAgileCustomFieldUnavailableException e) {
					LOGGER.error("Custom field must be available for story point progress tracking");
					throw new ProgressException("Custom field is not available");
				}
			case ResolvedCount:
				return new ResolutionBasedFullProgressExtractor(statusMap, issueHierarchy);
			case TimeBased:
				// A null setting is treated as false by Boolean.TRUE.equals.
				boolean doneIfDone = Boolean.TRUE.equals(progressConfiguration.isCompleteIfResolved());
				return new TimeBasedFullProgressCalculator(statusMap, issueHierarchy, doneIfDone);
			case Manual:
				// The field is looked up by this name, and its lookup can throw the same agile
				// exceptions as the story points path.
				String fieldName = progressConfiguration.getManualFieldName();
				try {
					return new UnweightedFieldFullProgressCalculator(
							FailSafeCustomFieldReader.createFieldReader(fieldName, issuesByKey), statusMap,
							issueHierarchy);
				} catch (JiraAgileUnavailableException e) {
					// The log text mentions story points even though this is the manual path; the
					// exception messages match the story points path.
					LOGGER.error("Agile must be available for story point progress tracking");
					throw new ProgressException("JIRA Agile is not available");
				} catch (JiraAgileCustomFieldUnavailableException e) {
					LOGGER.error("Custom field must be available for story point progress tracking");
					throw new ProgressException("Custom field is not available");
				}

		}

		// Reached only for a tracker type that none of the cases above handles.
		throw new ProgressException("no available progress tracker");
	}

}
