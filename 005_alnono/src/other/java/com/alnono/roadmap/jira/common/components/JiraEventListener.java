/*
 * Spring-managed listener that connects the roadmap core to the Jira host. Once its properties are
 * set, it registers with the event publisher, and on destroy it unregisters and shuts down its
 * thread pool. When this plugin is enabled, it builds the Jira extension, installs an Active
 * Objects persistence layer and the extension list into the shared Context, and seeds the
 * configuration on first start. Issue update and delete events are forwarded to
 * JiraIssueEventHandler. The Context must hold the persistence layer before configuration is
 * touched, which is why setup runs in that order.
 */
package com.alnono.roadmap.jira.common.components;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.IPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.AOPersistenceLayer;
import com.alnono.roadmap.common.data.persistence.ao.common.ActiveObjectsAccessor;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.threading.IndexedThreadPoolManager;
import com.alnono.roadmap.common.rest.admin.DatabaseService;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.jira.common.components.extension.JiraRoadmapExtension;
import com.alnono.roadmap.jira.common.components.issues.JiraIssueEventHandler;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class JiraEventListener implements InitializingBean, DisposableBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraEventListener.class);

    private final ApplicationProperties applicationProperties;
    private final EventPublisher eventPublisher;
    private final ActiveObjects ao;
    private final UserManager userManager;
    private final PluginLicenseManager licenseManager;
    private final MailServerManager mailServerManager;
    private final SearchRequestService searchRequestService;
    private final ProjectManager projectManager;
    private final AvatarService avatarService;
    private final FieldLayoutManager fieldLayoutManager;
    private final LocaleManager localeManager;
    /**
     * The constructor creates this pool and shares it with the Jira extension; destroy shuts it
     * down.
     */
    private final IndexedThreadPoolManager threadPoolManager;

    public JiraEventListener(ApplicationProperties applicationProperties, EventPublisher eventPublisher,
                             ActiveObjects ao, UserManager userManager, PluginLicenseManager licenceManager,
                             MailServerManager mailServerManager, SearchRequestService searchRequestService,
                             ProjectManager projectManager, AvatarService avatarService,
                             FieldLayoutManager fieldLayoutManager, LocaleManager localeManager) {
        this.applicationProperties = applicationProperties;
        this.userManager = userManager;
        this.ao = ao;
        this.eventPublisher = eventPublisher;
        this.licenseManager = licenceManager;
        this.mailServerManager = mailServerManager;
        this.searchRequestService = searchRequestService;
        this.projectManager = projectManager;
        this.avatarService = avatarService;
        this.fieldLayoutManager = fieldLayoutManager;
        this.localeManager = localeManager;
        this.threadPoolManager = new IndexedThreadPoolManager();
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        LOGGER.info("JIRA Portfolio - 'afterPropertiesSet'");
        // Registration is what routes the @EventListener methods below; until this runs, no plugin
        // or issue events arrive.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception {
        // The listener is unregistered before the pool shuts down, so no event handled after this
        // point can submit work to a stopped pool.
        eventPublisher.unregister(this);

        if (threadPoolManager != null) {
            threadPoolManager.shutdown();
        }
    }

    @EventListener
    public final void onPluginStarted(final PluginEnabledEvent pluginEnabledEvent) {
        // Every plugin in the host raises PluginEnabledEvent, so events for other plugin keys are
        // ignored.
        if (pluginEnabledEvent.getPlugin().getKey().equals(LifecycleListener.PLUGIN_KEY)) {
            LOGGER.info("JIRA Portfolio - start of 'onPluginStarted'");

            // The single Jira extension gets the host services and the shared thread pool, so its
            // background work stops when destroy runs.
            List<IRoadmapExtension> roadmapExtensions = Lists.newArrayList(
                    (IRoadmapExtension) new JiraRoadmapExtension(applicationProperties, userManager,
                            licenseManager, mailServerManager, searchRequestService,
                            threadPoolManager, projectManager, avatarService,
                            fieldLayoutManager, localeManager));

            try {
                // The persistence layer and the accessor registered with DatabaseService are
                // separate instances over the same Active Objects handle; each matching enable
                // event adds one more accessor to that static collection.
                IPersistenceLayer physical = new AOPersistenceLayer(new ActiveObjectsAccessor(ao, "db"));
                DatabaseService.ACTIVE_OBJECTS_ACCESSORS.add(new ActiveObjectsAccessor(ao, "db"));
                // Later code reads the persistence layer back from Context, so it must be set
                // before the configuration check below.
                Context.setPersistenceLayer(physical);
                Context.setExtensions(roadmapExtensions);
            } catch (Exception ex) {
                // Without a persistence layer nothing else can work, so failure is rethrown
                // unchecked instead of only being logged.
                throw new RuntimeException("Failed to register persistence layer!", ex);
            }


            try {
                LOGGER.info("Initializing JIRA Portfolio configurations...");

                // The initialized flag guards one-time seeding, so the default permission is added
                // only on a first start.
                boolean initialized = Context.getPersistenceLayer().configuration().isInitialized();
                if (!initialized) {
                    // The permission is added before initialize(). If adding it throws,
                    // initialize() is skipped and the attempt repeats on the next enable while the
                    // flag stays unset.
                    addSystemPermissionToGroupIfExists("jira-users");

                    Context.getPersistenceLayer().configuration().initialize();
                    LOGGER.info("Configurations successfully initialized.");
                } else {
                    LOGGER.info("Configurations have already been initialized.");
                }
            } catch (Exception ex) {
                // Configuration failures are only logged, so enabling continues with the
                // persistence layer already installed.
                LOGGER.warn("Failed to initialize JIRA Portfolio configuration.", ex);
            }

            LOGGER.info("JIRA Portfolio - end of 'onPluginStarted'");
        }
    }

    /**
     * If no group has the given name, nothing is stored and no error is raised.
     */
    private static void addSystemPermissionToGroupIfExists(String groupName) throws Exception {
        Group jiraUsers = ComponentAccessor.getGroupManager().getGroup(groupName);
        if (jiraUsers != null) {
            RestPermission jiraUsersPermission = new RestPermission();
            // This grants full permission on the system target user to the group holder, for
            // example holder type group with holder id jira-users.
            jiraUsersPermission.setPermission(IPermission.PERMISSION_FULL);
            jiraUsersPermission.setTargetType("system");
            jiraUsersPermission.setTargetId("user");
            jiraUsersPermission.setHolderType("group");
            jiraUsersPermission.setHolderId(jiraUsers.getName());

            // The permission is stored through the persistence layer in Context, so this method
            // depends on onPluginStarted having set that layer first.
            Context.getPersistenceLayer().permissions().persistCached(jiraUsersPermission);
        }
    }


    @EventListener
    public void onIssueEvent(IssueEvent issueEvent) {
        // The event type id is compared with equals, so only the two listed ids reach the handler;
        // any other event type is ignored.
        Long eventTypeId = issueEvent.getEventTypeId();
        Issue issue = issueEvent.getIssue();

        // pass issue updates and deletions on to the issue event handler
        if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
            // Updates pass the whole event so the handler can inspect it, while deletions pass
            // only the issue key.
            JiraIssueEventHandler.handleIssueUpdatedEvent(issueEvent);
        } else if (eventTypeId.equals(EventType.ISSUE_DELETED_ID)) {
            JiraIssueEventHandler.handleIssueDeleted(issue.getKey());
        }

    }
}
