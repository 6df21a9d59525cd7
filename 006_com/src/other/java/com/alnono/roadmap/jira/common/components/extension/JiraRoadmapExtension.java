/*
 * Bundles the platform-specific implementations of the roadmap's extension points into one object.
 * The constructor receives the platform services and builds each extension once, handing each one
 * only the services it needs. The getters then return those same instances to every caller.
 * Analytics support depends on the platform version. The threaded flag given at construction is
 * used only when forwarding persist events. Thread setup and entity persist and delete events are
 * passed on to static helpers.
 */
package com.alnono.roadmap.jira.common.components.extension;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.alnono.roadmap.common.context.ThreadLocalStore;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.communication.ICommunicationExtension;
import com.alnono.roadmap.common.extensions.filters.FiltersExtension;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.extensions.projects.IProjectExtension;
import com.alnono.roadmap.common.extensions.threading.IThreadPoolExtension;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;
import com.alnono.roadmap.jira.common.components.extension.analytics.JiraAnalyticsExtension;
import com.alnono.roadmap.jira.common.components.extension.analytics.JiraAnalyticsUnsupportedExtension;
import com.alnono.roadmap.jira.common.components.extension.filters.JiraFiltersExtension;
import com.alnono.roadmap.jira.common.components.extension.licenses.JiraLicenseExtension;
import com.alnono.roadmap.jira.common.components.extension.users.JiraUserExtension;
import com.alnono.roadmap.jira.common.components.utils.JiraUserUtil;

public class JiraRoadmapExtension implements IRoadmapExtension {

    /**
     * Each extension is created once in the constructor and shared by every caller of the matching
     * getter.
     */
    private final UserExtension userExtension;
    private final LicenseExtension licenseExtension;
    private final AnalyticsExtension analyticsExtension;
    private final FiltersExtension filtersExtension;
    private final IUserManagement userManagement;
    private final IWorkItemExtension workItemExtension;
    private final IProjectExtension projectExtension;
    private final ICommunicationExtension communicationExtension;
    private final IndexedThreadPoolManager threadPoolManager;
    /**
     * Forwarded only to the persist event handler; deletions are forwarded without it.
     */
    private final boolean threaded;

    public JiraRoadmapExtension(IssueManager issueManager, IssueFactory issueFactory, IssueService issueService,
                                ConstantsManager constantsManager,
                                JiraAuthenticationContext authenticationContext, ApplicationProperties applicationProperties,
                                UserManager userManager, GroupManager groupManager,
                                PluginLicenseManager licenseManager,
                                MailServerManager mailServerManager, SearchRequestService searchRequestService,
                                ProjectManager projectManager, AvatarService avatarService,
                                FieldLayoutManager fieldLayoutManager, LocaleManager localeManager,
                                WorklogManager worklogManager, PermissionManager permissionManager, GlobalPermissionManager globalPermissionManager, EventPublisher eventPublisher, IExtensionInfo jiraInfo, IndexedThreadPoolManager threadPoolManager, boolean threaded) {
        this.threaded = threaded;
        this.userExtension = new JiraUserExtension(authenticationContext, groupManager, userManager, globalPermissionManager);
        this.licenseExtension = new JiraLicenseExtension(licenseManager);
        this.filtersExtension = new JiraFiltersExtension(searchRequestService);
        // Platform versions below 6.1 get the unsupported analytics implementation instead of the
        // one built on the event publisher.
        this.analyticsExtension = jiraInfo.meetsVersionRequirements(6.1) ? new JiraAnalyticsExtension(eventPublisher) : new JiraAnalyticsUnsupportedExtension();
        this.userManagement = new JiraUserManagement(userManager);
        // Besides the analytics choice, the work item extension is the only part that receives the
        // platform version info.
        this.workItemExtension = new JiraWorkitemExtension(issueManager, issueFactory, issueService, projectManager, constantsManager, authenticationContext,
                searchRequestService, localeManager, applicationProperties, permissionManager, worklogManager, jiraInfo);
        this.projectExtension = new JiraProjectExtension(projectManager, avatarService, applicationProperties, fieldLayoutManager,
                authenticationContext, permissionManager);
        this.communicationExtension = new JiraCommunicationExtension(mailServerManager);
        // Stored as given and returned directly as the thread pool extension.
        this.threadPoolManager = threadPoolManager;
    }

    @Override
    public boolean isDevModeAllowed() {
        // Constant false, so dev mode is refused whatever the configuration.
        return false;
    }

    @Override
    public UserExtension getUserExtension() {
        return userExtension;
    }

    @Override
    public LicenseExtension getLicenseExtension() {
        return licenseExtension;
    }

    @Override
    public FiltersExtension getFiltersExtension() {
        return filtersExtension;
    }

    @Override
    public AnalyticsExtension getAnalyticsExtension() {
        return analyticsExtension;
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
    public ICommunicationExtension getCommunicationExtension() {
        return communicationExtension;
    }

    @Override
    public IThreadPoolExtension getThreadPoolExtension() {
        return threadPoolManager;
    }

    @Override
    public void setThreadParameters(ThreadLocalStore store) {
        // Delegates to JiraUserUtil to register user context in the store handed over for thread
        // setup.
        JiraUserUtil.registerUser(store);
    }

    @Override
    public <T> void onAfterItemPersist(Class<T> clazz, T item) {
        // The threaded flag from construction is passed along with the persisted item and its
        // class.
        JiraEntityEventHandler.onAfterItemPersist(clazz, item, threaded);
    }

    @Override
    public <T> void onAfterItemDeleted(Class<T> clazz, T item) {
        // Unlike the persist path, no threaded flag is passed.
        JiraEntityEventHandler.onAfterItemDeleted(clazz, item);
    }

}
