/*
 * Chooses once, at construction, between the event-publishing analytics implementation and the one
 * that does nothing. The choice depends on whether the InfoExtension reports that the running Jira
 * meets REQUIRED_VERSION_FOR_ANALYTICS. Each of the five publish calls this class overrides is
 * then forwarded to the chosen implementation.
 */
package com.alnono.roadmap.jira.common.components.extension.analytics;

import com.atlassian.event.api.EventPublisher;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.jira.common.components.extension.info.JiraInfoExtension;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Extension to publish analytics events.
 */
@Component
public class JiraAnalyticsExtension implements AnalyticsExtension {

    /**
     * Final, so the choice holds for the lifetime of this component. A Jira version that changes
     * while the component exists is not picked up until a new instance is created.
     */
    private final AnalyticsExtension impl;

    @Autowired
    public JiraAnalyticsExtension(final EventPublisher eventPublisher, final InfoExtension infoExtension) {
        // A Jira version that can't be parsed makes meetsVersionRequirements return false, which
        // selects the do-nothing implementation instead of failing. For example, "6.3.4" parses to
        // 6.3, which is at least 6.1, so events are published; "6.0" gives 6.0 and selects the
        // do-nothing implementation.
        impl = infoExtension.meetsVersionRequirements(JiraInfoExtension.REQUIRED_VERSION_FOR_ANALYTICS)
                ? new JiraAnalyticsSupportedExtension(eventPublisher)
                : new JiraAnalyticsUnsupportedExtension();
    }

    /**
     * The parameter names differ from those in the publishing class (planTemplate for template,
     * accessMode for accessName). The values are still forwarded in the same positions.
     */
    @Override
    public void publishPlanCreatedEvent(final String planTemplate, final String accessMode, final String planningUnit) {
        impl.publishPlanCreatedEvent(planTemplate, accessMode, planningUnit);
    }

    @Override
    public void publishReplanningInitiated(final Long deltaToToday) {
        impl.publishReplanningInitiated(deltaToToday);
    }

    @Override
    public void publishReplanningConfirmed(final Long deltaToToday) {
        impl.publishReplanningConfirmed(deltaToToday);
    }

    @Override
    public void publishReplanningCancelled(final Long deltaToToday) {
        impl.publishReplanningCancelled(deltaToToday);
    }

    @Override
    public void publishSyncWorkItemsEvent(final Boolean syncAssignee, final Boolean syncDueDate,
                                          final Boolean syncEstimates, final Integer itemSize) {
        impl.publishSyncWorkItemsEvent(syncAssignee, syncDueDate, syncEstimates, itemSize);
    }
}
