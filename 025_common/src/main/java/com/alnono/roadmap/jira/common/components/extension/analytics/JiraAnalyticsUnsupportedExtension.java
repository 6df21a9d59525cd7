/*
 * Implements the analytics extension with methods that ignore their arguments and return at once,
 * so callers can publish analytics without checking whether the platform supports it.
 * JiraAnalyticsExtension uses it when the Jira version check for analytics fails.
 */
package com.alnono.roadmap.jira.common.components.extension.analytics;

import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;

/**
 * Dummy extension in case of unsupported analytics, e.g. in JIRA 6.0.
 */
public class JiraAnalyticsUnsupportedExtension implements AnalyticsExtension {

    /**
     * Every override here accepts any arguments, including nulls, and throws nothing. A new method
     * added to AnalyticsExtension needs an empty override here as well, so that this class and the
     * publishing one stay interchangeable behind JiraAnalyticsExtension.
     */
    @Override
    public void publishPlanCreatedEvent(final String template, final String accessName, final String planningUnit) {
        // do nothing
    }

    @Override
    public void publishReplanningInitiated(final Long deltaToToday) {

    }

    @Override
    public void publishReplanningConfirmed(final Long deltaToToday) {

    }

    @Override
    public void publishReplanningCancelled(final Long deltaToToday) {

    }

    @Override
    public void publishSyncWorkItemsEvent(final Boolean syncAssignee, final Boolean syncDueDate,
                                          final Boolean syncEstimates, final Integer itemSize) {

    }

    @Override
    public void publishCalculationStarted(final String calculationId, final String schedulingMode,
                                          final PlanProperties planProperties) {

    }

    @Override
    public void publishCalculationCancelled(final String calculationId, final String schedulingMode,
                                            final PlanProperties planProperties) {

    }

    @Override
    public void publishCalculationFinished(final String calculationId, final String schedulingMode,
                                           final PlanProperties planProperties, final Long planLength,
                                           final Long calculationTime, final Long numberResultEntries) {

    }
}
