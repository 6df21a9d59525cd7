/*
 * Connects the plugin to Jira's lifecycle and event bus. Spring constructs it with Jira services.
 * Then afterPropertiesSet registers it with the event publisher, and destroy unregisters it and
 * shuts down its thread pool. When the plugin with the matching key is enabled, onPluginStarted
 * builds the roadmap extension, stores the persistence layer and extensions in the shared Context,
 * and initializes configuration only once. Issue update and delete events are forwarded to
 * JiraIssueEventHandler.
 */
package com.alnono.roadmap.jira.common.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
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
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.AOPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.common.ActiveObjectsAccessor;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.common.rest.admin.DatabaseService;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.utils.progress.IExtensionInfo;
import com.alnono.roadmap.jira.common.components.extension.JiraRoadmapExtension;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueEventHandler;
import com.alnono.roadmap.jira.common.components.utils.JiraInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class JiraEventListener implements InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraEventListener.class);

    private final IssueManager issueManager;

    private final IssueFactory issueFactory;

    private final IssueService issueService;

    private final ConstantsManager constantsManager;

    private final JiraAuthenticationContext authenticationContext;

    private final ApplicationProperties applicationProperties;

    private final EventPublisher eventPublisher;

    private final ActiveObjects ao;

    private final UserManager userManager;

    private final GroupManager groupManager;

    private final PluginLicenseManager licenseManager;

    private final MailServerManager mailServerManager;

    private final SearchRequestService searchRequestService;

    private final ProjectManager projectManager;

    private final AvatarService avatarService;

    private final FieldLayoutManager fieldLayoutManager;

    private final LocaleManager localeManager;

    private final WorklogManager worklogManager;

    private final PermissionManager permissionManager;

    private final GlobalPermissionManager globalPermissionManager;

    /**
     * Created in the constructor and owned by this listener; it is handed to the extension and
     * shut down in destroy.
     */
    private final IndexedThreadPoolManager threadPoolManager;

    /**
     * Built in the constructor from applicationProperties rather than injected, and shared with
     * the extension for version checks.
     */
    private final IExtensionInfo jiraInfo;

    public JiraEventListener(IssueManager issueManager,
                             IssueFactory issueFactory,
                             IssueService issueService,
                             ConstantsManager constantsManager,
                             JiraAuthenticationContext authenticationContext,
                             ApplicationProperties applicationProperties,
                             EventPublisher eventPublisher,
                             ActiveObjects ao,
                             UserManager userManager,
                             GroupManager groupManager,
                             PluginLicenseManager licenceManager,
                             MailServerManager mailServerManager,
                             SearchRequestService searchRequestService,
                             ProjectManager projectManager,
                             AvatarService avatarService,
                             FieldLayoutManager fieldLayoutManager,
                             LocaleManager localeManager,
                             WorklogManager worklogManager,
                             PermissionManager permissionManager,
                             GlobalPermissionManager globalPermissionManager) {
        this.applicationProperties = applicationProperties;
        this.userManager = userManager;
        this.groupManager = groupManager;
        this.ao = ao;
        this.eventPublisher = eventPublisher;
        this.licenseManager = licenceManager;
        this.mailServerManager = mailServerManager;
        this.searchRequestService = searchRequestService;
        this.projectManager = projectManager;
        this.avatarService = avatarService;
        this.fieldLayoutManager = fieldLayoutManager;
        this.localeManager = localeManager;
        this.issueManager = issueManager;
        this.worklogManager = worklogManager;
        this.issueFactory = issueFactory;
        this.issueService = issueService;
        this.constantsManager = constantsManager;
        this.authenticationContext = authenticationContext;
        this.permissionManager = permissionManager;
        this.globalPermissionManager = globalPermissionManager;
        this.jiraInfo = new JiraInfo(applicationProperties);
        this.threadPoolManager = new IndexedThreadPoolManager();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        LOGGER.info("JIRA Portfolio - 'afterPropertiesSet'");
        // Registration is what makes the @EventListener methods below receive events; without it,
        // neither handler is ever called.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        // Unregistering first means no further events reach this listener while its pool is being
        // shut down.
        eventPublisher.unregister(this);
        if (threadPoolManager != null) {
            threadPoolManager.shutdown();
        }
    }

    @EventListener
    public final void onPluginStarted(final PluginEnabledEvent pluginEnabledEvent) {
        // initialize Roadmap AO manager class (when needed)
        if (pluginEnabledEvent.getPlugin().getKey().equals("com.alnono.roadmaps-jira")) {
            LOGGER.info("JIRA Portfolio - start of 'onPluginStarted'");

            // initialize and register necessary components
            List<IRoadmapExtension> roadmapExtensions = Lists.newArrayList((IRoadmapExtension)
                    new JiraRoadmapExtension(issueManager, issueFactory, issueService, constantsManager,
                            authenticationContext, applicationProperties, userManager, groupManager, licenseManager, mailServerManager,
                            searchRequestService, projectManager, avatarService, fieldLayoutManager, localeManager, worklogManager, permissionManager,
                            globalPermissionManager, eventPublisher, jiraInfo, threadPoolManager, false));

            // Any failure is rethrown unchecked, which ends the handler before the configuration
            // step, because that step reads the persistence layer back from Context.
            try {
                IPersistenceLayer physical = new AOPersistenceLayer(new ActiveObjectsAccessor(ao, "db"));
                // A second accessor over the same ActiveObjects is recorded in DatabaseService's
                // static collection, separate from the one wrapped in the persistence layer above.
                DatabaseService.ACTIVE_OBJECTS_ACCESSORS.add(new ActiveObjectsAccessor(ao, "db"));
                // Must happen before the configuration block below, which obtains the persistence
                // layer through Context rather than the local variable.
                Context.setPersistenceLayer(physical);
                Context.setExtensions(roadmapExtensions);
            } catch (Exception ex) {
                throw new RuntimeException("Failed to register persistence layer!", ex);
            }

            // Configuration failures are only logged as warnings, so the handler still completes
            // with persistence and extensions registered.
            try {
                LOGGER.info("Initializing JIRA Portfolio configurations...");
                boolean initialized = Context.getPersistenceLayer().configuration().isInitialized();
                // One-time setup: only when configuration is not yet initialized is the group
                // permission granted and the configuration initialized, so later enables leave
                // permissions untouched.
                if (!initialized) {
                    // The permission is granted before initialize(), so if granting throws,
                    // configuration stays uninitialized and the whole step is retried on the next
                    // enable.
                    addPluginPermissionToGroupIfExists("jira-users");
                    Context.getPersistenceLayer().configuration().initialize();
                    LOGGER.info("Configurations successfully initialized.");
                } else {
                    LOGGER.info("Configurations have already been initialized.");
                }
            } catch (Exception ex) {
                LOGGER.warn("Failed to initialize JIRA Portfolio configuration.", ex);
            }

            LOGGER.info("JIRA Portfolio - end of 'onPluginStarted'");
        }
    }

    /**
     * Grants full plugin-editor permission to the named group, and does nothing if Jira has no
     * group with that name; persistence errors propagate to the caller's catch block.
     */
    private void addPluginPermissionToGroupIfExists(String groupName) throws Exception {
        Group jiraUsers = groupManager.getGroup(groupName);
        if (jiraUsers != null) {
            RestPermission jiraUsersPermission = RestPermission.createPluginFullEditorGroupPermission(jiraUsers.getName());
            Context.getPersistenceLayer().permissions().persistCached(jiraUsersPermission);
        }
    }

    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) {
        // The event type is a boxed Long compared with equals; only update and delete events are
        // dispatched, and every other type is ignored.
        Long eventTypeId = issueEvent.getEventTypeId();
        Issue issue = issueEvent.getIssue();
        if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            JiraIssueEventHandler.handleIssueUpdatedEvent(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_DELETED_ID)) {
            // Deletes are forwarded by issue key alone, while updates hand over the whole event.
            JiraIssueEventHandler.handleIssueDeleted(issue.getKey());
        }
    }

}
