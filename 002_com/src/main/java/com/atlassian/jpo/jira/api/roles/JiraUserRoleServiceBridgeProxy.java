/*
 * Spring bean serving UserRoleServiceBridgeProxy; its get() hands out the user role bridge that
 * fits the running Jira version.
 */
package com.atlassian.jpo.jira.api.roles;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserRoleServiceBridgeProxy extends JiraVersionAwareSpringProxy<UserRoleServiceBridge> implements UserRoleServiceBridgeProxy {

    @Autowired
    protected JiraUserRoleServiceBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<UserRoleServiceBridge> beans) {
        // The base class gets the version accessor, the bridge interface, and every
        // UserRoleServiceBridge bean Spring injects.
        super(jiraVersionAccessor, UserRoleServiceBridge.class, beans);
    }
}
