/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.event.internal.EventPublisherImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.UnlicensedPluginLicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's services, kept in memory and wired to one another, for the plug-in's host-side code to run on.
 * {@link #getComponent} answers with the service that implements a requested host interface, and
 * {@link #initialiseComponentAccessor()} lets the static ComponentAccessor answer the same way.
 */
public class MemoryJiraHost implements ComponentAccessor.Worker {

    private final MemoryUserManager userManager = new MemoryUserManager();
    private final MemoryAuthenticationContext authenticationContext = new MemoryAuthenticationContext();
    private final MemoryUserPropertyManager userPropertyManager = new MemoryUserPropertyManager();
    private final MemoryApplicationProperties applicationProperties = new MemoryApplicationProperties();
    private final MemoryProjectManager projectManager = new MemoryProjectManager();
    private final MemoryPermissionManager permissionManager = new MemoryPermissionManager(projectManager);
    private final MemoryProjectService projectService = new MemoryProjectService(projectManager, permissionManager, userManager);
    private final MemoryIssueManager issueManager = new MemoryIssueManager();
    private final MemoryLocaleManager localeManager = new MemoryLocaleManager();
    private final MemoryIssueService issueService = new MemoryIssueService(issueManager, projectManager, userManager,
            applicationProperties, localeManager, authenticationContext);
    private final MemoryIssueLinkService issueLinkService = new MemoryIssueLinkService(issueManager);
    private final EventPublisher eventPublisher = new EventPublisherImpl();
    private final MemoryFeatureManager featureManager = new MemoryFeatureManager();
    private final MemoryPluginAccessor pluginAccessor = new MemoryPluginAccessor();
    private final MemoryMailServerManager mailServerManager = new MemoryMailServerManager();
    private final MemorySearchRequestService searchRequestService = new MemorySearchRequestService();
    private final MemoryPermissionsFilterGenerator permissionsFilterGenerator = new MemoryPermissionsFilterGenerator(permissionManager);
    private final MemoryConstantsManager constantsManager = new MemoryConstantsManager();
    private final MemoryPriorityManager priorityManager = new MemoryPriorityManager();
    private final MemoryAvatarService avatarService = new MemoryAvatarService(applicationProperties);
    private final MemoryFieldLayoutManager fieldLayoutManager = new MemoryFieldLayoutManager();
    private final MemoryBundleContext bundleContext = new MemoryBundleContext();
    private final MemorySearchService searchService = new MemorySearchService(issueManager, permissionManager, searchRequestService);
    private final MemoryApplicationAuthorizationService applicationAuthorizationService = new MemoryApplicationAuthorizationService(userManager);
    private final PluginLicenseManager licenseManager;
    private final List<Object> components = new ArrayList<Object>();

    public MemoryJiraHost() {
        this.licenseManager = new UnlicensedPluginLicenseManager();
        for (Object component : new Object[] { userManager, authenticationContext, userPropertyManager, applicationProperties,
                projectManager, permissionManager, projectService, issueManager, issueService, issueLinkService, eventPublisher,
                licenseManager, featureManager, pluginAccessor, mailServerManager, searchRequestService,
                permissionsFilterGenerator, localeManager, constantsManager, priorityManager, avatarService, fieldLayoutManager,
                bundleContext.getBundleContext(), searchService, applicationAuthorizationService }) {
            components.add(component);
        }
    }

    /** Adds a further component; it answers for the interfaces it implements that no earlier component answers for. */
    public void addComponent(final Object component) {
        components.add(component);
    }

    @Override
    public <T> T getComponent(final Class<T> componentClass) {
        // Lookup goes by list order, not by a key per interface: the first listed object that is
        // an instance of the class wins. So a component given to addComponent never replaces a
        // constructor one for a shared interface, and asking for Object.class returns the user
        // manager. When nothing matches, the answer is null.
        for (Object component : components) {
            if (componentClass.isInstance(component)) {
                return componentClass.cast(component);
            }
        }
        return null;
    }

    public void initialiseComponentAccessor() {
        ComponentAccessor.initialiseWorker(this);
    }

    public MemoryUserManager getUserManager() {
        return userManager;
    }

    public MemoryAuthenticationContext getAuthenticationContext() {
        return authenticationContext;
    }

    public MemoryUserPropertyManager getUserPropertyManager() {
        return userPropertyManager;
    }

    public MemoryApplicationProperties getApplicationProperties() {
        return applicationProperties;
    }

    public MemoryProjectManager getProjectManager() {
        return projectManager;
    }

    public MemoryPermissionManager getPermissionManager() {
        return permissionManager;
    }

    public MemoryProjectService getProjectService() {
        return projectService;
    }

    public MemoryIssueManager getIssueManager() {
        return issueManager;
    }

    public MemoryIssueService getIssueService() {
        return issueService;
    }

    public MemoryIssueLinkService getIssueLinkService() {
        return issueLinkService;
    }

    public EventPublisher getEventPublisher() {
        return eventPublisher;
    }

    public PluginLicenseManager getLicenseManager() {
        return licenseManager;
    }

    public MemoryFeatureManager getFeatureManager() {
        return featureManager;
    }

    public MemoryPluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }

    public MemoryMailServerManager getMailServerManager() {
        return mailServerManager;
    }

    public MemorySearchRequestService getSearchRequestService() {
        return searchRequestService;
    }

    public MemoryLocaleManager getLocaleManager() {
        return localeManager;
    }

    public MemoryConstantsManager getConstantsManager() {
        return constantsManager;
    }

    public MemoryPriorityManager getPriorityManager() {
        return priorityManager;
    }

    public MemoryFieldLayoutManager getFieldLayoutManager() {
        return fieldLayoutManager;
    }

    public MemoryBundleContext getBundleContext() {
        return bundleContext;
    }

    public MemorySearchService getSearchService() {
        return searchService;
    }

    public MemoryApplicationAuthorizationService getApplicationAuthorizationService() {
        return applicationAuthorizationService;
    }
}
