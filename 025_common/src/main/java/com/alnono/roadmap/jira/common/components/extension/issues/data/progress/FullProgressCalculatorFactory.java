/*
 * Picks the calculator that computes full progress over an issue hierarchy, based on the
 * configured tracker type. The Manual and StoryPoints modes build a FailSafeCustomFieldReader over
 * the hierarchy's issues-by-key map, while ResolvedCount and TimeBased need only the hierarchy.
 * Agile or custom-field lookup failures are logged and rethrown as ProgressException. When Agile
 * is absent, StoryPoints returns a handler that reports no progress instead of failing.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileCustomFieldUnavailableException;
import com.alnono.roadmap.jira.common.api.agile.JiraAgileUnavailableException;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.HierarchicalJiraIssueData;
import com.alnono.roadmap.jira.common.components.utils.JiraAgile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FullProgressCalculatorFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(FullProgressCalculatorFactory.class);

    /**
     * Switching on a null tracker type throws NullPointerException before any case runs; a
     * constant with no case here reaches the default branch and raises ProgressException.
     */
    public static FullProgressCalculator create(HierarchicalJiraIssueData issueHierarchy, ProgressConfiguration progressConfiguration) throws ProgressException {
        TrackerType progressTrackerType = progressConfiguration.getTrackerType();
        switch (progressTrackerType) {
            case Manual:
                String fieldName = progressConfiguration.getManualFieldName();
                // Each path in this try either returns or throws from a catch, so control never
                // falls through into the ResolvedCount case.
                try {
                    // Manual tracking reads the named field for every issue with no weighting,
                    // using the same calculator as the StoryPoints "none" mode.
                    return new UnweightedFieldFullProgressCalculator(FailSafeCustomFieldReader.createFieldReader(fieldName, issueHierarchy.getIssuesByKey()), issueHierarchy);
                } catch (JiraAgileUnavailableException e) {
                    LOGGER.error("Agile must be available for story point progress tracking");
                    throw new ProgressException("JIRA Agile is not available");
                } catch (JiraAgileCustomFieldUnavailableException e) {
                    LOGGER.error("Custom field must be available for story point progress tracking");
                    throw new ProgressException("Custom field is not available");
                }

            case ResolvedCount:
                return new ResolutionBasedFullProgressExtractor(issueHierarchy);
            case StoryPoints:
                // Checking availability first means a system without Agile gets a no-progress
                // handler, whereas Manual mode has no such check and relies on the exceptions
                // instead.
                if (JiraAgile.isAvailable()) {
                    try {
                        FailSafeCustomFieldReader storyPointReader = FailSafeCustomFieldReader.createStoryPointReader(issueHierarchy.getIssuesByKey());
                        // The sub-task mode selects the story point weighting: "none" gives
                        // unweighted, "time" gives time-weighted, and any other value, including
                        // null, gives resolution-based.
                        String storyPointSubTaskMode = progressConfiguration.getStoryPointSubTaskMode();

                        // The constant is on the left, so a null mode is simply not equal and
                        // moves on to the next check.
                        if ("none".equals(storyPointSubTaskMode)) {
                            return new UnweightedFieldFullProgressCalculator(storyPointReader, issueHierarchy);
                        }

                        if ("time".equals(storyPointSubTaskMode)) {
                            return TimeWeightedStoryPointFullProgressCalculator.createInstance(storyPointReader, issueHierarchy);
                        }
                        // This is reached for every mode other than "none" and "time", such as
                        // "resolved", an unknown string or null.
                        return ResolutionBasedStoryPointFullProgressCalculator.createInstance(storyPointReader, issueHierarchy);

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
                // Boolean.TRUE.equals maps a null flag to false, so an unset completeIfResolved
                // gives doneIfDone false instead of an unboxing NullPointerException.
                boolean doneIfDone = Boolean.TRUE.equals(progressConfiguration.isCompleteIfResolved());
                return new TimeBasedFullProgressCalculator(issueHierarchy, doneIfDone);
            default:
                throw new ProgressException("no available progress tracker");
        }
    }
}
