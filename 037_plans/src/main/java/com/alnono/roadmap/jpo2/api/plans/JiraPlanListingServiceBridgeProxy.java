/*
 * Collects every PlanListingServiceBridge bean Spring finds and passes them, with the interface
 * class and a Jira version accessor, to JiraVersionAwareSpringProxy, exposing the result as a
 * PlanListingServiceBridgeProxy.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraPlanListingServiceBridgeProxy extends JiraVersionAwareSpringProxy<PlanListingServiceBridge> implements PlanListingServiceBridgeProxy {

    @Autowired
    protected JiraPlanListingServiceBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<PlanListingServiceBridge> beans) {
        super(jiraVersionAccessor, PlanListingServiceBridge.class, beans);
    }
}
