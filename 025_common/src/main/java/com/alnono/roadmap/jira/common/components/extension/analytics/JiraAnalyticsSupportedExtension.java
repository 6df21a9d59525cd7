/*
 * Implements the analytics extension by turning each call into the matching Jira event object and
 * handing it to the injected EventPublisher. Each method builds one event from its arguments,
 * passed in the same order and unchanged, and publishes it; nothing is filtered, stored or
 * returned. The three replanning methods differ only in the event class they create, as do the
 * three calculation methods, so listeners tell the phases apart by event type.
 * JiraAnalyticsExtension creates this class when the running Jira meets the analytics version
 * requirement.
 */
package com.alnono.roadmap.jira.common.components.extension.analytics;

import com.atlassian.event.api.EventPublisher;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;
import com.alnono.roadmap.jira.common.analytics.CalculationCancelledEvent;
import com.alnono.roadmap.jira.common.analytics.CalculationFinishedEvent;
import com.alnono.roadmap.jira.common.analytics.CalculationStartedEvent;
import com.alnono.roadmap.jira.common.analytics.PlanCreationEvent;
import com.alnono.roadmap.jira.common.analytics.ReplanningCancelledEvent;
import com.alnono.roadmap.jira.common.analytics.ReplanningConfirmedEvent;
import com.alnono.roadmap.jira.common.analytics.ReplanningInitiatedEvent;
import com.alnono.roadmap.jira.common.analytics.UpdateLinkedIssuesEvent;

public class JiraAnalyticsSupportedExtension implements AnalyticsExtension {

    /**
     * Shared by every publish method. The constructor stores it without checks, so a null
     * publisher would throw a NullPointerException on the first publish call, not at construction.
     */
    private final EventPublisher eventPublisher;

    public JiraAnalyticsSupportedExtension(final EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    @Override
    public void publishPlanCreatedEvent(final String template, final String accessName, final String planningUnit) {
        eventPublisher.publish(new PlanCreationEvent(template, accessName, planningUnit));
    }

    /**
     * deltaToToday is forwarded as a boxed Long, so a null value reaches the event unchanged.
     */
    @Override
    public void publishReplanningInitiated(final Long deltaToToday) {
        eventPublisher.publish(new ReplanningInitiatedEvent(deltaToToday));
    }

    @Override
    public void publishReplanningConfirmed(final Long deltaToToday) {
        eventPublisher.publish(new ReplanningConfirmedEvent(deltaToToday));
    }

    @Override
    public void publishReplanningCancelled(final Long deltaToToday) {
        eventPublisher.publish(new ReplanningCancelledEvent(deltaToToday));
    }

    /**
     * The event class, UpdateLinkedIssuesEvent, does not share the method's name, so look for that
     * class when tracing who listens for work item syncs.
     */
    @Override
    public void publishSyncWorkItemsEvent(final Boolean syncAssignee, final Boolean syncDueDate,
                                          final Boolean syncEstimates, final Integer itemSize) {
        eventPublisher.publish(new UpdateLinkedIssuesEvent(syncAssignee, syncDueDate, syncEstimates, itemSize));
    }

    @Override
    public void publishCalculationStarted(final String calculationId, final String schedulingMode,
                                          final PlanProperties planProperties) {
        eventPublisher.publish(new CalculationStartedEvent(calculationId, schedulingMode, planProperties));
    }

    @Override
    public void publishCalculationCancelled(final String calculationId, final String schedulingMode,
                                            final PlanProperties planProperties) {
        eventPublisher.publish(new CalculationCancelledEvent(calculationId, schedulingMode, planProperties));
    }

    /**
     * The finished event is the only calculation event that also carries planLength,
     * calculationTime and numberResultEntries. All six arguments are forwarded in the order they
     * are declared.
     */
    @Override
    public void publishCalculationFinished(final String calculationId, final String schedulingMode,
                                           final PlanProperties planProperties, final Long planLength,
                                           final Long calculationTime, final Long numberResultEntries) {
        eventPublisher.publish(new CalculationFinishedEvent(calculationId, schedulingMode, planProperties,
                planLength, calculationTime, numberResultEntries));
    }
}
