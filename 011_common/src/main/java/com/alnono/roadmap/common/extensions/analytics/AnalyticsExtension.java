/*
 * Analytics events for plan creation, the replanning life cycle and work item sync, added to the
 * calculation analytics it extends.
 */
package com.alnono.roadmap.common.extensions.analytics;

public interface AnalyticsExtension extends CalculationAnalytics {

    void publishPlanCreatedEvent(String projectKey, String planClass, String planType);

    void publishReplanningInitiated(Long planId);

    void publishReplanningConfirmed(Long planId);

    void publishReplanningCancelled(Long planId);

    void publishSyncWorkItemsEvent(Boolean createScheduleItems, Boolean updateScheduleItems, Boolean cancellationNotice, Integer maxCount);

}
