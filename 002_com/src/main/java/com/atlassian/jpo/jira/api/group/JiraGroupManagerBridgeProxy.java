/*
 * Spring bean serving GroupManagerBridgeProxy; its get() hands out the group bridge fitting the
 * running Jira version.
 */
package com.atlassian.jpo.jira.api.group;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraGroupManagerBridgeProxy extends JiraVersionAwareSpringProxy<GroupManagerBridge> implements GroupManagerBridgeProxy {

    @Autowired
    protected JiraGroupManagerBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<GroupManagerBridge> beans) {
        // The base class gets the version accessor, the bridge interface, and every
        // GroupManagerBridge bean Spring injects.
        super(jiraVersionAccessor, GroupManagerBridge.class, beans);
    }
}
