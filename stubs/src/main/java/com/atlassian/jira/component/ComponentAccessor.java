/*
 * Stand-in for the host's API (com.atlassian.jira.component.ComponentAccessor), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.component;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;

/** Static access to the host's components, answered by the worker the host sets at start. */
public final class ComponentAccessor {

    public interface Worker {

        <T> T getComponent(Class<T> componentClass);
    }

    private static volatile Worker worker;

    private ComponentAccessor() {
    }

    public static Worker initialiseWorker(final Worker componentAccessorWorker) {
        final Worker old = worker;
        worker = componentAccessorWorker;
        return old;
    }

    public static <T> T getComponent(final Class<T> componentClass) {
        if (worker == null) {
            throw new IllegalStateException("ComponentAccessor has not been initialised");
        }
        return worker.getComponent(componentClass);
    }

    public static ApplicationProperties getApplicationProperties() {
        return getComponent(ApplicationProperties.class);
    }

    public static CustomFieldManager getCustomFieldManager() {
        return getComponent(CustomFieldManager.class);
    }

    public static GlobalPermissionManager getGlobalPermissionManager() {
        return getComponent(GlobalPermissionManager.class);
    }

    public static GroupManager getGroupManager() {
        return getComponent(GroupManager.class);
    }

    public static IssueManager getIssueManager() {
        return getComponent(IssueManager.class);
    }

    public static IssueService getIssueService() {
        return getComponent(IssueService.class);
    }

    public static JiraAuthenticationContext getJiraAuthenticationContext() {
        return getComponent(JiraAuthenticationContext.class);
    }

    public static PermissionSchemeManager getPermissionSchemeManager() {
        return getComponent(PermissionSchemeManager.class);
    }

    public static UserManager getUserManager() {
        return getComponent(UserManager.class);
    }

    public static WorklogManager getWorklogManager() {
        return getComponent(WorklogManager.class);
    }
}
