/*
 * Spring bean serving IssueServiceBridgeProxy; its get() hands out the issue service bridge
 * fitting the running Jira version.
 */
package com.atlassian.jpo.jira.api.issue;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraIssueServiceBridgeProxy extends JiraVersionAwareSpringProxy<IssueServiceBridge> implements IssueServiceBridgeProxy {

    @Autowired
    protected JiraIssueServiceBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<IssueServiceBridge> beans) {
        // The base class gets the version accessor, the bridge interface, and every
        // IssueServiceBridge bean Spring injects.
        super(jiraVersionAccessor, IssueServiceBridge.class, beans);
    }
}
