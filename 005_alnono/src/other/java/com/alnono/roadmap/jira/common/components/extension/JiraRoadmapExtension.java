package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.communication.ICommunicationExtension;
import com.alnono.roadmap.common.extensions.permissions.IPermissionExtension;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

/**
 * Common roadmap extension for JIRA.
 */
public class JiraRoadmapExtension implements IRoadmapExtension {

    /**
     * Each sub-extension is built once in the constructor, and the getters always return those
     * same instances.
     */
    private final IUserManagement userManagement;

    private final IWorkItemExtension workItemExtension;

    private final IProjectExtension projectExtension;

    private final IPermissionExtension permissionExtension;

    private final ICommunicationExtension communicationExtension;

    private final IndexedThreadPoolManager threadPoolManager;

    private final boolean threaded;


    /**
     * Delegates with threaded set to false, so persist events are handled in the non-threaded
     * mode.
     */
    public JiraRoadmapExtension(ApplicationProperties applicationProperties, UserManager userManager, PluginLicenseManager licenseManager,
                                MailServerManager mailServerManager, SearchRequestService searchRequestService,
                                IndexedThreadPoolManager threadPoolManager, ProjectManager projectManager,
                                AvatarService avatarService, FieldLayoutManager fieldLayoutManager, LocaleManager localManager) {
        this(applicationProperties, userManager, licenseManager, mailServerManager, searchRequestService, threadPoolManager, projectManager,
                avatarService, fieldLayoutManager, localManager, false);
    }

    /**
     * Main constructor; threaded selects how JiraEntityEventHandler handles persist events.
     */
    public JiraRoadmapExtension(ApplicationProperties applicationProperties, UserManager userManager, PluginLicenseManager licenseManager,
                                MailServerManager mailServerManager, SearchRequestService searchRequestService,
                                IndexedThreadPoolManager threadPoolManager, ProjectManager projectManager,
                                AvatarService avatarService, FieldLayoutManager fieldLayoutManager, LocaleManager localManager,
                                boolean threaded) {

        // Kept only to be passed to the persist handler.
        this.threaded = threaded;


        // None of these wrappers depends on another, so their construction order does not matter.
        userManagement = new JiraUserManagement(userManager);
        workItemExtension = new JiraWorkitemExtension(searchRequestService, localManager);
        projectExtension = new JiraProjectExtension(projectManager, avatarService, applicationProperties, fieldLayoutManager);
        permissionExtension = new JiraPermissionExtension(licenseManager);
        communicationExtension = new JiraCommunicationExtension(mailServerManager);
        this.threadPoolManager = threadPoolManager;
    }

    @Override
    public IUserManagement getUserManagement() {
        return userManagement;
    }

    @Override
    public IWorkItemExtension getWorkitemExtension() {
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

    @Override
    public ICommunicationExtension getCommunicationExtension() {
        return communicationExtension;
    }

    @Override
    public IThreadPoolExtension getThreadPoolExtension() {
        // The injected pool manager is returned as is; no separate thread pool extension is built.
        return threadPoolManager;
    }

    @Override
    public void setThreadParameters(ThreadLocalStore store) {
        // Hands the store to JiraUserUtil so the user is registered for this thread context.
        JiraUserUtil.registerUser(store);
    }

    @Override
    public <T> void onAfterItemPersist(Class<T> clazz, T item) {
        // Only persist events pass the threaded flag on; deletion events are handled the same way
        // whatever the flag is.
        JiraEntityEventHandler.onAfterItemPersist(clazz, item, threaded);
    }

    @Override
    public <T> void onAfterItemDeleted(Class<T> clazz, T item) {
        JiraEntityEventHandler.onAfterItemDeleted(clazz, item);
    }
}
