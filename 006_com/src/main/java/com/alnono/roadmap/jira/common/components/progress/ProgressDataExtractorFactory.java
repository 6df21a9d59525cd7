/*
 * Chooses the SelfProgressExtractor for a progress configuration by its tracker type, and for
 * story points also by the sub-task mode string. The story point branch needs the agile component.
 * When JiraAgile.isAvailable() is false it returns a NoProgressProgressHandler rather than
 * failing. If building an extractor throws the agile or custom-field unavailability exception, the
 * exception is logged and rethrown as ProgressException, so callers only handle that one checked
 * type. Resolution-count and time-based extractors are built without the issues map, while the
 * story point and manual field extractors are handed it.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.atlassian.jira.issue.Issue;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.jira.common.components.extension.issues.data.progress.ProgressException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProgressDataExtractorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressDataExtractorFactory.class);

    public static SelfProgressExtractor createInstance(ProgressConfiguration progressConfiguration,
            Map<String, Issue> issues) throws ProgressException {
        TrackerType progressTrackerType = progressConfiguration.getTrackerType();
        switch(progressTrackerType) {
            case StoryPoints:
                // Availability is checked before any story point extractor is built, so an
                // instance without the agile component quietly gets an extractor that reports no
                // progress.
                if (JiraAgile.isAvailable()) {
                    String storyPointSubTaskMode = progressConfiguration.getStoryPointSubTaskMode();
                    try {
                        // The mode is compared with string literals. A null or any value other
                        // than "time" or "resolved" falls through to the plain field-based story
                        // point extractor.
                        if ("time".equals(storyPointSubTaskMode)) {
                            return TimeWeightedStoryPointSelfProgressExtractor.createInstance(issues);
                        } else if ("resolved".equals(storyPointSubTaskMode)) {
                            return ResolutionBasedStoryPointSelfProgressExtractor.createInstance(issues);
                        } else {
                            return FieldBasedSelfProgressExtractor.createStoryPointExtractor(issues);
                        }
                    } catch (JiraAgileUnavailableException e) {
                        LOGGER.error("Agile must be available for story point progress tracking");
                        throw new ProgressException("JIRA Agile is not available");
                    } catch (JiraAgileCustomFieldUnavailableException e) {
                        LOGGER.error("Custom field must be available for story point progress tracking");
                        throw new ProgressException("Custom field is not available");
                    }
                } else {
                    return new NoProgressProgressHandler();
                }
            case ResolvedCount:
                return new ResolutionBasedSelfProgressExtractor();
            case TimeBased:
                // The complete-if-resolved setting is passed as the extractor's doneIsDone flag.
                return new TimeBasedSelfProgressExtractor(progressConfiguration.isCompleteIfResolved());
            case Manual:
                // The manual branch reads values from a configured field and can raise the same
                // two agile exceptions, which are converted the same way as in the story point
                // branch.
                String fieldName = progressConfiguration.getManualFieldName();
                try {
                    return FieldBasedSelfProgressExtractor.createFieldExtractor(fieldName, issues);
                } catch (JiraAgileUnavailableException e) {
                    LOGGER.error("Agile must be available for story point progress tracking");
                    throw new ProgressException("JIRA Agile is not available");
                } catch (JiraAgileCustomFieldUnavailableException e) {
                    LOGGER.error("Custom field must be available for story point progress tracking");
                    throw new ProgressException("Custom field is not available");
                }
            // Any tracker type without a case here fails with ProgressException instead of
            // returning null.
            default:
                throw new ProgressException("no available progress tracker");
        }
    }
}
