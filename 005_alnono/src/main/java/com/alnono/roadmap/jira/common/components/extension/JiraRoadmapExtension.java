/*
 * Bundles the Jira-side services the roadmap core asks for behind one IRoadmapExtension: user
 * management, work items, projects, permissions, a thread pool and item event hooks. Most services
 * come in through the constructor, and the getters return them unchanged. The project and
 * permission extensions are instead built once in the constructor from the Jira managers and the
 * license manager passed in. Per-thread setup copies the current Jira user into a
 * ThreadLocalStore, and persist and delete notifications are forwarded to the item event listener.
 * The communication getter returns null rather than a service.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.communication.ICommunicationExtension;
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;
import com.alnono.roadmap.common.extensions.permissions.IPermissionExtension;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

/**
 * Common roadmap extension for JIRA.
 */
public class JiraRoadmapExtension implements IRoadmapExtension {

    /**
     * Declared as the general interface but filled with the JiraUserManagementExtension given to
     * the constructor.
     */
    private final IUserManagement userManagement;

    private final WorkItemExtension workItemExtension;

    private final IProjectExtension projectExtension;

    private final IPermissionExtension permissionExtension;

    /**
     * This one object also serves as the IThreadPoolExtension, which getThreadPoolExtension
     * returns directly.
     */
    private final IndexedThreadPoolManager threadPoolManager;

    private final JiraAuthenticationContext authenticationContext;

    private final ItemEventListenerExtension itemEventListener;


    /**
     * Built with the host's user management, work item extension, thread pool and entity event listener components.
     */
    public JiraRoadmapExtension(ApplicationProperties applicationProperties, JiraUserManagementExtension userManagement, PluginLicenseManager licenseManager,
                                WorkItemExtension workItemExtension, IndexedThreadPoolManager threadPoolManager, ProjectManager projectManager,
                                AvatarService avatarService, FieldLayoutManager fieldLayoutManager,
                                JiraAuthenticationContext authenticationContext, ItemEventListenerExtension itemEventListener) {

        this.userManagement = userManagement;
        this.workItemExtension = workItemExtension;
        // Built here rather than injected, from four Jira components; this single instance is what
        // every getProjectExtension call returns.
        projectExtension = new JiraProjectExtension(projectManager, avatarService, applicationProperties, fieldLayoutManager);
        // Created once from the plugin license manager and shared by all callers of
        // getPermissionExtension.
        permissionExtension = new JiraPermissionExtension(licenseManager);
        this.threadPoolManager = threadPoolManager;
        this.authenticationContext = authenticationContext;
        this.itemEventListener = itemEventListener;
    }

    @Override
    public IUserManagement getUserManagement() {
        return userManagement;
    }

    @Override
    public WorkItemExtension getWorkitemExtension() {
        return workItemExtension;
    }

    @Override
    public IProjectExtension getProjectExtension() {
        return projectExtension;
    }

    @Override
    public IPermissionExtension getPermissionExtension() {
        return permissionExtension;
    }

    /**
     * Returns null on every call, so a caller that dereferences the result fails with a
     * NullPointerException.
     */
    @Override
    public ICommunicationExtension getCommunicationExtension() {
        // No host class has this form of mail: the host's mail is the CommunicationExtension component.
        return null;
    }

    @Override
    public IThreadPoolExtension getThreadPoolExtension() {
        return threadPoolManager;
    }

    @Override
    public void setThreadParameters(ThreadLocalStore store) {
        // Copies the current user from Jira's authentication context into the given store; filling
        // the store is left entirely to JiraUserUtil.
        JiraUserUtil.registerUser(authenticationContext, store);
    }

    @Override
    public <T> void onAfterItemPersist(Class<T> clazz, T item) {
        // The host's entity event listener hands the item to its JiraEntityEventHandler.
        itemEventListener.onAfterItemPersist(clazz, item);
    }

    @Override
    public <T> void onAfterItemDeleted(Class<T> clazz, T item) {
        // Deletes take the same path as persists: class and item go to the listener unchanged.
        itemEventListener.onAfterItemDeleted(clazz, item);
    }
}
