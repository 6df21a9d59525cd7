/*
 * Collects every PlanDeletionServiceBridge bean Spring finds and passes them, with the interface
 * class and a Jira version accessor, to JiraVersionAwareSpringProxy, exposing the result as a
 * PlanDeletionServiceBridgeProxy.
 */
package com.alnono.roadmap.jpo2.api.plans;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraPlanDeletionServiceBridgeProxy extends JiraVersionAwareSpringProxy<PlanDeletionServiceBridge> implements PlanDeletionServiceBridgeProxy {

    @Autowired
    protected JiraPlanDeletionServiceBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<PlanDeletionServiceBridge> beans) {
        super(jiraVersionAccessor, PlanDeletionServiceBridge.class, beans);
    }
}
