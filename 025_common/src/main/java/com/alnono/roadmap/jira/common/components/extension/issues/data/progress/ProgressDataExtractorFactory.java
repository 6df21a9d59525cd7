/*
 * Picks the SelfProgressExtractor that measures each issue's own progress, working from a flat map
 * of issues rather than a hierarchy. The tracker type decides the extractor, and Agile or
 * custom-field lookup failures are logged and rethrown as ProgressException. The sub-task mode
 * mapping differs from FullProgressCalculatorFactory: here "time" and "resolved" are matched
 * explicitly, and any other value, including "none" or null, yields the plain field-based story
 * point extractor.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.atlassian.jira.issue.Issue;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ProgressDataExtractorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProgressDataExtractorFactory.class);

    /**
     * A null tracker type makes the switch throw NullPointerException; a constant with no case
     * reaches the default branch and raises ProgressException.
     */
    public static SelfProgressExtractor createInstance(ProgressConfiguration progressConfiguration, Map<String, Issue> issues) throws ProgressException {
        TrackerType progressTrackerType = progressConfiguration.getTrackerType();
        switch (progressTrackerType) {
            case Manual:
                String fieldName = progressConfiguration.getManualFieldName();
                // The try either returns or throws from a catch, so Manual never falls through
                // into ResolvedCount.
                try {
                    return FieldBasedSelfProgressExtractor.createFieldExtractor(fieldName, issues);
                } catch (JiraAgileUnavailableException e) {
                    LOGGER.error("Agile must be available for story point progress tracking");
                    throw new ProgressException("JIRA Agile is not available");
                } catch (JiraAgileCustomFieldUnavailableException e) {
                    LOGGER.error("Custom field must be available for story point progress tracking");
                    throw new ProgressException("Custom field is not available");
                }

            case ResolvedCount:
                // Resolution-based extraction needs neither the issue map nor any custom field, so
                // it cannot fail on Agile availability.
                return new ResolutionBasedSelfProgressExtractor();
            case StoryPoints:
                // Without Agile, the StoryPoints mode degrades to a no-progress handler instead of
                // throwing.
                if (JiraAgile.isAvailable()) {
                    String storyPointSubTaskMode = progressConfiguration.getStoryPointSubTaskMode();
                    try {
                        // The string checks tolerate a null mode because the constants are on the
                        // left of equals.
                        if ("time".equals(storyPointSubTaskMode)) {
                            return TimeWeightedStoryPointSelfProgressExtractor.createInstance(issues);
                        } else if ("resolved".equals(storyPointSubTaskMode)) {
                            return ResolutionBasedStoryPointSelfProgressExtractor.createInstance(issues);
                        }
                        // This is the fallback for "none", null and any unrecognised mode, and it
                        // reads the raw story point value per issue.
                        return FieldBasedSelfProgressExtractor.createStoryPointExtractor(issues);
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
            case TimeBased:
                // The completeIfResolved value is passed straight through, without the
                // null-to-false step used in FullProgressCalculatorFactory.
                return new TimeBasedSelfProgressExtractor(progressConfiguration.isCompleteIfResolved());
            default:
                throw new ProgressException("no available progress tracker");
        }
    }

}
