/*
 * A Spring component that passes the Jira version accessor, the UserSearchServiceBridge type and
 * every bean of that type to JiraVersionAwareSpringProxy, and implements
 * UserSearchServiceBridgeProxy through that base class.
 */
package com.atlassian.jpo.jira.api.user;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserSearchServiceBridgeProxy extends JiraVersionAwareSpringProxy<UserSearchServiceBridge> implements UserSearchServiceBridgeProxy
{
	@Autowired
	protected JiraUserSearchServiceBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<UserSearchServiceBridge> beans)
	{
		super(jiraVersionAccessor, UserSearchServiceBridge.class, beans);
	}
}
