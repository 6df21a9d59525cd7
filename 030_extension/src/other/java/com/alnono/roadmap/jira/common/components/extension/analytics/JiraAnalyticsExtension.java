/*
 * Turns each roadmap analytics call into one event object and publishes it on Jira's
 * EventPublisher. Every method builds a single event from its arguments, passes them through in
 * the same order, and publishes it immediately. The class holds no state other than the injected
 * publisher, so calls are independent of each other and can arrive in any order.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraAnalyticsExtension implements AnalyticsExtension {

    private final EventPublisher eventPublisher;

    @Autowired
    public JiraAnalyticsExtension(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    @Override
    public void publishPlanCreatedEvent(String startOption, String portfolio, String planMode) {
        // The start option, portfolio and plan mode travel together in one plan-creation event.
        eventPublisher.publish(new PlanCreationEvent(startOption, portfolio,planMode));
    }

    @Override
    public void publishReplanningInitiated(Long deviation) {
        // Initiated, confirmed and cancelled replanning each publish a distinct event type that
        // carries only the deviation value.
        eventPublisher.publish(new ReplanningInitiatedEvent(deviation));
    }

    @Override
    public void publishReplanningConfirmed(Long deviation) {
        eventPublisher.publish(new ReplanningConfirmedEvent(deviation));
    }

    @Override
    public void publishReplanningCancelled(Long deviation) {
        eventPublisher.publish(new ReplanningCancelledEvent(deviation));
    }

    @Override
    public void publishSyncWorkItemsEvent(Boolean anyAssignees, Boolean anyDueDate, Boolean anyEstimates,
                                          Integer itemSize) {
        // The three flags and the item count go into a single UpdateLinkedIssuesEvent, even though
        // the method is named for syncing work items.
        eventPublisher.publish(new UpdateLinkedIssuesEvent(anyAssignees, anyDueDate, anyEstimates, itemSize));
    }

    @Override
    public void publishCalculationStarted(String planId, String schedulingMode, PlanProperties planProperties) {
        // Started, cancelled and finished calculations share the plan id, scheduling mode and plan
        // properties, so their events can be matched by plan id.
        eventPublisher.publish(new CalculationStartedEvent(planId, schedulingMode, planProperties));
    }

    @Override
    public void publishCalculationCancelled(String planId, String schedulingMode, PlanProperties planProperties) {
        eventPublisher.publish(new CalculationCancelledEvent(planId, schedulingMode, planProperties));
    }

    @Override
    public void publishCalculationFinished(String planId, String schedulingMode, PlanProperties planProperties,
                                           Long durationOfInputPlan, Long durationOfGeneratedPlan,
                                           Long planChangeCount) {
        // Only the finished event also records the input and generated plan durations and the
        // change count.
        eventPublisher.publish(new CalculationFinishedEvent(planId, schedulingMode, planProperties,
                                                            durationOfInputPlan, durationOfGeneratedPlan,
                                                            planChangeCount));
    }
}
