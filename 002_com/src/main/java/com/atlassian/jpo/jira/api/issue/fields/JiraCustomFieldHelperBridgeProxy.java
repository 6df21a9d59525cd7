/*
 * Spring bean serving CustomFieldHelperBridgeProxy; its get() hands out the custom field helper
 * bridge that fits the running Jira version.
 */
package com.atlassian.jpo.jira.api.issue.fields;

import com.atlassian.jpo.jira.api.JiraVersionAccessor;
import com.atlassian.jpo.jira.api.JiraVersionAwareSpringProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraCustomFieldHelperBridgeProxy extends JiraVersionAwareSpringProxy<CustomFieldHelperBridge> implements CustomFieldHelperBridgeProxy {

    @Autowired
    protected JiraCustomFieldHelperBridgeProxy(JiraVersionAccessor jiraVersionAccessor, List<CustomFieldHelperBridge> beans) {
        // The base class gets the version accessor, the bridge interface, and every
        // CustomFieldHelperBridge bean Spring injects.
        super(jiraVersionAccessor, CustomFieldHelperBridge.class, beans);
    }
}
