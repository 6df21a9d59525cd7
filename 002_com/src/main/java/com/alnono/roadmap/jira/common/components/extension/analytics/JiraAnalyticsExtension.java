/*
 * Chooses, on first use, between a supported and an unsupported analytics implementation according
 * to the running Jira version, and forwards every analytics event to that choice. The info
 * extension is asked once, and the chosen implementation is cached in a field and reused by all
 * later calls. Each public method is a plain pass-through to the cached delegate, so callers see
 * one component whatever the version.
 */
package com.alnono.roadmap.jira.common.components.extension.analytics;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.analytics.PlanProperties;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.jira.common.components.extension.info.JiraInfoExtension;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraAnalyticsExtension implements AnalyticsExtension {

    private static final Log LOGGER = Log.with(JiraAnalyticsExtension.class);

    private final EventPublisher eventPublisher;
    private final InfoExtension infoExtension;
    /**
     * Delegate picked by getImpl; null until the first event is published, then fixed for the
     * lifetime of this instance.
     */
    private AnalyticsExtension cached;

    @Autowired
    public JiraAnalyticsExtension(EventPublisher eventPublisher, InfoExtension infoExtension) {
        this.eventPublisher = eventPublisher;
        this.infoExtension = infoExtension;
    }

    /**
     * Resolves the delegate lazily: the version check runs only while cached is null, so a version
     * change after the first event is not picked up. The choice is logged once, when it is made.
     */
    private AnalyticsExtension getImpl() {
        if (cached == null) {
            // Jira at or above REQUIRED_VERSION_FOR_ANALYTICS gets the implementation that
            // publishes through the event publisher; otherwise the unsupported implementation is
            // used, and it is not given the publisher.
            cached = infoExtension.meetsVersionRequirements(JiraInfoExtension.REQUIRED_VERSION_FOR_ANALYTICS)
                    ? new JiraAnalyticsSupportedExtension(eventPublisher) : new JiraAnalyticsUnsupportedExtension();
            LOGGER.info("Analytics implementation: " + cached);
        }

        return cached;
    }

    @Override
    public void publishPlanCreatedEvent(String planTemplate, String accessMode, String planningUnit) {
        // Every event method resolves the delegate first, so the first event of any kind triggers
        // the version check.
        getImpl().publishPlanCreatedEvent(planTemplate, accessMode, planningUnit);
    }

    @Override
    public void publishReplanningInitiated(Long deltaToToday) {
        getImpl().publishReplanningInitiated(deltaToToday);
    }

    @Override
    public void publishReplanningConfirmed(Long deltaToToday) {
        getImpl().publishReplanningConfirmed(deltaToToday);
    }

    @Override
    public void publishReplanningCancelled(Long deltaToToday) {
        getImpl().publishReplanningCancelled(deltaToToday);
    }

    @Override
    public void publishSyncWorkItemsEvent(Boolean syncAssignee, Boolean syncDueDate, Boolean syncEstimates, Integer itemSize) {
        getImpl().publishSyncWorkItemsEvent(syncAssignee, syncDueDate, syncEstimates, itemSize);
    }

    @Override
    public void publishCalculationStarted(String calculationId, String schedulingMode, PlanProperties planProperties) {
        getImpl().publishCalculationStarted(calculationId, schedulingMode, planProperties);
    }

    @Override
    public void publishCalculationCancelled(String calculationId, String schedulingMode, PlanProperties planProperties) {
        getImpl().publishCalculationCancelled(calculationId, schedulingMode, planProperties);
    }

    @Override
    public void publishCalculationFinished(String calculationId, String schedulingMode, PlanProperties planProperties, Long planLength, Long calculationTime, Long numberResultEntries) {
        getImpl().publishCalculationFinished(calculationId, schedulingMode, planProperties, planLength, calculationTime, numberResultEntries);
    }
}
